/*
 * JAXB model of a system patch's bundle.xml. A bundle has id and type attributes and an entities
 * list; each entity has a location attribute and zero or more target elements that carry a type
 * attribute.
 */
package oracle.opatch.system.bundle.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

//the root element of a system patch's bundle.xml.
@XmlRootElement(name = "bundle")
public class Bundle
{
    /**
     * The package-level XmlAccessorType binds these private fields directly, without setters.
     */
    @XmlAttribute
    private String id;

    @XmlAttribute
    private String type;

    /**
     * Stays null when the XML has no entities element.
     */
    private Entities entities;

    /**
     * Automation and Fvalue have no fields, so any content inside those elements is dropped.
     */
    private Automation automation;

    private Fvalue fvalue;

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public Entities getEntities()
    {
        return entities;
    }

    public static class Entities
    {
        @XmlElement(name = "entity")
        private List<Entity> entities = new ArrayList<Entity>();

        /**
         * Returns the live list under a singular name.
         */
        public List<Entity> getEntity()
        {
            return entities;
        }

        public static class Entity
        {
            @XmlAttribute
            private String location;

            @XmlElement(name = "target")
            private List<Target> targets = new ArrayList<Target>();

            public String getLocation()
            {
                return location;
            }

            public List<Target> getTarget()
            {
                return targets;
            }

            public static class Target
            {
                @XmlAttribute
                private String type;

                public String getType()
                {
                    return type;
                }
            }
        }
    }

    public static class Automation
    {
    }

    public static class Fvalue
    {
    }
}
