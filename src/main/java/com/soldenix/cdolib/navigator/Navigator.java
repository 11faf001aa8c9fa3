/*
 * Holds a navigation tree parsed from XML by init and serves it filtered by a caller's permission
 * set: toJSON renders the visible nodes as a nested JSON array, getHasPermissionNavigator copies
 * them into a new tree, and getNodeId maps a path to the id of a matching node. A node is visible
 * when its permission is empty or is in the set, and a hidden node hides its whole subtree. Every
 * method reads the tree last set by init.
 */
package com.soldenix.cdolib.navigator;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.navigator.schema.Node;

import java.util.HashSet;

public class Navigator
{
	private com.soldenix.cdolib.navigator.schema.Navigator navigator =
		new com.soldenix.cdolib.navigator.schema.Navigator();

	public Navigator()
	{
	}

	public Return init(String strXML)
	{
		// Replaces the whole tree; Return.OK comes back without any check of what fromXML
		// produced.
		navigator = com.soldenix.cdolib.navigator.schema.Navigator.fromXML(strXML);
		return Return.OK;
	}
	private String nodeToJSON(Node node,HashSet<String> hsPermission){
		StringBuilder strbJSON = new StringBuilder();
		strbJSON.append("{");
		strbJSON.append("\"id\":\"").append(node.getId()).append(
			"\",\"name\":\"").append(node.getTitle()).append("\"");
		strbJSON.append(",\"targeturl\":\"").append(node.getTargetURL()).append(
			"\"");
		if(node.getNodeCount()>0)
		{
			strbJSON.append(",\"children\":").append(nodesToJSON(node.getNode(),hsPermission));
		}
		strbJSON.append("}");
		return strbJSON.toString();
	}
	private String nodesToJSON(Node[] nodes,HashSet<String> hsPermission){
		StringBuilder strbJSON = new StringBuilder();
		strbJSON.append("[");
		for (int i = 0; i < nodes.length; i++)
		{
			String strNodePermission = nodes[i].getPermission();
			// An empty permission means visible to all; otherwise the set must hold that exact
			// string. The children of a rejected node are never visited.
			if(strNodePermission.length()<=0||hsPermission.contains(strNodePermission)){
				// A length above 1 means an object already follows the opening bracket, so a
				// separator is needed; "[{...}" gets "," before the second object.
				if(strbJSON.length()>1){
					strbJSON.append(',');
				}
				strbJSON.append(nodeToJSON(nodes[i],hsPermission));
			
			}
		}
		strbJSON.append("]");
		return strbJSON.toString();
	}
	public String toJSON(HashSet<String> hsPermission)
	{
		//获得根节点
		Node[] nodes = navigator.getNode();
		return nodesToJSON(nodes,hsPermission);		
	}
	/**
	 * 返回拥有指定权限的 Navigator
	 * @param hsPermission  拥有的权限
	 */
	public com.soldenix.cdolib.navigator.schema.Navigator getHasPermissionNavigator(HashSet<String> hsPermission){
		com.soldenix.cdolib.navigator.schema.Navigator navigatorTarget = new com.soldenix.cdolib.navigator.schema.Navigator();
		Node[] nodes = navigator.getNode();
		for(Node node : nodes){
			Node newNode = getNewNode(node,hsPermission);
			if(newNode!=null){
				navigatorTarget.addNode(newNode);
			}
		}
		return navigatorTarget;
	}
	private Node getNewNode(Node node,HashSet<String> hsPermission){
		Node newNode = new Node();
		String strNodePermission = node.getPermission();
		// Same visibility rule as nodesToJSON; returning null makes the caller drop this node and
		// everything under it.
		if(strNodePermission.length()>0&&!hsPermission.contains(strNodePermission)){
			return null;
		}
		newNode.setId(node.getId());
		newNode.setTitle(node.getTitle());
		newNode.setURLPath(node.getURLPath());
		newNode.setTargetURL(node.getTargetURL());
		newNode.setPermission(node.getPermission());
		if(node.getNodeCount()>0){
			for(Node n : node.getNode()){
				Node tempNode = getNewNode(n,hsPermission);
				if(tempNode!=null){
					newNode.addNode(tempNode);
				}
			}
		}
		return newNode;
	}
	private String getNodeId(Node node,String strPath){
		// This node is checked before its children, so the first match in depth-first order wins:
		// a parent with URLPath "/a" matches "/a/b" before a child with "/a/b" is looked at. An
		// empty URLPath never matches.
		if(node.getURLPath().length()>0&&strPath.startsWith(node.getURLPath())){
			return node.getId();
		}
		Node[] nodes = node.getNode();
		for(Node nodeChild : nodes){
			String strNodeId = getNodeId(nodeChild,strPath);
			if(strNodeId!=null){
				return strNodeId;
			}
		}
		return null;
	}
	public String getNodeId(String strPath)
	{
		Node[] nodes = navigator.getNode();
		for(Node node : nodes){
			String strNodeId = getNodeId(node,strPath);
			if(strNodeId!=null){
				return strNodeId;
			}
		}
		// Returns an empty string, not null, when no node matches.
		return "";
	}

}
