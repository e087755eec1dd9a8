/*
 * Checked exception that a PatchVariant constructor throws when the package is of another kind.
 */
package oracle.opatch.opatchsdk.patchrepresentation;

public class InvalidPatchPackageException extends Exception
{
    public InvalidPatchPackageException(String message)
    {
        super(message);
    }
}
