/*
 * Holds the background drawable ids for four separate directional buttons laid out as a grid, plus
 * the listener that receives the Direction of a pressed button. Unlike the ring-shaped model, it
 * has no shared base background, only one id per direction. All values come from the constructor
 * and can be replaced through the setters.
 */
package com.tortador.flycontrol.joystick.model;

import com.tortador.flycontrol.joystick.listener.JoystickButtonViewListener;

/** 九宫按钮数据模型
 * 
 */
public class JoystickTabledButtonViewModel {

	// 背景
	private int upBgResourceId;
	/**
	 * One id each for Down, Left and Right, matching the Up id above.
	 */
	private int downBgResourceId;
	private int leftBgResourceId;
	private int rightBgResourceId;
	
	// 事件监听
	private JoystickButtonViewListener listener;
	
	/**
	 * 构造方法
	 * 
	 * @param upBgResourceId
	 *            上按钮背景图id
	 * @param downBgResourceId
	 *            下按钮背景图id
	 * @param leftBgResourceId
	 *            左按钮背景图id
	 * @param rightBgResourceId
	 *            右按钮背景图id
	 * @param listener
	 *            按钮监听
	 * */
	public JoystickTabledButtonViewModel(int upBgResourceId, int downBgResourceId, int leftBgResourceId, int rightBgResourceId, JoystickButtonViewListener listener) {
		
		// The arguments come in the order up, down, left, right, then listener; all four ids are
		// plain ints, so swapping two of them still compiles.
		this.upBgResourceId = upBgResourceId;
		this.downBgResourceId = downBgResourceId;
		this.leftBgResourceId = leftBgResourceId;
		this.rightBgResourceId = rightBgResourceId;
		this.listener = listener;
	}

	public int getUpBgResourceId() {
		return upBgResourceId;
	}

	public void setUpBgResourceId(int upBgResourceId) {
		this.upBgResourceId = upBgResourceId;
	}

	public int getDownBgResourceId() {
		return downBgResourceId;
	}

	public void setDownBgResourceId(int downBgResourceId) {
		this.downBgResourceId = downBgResourceId;
	}

	public int getLeftBgResourceId() {
		return leftBgResourceId;
	}

	public void setLeftBgResourceId(int leftBgResourceId) {
		this.leftBgResourceId = leftBgResourceId;
	}

	public int getRightBgResourceId() {
		return rightBgResourceId;
	}

	public void setRightBgResourceId(int rightBgResourceId) {
		this.rightBgResourceId = rightBgResourceId;
	}

	/**
	 * Returns the listener set in the constructor or by setListener; it may be null.
	 */
	public JoystickButtonViewListener getListener() {
		return listener;
	}

	public void setListener(JoystickButtonViewListener listener) {
		this.listener = listener;
	}
}
