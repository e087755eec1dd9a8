package oracle.opatch.patchsdk.patchmodel;

/**
 * The model of a patch package, as a validator of PatchFactory generates it.
 */
public interface PatchPackage
{
}
