/*
 * Sends an update request for an item id through the task returned by getTask for GET_HTTP_TASK,
 * with a 30-second timeout and this function as the listener for the reply.
 */
package com.calvafen.function.app;

import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;

public class UpdateDownloadsFunction extends Function {
	
	public UpdateDownloadsFunction(IControlFunction controlFunction,IFunctionListener listener){
		super(controlFunction,listener);
	}

	public UpdateDownloadsFunction(IFunctionListener listener) {
		this(null, listener);
	}
	
	public void doUpdate(String id) {
		String url = "http://www.appserver.example//app/update.asp?id=" + id;
		getTask(Function.GET_HTTP_TASK).execute(30, url, this);
	}
}
