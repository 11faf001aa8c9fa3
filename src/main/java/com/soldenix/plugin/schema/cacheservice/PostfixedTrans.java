/*
 * Ties one serviceName and transName pair to an ordered list of PostfixedTransItem entries, which
 * are appended one at a time through addPostfixedTransItem.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;

/**
 * The cache changes made after a trans of serviceName.transName succeeds.
 */
public class PostfixedTrans implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	/**
	 * Starts empty, so getPostfixedTransItem gives a zero-length array, not null, before any item
	 * is added.
	 */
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

	/**
	 * Returns a new array in insertion order; changing the array leaves the list unchanged.
	 */
	public PostfixedTransItem[] getPostfixedTransItem()
	{
		return _postfixedTransItemList.toArray(new PostfixedTransItem[_postfixedTransItemList.size()]);
	}
}
