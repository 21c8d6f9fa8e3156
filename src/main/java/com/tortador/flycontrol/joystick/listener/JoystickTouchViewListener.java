package com.tortador.flycontrol.joystick.listener;

/** 触控板事件监听接口
 * 
 */
public interface JoystickTouchViewListener {

	/** 水平、竖直百分比
	 * */
	void onTouch(float xPercent, float yPercent);
	
	/** 重置数据
	 * */
	void onReset();
}
