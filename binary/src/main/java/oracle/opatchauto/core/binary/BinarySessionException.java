/*
 * Checked exception that carries only a message and no cause.
 */
package oracle.opatchauto.core.binary;

public class BinarySessionException extends Exception
{
    public BinarySessionException(String message)
    {
        super(message);
    }
}
