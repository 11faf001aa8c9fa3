/*
 * Lists the actions tied to one service and trans name pair. They are stored as PostfixedTransItem
 * entries, in the order addPostfixedTransItem was called. Items are read by index from 0 to
 * getPostfixedTransItemCount()-1; any other index throws IndexOutOfBoundsException from the list.
 */
package com.soldenix.plugin.schema.triggerservice;

import java.util.ArrayList;

/**
 * The actions run after a trans of serviceName.transName succeeds, in order.
 */
public class PostfixedTrans implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	private ArrayList<PostfixedTransItem> _postfixedTransItemList = new ArrayList<PostfixedTransItem>();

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

	public void addPostfixedTransItem(PostfixedTransItem vPostfixedTransItem)
	{
		_postfixedTransItemList.add(vPostfixedTransItem);
	}

	public PostfixedTransItem getPostfixedTransItem(int index)
	{
		return _postfixedTransItemList.get(index);
	}

	public int getPostfixedTransItemCount()
	{
		return _postfixedTransItemList.size();
	}
}
