/*
 * Base of the validators, which return a model or null and never throw, with helpers for the two
 * checks they share: whether a package has constituents and what its bundle.xml says.
 */
package oracle.opatch.patchsdk;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;
import oracle.opatch.system.bundle.jaxb.Bundle;
import oracle.opatch.system.bundle.jaxb.ObjectFactory;

/**
 * Judges a package by its entries: paths relative to the patch folder, "/"-separated, each
 * mapped to its content for a file at the top of the package and to null otherwise.
 */
public abstract class PatchValidatorAndGenerator
{
    /**
     * The same path that OPatchPatch requires, so a package accepted by its inventory matches what
     * OPatchPatch accepts on disk.
     */
    protected static final String INVENTORY = OPatchPatch.INVENTORY;

    /**
     * Returns the patch model when this validator accepts the package, else null.
     */
    public abstract PatchPackage validateAndGenerate(Map<String, byte[]> entries);

    /**
     * A constituent is a sub-folder that is a one-off patch itself.
     */
    protected static boolean hasConstituent(Map<String, byte[]> entries)
    {
        for (String name : entries.keySet())
        {
            // Example: 201/etc/config/inventory.xml gives true; etc/config/inventory.xml gives
            // false, because the text after its first slash is config/inventory.xml; only
            // constituents one level down count.
            int slash = name.indexOf('/');
            // slash > 0 also rules out a name that starts with a slash.
            if (slash > 0 && name.substring(slash + 1).equals(INVENTORY))
                return true;
        }
        return false;
    }

    /**
     * Null when there is no bundle.xml at the top, or when it cannot be read.
     */
    protected static Bundle readBundle(Map<String, byte[]> entries)
    {
        // A nested bundle.xml is stored under a longer key, and a top-level one always has
        // content.
        byte[] xml = entries.get("bundle.xml");
        if (xml == null)
            return null;
        try
        {
            return (Bundle) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller()
                    .unmarshal(new ByteArrayInputStream(xml));
        } catch (JAXBException e)
        {
            // Unparseable XML declines instead of throwing, so the factory goes on to the next
            // validator.
            return null;
        }
    }
}
