/*
 * Represents a patch folder on disk and finds the constituents of a composite one. A folder counts
 * as a patch only when it holds etc/config/inventory.xml as a file. The constructor refuses
 * anything else, and the composite scan skips sub-folders that fail the same test, so every
 * OPatchPatch it returns passed that test.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A one-off patch folder; its ID is the folder's name.
 */
public class OPatchPatch
{
    public static final String INVENTORY = "etc/config/inventory.xml";

    final File location;

    public OPatchPatch(String location) throws OPatchException
    {
        this.location = new File(location);
        // isFile, so a directory standing at the inventory path does not count.
        if (!new File(this.location, INVENTORY).isFile())
            throw new OPatchException("This is no patch: " + location);
    }

    public String getPatchId()
    {
        return location.getName();
    }

    /**
     * The files under files/, relative to it, which apply copies to the same paths in the home.
     */
    List<String> getFiles()
    {
        return OPatchUtils.listFiles(new File(location, "files"));
    }

    /**
     * The constituents of a composite patch, in name order.
     */
    public static OPatchPatch[] getPatchesNoSymbolResolve(String compositeLocation)
            throws OPatchException
    {
        File[] folders = new File(compositeLocation).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read.
        if (folders == null)
            throw new OPatchException("This is no composite patch: " + compositeLocation);
        // File order sorts by path, so the constituents 201 and 202 of 200 come back as [201,
        // 202]; an empty array is possible when no sub-folder qualifies.
        Arrays.sort(folders);
        List<OPatchPatch> constituents = new ArrayList<OPatchPatch>();
        for (File folder : folders)
        {
            // Plain files and sub-folders without an inventory are passed over rather than
            // refused.
            if (new File(folder, INVENTORY).isFile())
                constituents.add(new OPatchPatch(folder.getPath()));
        }
        return constituents.toArray(new OPatchPatch[constituents.size()]);
    }
}
