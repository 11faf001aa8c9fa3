/*
 * Wraps one action as four independent references: a HandleTrans, RaiseTrans, HandleEvent or
 * RaiseEvent. The setters do not clear each other, so a reader picks the action by checking each
 * getter for null.
 */
package com.soldenix.plugin.schema.triggerservice;

/**
 * One action: a trans or event to handle now or raise later.
 */
public class PostfixedTransItem implements java.io.Serializable
{
	private HandleTrans _handleTrans;
	private RaiseTrans _raiseTrans;
	private HandleEvent _handleEvent;
	private RaiseEvent _raiseEvent;

	public HandleTrans getHandleTrans()
	{
		return _handleTrans;
	}

	public void setHandleTrans(HandleTrans handleTrans)
	{
		_handleTrans = handleTrans;
	}

	public RaiseTrans getRaiseTrans()
	{
		return _raiseTrans;
	}

	public void setRaiseTrans(RaiseTrans raiseTrans)
	{
		_raiseTrans = raiseTrans;
	}

	public HandleEvent getHandleEvent()
	{
		return _handleEvent;
	}

	public void setHandleEvent(HandleEvent handleEvent)
	{
		_handleEvent = handleEvent;
	}

	public RaiseEvent getRaiseEvent()
	{
		return _raiseEvent;
	}

	public void setRaiseEvent(RaiseEvent raiseEvent)
	{
		_raiseEvent = raiseEvent;
	}
}
