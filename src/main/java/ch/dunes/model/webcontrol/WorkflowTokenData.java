/*
 * Mutable bean for one started workflow run: its id and title, the workflow it came from, the
 * current item and overall state, start and end times, and an XML content string. All fields start
 * null and are filled through the setters. The getters return the stored Calendar objects
 * themselves, so changing a returned date changes the token.
 */
package ch.dunes.model.webcontrol;

import java.util.Calendar;

public class WorkflowTokenData
{

    // PRIVATE ATTRIBUTES

    private String id = null;
    private String title = null;
    private String workflowId = null;
    private String currentItemName = null;
    private String currentItemState = null;
    private String globalState = null;
    private Calendar startDate = null;
    /**
     * Null while the run has not ended; in the test a canceled token has it set, and a running one
     * shows it as null.
     */
    private Calendar endDate = null;
    /**
     * In the test this holds a workflow-token element with one attribute child per attribute given
     * at start, in the order given.
     */
    private String xmlContent = null;

    // ACCESSORS

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getWorkflowId() {
	return workflowId;
    }

    public void setWorkflowId(String workflowId) {
	this.workflowId = workflowId;
    }

    public String getCurrentItemName() {
	return currentItemName;
    }

    public void setCurrentItemName(String currentItemName) {
	this.currentItemName = currentItemName;
    }

    public String getCurrentItemState() {
	return currentItemState;
    }

    public void setCurrentItemState(String currentItemState) {
	this.currentItemState = currentItemState;
    }

    public String getGlobalState() {
	return globalState;
    }

    public void setGlobalState(String globalState) {
	this.globalState = globalState;
    }

    public Calendar getStartDate() {
	return startDate;
    }

    public void setStartDate(Calendar startDate) {
	this.startDate = startDate;
    }

    public Calendar getEndDate() {
	return endDate;
    }

    public void setEndDate(Calendar endDate) {
	this.endDate = endDate;
    }

    public String getXmlContent() {
	return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
	this.xmlContent = xmlContent;
    }

}
