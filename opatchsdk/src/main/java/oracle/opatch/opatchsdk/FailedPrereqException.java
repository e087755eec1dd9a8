/*
 * OPatchException subtype for a failed prerequisite, carrying only a message.
 */
package oracle.opatch.opatchsdk;

public class FailedPrereqException extends OPatchException
{
    public FailedPrereqException(String message)
    {
        super(message);
    }
}
