/*
 * Represents only OPatchEngineeredSystemPatch models, which its validator makes for
 * ENGINEERED_SYSTEM bundles; other packages throw InvalidPatchPackageException.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.OPatchEngineeredSystemPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchEngineeredSystemVariant extends PatchVariant
{
    public OPatchEngineeredSystemVariant(PatchPackage patchPackage) throws InvalidPatchPackageException
    {
        super(patchPackage, OPatchEngineeredSystemPatch.class);
    }
}
