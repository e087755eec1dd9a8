/*
 * Parses bundle.xml with JAXB into the Bundle model and derives from it the system patch ID and
 * the chosen sub-patch locations. Every call rereads and reparses the file, so no state is kept
 * between calls.
 */
package oracle.osysmodel.patchsdk;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import oracle.opatch.system.bundle.jaxb.Bundle;
import oracle.opatch.system.bundle.jaxb.ObjectFactory;

/**
 * Reads the bundle.xml of a system patch.
 */
public class PatchFactory
{
    public String getSystemPatchID(String systemPatchLocation) throws Exception
    {
        return readBundle(systemPatchLocation).getId();
    }

    /**
     * Maps the bundle's ID to its entities' locations in file order. A null or empty list of
     * target types keeps every entity; otherwise only those with a target of one of the types.
     */
    public Map<String, List<String>> getPatchIDSFromBundleXML(String bundleLocation,
            List<String> targetTypes) throws Exception
    {
        Bundle bundle = readBundle(bundleLocation);
        List<String> locations = new ArrayList<String>();
        for (Bundle.Entities.Entity entity : bundle.getEntities().getEntity())
        {
            // Example: types [rac, none] with crs on 9001 and rac on 9002 keep only 9002; an
            // entity with no targets passes only when no types are given.
            boolean chosen = targetTypes == null || targetTypes.isEmpty();
            for (Bundle.Entities.Entity.Target target : entity.getTarget())
            {
                if (targetTypes != null && targetTypes.contains(target.getType()))
                    chosen = true;
            }
            if (chosen)
                locations.add(entity.getLocation());
        }
        // Always a single entry keyed by the bundle ID; a bundle with no id attribute gives a null
        // key.
        Map<String, List<String>> patchIDs = new LinkedHashMap<String, List<String>>();
        patchIDs.put(bundle.getId(), locations);
        return patchIDs;
    }

    private Bundle readBundle(String location) throws Exception
    {
        // Builds a new JAXBContext on every call and always reads location/bundle.xml; a missing
        // or malformed file makes unmarshal throw.
        return (Bundle) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller()
                .unmarshal(new File(location, "bundle.xml"));
    }
}
