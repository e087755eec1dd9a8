/*
 * Checked exception with a message, base type of the SDK's failures.
 */
package oracle.opatch.opatchsdk;

public class OPatchException extends Exception
{
    public OPatchException(String message)
    {
        super(message);
    }
}
