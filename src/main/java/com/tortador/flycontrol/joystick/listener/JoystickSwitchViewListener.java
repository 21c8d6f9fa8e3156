/*
 * Callback pair for a switch control turning on or off.
 */
package com.tortador.flycontrol.joystick.listener;

public interface JoystickSwitchViewListener {

	/** 启动
	 * */
	public void onSwitchOn();
	
	/** 停止
	 * */
	public void onSwitchOff();
	
}
