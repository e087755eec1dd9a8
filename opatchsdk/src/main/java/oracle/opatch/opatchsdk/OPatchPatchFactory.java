/*
 * Turns a patch, given either as a location string or as an open zip stream, into a PatchVariant
 * wrapper. Each overload builds a new PatchFactory, registers four validator-and-generator
 * objects, and asks the factory for a PatchPackage. It then picks a variant from the package's
 * runtime type and, for bundle patches, from its bundle type string. Console output is switched
 * off for the whole attempt and switched back on in the finally block. Input that matches no
 * branch gives null.
 */
package oracle.opatch.opatchsdk;

import java.util.zip.ZipInputStream;

import oracle.opatch.opatchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchCompositeVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEXABundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchGIBundleVariant;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;
import oracle.opatch.patchsdk.OPatchBundlePatch;
import oracle.opatch.patchsdk.OPatchBundlePatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchCompositePatch;
import oracle.opatch.patchsdk.OPatchCompositePatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchEngineeredSystemPatch;
import oracle.opatch.patchsdk.OPatchEngineeredSystemPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchSingletonPatch;
import oracle.opatch.patchsdk.OPatchSingletonPatchValidatorAndGenerator;
import oracle.opatch.patchsdk.OPatchZipStreamMapConstructor;
import oracle.opatch.patchsdk.PatchFactory;
import oracle.opatch.patchsdk.PatchPackageException;
import oracle.opatch.patchsdk.patchmodel.PatchPackage;

/**
 * Has no fields, so each static call builds its own factory and shares no state with other calls.
 */
public class OPatchPatchFactory {

    public static PatchVariant getPatchInstance(String patchLocation)
            throws PatchPackageException, InvalidPatchPackageException {
        try{
            // Output is disabled before the factory is built, so anything printed during
            // construction, validation or generation is suppressed; the finally block turns it
            // back on whether the method returns a variant, returns null or throws.
            OPatchUtils.disableConsoleOutput();
            PatchFactory pf = new PatchFactory(false);
            // Registration order here puts the engineered-system validator before the composite
            // one, while the stream overload registers composite first.
            pf.addPatchValidatorAndGenerator(new OPatchSingletonPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(new OPatchEngineeredSystemPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(new OPatchCompositePatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(new OPatchBundlePatchValidatorAndGenerator());

            PatchPackage instance = pf.getInstance(patchLocation);

            // If the returned package is an instance of more than one checked type, the earliest
            // branch in this chain decides the variant.
            if (instance instanceof OPatchSingletonPatch) {
                return new OPatchSingletonVariant(instance);
            } else if (instance instanceof OPatchEngineeredSystemPatch) {
                return new OPatchEngineeredSystemVariant(instance);
            }
			else if(instance instanceof OPatchCompositePatch){
                return new OPatchCompositeVariant(instance);
            }else if (instance instanceof OPatchBundlePatch) {
                // Only the exact strings GI_BUNDLE and EXA_BUNDLE map to a variant; any other
                // bundle type leaves the chain and ends at the null return.
                String bundlePatchType = ((OPatchBundlePatch) instance).getBundlePatchType();
                if (bundlePatchType.equals("GI_BUNDLE")) {
                    return new OPatchGIBundleVariant(instance);
                } else if (bundlePatchType.equals("EXA_BUNDLE")) {
                    return new OPatchEXABundleVariant(instance);
                }
            } 
        }
        catch(PatchPackageException ex){
            // The exception reaches the caller unchanged, after the finally block has restored
            // console output.
            throw ex;
        }
        finally{
            OPatchUtils.enableConsoleOutput();
        }
        // Reached when the factory gives null, a type no branch checks, or a bundle with an
        // unrecognised type.
        return null;
    }

    /**
     * Follows the same steps as the location overload but reads the patch from an already opened
     * zip stream.
     */
    public static PatchVariant getPatchInstance(ZipInputStream zStream)
            throws PatchPackageException, InvalidPatchPackageException {
        try {
            OPatchUtils.disableConsoleOutput();
            PatchFactory pf = new PatchFactory(false);
            pf.addPatchValidatorAndGenerator(new OPatchSingletonPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(new OPatchCompositePatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(new OPatchEngineeredSystemPatchValidatorAndGenerator());
            pf.addPatchValidatorAndGenerator(new OPatchBundlePatchValidatorAndGenerator());
            // Only this overload registers a zip stream map constructor, which pairs with the
            // stream form of getInstance below.
            pf.addZipStreamMapConstructor(new OPatchZipStreamMapConstructor());
            PatchPackage instance = pf.getInstance(zStream);

            // Composite is tested before engineered system here, matching this overload's
            // registration order.
            if (instance instanceof OPatchSingletonPatch) {
                return new OPatchSingletonVariant(instance);
            }else if(instance instanceof OPatchCompositePatch){
                return new OPatchCompositeVariant(instance);
            } else if (instance instanceof OPatchEngineeredSystemPatch) {
                return new OPatchEngineeredSystemVariant(instance);
            } else if (instance instanceof OPatchBundlePatch) {
                String bundlePatchType = ((OPatchBundlePatch) instance).getBundlePatchType();
                // The same two bundle type strings are accepted as in the location overload; any
                // other value ends at the null return.
                if (bundlePatchType.equals("GI_BUNDLE")) {
                    return new OPatchGIBundleVariant(instance);
                } else if (bundlePatchType.equals("EXA_BUNDLE")) {
                    return new OPatchEXABundleVariant(instance);
                }
            } 
            
        } catch (PatchPackageException ex) {
            throw ex;
        } finally {
            OPatchUtils.enableConsoleOutput();
        }
        // As in the location overload, null means no branch matched the package.
        return null;
    }

}
