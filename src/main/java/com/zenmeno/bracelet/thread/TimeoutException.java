/*
 * Unchecked exception carrying a timeout message, so callers need not declare it.
 */
package com.zenmeno.bracelet.thread;

public class TimeoutException extends RuntimeException{

	private static final long serialVersionUID = -2596448249850053400L;
	
	public TimeoutException(String errMessage){
		super(errMessage);
	}
}
