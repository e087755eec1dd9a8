/*
 * Reads every entry of a zip stream into the map shape that PatchFactory also builds from a
 * folder: sorted names, content for top-level files and null for deeper ones.
 */
package oracle.opatch.patchsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Turns a patch zip, made from inside the patch folder, into the entries that the validators
 * judge.
 */
public class OPatchZipStreamMapConstructor
{
    public Map<String, byte[]> constructMap(ZipInputStream zStream) throws PatchPackageException
    {
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        try
        {
            for (ZipEntry entry = zStream.getNextEntry(); entry != null; entry = zStream
                    .getNextEntry())
            {
                // Names such as ./bundle.xml become bundle.xml; a zip made from outside the
                // folder, with names like 800/bundle.xml, would leave nothing at the top.
                String name = entry.getName().startsWith("./") ? entry.getName().substring(2)
                        : entry.getName();
                // The bare ./ entry becomes an empty name and is skipped like folder entries.
                if (entry.isDirectory() || name.length() < 1)
                    continue;
                byte[] content = null;
                // Only top-level files are read into memory; deeper entries, which the validators
                // test by name only, stay null.
                if (name.indexOf('/') < 0)
                {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the current entry, which ends the loop.
                    for (int n = zStream.read(buffer); n > 0; n = zStream.read(buffer))
                        bytes.write(buffer, 0, n);
                    content = bytes.toByteArray();
                }
                // A repeated name overwrites the earlier entry.
                entries.put(name, content);
            }
        } catch (IOException e)
        {
            // The stream is not closed here on either path; the caller keeps it.
            throw new PatchPackageException("Unreadable patch zip: " + e);
        }
        return entries;
    }
}
