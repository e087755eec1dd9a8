/*
 * Turns a patch folder or a zip stream into a patch model by letting registered validators judge a
 * map of its entries. Both sources produce the same map shape, so each validator works unchanged
 * on either; the zip path needs addZipStreamMapConstructor to be called first. The validators are
 * tried in the order of the calls to addPatchValidatorAndGenerator, and that order decides the
 * result when more than one would accept.
 */
package oracle.opatch.patchsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

import oracle.opatch.opatchsdk.OPatchUtils;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Tries its validators in the order they were added; the first that accepts a package generates
 * its model.
 */
public class PatchFactory
{
    /**
     * Only controls the printed line naming the accepting validator.
     */
    private final boolean verbose;

    private final List<PatchValidatorAndGenerator> validators = new ArrayList<PatchValidatorAndGenerator>();

    /**
     * Null until addZipStreamMapConstructor is called; the zip getInstance refuses until then.
     */
    private OPatchZipStreamMapConstructor mapConstructor;

    public PatchFactory(boolean verbose)
    {
        this.verbose = verbose;
    }

    public void addPatchValidatorAndGenerator(PatchValidatorAndGenerator validator)
    {
        validators.add(validator);
    }

    public void addZipStreamMapConstructor(OPatchZipStreamMapConstructor constructor)
    {
        // A later call replaces the earlier constructor.
        this.mapConstructor = constructor;
    }

    public PatchPackage getInstance(String location) throws PatchPackageException
    {
        File folder = new File(location);
        if (!folder.isDirectory())
            throw new PatchPackageException("This is no patch folder: " + location);
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        try
        {
            // Example: a folder with bundle.xml and etc/config/inventory.xml maps bundle.xml to
            // its bytes and etc/config/inventory.xml to null.
            for (String name : OPatchUtils.listFiles(folder))
                entries.put(name, name.indexOf('/') < 0
                        ? Files.readAllBytes(new File(folder, name).toPath()) : null);
        } catch (IOException e)
        {
            throw new PatchPackageException("Unreadable patch folder " + location + ": " + e);
        }
        return generate(entries, location);
    }

    public PatchPackage getInstance(ZipInputStream zStream) throws PatchPackageException
    {
        if (mapConstructor == null)
            throw new PatchPackageException("No zip stream map constructor has been added.");
        return generate(mapConstructor.constructMap(zStream), "the zip stream");
    }

    private PatchPackage generate(Map<String, byte[]> entries, String source)
            throws PatchPackageException
    {
        // With no validators added, every package ends in the exception below.
        for (PatchValidatorAndGenerator validator : validators)
        {
            PatchPackage patchPackage = validator.validateAndGenerate(entries);
            if (patchPackage != null)
            {
                if (verbose)
                    System.out.println(validator.getClass().getSimpleName() + " took " + source);
                return patchPackage;
            }
        }
        throw new PatchPackageException("No patch validator accepts " + source);
    }
}
