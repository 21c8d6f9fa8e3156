/*
 * Configures one touch pad: its background and finger-image drawables, the radius the finger image
 * may move within, and the listener that receives horizontal and vertical percentages.
 */
package com.tortador.flycontrol.joystick.model;

import com.tortador.flycontrol.joystick.listener.JoystickTouchViewListener;

/** 触控板数据模型
 * 
 */
public class JoystickTouchViewModel {

	// 背景
	private int bgResourceId;
	// 手指图
	private int touchImageResourceId;
	// 事件监听
	private JoystickTouchViewListener listener;
	// 手指图触摸半径范围
	private float radius;
	
	/**
	 * 构造方法
	 * 
	 * @param bgResourceId
	 *            主区域背景图id
	 * @param touchImageResourceId
	 *            手指图id
	 * @param radius
	 *            手指图触摸半径范围
	 * @param listener
	 *            触摸监听
	 * */
	public JoystickTouchViewModel(int bgResourceId, int touchImageResourceId, float radius, JoystickTouchViewListener listener) {
		
		// The radius is stored as given; the controller passes half the pad's side length, for
		// example 100.0f for a 200 px pad.
		this.bgResourceId = bgResourceId;
		this.touchImageResourceId = touchImageResourceId;
		this.radius = radius;
		this.listener = listener;
	}
	
	public int getBgResourceId() {
		return bgResourceId;
	}
	
	public void setBgResourceId(int bgResourceId) {
		this.bgResourceId = bgResourceId;
	}
	
	public int getTouchImageResourceId() {
		return touchImageResourceId;
	}
	
	public void setTouchImageResourceId(int touchImageResourceId) {
		this.touchImageResourceId = touchImageResourceId;
	}
	
	/**
	 * Kept as a float, so half of an odd pixel size, such as 100.5f, is not rounded away.
	 */
	public float getRadius() {
		return radius;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public JoystickTouchViewListener getListener() {
		return listener;
	}

	public void setListener(JoystickTouchViewListener listener) {
		this.listener = listener;
	}
}
