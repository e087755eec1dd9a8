/*
 * Supplies JAXB, through the @XmlRegistry marker, with factory methods that each return a new
 * default-constructed Bundle or one of its nested element types; the methods share no state and
 * can be called in any order.
 */
package oracle.opatch.system.bundle.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

//creates instances of the JAXB classes for the bundle schema.
@XmlRegistry
public class ObjectFactory
{
    public ObjectFactory(){}

    public Bundle.Entities.Entity createBundleEntitiesEntity()
    {
        return new Bundle.Entities.Entity();
    }

    public Bundle.Automation createBundleAutomation()
    {
        return new Bundle.Automation();
    }

    /**
     * Target is nested two levels deep, inside Bundle.Entities.Entity.
     */
    public Bundle.Entities.Entity.Target createBundleEntitiesEntityTarget()
    {
        return new Bundle.Entities.Entity.Target();
    }

    public Bundle createBundle()
    {
        return new Bundle();
    }

    public Bundle.Entities createBundleEntities()
    {
        return new Bundle.Entities();
    }

    public Bundle.Fvalue createBundleFvalue()
    {
        return new Bundle.Fvalue();
    }
}
