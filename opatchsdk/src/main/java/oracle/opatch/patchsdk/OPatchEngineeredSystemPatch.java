/*
 * Marker model for an engineered-system bundle; it carries no data.
 */
package oracle.opatch.patchsdk;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

public class OPatchEngineeredSystemPatch implements PatchPackage
{
}
