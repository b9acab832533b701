/*
 * Callbacks through which MeterBluetoothService reports connection progress, scan outcome, live
 * pressure readings and final results or a failure status byte; connection and reading callbacks
 * arrive on its background reader thread.
 */
package com.zenmeno.bracelet.bluetoothlegatt;

public interface BloodPressureListener {
	
	public void onConnecting();
	//普通连接
	public void onConnected();
	//连接异常
	public void onSocketConError();

	public void onDisconnected();
	
	//搜索结果
	public void onScanFail();
	public void onScanSuccess();
	
	//测量结果
	public void onMeasuring(int systolicPressure, int diastolicPressure);
	public void onMeasureSuccess(int heartRate, int systolicPressure, int diastolicPressure);
	public void onMeasureFail(byte status);
		
	
}
