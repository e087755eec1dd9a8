/*
 * Static file helpers that the patch code and its tests build on, plus a switch that mutes
 * System.out. listFiles gives the relative file lists that apply, rollback and the checks walk;
 * copy makes both the backups and the installed copies; delete removes whole folders. The console
 * switch keeps the original stream in a static field so it can be put back.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class OPatchUtils
{
    private static PrintStream console;

    public static synchronized void disableConsoleOutput()
    {
        // Only the first disable saves the stream, so disabling twice still keeps the real
        // console, not the muted one.
        if (console == null)
            console = System.out;
        // The replacement stream discards every byte written to it.
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
            }
        }));
    }

    public static synchronized void enableConsoleOutput()
    {
        // Enabling without an earlier disable leaves System.out as it is.
        if (console != null)
            System.setOut(console);
        console = null;
    }

    /**
     * The files below a folder, as "/"-separated paths relative to it; none when it is missing.
     */
    public static List<String> listFiles(File folder)
    {
        List<String> files = new ArrayList<String>();
        File[] children = folder.listFiles();
        // Null for a missing folder, a plain file or an unreadable one.
        if (children == null)
            return files;
        for (File child : children)
        {
            if (child.isDirectory())
            {
                // Example: a folder holding bin/tool gives "bin/tool"; empty sub-folders add
                // nothing, and the order follows File.listFiles.
                for (String file : listFiles(child))
                    files.add(child.getName() + "/" + file);
            } else
                files.add(child.getName());
        }
        return files;
    }

    /**
     * Copies a file, or a folder with all below it, replacing what stands at the destination.
     */
    public static void copy(File source, File destination) throws IOException
    {
        if (source.isDirectory())
        {
            // mkdirs first so an empty source folder is still recreated.
            destination.mkdirs();
            for (String name : source.list())
                copy(new File(source, name), new File(destination, name));
        } else
        {
            // The parent chain is created so a backup path such as
            // .patch_storage/101/files/bin/tool can be written in one step.
            destination.getParentFile().mkdirs();
            // COPY_ATTRIBUTES carries file attributes such as the modification time along with the
            // content.
            Files.copy(source.toPath(), destination.toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /**
     * Deletes a file, or a folder with all below it; true when nothing is left.
     */
    public static boolean delete(File file)
    {
        // Children go first because a folder must be empty before File.delete can remove it;
        // listFiles is null for a plain file, which goes straight to the final delete.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
                delete(child);
        }
        // A path that never existed also counts as success.
        return file.delete() || !file.exists();
    }
}
