// STAND-IN for the host, JBoss AS 4: starts the JNP naming server, deploys
// META-INF/jboss-service.xml and drives the services' lifecycle as JBoss does.
package host;

import ch.dunes.net.NetworkPort;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JBossHost
{

    // PRIVATE ATTRIBUTES

    private NamingBeanImpl naming = null;

    private Main namingServer = null;

    private MBeanServer server = null;

    private List<ObjectName> deployed = new ArrayList<>();

    // ---------
    // Lifecycle
    // ---------

    public void start()
	throws Exception
    {
	String bindAddress = System.getProperty("jboss.bind.address", "127.0.0.1");
	System.setProperty("jboss.bind.address", bindAddress);

	naming = new NamingBeanImpl();
	naming.start();
	namingServer = new Main();
	namingServer.setNamingInfo(naming);
	namingServer.setBindAddress(bindAddress);
	namingServer.setRmiBindAddress(bindAddress);
	namingServer.setPort(NetworkPort.getJbossServerPort());
	namingServer.start();

	server = MBeanServerFactory.createMBeanServer();
	NodeList mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder()
	    .parse(getClass().getResourceAsStream("/META-INF/jboss-service.xml"))
	    .getElementsByTagName("mbean");
	for (int ii = 0; ii < mbeans.getLength(); ++ii) {
	    Element mbean = (Element) mbeans.item(ii);
	    ObjectName name = new ObjectName(mbean.getAttribute("name"));
	    // Only the no-argument constructor is used, and each mbean element's attribute and depends
	    // children are ignored, so services start in file order with default settings. JBoss AS
	    // instead sets the configured attributes and orders deployment by declared dependencies.
	    server.registerMBean(Class.forName(mbean.getAttribute("code")).getDeclaredConstructor().newInstance(),
				 name);
	    deployed.add(name);
	    lifecycle(name, "create");
	    lifecycle(name, "start");
	}
    }

    public void stop()
	throws Exception
    {
	for (int ii = deployed.size() - 1; ii >= 0; --ii) {
	    lifecycle(deployed.get(ii), "stop");
	    lifecycle(deployed.get(ii), "destroy");
	}
	namingServer.stop();
	UnicastRemoteObject.unexportObject(naming.getNamingInstance(), true);
	naming.stop();
    }

    public void lifecycle(ObjectName name, String method)
	throws Exception
    {
	server.invoke(name, "jbossInternalLifecycle", new Object[] { method }, new String[] { "java.lang.String" });
    }

    // -----------------------------
    // Command line operation calls
    // -----------------------------

    // invokes the operation on the deployed MBean that has it, with the
    // arguments converted to its String, int and String[] (a,b,..) parameters
    public Object invoke(String operation, String[] args)
	throws Exception
    {
	for (ObjectName name : deployed) {
	    for (MBeanOperationInfo info : server.getMBeanInfo(name).getOperations()) {
		MBeanParameterInfo[] params = info.getSignature();
		if (!info.getName().equals(operation) || params.length != args.length) {
		    continue;
		}
		Object[] values = new Object[args.length];
		String[] signature = new String[args.length];
		for (int ii = 0; ii < args.length; ++ii) {
		    signature[ii] = params[ii].getType();
		    values[ii] = signature[ii].equals("int") ? Integer.valueOf(args[ii])
			: signature[ii].equals(String[].class.getName()) ? args[ii].split(",") : args[ii];
		}
		return server.invoke(name, operation, values, signature);
	    }
	}
	throw new IllegalArgumentException("No operation " + operation + " of " + args.length + " arguments");
    }

    // prints arrays element by element, data objects field by field
    public static void print(String indent, String label, Object value)
	throws Exception
    {
	if (value != null && value.getClass().isArray()) {
	    System.out.println(indent + label + Array.getLength(value) + " element(s)");
	    for (int ii = 0; ii < Array.getLength(value); ++ii) {
		print(indent + "    ", "[" + ii + "] ", Array.get(value, ii));
	    }
	} else if (value != null && value.getClass().getName().startsWith("ch.dunes.model")) {
	    System.out.println(indent + label);
	    for (PropertyDescriptor prop :
		     Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors()) {
		print(indent + "    ", prop.getName() + ": ", prop.getReadMethod().invoke(value));
	    }
	} else if (value instanceof Calendar) {
	    System.out.println(indent + label + ((Calendar) value).getTime());
	} else {
	    System.out.println(indent + label + value);
	}
    }

    // ----
    // MAIN
    // ----

    public static void main(String[] args)
	throws Exception
    {
	final JBossHost host = new JBossHost();
	host.start();
	if (args.length == 0) {
	    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
		try {
		    host.stop();
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }));
	    Thread.currentThread().join();
	}
	try {
	    print("", "result: ", host.invoke(args[0], Arrays.copyOfRange(args, 1, args.length)));
	}
	finally {
	    host.stop();
	}
    }

}
