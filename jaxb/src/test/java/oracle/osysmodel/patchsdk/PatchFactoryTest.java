/*
 * Writes one bundle.xml with two entities plus automation and fvalue elements, then checks the
 * bundle ID and the sub-patch lists, both unfiltered and filtered by target type.
 */
package oracle.osysmodel.patchsdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatchFactoryTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readsBundleXml() throws Exception
    {
        File dir = temp.newFolder("9000");
        FileWriter writer = new FileWriter(new File(dir, "bundle.xml"));
        // The automation and fvalue content checks that elements the model does not describe do
        // not break parsing.
        writer.write("<bundle id=\"9000\" type=\"GI_BUNDLE\"><entities>"
                + "<entity location=\"9001\"><target type=\"crs\"/><target type=\"has\"/></entity>"
                + "<entity location=\"9002\"><target type=\"rac\"/></entity>"
                + "</entities><automation><step/></automation><fvalue/></bundle>");
        writer.close();
        PatchFactory factory = new PatchFactory();

        assertEquals("9000", factory.getSystemPatchID(dir.getPath()));
        Map<String, List<String>> all = factory.getPatchIDSFromBundleXML(dir.getPath(), null);
        // With no filter, both entities are kept in file order.
        assertEquals(Collections.singletonMap("9000", Arrays.asList("9001", "9002")), all);
        // The type none matches no entity and so neither adds nor removes anything; only 9002
        // carries rac.
        Map<String, List<String>> rac = factory.getPatchIDSFromBundleXML(dir.getPath(),
                Arrays.asList("rac", "none"));
        assertEquals(Collections.singletonMap("9000", Arrays.asList("9002")), rac);
    }
}
