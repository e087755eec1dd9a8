/*
 * Exercises OPatchTarget against a temporary home that starts with one file, bin/tool. A helper
 * makes each patch as a folder with an inventory and one file, and the home is compared as a map
 * of relative paths to contents before and after. The tests cover a full apply and rollback, a
 * conflict between two patches that change the same file, and reapplying an installed patch.
 */
package oracle.opatch.opatchsdk;

import static oracle.opatch.opatchsdk.OPatchPatchFactoryTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OPatchTargetTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File home;

    private OPatchTarget target;

    @Before
    public void makeHome() throws Exception
    {
        home = temp.newFolder("home");
        write(new File(home, "bin/tool"), "old tool");
        // The inventory pointer is only a path string here; the first test checks that it appears
        // in the log.
        OPatchContext context = OPatchContext.getInstance(home.getPath(), "/etc/oraInst.loc");
        // The scratch working directory is a folder beside the home rather than inside it.
        context.setCustomScratchWorkingdirectory(temp.newFolder("logs").getPath());
        target = new OPatchTarget(context);
    }

    private File patch(String path, String file) throws Exception
    {
        File patch = new File(temp.getRoot(), path);
        write(new File(patch, "etc/config/inventory.xml"), "");
        // The content names the patch folder, so files/bin/tool of 101 holds "from 101" and the
        // test can tell which patch wrote a file.
        write(new File(patch, "files/" + file), "from " + patch.getName());
        return patch;
    }

    private Map<String, String> files(File folder) throws Exception
    {
        Map<String, String> files = new TreeMap<String, String>();
        // Folders left empty, such as lib after the rollback, hold no files and so don't appear,
        // which lets the final comparison match.
        for (String file : OPatchUtils.listFiles(folder))
            files.put(file, new String(Files.readAllBytes(new File(folder, file).toPath()), "UTF-8"));
        return files;
    }

    @Test
    public void applyThenRollbackRestoresTheHome() throws Exception
    {
        Map<String, String> before = files(home);
        OPatchPatch oneOff = new OPatchPatch(patch("101", "bin/tool").getPath());
        patch("200/201", "lib/new.so");
        patch("200/202", "lib/other.so");
        OPatchPatch[] constituents = OPatchPatch.getPatchesNoSymbolResolve(new File(temp.getRoot(), "200").getPath());
        // Constituents are sorted by name, so 202 comes second.
        assertEquals("202", constituents[1].getPatchId());

        target.NApply(new OPatchPatch[] { oneOff });
        // The second call only adds files the home lacks, so the conflict check passes and no kept
        // copies are made.
        target.NApply(constituents);
        assertEquals("from 101", files(home).get("bin/tool"));
        assertEquals("from 201", files(home).get("lib/new.so"));
        // The replaced version was kept before the overwrite.
        assertEquals("old tool", files(new File(home, ".patch_storage/101/files")).get("bin/tool"));
        // The last session log is the second NApply's, and startLog writes the inventory pointer
        // into its first line.
        assertTrue(Files.readAllLines(new File(target.getLastSessionLogFile()).toPath()).toString()
                .contains("/etc/oraInst.loc"));

        OPatchPatch installed = target.getContext().getInstalledActivePatch("101");
        // Rollback through a report: NRollbackReport runs only the active-files check and hands
        // the same patch back.
        target.NRollback(target.NRollbackReport(new OPatchPatch[] { installed }));
        // 201 and 202 had no kept copies, so their files are deleted rather than restored.
        target.NRollback(new OPatchPatch[] { target.getContext().getInstalledActivePatch("201"),
                target.getContext().getInstalledActivePatch("202") });
        assertEquals(before, files(home));
        assertNull(target.getContext().getInstalledActivePatch("101"));
    }

    @Test
    public void conflictFailsItsPrereqAndApplyRefuses() throws Exception
    {
        target.NApply(new OPatchPatch[] { new OPatchPatch(patch("101", "bin/tool").getPath()) });
        OPatchPatch[] second = { new OPatchPatch(patch("102", "bin/tool").getPath()) };

        // The report flags the conflict with status 1 but does not throw.
        IAnalysisReport report = target.NApplyReport(second, new OPatchNApplyOptions(false, false));
        assertEquals(1, report.getPrereqResults().get(OPatchPatchPrereq.CHECK_CONFLICT_AGAINST_ORACLE_HOME)
                .getStatusCode());
        try
        {
            // NApply throws before copying anything, so the home still holds 101's version.
            target.NApply(second);
            fail();
        } catch (FailedPrereqException e)
        {
            assertEquals("from 101", files(home).get("bin/tool"));
        }
    }

    @Test
    public void installedPatchIsNotAppliedAgain() throws Exception
    {
        OPatchPatch[] patches = { new OPatchPatch(patch("101", "bin/tool").getPath()) };
        target.NApply(patches);
        try
        {
            // 101 is installed, so the filter leaves nothing and the report call itself throws.
            target.NApplyReport(patches, new OPatchNApplyOptions(false, false));
            fail();
        } catch (FailedPrereqException e)
        {
            assertEquals("There are no patches that can be applied now.", e.getMessage());
        }
    }
}
