/*
 * Runs the web control service end to end. WebControlServer serves WebControlStandIn on a free
 * loopback port; JBossHost then starts a JNP naming server on another free port and deploys the
 * service, which the tests fetch from JNDI. Each test calls the service with the remote server's
 * host:port and compares the results with the users and workflows WebControlStandIn loads. The
 * static fields are set once in startHost before any test runs; the remote tokens and events are
 * static too and build up across tests.
 */
package ch.dunes.model.mbean.webcontrol;

import static org.junit.Assert.*;

import ch.dunes.model.webcontrol.WorkflowData;
import ch.dunes.model.webcontrol.WorkflowParameterData;
import ch.dunes.model.webcontrol.WorkflowTokenAttributeData;
import ch.dunes.model.webcontrol.WorkflowTokenData;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DunesServerException;

import host.JBossHost;

import java.net.ServerSocket;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import webcontrol.WebControlServer;
import webcontrol.WebControlStandIn;

// the service as the host deploys it, against the remote server's stand-in
public class VSOWebControlCenterTest
{

    /**
     * The first workflow in describe's format, id|name|description|in|out|attributes, where each
     * list is name:type pairs separated by commas.
     */
    private static final String BACKUP =
	"wf-1|Backup VM|Backs up a virtual machine|vm:string,target:string|result:string|retries:number";

    private static int remotePort;

    private static String serverUri;

    private static SimpleAxisServer remoteServer;

    private static JBossHost host;

    private static IVSOWebControlCenter service;

    @BeforeClass
    public static void startHost()
	throws Exception
    {
	remotePort = freePort();
	serverUri = "127.0.0.1:" + remotePort;
	remoteServer = WebControlServer.start(remotePort);
	// Set before the host starts, since the host reads this property to open its naming port; a
	// free port avoids a clash with a server already using 1099.
	System.setProperty(NetworkPort.JBOSS_SERVER_PORT, String.valueOf(freePort()));
	host = new JBossHost();
	host.start();
	// Kept for all tests; the start/stop test checks that a later lookup returns this very
	// instance.
	service = lookup();
    }

    @AfterClass
    public static void stopHost()
	throws Exception
    {
	host.stop();
	remoteServer.stop();
    }

