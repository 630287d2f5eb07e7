/*
 * Lets an outside object be handed a function and later be asked to cancel it.
 */
package com.calvafen.function;

public interface IControlFunction {
	
	public void setFunction(IFunction function);
	
	public void cancelFunction();
	
}
