/*
 * Base of the variants: each subclass passes the model class it represents, and construction fails
 * unless the package is an instance of it.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Wraps a patch model of one kind; a package of another kind is refused.
 */
public abstract class PatchVariant
{
    private final PatchPackage patchPackage;

    protected PatchVariant(PatchPackage patchPackage, Class<? extends PatchPackage> kind)
            throws InvalidPatchPackageException
    {
        // isInstance is false for null, so a null package is refused too; getClass names the
        // subclass, not PatchVariant, in the message.
        if (!kind.isInstance(patchPackage))
            throw new InvalidPatchPackageException(getClass().getSimpleName()
                    + " cannot represent " + patchPackage);
        this.patchPackage = patchPackage;
    }

    public PatchPackage getPatchPackage()
    {
        return patchPackage;
    }
}
