/*
 * Represents only OPatchCompositePatch models; constructing it from any other package, or from
 * null, throws InvalidPatchPackageException.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.OPatchCompositePatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchCompositeVariant extends PatchVariant
{
    public OPatchCompositeVariant(PatchPackage patchPackage) throws InvalidPatchPackageException
    {
        super(patchPackage, OPatchCompositePatch.class);
    }
}
