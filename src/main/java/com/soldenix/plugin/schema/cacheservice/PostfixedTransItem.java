/*
 * Holds one cache change as three separate references: an add, a delete and a modify of a cached
 * object. The setters do not clear each other, so more than one may be set, and a reader has to
 * check each getter for null.
 */
package com.soldenix.plugin.schema.cacheservice;

/**
 * One cache change: add, delete or modify a cached object.
 */
public class PostfixedTransItem implements java.io.Serializable
{
	private AddCachedObject _addCachedObject;
	private DeleteCachedObject _deleteCachedObject;
	private ModifyCachedObject _modifyCachedObject;

	public AddCachedObject getAddCachedObject()
	{
		return _addCachedObject;
	}

	public void setAddCachedObject(AddCachedObject addCachedObject)
	{
		_addCachedObject = addCachedObject;
	}

	public DeleteCachedObject getDeleteCachedObject()
	{
		return _deleteCachedObject;
	}

	public void setDeleteCachedObject(DeleteCachedObject deleteCachedObject)
	{
		_deleteCachedObject = deleteCachedObject;
	}

	public ModifyCachedObject getModifyCachedObject()
	{
		return _modifyCachedObject;
	}

	public void setModifyCachedObject(ModifyCachedObject modifyCachedObject)
	{
		_modifyCachedObject = modifyCachedObject;
	}
}
