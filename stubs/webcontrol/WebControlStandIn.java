// STAND-IN for the remote server's web control service: a workflow server
// that commands other machines is not rebuilt. Its users and workflows come
// from data.txt; the workflow tokens it starts are only kept, never run.
package webcontrol;

import ch.dunes.vso.webservice.client.VSOWebControl;
import ch.dunes.vso.webservice.client.Workflow;
import ch.dunes.vso.webservice.client.WorkflowParameter;
import ch.dunes.vso.webservice.client.WorkflowToken;
import ch.dunes.vso.webservice.client.WorkflowTokenAttribute;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.axis.AxisFault;

public class WebControlStandIn
    implements VSOWebControl
{

    // name -> { password, rights mask }
    private static final Map<String, String[]> users = new LinkedHashMap<>();

    private static final Map<String, Workflow> workflows = new LinkedHashMap<>();

    private static final Map<String, WorkflowToken> tokens = new ConcurrentHashMap<>();

    // the custom events received: { name, properties }
    public static final List<String[]> events = new CopyOnWriteArrayList<>();

    static {
	try {
	    for (String line : new String(WebControlStandIn.class.getResourceAsStream("data.txt").readAllBytes(),
					  "UTF-8").split("\n")) {
		String[] fields = line.split("\\|", -1);
		if (fields[0].equals("user")) {
		    users.put(fields[1], new String[] { fields[2], fields[3] });
		} else if (fields[0].equals("workflow")) {
		    workflows.put(fields[1], new Workflow(fields[1], fields[2], fields[3], parameters(fields[4]),
							  parameters(fields[5]), parameters(fields[6])));
		}
	    }
	}
	catch (Exception ex) {
	    throw new ExceptionInInitializerError(ex);
	}
    }

    // -------------
    // VSOWebControl
    // -------------

    public String echo(String message) {
	return message;
    }

    public Workflow echoWorkflow(Workflow workflow) {
	return workflow;
    }

    public void sendCustomEvent(String eventName, String serializedProperties) {
	events.add(new String[] { eventName, serializedProperties });
	System.out.println("Custom event '" + eventName + "': " + serializedProperties);
    }

    public Workflow[] getAllWorkflows(String username, String password)
	throws AxisFault
    {
	return getWorkflowsWithName(null, username, password);
    }

    // workflowName: null for all
    public Workflow[] getWorkflowsWithName(String workflowName, String username, String password)
	throws AxisFault
    {
	checkUser(username, password);
	List<Workflow> found = new ArrayList<>();
	for (Workflow workflow : workflows.values()) {
	    if (workflowName == null || workflow.getName().equals(workflowName)) {
		found.add(workflow);
	    }
	}
	return found.toArray(new Workflow[0]);
    }

    public Workflow getWorkflowForId(String workflowId, String username, String password)
	throws AxisFault
    {
	checkUser(username, password);
	return find(workflows, workflowId);
    }

    public WorkflowToken getWorkflowTokenForId(String workflowTokenId, String username, String password)
	throws AxisFault
    {
	checkUser(username, password);
	return find(tokens, workflowTokenId);
    }

    public String[] getWorkflowTokenStatus(String[] workflowTokenIds, String username, String password)
	throws AxisFault
    {
	String[] states = new String[workflowTokenIds.length];
	for (int ii = 0; ii < states.length; ++ii) {
	    states[ii] = getWorkflowTokenForId(workflowTokenIds[ii], username, password).getGlobalState();
	}
	return states;
    }

    public void cancelWorkflow(String workflowTokenId, String username, String password)
	throws AxisFault
    {
	WorkflowToken token = getWorkflowTokenForId(workflowTokenId, username, password);
	token.setGlobalState("canceled");
	token.setEndDate(Calendar.getInstance());
    }

    public WorkflowToken executeWorkflow(String workflowId, String username, String password,
					 WorkflowTokenAttribute[] attributes)
	throws AxisFault
    {
	Workflow workflow = getWorkflowForId(workflowId, username, password);
	StringBuilder xml = new StringBuilder("<workflow-token>");
	for (int ii = 0; attributes != null && ii < attributes.length; ++ii) {
	    xml.append("<attribute name=\"" + attributes[ii].getName() + "\" type=\"" + attributes[ii].getType()
		       + "\" value=\"" + attributes[ii].getValue() + "\"/>");
	}
	synchronized (tokens) {
	    WorkflowToken token = new WorkflowToken("token-" + (tokens.size() + 1), workflow.getName(),
						    workflowId, null, null, "running", Calendar.getInstance(),
						    null, xml.append("</workflow-token>").toString());
	    tokens.put(token.getId(), token);
	    return token;
	}
    }

    // attributes: <name>=<value> pairs, separated by commas; their type is string
    public WorkflowToken simpleExecuteWorkflow(String workflowId, String username, String password,
					       String attributes)
	throws AxisFault
    {
	List<WorkflowTokenAttribute> atts = new ArrayList<>();
	for (String pair : attributes == null || attributes.isEmpty() ? new String[0] : attributes.split(",")) {
	    String[] nameValue = pair.split("=", 2);
	    atts.add(new WorkflowTokenAttribute(nameValue[0], "string", nameValue.length > 1 ? nameValue[1] : ""));
	}
	return executeWorkflow(workflowId, username, password, atts.toArray(new WorkflowTokenAttribute[0]));
    }

    public boolean hasRights(String workflowId, String username, String password, int rights)
	throws AxisFault
    {
	getWorkflowForId(workflowId, username, password);
	return (Integer.parseInt(users.get(username)[1]) & rights) == rights;
    }

    // -------------------
    // Utilities functions
    // -------------------

    private static void checkUser(String username, String password)
	throws AxisFault
    {
	String[] user = users.get(username);
	if (user == null || !user[0].equals(password)) {
	    throw new AxisFault("Invalid user name or password for '" + username + "'");
	}
    }

    private static <T> T find(Map<String, T> map, String id)
	throws AxisFault
    {
	T found = map.get(id);
	if (found == null) {
	    throw new AxisFault("Unknown id '" + id + "'");
	}
	return found;
    }

    private static WorkflowParameter[] parameters(String field) {
	List<WorkflowParameter> params = new ArrayList<>();
	for (String pair : field.isEmpty() ? new String[0] : field.split(",")) {
	    params.add(new WorkflowParameter(pair.split(":")[0], pair.split(":")[1]));
	}
	return params.isEmpty() ? null : params.toArray(new WorkflowParameter[0]);
    }

}
