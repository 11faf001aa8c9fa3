package com.soldenix.cdolib.servicebus.schema;

import java.util.ArrayList;

import com.soldenix.cdolib.servicebus.nodeList.Node;

/**
 * The routing list: each node names a remote node by id and the trans its filter lets through to it.
 */
public class NodeList implements java.io.Serializable {
	private ArrayList<Node> _nodeList = new ArrayList<Node>();

	public void addNode(Node node) {
		_nodeList.add(node);
	}

	/**
	 * Returns a new array in insertion order. Editing it does not alter the routing list.
	 */
	public Node[] getNode() {
		return _nodeList.toArray(new Node[_nodeList.size()]);
	}
}
