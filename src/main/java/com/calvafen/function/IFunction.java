/*
 * Common interface for a running request; cancel is the only operation it requires.
 */
package com.calvafen.function;

public interface IFunction {
	
	public void cancel();
	
}
