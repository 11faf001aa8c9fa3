/*
 * Extends IActiveObject with one entry point, handleTask, which receives a Task.
 */
package com.soldenix.cdolib.ext;

import com.soldenix.cdolib.base.IActiveObject;

public interface ITaskExecutor extends IActiveObject
{
	public void handleTask(
			Task task);
}
