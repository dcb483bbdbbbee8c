/*
 * Exposes the remote workflow-control operations as a JBoss service MBean and binds the running
 * instance into JNDI, so code in the same server can call it directly. Every operation follows the
 * same path. It builds a VSOWebControlHandler for the given serverUri, calls the matching handler
 * method, and converts between the ch.dunes.model.webcontrol data types and the web-service client
 * types with WebControlObjectsConverter. It then terminates the handler in a finally block. No
 * handler is kept between calls. Failures never propagate: they are logged at warn level and
 * turned into null, false or a plain return.
 */
package ch.dunes.model.mbean.webcontrol;

import ch.dunes.model.webcontrol.WorkflowData;
import ch.dunes.model.webcontrol.WorkflowTokenAttributeData;
import ch.dunes.model.webcontrol.WorkflowTokenData;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.webservice.client.Workflow;
import ch.dunes.vso.webservice.client.WorkflowToken;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;

import org.jboss.naming.NonSerializableFactory;
import org.jboss.system.ServiceMBeanSupport;

public class VSOWebControlCenter
    extends ServiceMBeanSupport
    implements VSOWebControlCenterMBean {

    // Overriden self-life cycle methods

    protected void startService()
        throws Exception {

	// Binding is the only setup needed, because every operation builds its own handler when it is
	// called.
	try {
	    // bind the VSOWebControlCenter
	    bind();

	    log.debug("VSOWebControlCenter started");
	} catch (Exception ex) {
	    // the failure is logged only, the service still starts
	    log.error("Unable to initialize the VSOWebControlCenter MBean",
		      ex);
	}

    }

    /**
     * Removes the JNDI binding so that lookups no longer return this stopped instance.
     */
    protected void stopService()
        throws Exception {

	unbind();
	end();

	log.debug("VSOWebControlCenter stopped");

    }

    // EXECUTION UNIT METHODS

    public String echo(String serverUri,
		       String echo)
    {

	// Declared outside the try so the finally block can reach it. It stays null if the constructor
	// throws, and terminate then does nothing.
	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);
	
	    return handler.echo(echo);
	}
	catch (Exception ex) {
	    // Catches constructor failures, such as a null or malformed URI, as well as failures of
	    // the call itself. In both cases the caller only sees null.
	    log.warn("Unable to execute 'echo'", ex);

	    return null;
	}
	finally {
	    // Runs on both the success and the failure path, so the local server connection that the
	    // handler opened is closed after every call.
	    terminate(handler);
	}
    }

    public WorkflowData echoWorkflow(String serverUri,
				     WorkflowData workflow)
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);
	
	    // The argument goes through convertToWeb on the way out and the echoed copy through
	    // convertFromWeb on the way back. A null workflow is sent as null.
	    Workflow webWf =
		handler.echoWorkflow(WebControlObjectsConverter.convertToWeb(workflow));
	    return WebControlObjectsConverter.convertFromWeb(webWf);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'echoWorkflow'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public void sendCustomEvent(String serverUri,
				String eventName,
				String serializedProperties)
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);
	    // There is no result to return, so the catch below only logs.
	    handler.sendCustomEvent(eventName,
				    serializedProperties);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'sendCustomEvent'", ex);
	}
	finally {
	    terminate(handler);
	}
    }

    public WorkflowData[] getAllWorkflows(String serverUri,
					  String username,
					  String password)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);
	
	    Workflow[] webWfs =
		handler.getAllWorkflows(username, password);
	    // An empty result array from the service comes back as null, the same value a failure
	    // gives, because convertFromWeb maps empty arrays to null.
	    return WebControlObjectsConverter.convertFromWeb(webWfs);
	}
	catch (Exception ex) {
	    // This also catches the DunesServerException the handler raises for a server fault.
	    // Despite the throws clause, callers therefore get null, and the fault text only reaches
	    // the log.
	    log.warn("Unable to execute 'getAllWorkflows'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public WorkflowData[] getWorkflowsWithName(String serverUri,
					       String workflowName,
					       String username,
					       String password)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    Workflow[] webWfs =
		handler.getWorkflowsWithName(workflowName, username, password);
	    return WebControlObjectsConverter.convertFromWeb(webWfs);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowsWithName'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public WorkflowData getWorkflowForId(String serverUri,
					 String workflowId,
					 String username,
					 String password)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    Workflow webWf =
		handler.getWorkflowForId(workflowId, username, password);
	    // A workflow the service does not return and a failed call both give null.
	    return WebControlObjectsConverter.convertFromWeb(webWf);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowForId'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public WorkflowTokenData getWorkflowTokenForId(String serverUri,
						   String workflowTokenId,
						   String username,
						   String password)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    WorkflowToken webToken =
		handler.getWorkflowTokenForId(workflowTokenId, username, password);
	    return WebControlObjectsConverter.convertFromWeb(webToken);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowTokenForId'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public String[] getWorkflowTokenStatus(String serverUri,
					   String[] workflowTokenID,
					   String username,
					   String password)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    // The status array is plain strings, so it is handed back without conversion.
	    return handler.getWorkflowTokenStatus(workflowTokenID,
						  username,
						  password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'getWorkflowTokenStatus'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public void cancelWorkflow(String serverUri,
			       String workflowTokenId,
			       String username,
			       String password)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    // Callers cannot tell a cancelled token from a failed cancel, because both return
	    // normally.
	    handler.cancelWorkflow(workflowTokenId, username, password);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'cancelWorkflow'", ex);
	}
	finally {
	    terminate(handler);
	}
    }

    public WorkflowTokenData executeWorkflow(String serverUri,
					     String workflowId,
					     String username,
					     String password,
					     WorkflowTokenAttributeData[] attributes)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    // The attributes are converted before the call, and a null or empty array is sent as null.
	    WorkflowToken webToken =
		handler.executeWorkflow(workflowId,
					username,
					password,
					WebControlObjectsConverter.convertToWeb(attributes));
	    return WebControlObjectsConverter.convertFromWeb(webToken);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'executeWorkflow'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public WorkflowTokenData simpleExecuteWorkflow(String serverUri,
						   String workflowId,
						   String username,
						   String password,
						   String attributes)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    // The attribute string is forwarded as is, without conversion.
	    WorkflowToken webToken =
		handler.simpleExecuteWorkflow(workflowId, username, password, attributes);
	    return WebControlObjectsConverter.convertFromWeb(webToken);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'simpleExecuteWorkflow'", ex);

	    return null;
	}
	finally {
	    terminate(handler);
	}
    }

    public boolean hasRights(String serverUri,
			     String workflowId,
			     String username,
			     String password,
			     int rights)
	throws DunesServerException
    {

	VSOWebControlHandler handler = null;
	try {
	    handler = 
		new VSOWebControlHandler(serverUri);

	    return handler.hasRights(workflowId,
				     username,
				     password,
				     rights);
	}
	catch (Exception ex) {
	    log.warn("Unable to execute 'hasRights'", ex);

	    // Any failure returns false, so a false result does not prove that the user lacks the
	    // rights.
	    return false;
	}
	finally {
	    terminate(handler);
	}
    }

    // implements ServiceMBean

    public String getName() {
	return "VSOWebControlCenter";
    }

    protected ObjectName getObjectName(MBeanServer server,
				       ObjectName name)
	throws MalformedObjectNameException
    {
	// Uses the fixed dunes:name=VSOWebControlCenter name unless the deployment supplies its own.
	return name == null ? OBJECT_NAME : name;
    }

    // INTERNAL

    // binding the jndi name

    private void bind() throws NamingException {
	// Parses the string with the root context's parser, because NonSerializableFactory.rebind
	// takes a Name.
	InitialContext rootCtx = new InitialContext();
	Name fullName = rootCtx.getNameParser("").parse(JNDI_INTERNAL_NAME);
	// Stores this live object in the factory's in-VM map and binds a reference to it in JNDI,
	// creating any missing subcontexts. The object is not serialized, so lookups only return it
	// within the same VM.
	NonSerializableFactory.rebind(fullName, this, true);
    }

    private void unbind() {
	try {
	    InitialContext rootCtx = new InitialContext();
	    // The JNDI entry and the factory map entry are removed separately. If this first step
	    // throws, the second is skipped and the failure is only logged.
	    rootCtx.unbind(JNDI_INTERNAL_NAME);
            NonSerializableFactory.unbind(JNDI_INTERNAL_NAME);
	} catch (NamingException ex) {
	    log.error("Failed to unbind", ex);
	}
    }

    private void end() {
    }

    /**
     * Guards against a handler whose constructor failed and which was never assigned.
     */
    private void terminate(VSOWebControlHandler handler) {
	if (handler != null) {
	    handler.terminate();
	}
    }

}
