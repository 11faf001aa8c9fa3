/*
 * Abstract base for the handle and raise trans and event classes. It holds the target service and
 * trans names, and an ordered list of ActionItem entries that make up the request.
 */
package com.soldenix.plugin.schema.triggerservice;

import java.util.ArrayList;

/**
 * A trans or event to send: its names and the items of its request.
 */
public abstract class Action implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	private ArrayList<ActionItem> _actionItemList = new ArrayList<ActionItem>();

	public String getServiceName()
	{
		return _serviceName;
	}

	public void setServiceName(String serviceName)
	{
		_serviceName = serviceName;
	}

	public String getTransName()
	{
		return _transName;
	}

	public void setTransName(String transName)
	{
		_transName = transName;
	}

	public void addActionItem(ActionItem vActionItem)
	{
		_actionItemList.add(vActionItem);
	}

	/**
	 * Returns a new array on each call, in insertion order. An action with no items gives an empty
	 * array.
	 */
	public ActionItem[] getActionItem()
	{
		return _actionItemList.toArray(new ActionItem[_actionItemList.size()]);
	}
}