    @Test
    public void startBindsTheServiceAndStopUnbindsIt()
	throws Exception
    {
	assertTrue(service instanceof VSOWebControlCenter);
	// Stopping the MBean must unbind the JNDI name, so the next lookup throws
	// NameNotFoundException; the catch then starts the MBean again so later tests still find the
	// service.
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
    public void echo() {
	assertEquals("hello", service.echo(serverUri, "hello"));
    }

    @Test
    public void echoWorkflow() {
	WorkflowData workflow = new WorkflowData();
	workflow.setId("wf-9");
	workflow.setName("Echo");
	workflow.setDescription("Echoed back");
	workflow.setInParameters(new WorkflowParameterData[] {
		new WorkflowParameterData("vm", "string"), new WorkflowParameterData("count", "number") });
	workflow.setOutParameters(new WorkflowParameterData[] { new WorkflowParameterData("result", "string") });
	workflow.setAttributes(new WorkflowParameterData[] { new WorkflowParameterData("retries", "number") });

	// Comparing describe strings checks every field and parameter after the round trip through the
	// service and the remote echo.
	assertEquals(describe(workflow), describe(service.echoWorkflow(serverUri, workflow)));
    }

    @Test
    public void sendCustomEvent() {
	service.sendCustomEvent(serverUri, "vm.started", "vm=web01;host=esx1");

	// The event list is static and never cleared, so only its last entry is checked.
	assertArrayEquals(new String[] { "vm.started", "vm=web01;host=esx1" },
			  WebControlStandIn.events.get(WebControlStandIn.events.size() - 1));
    }

    @Test
    public void getAllWorkflows()
	throws Exception
    {
	WorkflowData[] workflows = service.getAllWorkflows(serverUri, "admin", "admin");

	assertEquals(3, workflows.length);
	assertEquals(BACKUP, describe(workflows[0]));
	// A workflow without attributes ends in an empty field, because describe turns a null array
	// into an empty string.
	assertEquals("wf-2|Restart VM|Restarts a virtual machine|vm:string|result:string|", describe(workflows[1]));
    }

    @Test
    public void getWorkflowsWithName()
	throws Exception
    {
	WorkflowData[] workflows = service.getWorkflowsWithName(serverUri, "Backup VM", "admin", "admin");

	assertEquals(2, workflows.length);
	// Names match exactly and results keep the data order: wf-1 and wf-3 are both named Backup VM.
	assertEquals("wf-1 wf-3", workflows[0].getId() + " " + workflows[1].getId());
    }

    @Test
    public void getWorkflowForId()
	throws Exception
    {
	assertEquals(BACKUP, describe(service.getWorkflowForId(serverUri, "wf-1", "admin", "admin")));
    }

    @Test
    public void getWorkflowTokenForId()
	throws Exception
    {
	WorkflowTokenData started = service.simpleExecuteWorkflow(serverUri, "wf-2", "admin", "admin", "vm=web01");

	WorkflowTokenData token = service.getWorkflowTokenForId(serverUri, started.getId(), "admin", "admin");
	// Ids and start dates are joined in here because describe leaves them out; the fetched token
	// must match the one the start returned.
	assertEquals(started.getId() + started.getStartDate().getTime() + describe(started),
		     token.getId() + token.getStartDate().getTime() + describe(token));
    }

    @Test
    public void getWorkflowTokenStatus()
	throws Exception
    {
	String first = service.simpleExecuteWorkflow(serverUri, "wf-1", "admin", "admin", "vm=a").getId();
	String second = service.simpleExecuteWorkflow(serverUri, "wf-2", "admin", "admin", "vm=b").getId();
	service.cancelWorkflow(serverUri, first, "admin", "admin");

	// Statuses come back in the order of the ids passed; only the first token was canceled.
	assertArrayEquals(new String[] { "canceled", "running" },
			  service.getWorkflowTokenStatus(serverUri, new String[] { first, second }, "admin", "admin"));
    }

    @Test
    public void cancelWorkflow()
	throws Exception
    {
	String id = service.simpleExecuteWorkflow(serverUri, "wf-2", "admin", "admin", "vm=web01").getId();

	service.cancelWorkflow(serverUri, id, "admin", "admin");

	WorkflowTokenData token = service.getWorkflowTokenForId(serverUri, id, "admin", "admin");
	assertEquals("canceled", token.getGlobalState());
	assertNotNull(token.getEndDate());
    }

    @Test
    public void executeWorkflow()
	throws Exception
    {
	WorkflowTokenData token = service.executeWorkflow(serverUri, "wf-1", "operator", "operator",
		new WorkflowTokenAttributeData[] {
		    new WorkflowTokenAttributeData("vm", "string", "web01"),
		    new WorkflowTokenAttributeData("retries", "number", "3") });

	// The fields are title|workflowId|currentItemName|currentItemState|globalState|endDate|xml; a
	// new token has no current item and no end date.
	assertEquals("Backup VM|wf-1|null|null|running|null|<workflow-token>"
		     + "<attribute name=\"vm\" type=\"string\" value=\"web01\"/>"
		     + "<attribute name=\"retries\" type=\"number\" value=\"3\"/></workflow-token>", describe(token));
    }

    @Test
    public void simpleExecuteWorkflow()
	throws Exception
    {
	WorkflowTokenData token = service.simpleExecuteWorkflow(serverUri, "wf-2", "admin", "admin", "vm=web01");

	assertEquals("Restart VM|wf-2|null|null|running|null|<workflow-token>"
		     + "<attribute name=\"vm\" type=\"string\" value=\"web01\"/></workflow-token>", describe(token));
    }

    @Test
    public void hasRights()
	throws Exception
    {
	// Rights are a bit mask, and a check passes only when every requested bit is in the user's
	// mask: 4 passes and 6 (4 plus 2) fails, so this user has bit 4 but not bit 2.
	assertTrue(service.hasRights(serverUri, "wf-1", "operator", "operator", 4));
	assertFalse(service.hasRights(serverUri, "wf-1", "operator", "operator", 6));
    }

    @Test
    public void aWrongPasswordIsAServerExceptionAndTheServiceReturnsNothing()
	throws Exception
    {
	try {
	    // Called directly, VSOWebControlHandler reports the remote fault as a DunesServerException
	    // with the remote message; through the service the same failure gives null or false
	    // instead.
	    new VSOWebControlHandler(serverUri).getAllWorkflows("admin", "wrong");
	    fail("no DunesServerException");
	}
	catch (DunesServerException ex) {
	    assertEquals("Invalid user name or password for 'admin'", ex.getMessage());
	}
	assertNull(service.getAllWorkflows(serverUri, "admin", "wrong"));
	assertFalse(service.hasRights(serverUri, "wf-1", "admin", "wrong", 1));
    }

    @Test
    public void aServerUriWithoutPortUsesTheDefaultHttpPort() {
	// With no port in the uri, the service uses the HTTP port property, pointed here at the remote
	// server; it is cleared afterwards so later tests see the default.
	System.setProperty(NetworkPort.SERVER_HTTP_PORT, String.valueOf(remotePort));
	try {
	    assertEquals("no port", service.echo("127.0.0.1", "no port"));
	}
	finally {
	    System.clearProperty(NetworkPort.SERVER_HTTP_PORT);
	}
    }

    @Test
    public void withNoLocalServerListeningAnOperationReturnsNothing()
	throws Exception
    {
	String namingPort = System.getProperty(NetworkPort.JBOSS_SERVER_PORT);
	// Nothing listens on a fresh free port, so the service's local connection fails and echo
	// returns null; the old value is restored so later tests reach the host again.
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
	// Port 0 makes the system pick a free port; the socket closes at once, so the port is only
	// likely, not certain, to be free when it is used.
	try (ServerSocket socket = new ServerSocket(0)) {
	    return socket.getLocalPort();
	}
    }

    // a workflow as a line of the stand-in's data file
    private static String describe(WorkflowData workflow) {
	return workflow.getId() + "|" + workflow.getName() + "|" + workflow.getDescription() + "|"
	    + describe(workflow.getInParameters()) + "|" + describe(workflow.getOutParameters()) + "|"
	    + describe(workflow.getAttributes());
    }

    private static String describe(WorkflowParameterData[] params) {
	String text = "";
	for (int ii = 0; params != null && ii < params.length; ++ii) {
	    text += (ii > 0 ? "," : "") + params[ii].getName() + ":" + params[ii].getType();
	}
	return text;
    }

    // a token, but for its id and start date
    private static String describe(WorkflowTokenData token) {
	return token.getTitle() + "|" + token.getWorkflowId() + "|" + token.getCurrentItemName() + "|"
	    + token.getCurrentItemState() + "|" + token.getGlobalState() + "|" + token.getEndDate() + "|"
	    + token.getXmlContent();
    }

}
