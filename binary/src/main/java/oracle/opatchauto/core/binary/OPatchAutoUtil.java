/*
 * Stateless helpers for a patching session. They expand a system patch folder into its sub-patch
 * folders through PatchFactory's reading of bundle.xml, and they classify a location through
 * SessionPatches. They also build every PatchResult, always filling either the location or the ID
 * and leaving the other empty, which is how PatchResult tells the two kinds apart. Failures from
 * reading bundle.xml or copying a file are logged and turned into an empty list or false instead
 * of being thrown.
 */
package oracle.opatchauto.core.binary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchUtils;
import oracle.osysmodel.patchsdk.PatchFactory;

public class OPatchAutoUtil
{
    /**
     * Example: home /u01/h on Unix gives /u01/h/cfgtoollogs/opatchauto/core; the folder is neither
     * created nor checked.
     */
    public static String getCustomLogDirForCore(String oracleHome)
    {
        return oracleHome + File.separator + "cfgtoollogs" + File.separator + "opatchauto"
                + File.separator + "core";
    }

    public static ArrayList<String> getSubPatchesInSystemPatch(String location)
    {
        return getSubPatchesInSystemPatch(location, null);
    }

    /**
     * The sub-patch locations of a system patch; with a target type, only those for that type.
     */
    public static ArrayList<String> getSubPatchesInSystemPatch(String location, String targetType)
    {
        // An empty type list makes PatchFactory keep every entity, so a null target type means all
        // sub-patches.
        ArrayList<String> subPatches = new ArrayList<String>();
        List<String> targetTypes = new ArrayList<String>();
        if (targetType != null)
            targetTypes.add(targetType);
        try
        {
            // The map has a single entry keyed by the bundle ID; each entity location is joined to
            // the system patch folder, e.g. sys with entity 9002 gives sys/9002.
            for (List<String> ids : new PatchFactory().getPatchIDSFromBundleXML(location,
                    targetTypes).values())
            {
                for (String id : ids)
                    subPatches.add(location + File.separator + id);
            }
        } catch (Exception e)
        {
            // Every add happens after the read succeeds, so a failure yields an empty list, which
            // callers cannot tell apart from a bundle with no matching entity.
            OACLogger.severe("Unable to read the bundle.xml of " + location + ": " + e);
        }
        return subPatches;
    }

    public static boolean isComposite(String location)
    {
        // Any location the SDK cannot classify counts as not composite.
        return SessionPatches.getPatchType(location) == SessionPatches.PatchType.COMPOSITE;
    }

    public static PatchResult buildSkippedPR(String patchLocn, String reason)
    {
        return buildSkippedPR(patchLocn, reason, "");
    }

    public static PatchResult buildSkippedPR(String patchLocn, String reason, String logFile)
    {
        // The ID is left empty, so toString names the patch by its location.
        return new PatchResult(patchLocn, "", PatchResult.Result.SKIP, reason, logFile);
    }

    public static PatchResult buildSkippedPRwithID(String patchID, String reason)
    {
        return buildSkippedPRwithID(patchID, reason, "");
    }

    public static PatchResult buildSkippedPRwithID(String patchID, String reason, String logFile)
    {
        // The location is left empty, which makes isPatchIDbased true.
        return new PatchResult("", patchID, PatchResult.Result.SKIP, reason, logFile);
    }

    public static PatchResult buildFailedPR(String patchLocn, String reason, Exception e,
            String logFile)
    {
        return buildFailedPR(patchLocn, "", reason, e, logFile);
    }

    public static PatchResult buildFailedPRwithID(String patchID, String reason, Exception e,
            String logFile)
    {
        return buildFailedPR("", patchID, reason, e, logFile);
    }

    public static PatchResult buildFailedPR(String patchLocn, String patchID, String reason,
            Exception e, String logFile)
    {
        // The exception message is appended straight after reason with no separator, and a null
        // message adds the text null.
        return buildFailedPR(patchLocn, patchID, reason + e.getMessage(), logFile);
    }

    public static PatchResult buildFailedPR(String patchLocn, String patchID, String reason,
            String logFile)
    {
        return new PatchResult(patchLocn, patchID, PatchResult.Result.FAILURE, reason, logFile);
    }

    public static PatchResult buildSuccessfulPR(String patchLocn, String logFile)
    {
        return new PatchResult(patchLocn, "", PatchResult.Result.SUCCESS, "", logFile);
    }

    public static PatchResult buildSuccessfulPRwithID(String patchID, String logFile)
    {
        return new PatchResult("", patchID, PatchResult.Result.SUCCESS, "", logFile);
    }

    public static boolean deleteFileOrDirectory(String location)
    {
        // Returns whatever OPatchUtils.delete reports; nothing is logged here.
        return OPatchUtils.delete(new File(location));
    }

    public static boolean copyFile(File source, File destination)
    {
        try
        {
            OPatchUtils.copy(source, destination);
            return true;
        } catch (IOException e)
        {
            // Only IOException is caught; the false return is the caller's only sign that the copy
            // failed.
            OACLogger.severe("Unable to copy " + source + " to " + destination + ": " + e);
            return false;
        }
    }
}
