/*
 * Applies and rolls back patches on the context's home, and runs prerequisite checks for both.
 * Every public operation first opens a log through startLog, which also sets lastSessionLogFile,
 * and closes it in a finally block. NApply backs up each file it will overwrite into the patch's
 * storage folder, overwrites it, then copies the whole patch folder as its installed copy.
 * NRollback reads the file list back from that installed copy, restores or deletes each file, and
 * removes both folders. The report methods run the same checks without changing the home, and
 * their report can be passed back to NRollback.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Applies patches to the home of its context and rolls them back. Each call writes its own log
 * in the context's scratch folder.
 */
public class OPatchTarget
{
    /**
     * Supplies the home, the scratch folder, the inventory pointer and, per patch ID, the storage
     * and installed-copy locations.
     */
    private final OPatchContext context;

    /**
     * Path of the log opened by the latest call; it changes even when that call then fails.
     */
    private String lastSessionLogFile;

    public OPatchTarget(OPatchContext context)
    {
        this.context = context;
    }

    public OPatchContext getContext()
    {
        return context;
    }

    public String getLastSessionLogFile()
    {
        return lastSessionLogFile;
    }

    public IAnalysisReport NApplyReport(OPatchPatch[] patches, OPatchNApplyOptions options)
            throws OPatchException
    {
        // Filters out installed patches first, so it throws FailedPrereqException when all are
        // installed, and adds the conflict check to the active-files check.
        return report("NApplyReport", patches, true);
    }

    public IAnalysisReport NRollbackReport(OPatchPatch[] patches) throws OPatchException
    {
        // Takes the patches as given, without the installed filter or the conflict check.
        return report("NRollbackReport", patches, false);
    }

    private IAnalysisReport report(String operation, OPatchPatch[] patches, boolean apply)
            throws OPatchException
    {
        PrintWriter log = startLog(operation, patches);
        try
        {
            // Arrays.asList keeps the caller's order and size; for apply the filtered list is what
            // the report carries back.
            List<OPatchPatch> chosen = apply ? patchesToApply(patches) : Arrays.asList(patches);
            HashMap<OPatchPatchPrereq, StatusCheck> prereqResults = new HashMap<OPatchPatchPrereq, StatusCheck>();
            if (apply)
                prereqResults.put(OPatchPatchPrereq.CHECK_CONFLICT_AGAINST_ORACLE_HOME,
                        checkConflict(chosen));
            prereqResults.put(OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,
                    checkActiveFiles(chosen));
            // A failed check does not throw here; the caller reads it from the report's map.
            log.println("Prereq results: " + prereqResults);
            return new AnalysisReport(prereqResults, chosen);
        } finally
        {
            log.close();
        }
    }

    /**
     * Copies each patch's files into the home, keeping the files they replace under
     * .patch_storage, and records each patch under inventory/oneoffs.
     */
    public void NApply(OPatchPatch[] patches) throws OPatchException
    {
        PrintWriter log = startLog("NApply", patches);
        try
        {
            List<OPatchPatch> toApply = patchesToApply(patches);
            StatusCheck conflict = checkConflict(toApply);
            log.println(OPatchPatchPrereq.CHECK_CONFLICT_AGAINST_ORACLE_HOME + ": " + conflict);
            // The check runs against what was installed before this call, so patches within one
            // batch are not compared with each other, and a failure stops before any file in the
            // home is touched.
            if (conflict.getStatusCode() == 1)
                throw new FailedPrereqException(OPatchPatchPrereq.CHECK_CONFLICT_AGAINST_ORACLE_HOME
                        + " " + conflict);
            for (OPatchPatch patch : toApply)
            {
                File storage = new File(context.storage(patch.getPatchId()), "files");
                for (String file : patch.getFiles())
                {
                    File homeFile = new File(context.home, file);
                    // The old file is kept before it is overwritten; a file the patch only adds
                    // has no kept copy, which is how NRollback later knows to delete it.
                    if (homeFile.exists())
                        OPatchUtils.copy(homeFile, new File(storage, file));
                    OPatchUtils.copy(new File(patch.location, "files/" + file), homeFile);
                    log.println("Copied " + file + " of patch " + patch.getPatchId());
                }
                // The installed copy is written after all the files, and NRollback takes its file
                // list from this copy, not from the patch folder it is given.
                OPatchUtils.copy(patch.location, context.installedCopy(patch.getPatchId()));
                log.println("Patch " + patch.getPatchId() + " applied.");
            }
        } catch (IOException e)
        {
            log.println("Apply failed: " + e);
            throw new OPatchException("Apply failed: " + e);
        } finally
        {
            log.close();
        }
    }

