/*
 * Reads the naming and HTTP port numbers from JVM system properties, falling back to 1099 and
 * 8080.
 */
package ch.dunes.net;

public class NetworkPort
{

    // the JBoss naming (JNP) port
    public static final String JBOSS_SERVER_PORT = "jboss.naming.port";
    // the JBoss http port
    public static final String SERVER_HTTP_PORT = "jboss.http.port";

    public static int getJbossServerPort() {
	// Integer.getInteger also returns the default when the property is set but is not a number.
	return Integer.getInteger(JBOSS_SERVER_PORT, 1099).intValue();
    }

    public static int getServerHttpPort() {
	return Integer.getInteger(SERVER_HTTP_PORT, 8080).intValue();
    }

}
