/*
 * Holds the drawable ids that a ring-shaped directional button uses: one base background plus one
 * image for each of the four directions. It also holds the listener that is told which Direction
 * was pressed. Every value is a plain field set in the constructor and can be changed later
 * through its setter.
 */
package com.tortador.flycontrol.joystick.model;

import com.tortador.flycontrol.joystick.listener.JoystickButtonViewListener;

/** 圆环形摇杆数据模型
 * 
 */
public class JoystickCircledButtonViewModel {

	// 背景
	private int bgResourceId;
	
	// 前景
	private int upBgResourceId;
	/**
	 * Together with the up id, there is one id per Direction constant: Up, Down, Left, Right.
	 */
	private int downBgResourceId;
	private int leftBgResourceId;
	private int rightBgResourceId;
	
	// 事件监听
	private JoystickButtonViewListener listener;
	
	/**
	 * 构造方法
	 * 
	 * @param bgResourceId
	 *            主区域背景图id
	 * @param upBgResourceId
	 *            上方向背景图id
	 * @param downBgResourceId
	 *            下方向背景图id
	 * @param leftBgResourceId
	 *            左方向背景图id
	 * @param rightBgResourceId
	 *            右方向背景图id
	 * @param listener
	 *            事件监听
	 * */
	public JoystickCircledButtonViewModel(int bgResourceId,int upBgResourceId,int downBgResourceId,int leftBgResourceId, int rightBgResourceId, JoystickButtonViewListener listener) {
		
		// Stores the arguments as given; no id or listener is checked, so a null listener stays
		// null.
		this.bgResourceId = bgResourceId;
		this.upBgResourceId = upBgResourceId;
		this.downBgResourceId = downBgResourceId;
		this.leftBgResourceId = leftBgResourceId;
		this.rightBgResourceId = rightBgResourceId;
		this.listener = listener;
	}
	
	public int getBgResourceId() {
		return bgResourceId;
	}
	public void setBgResourceId(int bgResourceId) {
		this.bgResourceId = bgResourceId;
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
	 * Returns the listener given at construction or by the most recent setListener call.
	 */
	public JoystickButtonViewListener getListener() {
		return listener;
	}
	public void setListener(JoystickButtonViewListener listener) {
		this.listener = listener;
	}
}
