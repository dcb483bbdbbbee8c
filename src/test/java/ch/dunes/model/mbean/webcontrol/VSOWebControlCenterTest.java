package ch.dunes.model.mbean.webcontrol;

import static org.junit.Assert.*;

import ch.dunes.net.NetworkPort;

import host.JBossHost;

import java.net.ServerSocket;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// the service as the host deploys it
public class VSOWebControlCenterTest
{

    private static int remotePort;

    private static String serverUri;

    private static JBossHost host;

    private static IVSOWebControlCenter service;

    @BeforeClass
    public static void startHost()
	throws Exception
    {
	remotePort = freePort();
	serverUri = "127.0.0.1:" + remotePort;
	System.setProperty(NetworkPort.JBOSS_SERVER_PORT, String.valueOf(freePort()));
	host = new JBossHost();
	host.start();
	service = lookup();
    }

    @AfterClass
    public static void stopHost()
	throws Exception
    {
	host.stop();
    }

    @Test
    public void startBindsTheServiceAndStopUnbindsIt()
	throws Exception
    {
	assertTrue(service instanceof VSOWebControlCenter);
	host.lifecycle(VSOWebControlCenterMBean.OBJECT_NAME, "stop");
	try {
	    lookup();
	    fail("still bound after stop");
	}
	catch (NameNotFoundException ex) {
	    host.lifecycle(VSOWebControlCenterMBean.OBJECT_NAME, "start");
	}
	assertSame(service, lookup());
    }

    @Test
    public void withNoLocalServerListeningAnOperationReturnsNothing()
	throws Exception
    {
	String namingPort = System.getProperty(NetworkPort.JBOSS_SERVER_PORT);
	System.setProperty(NetworkPort.JBOSS_SERVER_PORT, String.valueOf(freePort()));
	try {
	    assertNull(service.echo(serverUri, "hello"));
	}
	finally {
	    System.setProperty(NetworkPort.JBOSS_SERVER_PORT, namingPort);
	}
    }

    private static IVSOWebControlCenter lookup()
	throws Exception
    {
	return (IVSOWebControlCenter) new InitialContext().lookup(VSOWebControlCenterMBean.JNDI_INTERNAL_NAME);
    }

    private static int freePort()
	throws Exception
    {
	try (ServerSocket socket = new ServerSocket(0)) {
	    return socket.getLocalPort();
	}
    }

}
