/*
 * Holds the two background drawable ids for an on/off switch, one for each state, together with
 * the listener that is told of each change.
 */
package com.tortador.flycontrol.joystick.model;

import com.tortador.flycontrol.joystick.listener.JoystickSwitchViewListener;

/** 开关数据模型
 * 
 */
public class JoystickSwitchViewModel {

	// 背景
	private int switchOnBgResourceId;
	/**
	 * Paired with switchOnBgResourceId, so each switch state has its own image.
	 */
	private int switchOffBgResourceId;
	
	// 事件监听
	private JoystickSwitchViewListener listener;
	
	/**
	 * 构造方法
	 * 
	 * @param switchOnBgResourceId
	 *            开启状态背景图id
	 * @param switchOffBgResourceId
	 *            关闭状态背景图id
	 * @param listener
	 *            开关监听
	 * */
	public JoystickSwitchViewModel(int switchOnBgResourceId,  int switchOffBgResourceId, JoystickSwitchViewListener listener) {
		
		// Stores the values as passed; nothing checks that the two ids differ or that the listener
		// is non-null.
		this.switchOnBgResourceId = switchOnBgResourceId;
		this.switchOffBgResourceId = switchOffBgResourceId;
		this.listener = listener;
	}
	
	public int getSwitchOnBgResourceId() {
		return switchOnBgResourceId;
	}
	
	public void setSwitchOnBgResourceId(int switchOnBgResourceId) {
		this.switchOnBgResourceId = switchOnBgResourceId;
	}
	
	public int getSwitchOffBgResourceId() {
		return switchOffBgResourceId;
	}
	
	public void setSwitchOffBgResourceId(int switchOffBgResourceId) {
		this.switchOffBgResourceId = switchOffBgResourceId;
	}

	/**
	 * Returns the listener, whose interface declares onSwitchOn and onSwitchOff.
	 */
	public JoystickSwitchViewListener getListener() {
		return listener;
	}

	public void setListener(JoystickSwitchViewListener listener) {
		this.listener = listener;
	}
}
