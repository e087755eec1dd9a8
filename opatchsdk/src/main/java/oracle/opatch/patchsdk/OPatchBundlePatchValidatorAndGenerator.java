/*
 * Accepts any package whose top-level bundle.xml parses, whatever its type, so if tried before the
 * engineered-system validator it would take those bundles too.
 */
package oracle.opatch.patchsdk;

import java.util.Map;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;
import oracle.opatch.system.bundle.jaxb.Bundle;

public class OPatchBundlePatchValidatorAndGenerator extends PatchValidatorAndGenerator
{
    public PatchPackage validateAndGenerate(Map<String, byte[]> entries)
    {
        Bundle bundle = readBundle(entries);
        if (bundle == null)
            return null;
        return new OPatchBundlePatch(bundle.getType() == null ? "" : bundle.getType());
    }
}
