/*
 * Like the EXA variant, accepts any OPatchBundlePatch; the kind check never looks at the bundle
 * type.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.OPatchBundlePatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchGIBundleVariant extends PatchVariant
{
    public OPatchGIBundleVariant(PatchPackage patchPackage) throws InvalidPatchPackageException
    {
        super(patchPackage, OPatchBundlePatch.class);
    }
}