    /**
     * Undoes NApply for each patch that is installed: the replaced files come back from
     * .patch_storage, the files it added are deleted, and its two folders are removed.
     */
    public void NRollback(OPatchPatch[] patches) throws OPatchException
    {
        PrintWriter log = startLog("NRollback", patches);
        try
        {
            for (OPatchPatch patch : patches)
            {
                File installed = context.installedCopy(patch.getPatchId());
                File storage = context.storage(patch.getPatchId());
                // A missing installed copy lists as empty, so for a patch that is not installed
                // only its two folders are deleted.
                for (String file : OPatchUtils.listFiles(new File(installed, "files")))
                {
                    File kept = new File(storage, "files/" + file);
                    File homeFile = new File(context.home, file);
                    // Example: after applying 101, .patch_storage/101/files/bin/tool holds the old
                    // tool and is copied back; 201's lib/new.so has no kept copy and is deleted.
                    if (kept.exists())
                    {
                        OPatchUtils.copy(kept, homeFile);
                        log.println("Restored " + file);
                    } else
                    {
                        homeFile.delete();
                        log.println("Deleted " + file);
                    }
                }
                // Storage goes only after every file is restored, since the restores read from it.
                OPatchUtils.delete(storage);
                OPatchUtils.delete(installed);
                log.println("Patch " + patch.getPatchId() + " rolled back.");
            }
        } catch (IOException e)
        {
            log.println("Rollback failed: " + e);
            throw new OPatchException("Rollback failed: " + e);
        } finally
        {
            log.close();
        }
    }

    public void NRollback(IAnalysisReport report) throws OPatchException
    {
        // The report's rollback list is the same list NRollbackReport was given.
        List<OPatchPatch> patches = report.getNRollbackPatches();
        NRollback(patches.toArray(new OPatchPatch[patches.size()]));
    }

    private PrintWriter startLog(String operation, OPatchPatch[] patches) throws OPatchException
    {
        try
        {
            // mkdirs so the first log can be created in a scratch folder that does not exist yet.
            context.scratch.mkdirs();
            // createTempFile adds a random part after the timestamp, giving a name of the form
            // NApply_<timestamp>_<random>.log, so two calls in the same second still get distinct
            // files.
            File file = File.createTempFile(operation + "_"
                    + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + "_", ".log",
                    context.scratch);
            // Set before the writer opens, so it names the file even if opening it fails.
            lastSessionLogFile = file.getPath();
            PrintWriter log = new PrintWriter(file, "UTF-8");
            log.println(operation + " on the home " + context.home + ", inventory pointer "
                    + context.invPtrLoc);
            for (OPatchPatch patch : patches)
                log.println("Patch " + patch.getPatchId() + " at " + patch.location);
            return log;
        } catch (IOException e)
        {
            // Any IO failure here aborts the operation before it touches the home.
            throw new OPatchException("Cannot write a log in " + context.scratch + ": " + e);
        }
    }

    /**
     * Leaves out the patches already installed.
     */
    private List<OPatchPatch> patchesToApply(OPatchPatch[] patches) throws OPatchException
    {
        List<OPatchPatch> toApply = new ArrayList<OPatchPatch>();
        for (OPatchPatch patch : patches)
        {
            // Installed is judged by patch ID alone, so a different folder whose ID is already
            // installed is also left out.
            if (context.getInstalledActivePatch(patch.getPatchId()) == null)
                toApply.add(patch);
        }
        // An empty input array also ends here.
        if (toApply.isEmpty())
            throw new FailedPrereqException("There are no patches that can be applied now.");
        return toApply;
    }

