/*
 * Command-line entry point. The first argument is the home and the rest are patch locations. Each
 * location is printed with its SDK variant class, then all of them are registered and applied in
 * one session, and the session summary is printed.
 */
package example;

import oracle.opatch.opatchsdk.OPatchPatchFactory;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;
import oracle.opatchauto.core.binary.OPatchAutoBinary;
import oracle.opatchauto.core.binary.PatchingSessionOptions;
import oracle.opatchauto.core.binary.SessionPatches;
import oracle.opatchauto.core.binary.SessionTarget;

/**
 * Prints each patch's variant, applies the patches to a home, and prints each patch's result.
 */
public class ApplyPatches
{
    public static void main(String[] args) throws Exception
    {
        // Status 2 marks a usage error; a home given with no patch is rejected too.
        if (args.length < 2)
        {
            System.err.println("Usage: ApplyPatches HOME PATCH...");
            System.exit(2);
        }
        SessionPatches patches = new SessionPatches();
        for (int i = 1; i < args.length; i++)
        {
            // A failed variant lookup only prints its message; the location is still registered,
            // and the session decides what to do with it.
            try
            {
                PatchVariant variant = OPatchPatchFactory.getPatchInstance(args[i]);
                System.out.println(args[i] + ": "
                        + (variant == null ? "no variant" : variant.getClass().getSimpleName()));
            } catch (Exception e)
            {
                System.out.println(args[i] + ": " + e.getMessage());
            }
            patches.registerPatch(args[i]);
        }
        OPatchAutoBinary binary = new OPatchAutoBinary(new PatchingSessionOptions(
                new SessionTarget(args[0], null), false, null, false, false));
        System.out.print(binary.apply(patches).collectSessionSummary());
    }
}
