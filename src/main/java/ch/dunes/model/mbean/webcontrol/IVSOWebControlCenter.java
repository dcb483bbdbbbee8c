/*
 * Declares the operations the web-control MBean offers for reaching a remote workflow server: echo
 * checks, custom events, workflow lookups, token lookup and status, cancel, execution and rights
 * checks. Every method takes the target serverUri first. VSOWebControlCenter opens a fresh handler
 * for that URI on each call, so no connection state lives between calls. Methods that take
 * username and password forward them unchanged with each request to the remote service.
 */
package ch.dunes.model.mbean.webcontrol;

import ch.dunes.model.webcontrol.WorkflowData;
import ch.dunes.model.webcontrol.WorkflowTokenAttributeData;
import ch.dunes.model.webcontrol.WorkflowTokenData;
import ch.dunes.util.DunesServerException;

public interface IVSOWebControlCenter {

    /**
     * Returns the string as the remote service echoes it. In VSOWebControlCenter a null result
     * means the round trip failed.
     */
    public String echo(String serverUri, String echo);

    public WorkflowData echoWorkflow(String serverUri,
                                     WorkflowData workflow);

    /**
     * Neither a result nor an exception reaches the caller, so failures only show up in the log.
     */
    public void sendCustomEvent(String serverUri,
                                String eventName,
                                String serializedProperties);

    public WorkflowData[] getAllWorkflows(String serverUri,
                                          String username,
                                          String password)
	throws DunesServerException;

    public WorkflowData[] getWorkflowsWithName(String serverUri,
                                               String workflowName,
                                               String username,
                                               String password)
	throws DunesServerException;

    public WorkflowData getWorkflowForId(String serverUri,
                                         String workflowId,
                                         String username,
                                         String password)
	throws DunesServerException;

    public WorkflowTokenData getWorkflowTokenForId(String serverUri,
                                                   String workflowTokenId,
                                                   String username,
                                                   String password)
	throws DunesServerException;

    /**
     * The whole ID array goes out as one request, and the service's string array is returned
     * without conversion.
     */
    public String[] getWorkflowTokenStatus(String serverUri,
                                           String[] workflowTokenID,
                                           String username,
                                           String password)
	throws DunesServerException;

    public void cancelWorkflow(String serverUri,
                               String workflowTokenId,
                               String username,
                               String password)
	throws DunesServerException;

    public WorkflowTokenData executeWorkflow(String serverUri,
                                             String workflowId,
                                             String username,
                                             String password,
                                             WorkflowTokenAttributeData[] attributes)
	throws DunesServerException;

    /**
     * Unlike executeWorkflow, the attributes arrive as a single string and are forwarded without
     * being parsed.
     */
    public WorkflowTokenData simpleExecuteWorkflow(String serverUri,
                                                   String workflowId,
                                                   String username,
                                                   String password,
                                                   String attributes)
	throws DunesServerException;

    /**
     * rights is passed through unchanged to the remote check, and its values are interpreted by
     * that service.
     */
    public boolean hasRights(String serverUri,
                             String workflowId,
                             String username,
                             String password,
                             int rights)
	throws DunesServerException;

}
