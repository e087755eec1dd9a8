/*
 * Holds a session's two inputs, patch locations and rollback patch IDs, each in registration
 * order, and classifies a patch folder through the OPatch SDK. Neither list is checked for
 * duplicates or for existence, and the getters hand out the live lists, so changes made by a
 * caller change the session.
 */
package oracle.opatchauto.core.binary;

import java.util.ArrayList;

import oracle.opatch.opatchsdk.OPatchPatchFactory;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchCompositeVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEXABundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchGIBundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;

/**
 * The patch locations, and the patch IDs to roll back, registered for a session.
 */
public class SessionPatches
{
    public enum PatchType
    {
        /**
         * SYSTEM_PATCH covers the engineered-system, GI bundle and EXA bundle variants alike.
         */
        SYSTEM_PATCH, ONE_OFF, COMPOSITE, NOT_A_PATCH
    }

    private final ArrayList<String> patches = new ArrayList<String>();

    private final ArrayList<String> rollbackPatchIDs = new ArrayList<String>();

    public void registerPatch(String location)
    {
        patches.add(location);
    }

    public void registerRollbackPatchID(String patchID)
    {
        rollbackPatchIDs.add(patchID);
    }

    public ArrayList<String> getAllRegisteredPatches()
    {
        return patches;
    }

    public ArrayList<String> getRegisteredRollbackPatchIDs()
    {
        return rollbackPatchIDs;
    }

    /**
     * Tests run in the order singleton, composite, then the three bundle variants; any other
     * variant, a null variant, or an exception from the factory all give NOT_A_PATCH.
     */
    public static PatchType getPatchType(String location)
    {
        try
        {
            PatchVariant variant = OPatchPatchFactory.getPatchInstance(location);
            if (variant instanceof OPatchSingletonVariant)
                return PatchType.ONE_OFF;
            if (variant instanceof OPatchCompositeVariant)
                return PatchType.COMPOSITE;
            if (variant instanceof OPatchEngineeredSystemVariant
                    || variant instanceof OPatchGIBundleVariant
                    || variant instanceof OPatchEXABundleVariant)
                return PatchType.SYSTEM_PATCH;
        } catch (Exception e)
        {
            // Logged at info level only; the caller sees nothing but NOT_A_PATCH.
            OACLogger.info("Unable to classify the patch " + location + ": " + e);
        }
        return PatchType.NOT_A_PATCH;
    }
}
