/*
 * Accepts any OPatchBundlePatch, whatever its bundle type, and throws InvalidPatchPackageException
 * for every other package.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.OPatchBundlePatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchEXABundleVariant extends PatchVariant
{
    public OPatchEXABundleVariant(PatchPackage patchPackage) throws InvalidPatchPackageException
    {
        super(patchPackage, OPatchBundlePatch.class);
    }
}
