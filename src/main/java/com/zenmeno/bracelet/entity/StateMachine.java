/*
 * Holds the mutable state of a request flow: a current state byte and a request frame number,
 * which the constructor and SetStateMachine always set together, a timeout counter with its own
 * limit, and an integer process state. The class holds no locking of its own and never compares
 * the counter with the limit.
 */
package com.zenmeno.bracelet.entity;

import com.zenmeno.bracelet.utils.BluetootDataHelper;

/**
 * 状态机
 */
public class StateMachine {
	/**
	 * The only constructor replaces this and the frame number below, so these initial values never
	 * reach callers.
	 */
	private byte currentState = BluetootDataHelper.flowProcess[0];
	private byte currentRequestFrameNo = 0x09;
	private int noAnswerTimeout = 6;
	private int currentTimeout = 1;
	private int processState = 0;
	
	
	public StateMachine(byte currentState,byte currentRequestFrameNo){
		this.currentState = currentState;
		this.currentRequestFrameNo = currentRequestFrameNo;
	}
	
	public int getCurrentTimeout() {
		return currentTimeout;
	}

	/**
	 * Adds one per call: from the starting value 1, three calls give 4.
	 */
	public void setCurrentTimeout() {
		this.currentTimeout = this.currentTimeout +1;
	}
	public void setCurrentTimeout(int currentTimeout) {
		this.currentTimeout = currentTimeout;
	}
	
	/**
	 * 设置状态机
	 * @param currentState
	 * @param currentRequestFrameNo
	 */
	public void SetStateMachine(byte currentState,byte currentRequestFrameNo){
		this.currentState = currentState;
		this.currentRequestFrameNo = currentRequestFrameNo;
	}
	
	
	public int getProcessState() {
		return processState;
	}

	public void setProcessState(int processState) {
		this.processState = processState;
	}
	
	
	
	/**
	 * get current currentState
	 * @return
	 */
	public byte getCurrentState() {
		return currentState;
	}
	
	public byte getCurrentRequestFrameNo() {
		return currentRequestFrameNo;
	}

	
	
	public int getNoAnswerTimeout() {
		return noAnswerTimeout;
	}
	public void setNoAnswerTimeout(int noAnswerTimeout) {
		this.noAnswerTimeout = noAnswerTimeout;
	}
	
	
	

	
	
	

}
