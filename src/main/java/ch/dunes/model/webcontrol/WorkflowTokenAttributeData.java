/*
 * Immutable name, type and value for one attribute given when a workflow starts; the value stays a
 * string whatever the type says, as with type "number" and value "3" in the test.
 */
package ch.dunes.model.webcontrol;

public class WorkflowTokenAttributeData
{

    // PRIVATE ATTRIBUTES

    private String name = null;
    private String type = null;
    private String value = null;

    // CONSTRUCTORS

    public WorkflowTokenAttributeData(String name,
				      String type,
				      String value)
    {
	this.name = name;
	this.type = type;
	this.value = value;
    }

    // ACCESSORS

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

    public String getValue() {
	return value;
    }

}
