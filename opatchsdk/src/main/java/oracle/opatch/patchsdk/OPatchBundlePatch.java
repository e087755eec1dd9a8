/*
 * Model of a bundle package whose only state is the type read from bundle.xml; when that has no
 * type, the validator passes an empty string instead of null.
 */
package oracle.opatch.patchsdk;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchBundlePatch implements PatchPackage
{
    private final String bundlePatchType;

    public OPatchBundlePatch(String bundlePatchType)
    {
        this.bundlePatchType = bundlePatchType;
    }

    /**
     * The type attribute of bundle.xml, or "" when it has none.
     */
    public String getBundlePatchType()
    {
        return bundlePatchType;
    }
}
