package com.tortador.flycontrol.joystick.model;

/** 方向枚举
 * 
 */
public enum Direction{
	
	/** 上
	 * */
	Up, 
	
	/**下
	 * */
	Down,
	
	/**左
	 * */
	Left,
	
	/**右
	 * */
	Right,
}
