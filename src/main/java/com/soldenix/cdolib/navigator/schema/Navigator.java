package com.soldenix.cdolib.navigator.schema;

import java.io.StringReader;
import java.util.ArrayList;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Root of a navigator XML: the top nodes of the menu tree.
 */
public class Navigator implements java.io.Serializable
{
	private ArrayList<Node> _nodeList = new ArrayList<Node>();

	public void addNode(Node vNode)
	{
		_nodeList.add(vNode);
	}

	/**
	 * Returns a new array on each call, in the order the nodes were added. Changing the array
	 * leaves the list unchanged.
	 */
	public Node[] getNode()
	{
		return _nodeList.toArray(new Node[_nodeList.size()]);
	}

	/**
	 * A parse error is thrown unchecked, since callers do not catch it.
	 */
	public static Navigator fromXML(String strXML)
	{
		try
		{
			return (Navigator)Unmarshaller.unmarshal(Navigator.class, new StringReader(strXML));
		}
		catch(Exception e)
		{
			throw new RuntimeException("Parse navigator xml failed: " + e.getMessage(), e);
		}
	}
}
