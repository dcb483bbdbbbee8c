/*
 * Combines the JBoss service lifecycle with the web-control operations and fixes the JNDI and JMX
 * names the implementation registers under.
 */
package ch.dunes.model.mbean.webcontrol;

import javax.management.ObjectName;

import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.system.ServiceMBean;

public interface VSOWebControlCenterMBean
    extends ServiceMBean, IVSOWebControlCenter
{

    String JNDI_INTERNAL_NAME =
        "java:/dunes/VSOWebControlCenter";
    ObjectName OBJECT_NAME =
        ObjectNameFactory.create("dunes:name=VSOWebControlCenter");

}