    private StatusCheck checkConflict(List<OPatchPatch> patches)
    {
        // Each entry of inventory/oneoffs is taken as an installed patch folder; the list is null
        // when that folder is missing, which the loop condition treats as nothing installed.
        File[] installed = new File(context.home, "inventory" + File.separator + "oneoffs")
                .listFiles();
        for (OPatchPatch patch : patches)
        {
            for (String file : patch.getFiles())
            {
                for (int i = 0; installed != null && i < installed.length; i++)
                {
                    // Example: applying 102 with files/bin/tool while
                    // inventory/oneoffs/101/files/bin/tool exists fails with the first such pair
                    // found.
                    if (new File(installed[i], "files/" + file).exists())
                        return new StatusCheck(1, "patch " + patch.getPatchId()
                                + " and the installed patch " + installed[i].getName()
                                + " both change " + file);
                }
            }
        }
        return new StatusCheck(0, "no installed patch changes the same files");
    }

    /**
     * Fails when a running process's executable is a home file that the patches replace or
     * restore.
     */
    private StatusCheck checkActiveFiles(List<OPatchPatch> patches)
    {
        // Canonical paths, so a home reached through a symbolic link still matches the resolved
        // executable paths.
        Set<String> homeFiles = new HashSet<String>();
        // On Linux each numbered /proc entry is a process whose exe link points at its executable;
        // where /proc is absent the array is null and the check passes.
        File[] processes = new File("/proc").listFiles();
        try
        {
            for (OPatchPatch patch : patches)
            {
                for (String file : patch.getFiles())
                {
                    File homeFile = new File(context.home, file);
                    // Files the patches only add do not exist yet, so no process can be running
                    // them.
                    if (homeFile.exists())
                        homeFiles.add(homeFile.getCanonicalPath());
                }
            }
            for (int i = 0; processes != null && i < processes.length; i++)
            {
                // Entries that are not processes have no exe link, and their path resolves to
                // something outside the set.
                String executable = new File(processes[i], "exe").getCanonicalPath();
                if (homeFiles.contains(executable))
                    return new StatusCheck(1, "the running process " + processes[i].getName()
                            + " executes " + executable);
            }
        } catch (IOException e)
        {
            // A path that cannot be resolved fails the check rather than letting it pass.
            return new StatusCheck(1, "cannot check the home's files: " + e);
        }
        return new StatusCheck(0, "no running process executes a file that is changed");
    }

    /**
     * The outcome of one prerequisite check, with the reason shown in logs and exception messages.
     */
    public static class StatusCheck
    {
        private final int statusCode;

        private final String reason;

        StatusCheck(int statusCode, String reason)
        {
            this.statusCode = statusCode;
            this.reason = reason;
        }

        /**
         * 0 when the check passed, 1 when it failed.
         */
        public int getStatusCode()
        {
            return statusCode;
        }

        public String toString()
        {
            return (statusCode == 0 ? "passed, " : "failed, ") + reason;
        }
    }

    /**
     * Holds the checked list for both directions; getNApplyPatches and getNRollbackPatches return
     * the same list.
     */
    private static class AnalysisReport implements IAnalysisReport
    {
        private final HashMap<OPatchPatchPrereq, StatusCheck> prereqResults;

        private final List<OPatchPatch> patches;

        AnalysisReport(HashMap<OPatchPatchPrereq, StatusCheck> prereqResults,
                List<OPatchPatch> patches)
        {
            // The map and list are stored as given, so the report and its creator share the same
            // objects.
            this.prereqResults = prereqResults;
            this.patches = patches;
        }

        public HashMap<OPatchPatchPrereq, StatusCheck> getPrereqResults()
        {
            return prereqResults;
        }

        public List<OPatchPatch> getNApplyPatches()
        {
            return patches;
        }

        public List<OPatchPatch> getNRollbackPatches()
        {
            return patches;
        }
    }
}
