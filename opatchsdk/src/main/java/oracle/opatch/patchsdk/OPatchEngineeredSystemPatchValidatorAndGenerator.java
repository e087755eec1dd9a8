/*
 * Accepts only a package whose top-level bundle.xml parses and whose type is exactly
 * ENGINEERED_SYSTEM; the comparison is case-sensitive, and a missing type declines.
 */
package oracle.opatch.patchsdk;

import java.util.Map;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;
import oracle.opatch.system.bundle.jaxb.Bundle;

public class OPatchEngineeredSystemPatchValidatorAndGenerator extends PatchValidatorAndGenerator
{
    public PatchPackage validateAndGenerate(Map<String, byte[]> entries)
    {
        Bundle bundle = readBundle(entries);
        if (bundle != null && "ENGINEERED_SYSTEM".equals(bundle.getType()))
            return new OPatchEngineeredSystemPatch();
        return null;
    }
}
