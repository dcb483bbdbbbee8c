/*
 * Wraps one remote workflow web-control endpoint for a short sequence of calls. The constructor
 * turns the server URI into the web-service URL, obtains the Axis client stub and also opens a
 * connection to the local server through VSOFactoryClient. terminate closes that local connection.
 * Each operation forwards to the stub and logs any failure twice: at warn level with the message
 * only, and at debug level with the stack trace. It then either returns null or false, or rethrows
 * Axis faults as DunesServerException through handleException. VSOWebControlCenter creates, uses
 * and terminates one instance per request.
 */
package ch.dunes.model.mbean.webcontrol;

import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.net.NetworkPort;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.ITerminate;
import ch.dunes.util.InternalUserToken;
import ch.dunes.vso.webservice.client.VSOWebControl;
import ch.dunes.vso.webservice.client.VSOWebControlServiceLocator;
import ch.dunes.vso.webservice.client.Workflow;
import ch.dunes.vso.webservice.client.WorkflowToken;
import ch.dunes.vso.webservice.client.WorkflowTokenAttribute;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.jboss.logging.Logger;

public class VSOWebControlHandler
    implements ITerminate
{

    // PRIVATE ATTRIBUTES

    private Logger log = Logger.getLogger(this.getClass().getName ());

    /**
     * Connection to the local server, opened in initialize and closed by disconnect. It stays null
     * if initialize fails before creating it.
     */
    private VSOFactoryClient vsoFactory = null;

    /**
     * Axis client stub for the remote endpoint. Every operation dereferences it, and the
     * constructor sets it before any operation can run.
     */
    private VSOWebControl webService = null;

    // CONSTRUCTORS

    public VSOWebControlHandler(String remoteServerUri)
	throws Exception
    {
	// Any failure here, such as a null or malformed URI, stub creation or the local connect,
	// propagates to the caller, so no partly built handler is returned.
	initialize(computeConnectionUrl(remoteServerUri));
    }
    
    public String echo(String echo)
    {
	try {
	    // Errors are logged and swallowed, so echo never throws to its caller.
	    return webService.echo(echo);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'echo' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'echo'", ex);

	    return null;
	}
    }

    public Workflow echoWorkflow(Workflow workflow)
    {
	try {
	    return webService.echoWorkflow(workflow);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'echoWorkflow' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'echoWorkflow'", ex);

	    return null;
	}
    }

    public void sendCustomEvent(String eventName,
				String serializedProperties)
    {
	try {
	    webService.sendCustomEvent(eventName, serializedProperties);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'sendCustomEvent' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'sendCustomEvent'", ex);
	}
    }

    public Workflow[] getAllWorkflows(String username,
				      String password)
	throws DunesServerException
    {
	try {
	    return webService.getAllWorkflows(username, password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getAllWorkflows' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'getAllWorkflows'", ex);

	    // For an AxisFault this throws DunesServerException with the fault string. The return
	    // below is therefore reached only for exceptions that are not AxisFault.
	    handleException(ex);

	    return null;
	}
    }

    public Workflow[] getWorkflowsWithName(String workflowName,
					   String username,
					   String password)
	throws DunesServerException
    {
	try {
	    return webService.getWorkflowsWithName(workflowName, username, password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowsWithName' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'getWorkflowsWithName'", ex);

	    handleException(ex);

	    return null;
	}
    }

    public Workflow getWorkflowForId(String workflowId,
				     String username,
				     String password)
	throws DunesServerException
    {
	try {
	    return webService.getWorkflowForId(workflowId, username, password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowForId' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'getWorkflowForId'", ex);

	    handleException(ex);

	    return null;
	}
    }

    public WorkflowToken getWorkflowTokenForId(String workflowTokenId,
					       String username,
					       String password)
	throws DunesServerException
    {
	try {
	    return webService.getWorkflowTokenForId(workflowTokenId, username, password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowTokenForId' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'getWorkflowTokenForId'", ex);

	    handleException(ex);

	    return null;
	}
    }

    public String[] getWorkflowTokenStatus(String[] workflowTokenID,
					   String username,
					   String password)
	throws DunesServerException
    {
	try {
	    return webService.getWorkflowTokenStatus(workflowTokenID,
						     username,
						     password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowTokenStatus' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'getWorkflowTokenStatus'", ex);

	    handleException(ex);

	    return null;
	}
    }

    public void cancelWorkflow(String workflowTokenId,
			       String username,
			       String password)
	throws DunesServerException
    {
	try {
	    webService.cancelWorkflow(workflowTokenId, username, password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'cancelWorkflow' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'cancelWorkflow'", ex);

	    // Uses the same fault mapping as the lookups. Errors that are not AxisFault are logged,
	    // and the method returns normally.
	    handleException(ex);
	}
    }

    public WorkflowToken executeWorkflow(String workflowId,
					 String username,
					 String password,
					 WorkflowTokenAttribute[] attributes)
	throws DunesServerException
    {
	try {
	    return webService.executeWorkflow(workflowId, username, password, attributes);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'executeWorkflow' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'executeWorkflow'", ex);

	    handleException(ex);

	    return null;
	}
    }

    public WorkflowToken simpleExecuteWorkflow(String workflowId,
					       String username,
					       String password,
					       String attributes)
	throws DunesServerException
    {
	try {
	    return webService.simpleExecuteWorkflow(workflowId, username, password, attributes);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'simpleExecuteWorkflow' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'simpleExecuteWorkflow'", ex);

	    handleException(ex);

	    return null;
	}
    }

    public boolean hasRights(String workflowId,
			     String username,
			     String password,
			     int rights)
	throws DunesServerException
    {
	try {
	    // Unlike the other authenticated calls, failures here do not go through handleException.
	    // Any exception, including a server fault, becomes false.
	    return webService.hasRights(workflowId, username, password, rights);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'hasRights' (" + ex.getMessage() + ")");
	    log.debug("Unable to execute 'hasRights'", ex);

	    return false;
	}
    }

    // implements ITerminate
 
    protected void finalize()
	throws Throwable
    {
	// Also closes the local connection when the handler is garbage-collected without terminate
	// having been called. Since vsoFactory is never cleared, disconnect may run a second time, and
	// any exception from it is ignored.
	super.finalize();

	terminate();
    }

    public void terminate()
    {
	// Only the local VSOFactoryClient connection is closed here, and the web-service stub is left
	// as is.
	disconnect();
    }

    // PRIVATE METHODS

    // ----------
    // Operations
    // ----------

    private void initialize(URL remoteUrl)
	throws Exception
    {
	VSOWebControlServiceLocator locator =
	    new VSOWebControlServiceLocator ();
	// The endpoint URL is passed explicitly, so the stub talks to the computed address instead of
	// the locator's default.
	webService = locator.getwebservice(remoteUrl);

	// connecting to the local VSO server
	vsoFactory = new VSOFactoryClient(false);

	String localServer = 
	    System.getProperty("jboss.bind.address");
	int port = NetworkPort.getJbossServerPort();
        String url = localServer + ":" + port;
        // Connects with an InternalUserToken instead of the caller's username and password, which
        // are only sent to the remote service.
        vsoFactory.connect(url,
			   new InternalUserToken());
    }

    private void disconnect()
    {
	// Null when initialize failed before building the client, in which case there is nothing to
	// close.
	if (vsoFactory != null) {
	    try {
		vsoFactory.disconnect();
	    }
	    catch (Exception ex) {
		// ignored
	    }
	}
    }

    // -------------------
    // Utilities functions
    // -------------------

    private URL computeConnectionUrl(String serverUri)
	throws Exception
    {
	String uri = serverUri;
	// no port given: use the default http port
	if (uri.indexOf(':') == -1) {
	    uri = uri.concat(":" + NetworkPort.getServerHttpPort());
	}
	log.debug("Using connection url '" + uri + "'");
	return new URL("http://" + uri + "/vmware-vmo-webcontrol/webservice");
    }

    private void handleException(Exception ex)
	throws DunesServerException
    {
	// Only Axis faults, which carry the remote fault string, are rethrown. Any other exception
	// returns normally, and the caller then falls back to null.
	if (ex instanceof AxisFault) {
	    throw new DunesServerException(
                ((AxisFault) ex).getFaultString());
	}
    }

    // ----
    // MAIN
    // ----

    public static void main(String[] args) {
	try {
	    System.setProperty("jboss.bind.address", System.getProperty("webcontrol.host", "devhost.example"));
	    
	    String serverUri = System.getProperty("webcontrol.host", "devhost.example");
	    
	    new VSOWebControlHandler(serverUri);
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

}
