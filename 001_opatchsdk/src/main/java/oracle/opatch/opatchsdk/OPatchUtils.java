package oracle.opatch.opatchsdk;

import java.io.OutputStream;
import java.io.PrintStream;

public class OPatchUtils
{
    private static PrintStream console;

    public static synchronized void disableConsoleOutput()
    {
        if (console == null)
            console = System.out;
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
            }
        }));
    }

    public static synchronized void enableConsoleOutput()
    {
        if (console != null)
            System.setOut(console);
        console = null;
    }
}
