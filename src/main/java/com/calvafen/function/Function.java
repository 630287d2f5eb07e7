/*
 * Base class for network operations. A subclass gets a task from getTask, runs it with itself as
 * the ITaskListener, and overrides onReciveResponse to parse the bytes after calling super. The
 * task field holds the running task and every completion callback clears it, so cancel only stops
 * a task that is still running. Timeouts and exceptions pass straight to the IFunctionListener.
 */
package com.calvafen.function;

import com.calvafen.internet.ITask;
import com.calvafen.internet.ITaskListener;
import com.calvafen.internet.http.HttpImageTask;
import com.calvafen.internet.http.HttpTask;

public abstract class Function implements IFunction,ITaskListener {
	
	/**基本请求地址*/
	public final static String baseUrl="http://www.apps.example/";
	/**HTTP获取任务*/
	public final static int GET_HTTP_TASK=1;
	/**获取图片任务*/
	public final static int GET_IMAGE_TASK=2;
	
	private ITask task;
	private IFunctionListener listener;
	
	public Function(IFunctionListener listener){
		this.listener=listener;
	}
	
	/**
	 * A non-null control is handed this function before the listener is stored.
	 */
	public Function(IControlFunction control,IFunctionListener listener){
		if(control!=null){
			control.setFunction(this);
		}
		this.listener=listener;
	}
	
	@Override
	public void cancel(){
		if(task!=null){
			task.stopTask();
		}
	}

	/**超时无响应*/
	@Override
	public void onTimeOut() {
		task=null;
		listener.onTimeOut();
	}

	/**发生异常*/
	@Override
	public void onException(Exception e) {
		task=null;
		listener.onException(e);
	}

	/**请求被终止*/
	@Override
	public void onStopTask() {
		// The null check means a stop reported after the task already finished sends nothing;
		// otherwise the listener gets code 2012 with an empty message.
		if(task!=null){
			task=null;
			listener.onError(2012, "");
		}
	}

	/**成功获取数据*/
	@Override
	public void onReciveResponse(String sessionId, byte[] data) {
		task=null;
	}

	/**获取对应任务*/
	public final ITask getTask(int type){
		// Any other type leaves the previous task in place and returns it, which is null if none
		// was ever created.
		switch(type){
		case GET_HTTP_TASK:
			task=new HttpTask();
			break;
		case GET_IMAGE_TASK:
			task=new HttpImageTask();
			break;
		}
		return task;
	}
	
}
