/*
 * Immutable name and type pair for one workflow parameter; both are fixed in the constructor and
 * either may be null.
 */
package ch.dunes.model.webcontrol;

public class WorkflowParameterData
{

    // PRIVATE ATTRIBUTES

    private String name = null;
    private String type = null;

    // CONSTRUCTORS

    public WorkflowParameterData(String name,
				 String type)
    {
	this.name = name;
	this.type = type;
    }

    // ACCESSORS

    public String getName() {
	return name;
    }

    public String getType() {
	return type;
    }

}
