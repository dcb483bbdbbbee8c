/*
 * Holds one workflow as a mutable bean: its id, name and description, plus three parameter lists
 * for inputs, outputs and attributes. Every field starts null, and each setter stores exactly what
 * it is given.
 */
package ch.dunes.model.webcontrol;

public class WorkflowData
{

    // PRIVATE ATTRIBUTES

    private String id = null;
    private String name = null;
    private String description = null;
    /**
     * The three arrays are stored and returned as the same array objects, not copies, so a caller
     * who changes an element also changes this workflow. A list that was never set stays null.
     */
    private WorkflowParameterData[] inParameters = null;
    private WorkflowParameterData[] outParameters = null;
    private WorkflowParameterData[] attributes = null;

    // ACCESSORS

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getDescription() {
	return description;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public WorkflowParameterData[] getInParameters() {
	return inParameters;
    }

    public void setInParameters(WorkflowParameterData[] inParameters) {
	this.inParameters = inParameters;
    }

    public WorkflowParameterData[] getOutParameters() {
	return outParameters;
    }

    public void setOutParameters(WorkflowParameterData[] outParameters) {
	this.outParameters = outParameters;
    }

    public WorkflowParameterData[] getAttributes() {
	return attributes;
    }

    public void setAttributes(WorkflowParameterData[] attributes) {
	this.attributes = attributes;
    }

}
