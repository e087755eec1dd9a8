/*
 * Checks how OPatchPatchFactory classifies patch folders and zip streams into the variant classes.
 * Packages are built in a temporary folder: singleton and composite ones from inventory files,
 * bundles from a written bundle.xml, and one folder that matches nothing. The last test shows that
 * the same entries can be classified differently from a stream and from a folder.
 */
package oracle.opatch.opatchsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchsdk.patchrepresentation.OPatchCompositeVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEXABundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchGIBundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatch.patchsdk.PatchPackageException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OPatchPatchFactoryTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates the parent folders first; OPatchTargetTest imports this helper too.
     */
    static void write(File file, String content) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    private File bundle(String name, String type) throws Exception
    {
        File patch = new File(temp.getRoot(), name);
        // A bundle gets only bundle.xml and no inventory, so the inventory-based validators
        // decline it and only its type decides.
        write(new File(patch, "bundle.xml"), "<bundle id=\"" + name + "\" type=\"" + type
                + "\"><entities><entity location=\"1\"/></entities></bundle>");
        return patch;
    }

    private Class<?> classify(File patch) throws Exception
    {
        Object variant = OPatchPatchFactory.getPatchInstance(patch.getPath());
        // A null result from the factory becomes a null class, which classifiesPatchFolders
        // expects for an unknown bundle type.
        return variant == null ? null : variant.getClass();
    }

    @Test
    public void classifiesPatchFolders() throws Exception
    {
        File singleton = new File(temp.getRoot(), "100");
        write(new File(singleton, "etc/config/inventory.xml"), "");
        // Only the presence of inventory.xml matters to the validators, not its content.
        write(new File(singleton, "files/bin/tool"), "x");
        File composite = new File(temp.getRoot(), "200");
        write(new File(composite, "etc/config/inventory.xml"), "");
        // 201 holds its own inventory one level down, which is what makes 200 a composite.
        write(new File(composite, "201/etc/config/inventory.xml"), "");

        assertEquals(OPatchSingletonVariant.class, classify(singleton));
        assertEquals(OPatchCompositeVariant.class, classify(composite));
        assertEquals(OPatchEngineeredSystemVariant.class, classify(bundle("300", "ENGINEERED_SYSTEM")));
        assertEquals(OPatchGIBundleVariant.class, classify(bundle("400", "GI_BUNDLE")));
        assertEquals(OPatchEXABundleVariant.class, classify(bundle("500", "EXA_BUNDLE")));
        // An unknown bundle type gives null rather than an exception.
        assertNull(classify(bundle("600", "OTHER_BUNDLE")));
    }

    @Test(expected = PatchPackageException.class)
    public void folderThatIsNoPatchThrows() throws Exception
    {
        // With neither inventory.xml nor bundle.xml, the test expects PatchPackageException, as
        // PatchFactory throws when no validator accepts.
        write(new File(temp.getRoot(), "700/readme.txt"), "no patch");
        OPatchPatchFactory.getPatchInstance(new File(temp.getRoot(), "700").getPath());
    }

    @Test
    public void zipStreamTriesCompositeBeforeEngineeredSystem() throws Exception
    {
        File patch = bundle("800", "ENGINEERED_SYSTEM");
        // This folder now has a bundle type and a constituent, so both the composite and the
        // engineered-system validators would accept it.
        write(new File(patch, "etc/config/inventory.xml"), "");
        write(new File(patch, "801/etc/config/inventory.xml"), "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Names are relative to the patch folder, as OPatchZipStreamMapConstructor needs in order
        // to see bundle.xml at the top.
        for (String name : new String[] { "bundle.xml", "etc/config/inventory.xml",
                "801/etc/config/inventory.xml" })
        {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(Files.readAllBytes(new File(patch, name).toPath()));
        }
        // close finishes the archive so the stream below can read it in full.
        zip.close();

        Object variant = OPatchPatchFactory.getPatchInstance(new ZipInputStream(
                new ByteArrayInputStream(bytes.toByteArray())));
        // From the stream the composite reading wins, while the same files read as a folder give
        // the engineered-system variant.
        assertEquals(OPatchCompositeVariant.class, variant.getClass());
        assertEquals(OPatchEngineeredSystemVariant.class, classify(patch));
    }
}
