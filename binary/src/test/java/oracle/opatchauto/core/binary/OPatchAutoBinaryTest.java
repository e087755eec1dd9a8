/*
 * JUnit tests that drive OPatchAutoBinary against a throwaway home in a temporary folder. The
 * helpers fabricate patch folders. A one-off is a folder holding etc/config/inventory.xml and one
 * file under files/ whose content names the patch. A composite nests two such patches under its
 * own inventory. A system patch adds a bundle.xml that maps sub-patches 9001 and 9002 to the
 * target types crs and rac. Each test registers locations or IDs in a SessionPatches, runs an
 * analyze, apply or rollback call, and checks the success/failure/skip counts and the content of
 * files in the home.
 */
package oracle.opatchauto.core.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OPatchAutoBinaryTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Fresh for each test, starting with only bin/tool, which contains old tool.
     */
    private File home;

    /**
     * The tests expect an applied system patch 9000 to leave its bundle.xml at this path inside
     * the home; the path is only computed here, not created.
     */
    private File storedBundle;

    @Before
    public void makeHome() throws Exception
    {
        home = temp.newFolder("home");
        write(new File(home, "bin/tool"), "old tool");
        storedBundle = new File(home, ".opatchauto_storage/system_patches/9000/bundle.xml");
    }

    private static void write(File file, String content) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    private String read(String file) throws Exception
    {
        File homeFile = new File(home, file);
        // Null means the file is absent, which the tests use to check that a patch file was
        // removed or never written.
        return homeFile.exists() ? new String(Files.readAllBytes(homeFile.toPath()), "UTF-8") : null;
    }

    private String patch(String path, String file) throws Exception
    {
        File patch = new File(temp.getRoot(), path);
        // An empty inventory.xml is all the metadata these patches get.
        write(new File(patch, "etc/config/inventory.xml"), "");
        // The content from <folder name>, e.g. from 101, lets a read tell which patch wrote a
        // file.
        write(new File(patch, "files/" + file), "from " + patch.getName());
        return patch.getPath();
    }

    private String composite() throws Exception
    {
        patch("200/201", "lib/201.so");
        patch("200/202", "lib/202.so");
        // Gives folder 200 its own inventory next to those of sub-patches 201 and 202.
        write(new File(temp.getRoot(), "200/etc/config/inventory.xml"), "");
        return new File(temp.getRoot(), "200").getPath();
    }

    private String systemPatch() throws Exception
    {
        patch("sys/9001", "lib/9001.so");
        patch("sys/9002", "lib/9002.so");
        File sys = new File(temp.getRoot(), "sys");
        // Entity 9001 targets crs and 9002 targets rac, and bundle ID 9000 matches the
        // storedBundle path.
        write(new File(sys, "bundle.xml"), "<bundle id=\"9000\" type=\"GI_BUNDLE\"><entities>"
                + "<entity location=\"9001\"><target type=\"crs\"/></entity>"
                + "<entity location=\"9002\"><target type=\"rac\"/></entity></entities></bundle>");
        return sys.getPath();
    }

    private OPatchAutoBinary binary(String targetType, boolean analyze, boolean stopOnPrereqFailure,
            boolean stopOnPatchFailure) throws Exception
    {
        return new OPatchAutoBinary(new PatchingSessionOptions(new SessionTarget(home.getPath(),
                targetType), analyze, "/etc/oraInst.loc", stopOnPrereqFailure, stopOnPatchFailure));
    }

    private OPatchAutoBinary binary() throws Exception
    {
        // No target type, full patching, and no stop on either kind of failure.
        return binary(null, false, false, false);
    }

    private static SessionPatches session(String... locations)
    {
        SessionPatches patches = new SessionPatches();
        for (String location : locations)
        {
            // Absolute paths are registered as patch locations and anything else, such as 102, as
            // a rollback patch ID, so one call can mix both.
            if (new File(location).isAbsolute())
                patches.registerPatch(location);
            else
                patches.registerRollbackPatchID(location);
        }
        return patches;
    }

    /**
     * Successes, failures and skips.
     */
    private static String counts(SessionResults results)
    {
        // Example: 2 successes, no failures and 1 skip give 2/0/1.
        return results.getSuccessfulPatches().size() + "/" + results.getFailedPatches().size() + "/"
                + results.getSkippedPatches().size();
    }

    @Test
    public void analyzeForApplyAnalysesAllPatchesTogether() throws Exception
    {
        // The one-off and the composite count as two results, yet the combined report lists three
        // patches, the one-off plus the composite's two sub-patches; analysis leaves bin/tool
        // untouched.
        SessionResults results = binary().analyzeForApply(session(patch("101", "bin/tool"), composite()));

        assertEquals("2/0/0", counts(results));
        assertEquals(3, results.getIAnalysisReport().getNApplyPatches().size());
        assertEquals("old tool", read("bin/tool"));
    }

    @Test
    public void analyzeForRollbackTakesLocationsAndIDs() throws Exception
    {
        String p101 = patch("101", "bin/tool");
        binary().applyWithoutAnalyze(session(p101, patch("102", "lib/102.so")));

        // 101 and 102 are installed and 103 never was, so two succeed and the unknown ID is
        // skipped.
        SessionResults results = binary().analyzeForRollback(session(p101, "102", "103"));
        assertEquals("2/0/1", counts(results));
        assertTrue(results.isRollback());
    }

    @Test
    public void analyzeJudgesEachPatchOnItsOwn() throws Exception
    {
        String p101 = patch("101", "bin/tool");
        binary().applyWithoutAnalyze(session(p101));

        // With 101 already applied, apply analysis skips only 101 while 102 passes; rollback
        // analysis by ID mirrors this, passing 101 and skipping 102, which was never installed.
        SessionResults apply = binary().analyze(session(p101, patch("102", "lib/102.so")), false);
        assertEquals("1/0/1", counts(apply));
        assertEquals(p101, apply.getSkippedPatches().get(0).getPatchLocn());
        assertEquals("1/0/1", counts(binary().analyze(session("101", "102"), true)));
    }

    @Test
    public void applyAnalysesThenApplies() throws Exception
    {
        String p101 = patch("101", "bin/tool");
        // With analyze true, apply stops after the analysis: one success and an unchanged home.
        SessionResults analyzeOnly = binary(null, true, false, false).apply(session(p101));
        assertEquals("1/0/0", counts(analyzeOnly));
        assertEquals("old tool", read("bin/tool"));

        // A one-off plus a composite count as two results, and the files of both composite
        // sub-patches land in the home.
        assertEquals("2/0/0", counts(binary().apply(session(p101, composite()))));
        assertEquals("from 101", read("bin/tool"));
        assertEquals("from 202", read("lib/202.so"));
        // The combined analysis fails on a patch already in the home: results, not an exception.
        assertEquals("0/1/0", counts(binary().apply(session(p101))));
    }

    @Test
    public void rollbackByLocationIDAndSystemPatchID() throws Exception
    {
        String p101 = patch("101", "bin/tool");
        String sys = systemPatch();
        // Applies a one-off, a composite and a system patch with no target type, which stores the
        // bundle.xml inside the home.
        binary().apply(session(p101, composite(), sys));
        assertTrue(storedBundle.exists());

        // Rolls back 101 by location and sub-patch 201 by ID; sub-patch 202 of the same composite
        // stays in place.
        assertEquals("2/0/0", counts(binary().rollback(session(p101, "201"))));
        assertEquals("old tool", read("bin/tool"));
        assertEquals(null, read("lib/201.so"));
        assertEquals("from 202", read("lib/202.so"));

        byte[] bundle = Files.readAllBytes(storedBundle.toPath());
        // A corrupt stored bundle makes rollback by system patch ID throw OPatchException before
        // any sub-patch is removed, as the remaining file of 9001 shows.
        write(storedBundle, "not xml");
        try
        {
            binary().rollback(session("9000"));
            fail("an unreadable stored bundle.xml must fail the rollback");
        }
        catch (OPatchException e)
        {
            assertEquals("from 9001", read("lib/9001.so"));
        }
        Files.write(storedBundle.toPath(), bundle);
        // Once the bundle is restored, both sub-patches roll back and the storage folder for 9000
        // is gone.
        assertEquals("2/0/0", counts(binary().rollback(session("9000"))));
        assertEquals(null, read("lib/9001.so"));
        assertFalse(storedBundle.getParentFile().exists());
    }

    @Test
    public void patchingWithoutAnalysis() throws Exception
    {
        String p101 = patch("101", "bin/tool");
        String composite = composite();
        // Without analysis, apply and rollback still count the composite as one result.
        assertEquals("2/0/0", counts(binary().applyWithoutAnalyze(session(p101, composite))));
        assertEquals("from 201", read("lib/201.so"));

        assertEquals("2/0/0", counts(binary().rollbackWithoutAnalyze(session(p101, composite))));
        assertEquals("old tool", read("bin/tool"));
        assertEquals(null, read("lib/201.so"));
    }

    @Test
    public void patchingFromAnalysisResults() throws Exception
    {
        String p101 = patch("101", "bin/tool");
        OPatchAutoBinary binary = binary();
        // The results of an apply analysis can drive applyWithoutAnalyze directly.
        SessionResults analysis = binary.analyzeForApply(session(p101));
        assertEquals("1/0/0", counts(binary.applyWithoutAnalyze(analysis)));
        assertEquals("from 101", read("bin/tool"));
        try
        {
            // Passing apply analysis results to a rollback throws BinarySessionException and
            // leaves the home as it is.
            binary.rollbackWithoutAnalyze(analysis);
            fail();
        } catch (BinarySessionException e)
        {
            assertEquals("from 101", read("bin/tool"));
        }

        SessionResults rollback = binary.analyze(session("101"), true);
        assertEquals("1/0/0", counts(binary.rollbackWithoutAnalyze(rollback)));
        assertEquals("old tool", read("bin/tool"));
    }

    @Test
    public void stopOnPrereqFailureSkipsTheSuccesses() throws Exception
    {
        binary().applyWithoutAnalyze(session(patch("101", "bin/tool")));
        OPatchAutoBinary binary = binary(null, false, true, false);
        // With bin/tool already patched by 101, patch 102 fails its analysis while 103 passes.
        SessionResults analysis = binary.analyze(session(patch("102", "bin/tool"), patch("103", "lib/103.so")), false);
        assertEquals("1/1/0", counts(analysis));

        // With stopOnPrereqFailure set, the failure stays a failure and the success of 103 becomes
        // a skip, so lib/103.so is never written.
        assertEquals("0/1/1", counts(binary.applyWithoutAnalyze(analysis)));
        assertEquals(null, read("lib/103.so"));
    }

    @Test
    public void stopOnPatchFailureSkipsTheRest() throws Exception
    {
        OPatchAutoBinary binary = binary(null, false, false, true);
        SessionResults analysis = binary.analyze(session(patch("101", "bin/tool"),
                patch("102", "bin/tool"), patch("103", "lib/103.so")), false);
        // All three pass a per-patch analysis on a clean home, even though 101 and 102 write the
        // same file.
        assertEquals("3/0/0", counts(analysis));

        // With stopOnPatchFailure set, 101 applies, 102 fails, and 103 is skipped without being
        // applied.
        assertEquals("1/1/1", counts(binary.applyWithoutAnalyze(analysis)));
        assertEquals("from 101", read("bin/tool"));
        assertEquals(null, read("lib/103.so"));
    }

    @Test
    public void targetTypeKeepsItsSubPatchesAndBundleIsStored() throws Exception
    {
        // Target type rac keeps only sub-patch 9002; 9001 is reported as skipped by its location,
        // and its file is never written.
        SessionResults results = binary("rac", false, false, false).apply(session(systemPatch()));

        assertEquals("1/0/1", counts(results));
        assertTrue(results.getSkippedPatches().get(0).getPatchLocn().endsWith("9001"));
        assertEquals(null, read("lib/9001.so"));
        assertEquals("from 9002", read("lib/9002.so"));
        assertTrue(storedBundle.exists());
    }

    @Test
    public void activeFileFailsItsPrereqButNotThePatch() throws Exception
    {
        File sleep = new File(home, "bin/sleep");
        sleep.getParentFile().mkdirs();
        // Runs a copy of /bin/sleep from the home for 30 seconds so the file is in use during
        // analysis; the host must provide that binary.
        Files.copy(new File("/bin/sleep").toPath(), sleep.toPath());
        sleep.setExecutable(true);
        Process process = new ProcessBuilder(sleep.getPath(), "30").start();
        try
        {
            SessionResults results = binary().analyzeForApply(session(patch("101", "bin/sleep")));
            assertEquals("1/0/0", counts(results));
            // The active-files prereq reports status code 1, yet the patch still counts as a
            // success.
            assertEquals(1, results.getIAnalysisReport().getPrereqResults()
                    .get(OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES).getStatusCode());
        } finally
        {
            // Kills the process even if an assertion fails, so it cannot outlive the test.
            process.destroy();
        }
    }
}
