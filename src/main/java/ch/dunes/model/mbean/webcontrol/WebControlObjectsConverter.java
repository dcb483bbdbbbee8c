/*
 * Copies workflow objects between the server-side ch.dunes.model.webcontrol data classes and the
 * generated web-service client classes, in both directions. Each overload copies fields one by one
 * and recurses into parameter and attribute arrays, so a whole workflow converts in one call. All
 * methods are static and hold no state. A null input always yields null, and arrays follow an
 * extra empty-to-null rule.
 */
package ch.dunes.model.mbean.webcontrol;

import ch.dunes.model.webcontrol.WorkflowData;
import ch.dunes.model.webcontrol.WorkflowParameterData;
import ch.dunes.model.webcontrol.WorkflowTokenAttributeData;
import ch.dunes.model.webcontrol.WorkflowTokenData;
import ch.dunes.vso.webservice.client.Workflow;
import ch.dunes.vso.webservice.client.WorkflowParameter;
import ch.dunes.vso.webservice.client.WorkflowToken;
import ch.dunes.vso.webservice.client.WorkflowTokenAttribute;

public class WebControlObjectsConverter
{

    // ----------
    // from WEB
    // ----------

    public static WorkflowData[] convertFromWeb(Workflow[] webWfs)
    {
	WorkflowData[] dataWfs = null;
	// A null array and an empty array both give null. For example, a workflow with zero
	// in-parameters comes back with null in-parameters, so callers must handle null rather than a
	// length of zero.
	if (webWfs != null && webWfs.length > 0) {
	    dataWfs = new WorkflowData[webWfs.length];
	    for (int ii = 0; ii < webWfs.length; ++ii) {
		// A null element stays null at the same index, because the element overload returns null
		// for null.
		dataWfs[ii] = convertFromWeb(webWfs[ii]);
	    }
	}

	return dataWfs;
    }

    public static WorkflowData convertFromWeb(Workflow webWf)
    {
	if (webWf != null) {
	    WorkflowData retWf = new WorkflowData();

	    retWf.setId(webWf.getId());
	    retWf.setName(webWf.getName());
	    retWf.setDescription(webWf.getDescription());
	    retWf.setInParameters(convertFromWeb(webWf.getInParameters()));
	    retWf.setOutParameters(convertFromWeb(webWf.getOutParameters()));
	    // Attributes go through whichever convertFromWeb overload matches their declared type,
	    // under the same null rules.
	    retWf.setAttributes(convertFromWeb(webWf.getAttributes()));

	    return retWf;
	}

	return null;
    }

    public static WorkflowTokenData convertFromWeb(WorkflowToken webToken)
    {
	if (webToken != null) {
	    WorkflowTokenData retToken = new WorkflowTokenData();

	    // The token's fields are copied one to one, from id through the XML content string.
	    // Nothing is derived or validated.
	    retToken.setId(webToken.getId());
	    retToken.setTitle(webToken.getTitle());
	    retToken.setWorkflowId(webToken.getWorkflowId());
	    retToken.setCurrentItemName(webToken.getCurrentItemName());
	    retToken.setCurrentItemState(webToken.getCurrentItemState());
	    retToken.setGlobalState(webToken.getGlobalState());
	    retToken.setStartDate(webToken.getStartDate());
	    retToken.setEndDate(webToken.getEndDate());
	    retToken.setXmlContent(webToken.getXmlContent());

	    return retToken;
	}

	return null;
    }

    public static WorkflowParameterData[] convertFromWeb(WorkflowParameter[] webWfParams)
    {
	if (webWfParams != null && webWfParams.length > 0) {
	    WorkflowParameterData[] retParams = new WorkflowParameterData[webWfParams.length];
	    for (int ii = 0; ii < webWfParams.length; ++ii) {
		retParams[ii] = convertFromWeb(webWfParams[ii]);
	    }

	    return retParams;	
	}

	return null;
    }

    public static WorkflowParameterData convertFromWeb(WorkflowParameter webWfParam)
    {
	if (webWfParam != null) {
	    // Only the name and type are carried over into the data object.
	    return new WorkflowParameterData(webWfParam.getName(),
					     webWfParam.getType());
	}

	return null;
    }

    // ----------
    // to WEB
    // ----------

    public static Workflow convertToWeb(WorkflowData dataWf)
    {
	if (dataWf != null) {
	    // Mirrors convertFromWeb(Workflow), so a round trip keeps id, name, description,
	    // parameters and attributes, except that empty arrays come back as null.
	    Workflow retWf = new Workflow();

	    retWf.setId(dataWf.getId());
	    retWf.setName(dataWf.getName());
	    retWf.setDescription(dataWf.getDescription());
	    retWf.setInParameters(convertToWeb(dataWf.getInParameters()));
	    retWf.setOutParameters(convertToWeb(dataWf.getOutParameters()));
	    retWf.setAttributes(convertToWeb(dataWf.getAttributes()));

	    return retWf;
	}

	return null;
    }

    public static WorkflowParameter[] convertToWeb(WorkflowParameterData[] dataWfParams)
    {
	// Follows the same empty-to-null rule as the from-web arrays, so an empty parameter list is
	// sent as null.
	if (dataWfParams != null && dataWfParams.length > 0) {
	    WorkflowParameter[] retParams = new WorkflowParameter[dataWfParams.length];
	    for (int ii = 0; ii < dataWfParams.length; ++ii) {
		retParams[ii] = convertToWeb(dataWfParams[ii]);
	    }

	    return retParams;	
	}

	return null;
    }

    public static WorkflowParameter convertToWeb(WorkflowParameterData dataWfParam)
    {
	if (dataWfParam != null) {
	    return new WorkflowParameter(dataWfParam.getName(),
					 dataWfParam.getType());
	}

	return null;
    }

    public static WorkflowTokenAttribute[] convertToWeb(WorkflowTokenAttributeData[] dataTokenAtts)
    {
	if (dataTokenAtts != null && dataTokenAtts.length > 0) {
	    WorkflowTokenAttribute[] retAtts = new WorkflowTokenAttribute[dataTokenAtts.length];
	    for (int ii = 0; ii < dataTokenAtts.length; ++ii) {
		retAtts[ii] = convertToWeb(dataTokenAtts[ii]);
	    }

	    return retAtts;	
	}

	return null;
    }

    public static WorkflowTokenAttribute convertToWeb(WorkflowTokenAttributeData dataTokenAtt)
    {
	if (dataTokenAtt != null) {
	    // Name, type and value are passed to the web constructor in that order, and the value is
	    // carried over without conversion.
	    return new WorkflowTokenAttribute(dataTokenAtt.getName(),
					 dataTokenAtt.getType(),
					 dataTokenAtt.getValue());
	}

	return null;
    }

}
