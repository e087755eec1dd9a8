/**
 * Makes JAXB bind every class in this package through its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.opatch.system.bundle.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
