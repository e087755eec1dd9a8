/*
 * Checked exception for a package that cannot be read or that no validator accepts.
 */
package oracle.opatch.patchsdk;

public class PatchPackageException extends Exception
{
    public PatchPackageException(String message)
    {
        super(message);
    }
}
