/*
 * Represents only OPatchSingletonPatch models, packages with a top-level inventory and no
 * constituent; others throw InvalidPatchPackageException.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchSingletonVariant extends PatchVariant
{
    public OPatchSingletonVariant(PatchPackage patchPackage) throws InvalidPatchPackageException
    {
        super(patchPackage, OPatchSingletonPatch.class);
    }
}
