/*
 * Static helpers that send every message to one shared java.util.logging logger, with console also
 * echoing the message to standard output.
 */
package oracle.opatchauto.core.binary;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OACLogger
{
    private static final Logger LOGGER = Logger.getLogger("oracle.opatchauto.core.binary");

    public static void info(String message)
    {
        LOGGER.info(message);
    }

    public static void severe(String message)
    {
        LOGGER.severe(message);
    }

    /**
     * Logs the message and prints it on standard output too.
     */
    public static void console(String message)
    {
        System.out.println(message);
        LOGGER.info(message);
    }

    public static void printStackTrace(Throwable t)
    {
        // Logs at SEVERE with the throwable attached, so handlers get its stack trace instead of
        // it going to standard error.
        LOGGER.log(Level.SEVERE, t.toString(), t);
    }
}
