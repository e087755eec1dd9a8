/*
 * Accepts a package with inventory.xml at its root and no constituent, so a composite is never
 * also taken as a singleton.
 */
package oracle.opatch.patchsdk;

import java.util.Map;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchSingletonPatchValidatorAndGenerator extends PatchValidatorAndGenerator
{
    public PatchPackage validateAndGenerate(Map<String, byte[]> entries)
    {
        if (entries.containsKey(INVENTORY) && !hasConstituent(entries))
            return new OPatchSingletonPatch();
        return null;
    }
}
