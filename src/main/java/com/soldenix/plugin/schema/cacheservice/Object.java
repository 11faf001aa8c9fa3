package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;

/**
 * A cached object: its name and the servers that share its ids.
 */
public class Object implements java.io.Serializable
{
	private String _name;
	/**
	 * Servers are kept in the order added; getServer throws IndexOutOfBoundsException outside 0 to
	 * getServerCount()-1.
	 */
	private ArrayList<Server> _serverList = new ArrayList<Server>();

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public void addServer(Server vServer)
	{
		_serverList.add(vServer);
	}

	public Server getServer(int index)
	{
		return _serverList.get(index);
	}

	public int getServerCount()
	{
		return _serverList.size();
	}
}
