package com.soldenix.cdolib.servicebus;

import java.util.HashMap;

import com.soldenix.cdolib.base.IServicePlugin;
import com.soldenix.cdolib.database.DataEngineList;
import com.soldenix.cdolib.servicebus.schema.Parameter;

/**
 * A plugin as the bus runs it: the parameters its XML gives, for the services it holds.
 */
public class ServicePlugin implements IServicePlugin {
	private HashMap<String, String> hmParameter = new HashMap<String, String>();
	// the bus's SQL data groups, by id
	private HashMap<String, DataEngineList> hmPublicDataGroup;

	public ServicePlugin(com.soldenix.cdolib.servicebus.schema.ServicePlugin servicePlugin) {
		for (Parameter parameter : servicePlugin.getParameter()) {
			// With a repeated parameter name, the last value wins.
			hmParameter.put(parameter.getName(), parameter.getValue());
		}
	}

	public HashMap<String, DataEngineList> getPublicDataGroup() {
		return hmPublicDataGroup;
	}

	public void setPublicDataGroup(HashMap<String, DataEngineList> hmPublicDataGroup) {
		// The map is held, not copied, so groups the bus adds later are visible here.
		this.hmPublicDataGroup = hmPublicDataGroup;
	}

	public String getParameter(String strName) {
		return hmParameter.get(strName);
	}

	public String getParameter(String strName, String strDefaultValue) {
		String strValue = hmParameter.get(strName);
		// The default is used only when the name is absent; an empty value is returned as it is.
		return strValue == null ? strDefaultValue : strValue;
	}
}
