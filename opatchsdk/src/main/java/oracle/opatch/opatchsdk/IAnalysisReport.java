/*
 * Read-only view of a combined analysis: the status of each prereq check, and ordered patch lists
 * for NApply and NRollback.
 */
package oracle.opatch.opatchsdk;

import java.util.HashMap;
import java.util.List;

public interface IAnalysisReport
{
    HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> getPrereqResults();

    /**
     * The patches that NApply takes, in order.
     */
    List<OPatchPatch> getNApplyPatches();

    /**
     * The patches that NRollback takes, in order.
     */
    List<OPatchPatch> getNRollbackPatches();
}
