/*
 * Handle on one home, checked to be an existing folder, that resolves the SDK's per-patch paths
 * inside it. Installed copies live under inventory/oneoffs/<id> and storage under
 * .patch_storage/<id>. A scratch folder defaults to cfgtoollogs/opatch and can be replaced later.
 */
package oracle.opatch.opatchsdk;

import java.io.File;

/**
 * The home that an OPatchTarget patches.
 */
public class OPatchContext
{
    final File home;

    final String invPtrLoc;

    File scratch;

    private OPatchContext(File home, String invPtrLoc)
    {
        this.home = home;
        this.invPtrLoc = invPtrLoc;
        this.scratch = new File(home, "cfgtoollogs" + File.separator + "opatch");
    }

    public static OPatchContext getInstance(String oracleHome, String invPtrLoc)
            throws OPatchException
    {
        // Only the home is checked; the inventory pointer is stored as given and may be null.
        if (oracleHome == null || !new File(oracleHome).isDirectory())
            throw new OPatchException("The home is no folder: " + oracleHome);
        return new OPatchContext(new File(oracleHome), invPtrLoc);
    }

    public void setCustomScratchWorkingdirectory(String directory)
    {
        // Replaces the scratch folder for later work without creating or checking it.
        this.scratch = new File(directory);
    }

    /**
     * The copy of patch id kept under inventory/oneoffs when it was applied, or null.
     */
    public OPatchPatch getInstalledActivePatch(String id) throws OPatchException
    {
        File installed = installedCopy(id);
        // A folder lacking the OPatchPatch.INVENTORY file counts as not installed, e.g.
        // inventory/oneoffs/101 holding only patch files.
        if (!new File(installed, OPatchPatch.INVENTORY).isFile())
            return null;
        return new OPatchPatch(installed.getPath());
    }

    File installedCopy(String id)
    {
        return new File(home, "inventory" + File.separator + "oneoffs" + File.separator + id);
    }

    File storage(String id)
    {
        return new File(home, ".patch_storage" + File.separator + id);
    }
}
