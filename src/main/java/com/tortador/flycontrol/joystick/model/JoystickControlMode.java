/*
 * Lists the three control modes and maps each to a fixed int, so a mode can be stored as a number
 * and restored with fromValue.
 */
package com.tortador.flycontrol.joystick.model;

/** 遥控方式枚举
 * 
 */
public enum JoystickControlMode {

	/** 按钮控制
	 * */
	Button(0),
	
	/** 触控控制
	 * */
	Touch(1),
	
	/** 重力感应
	 * */
	Sensor(2);

	private int value;
	
	JoystickControlMode(int value) { 
		this.value = value; 
	}
	
	public int getValue() { 
		return this.value; 
	}

	/** 数值转枚举
	 * 
	 * @param value
	 * 		数值
	 *  
	 * @return 枚举
	 * */
	public static JoystickControlMode fromValue(int value){
		
		// Touch is the fallback: any value other than 0, 1 or 2, such as -1 or 5, returns Touch.
		JoystickControlMode mode = JoystickControlMode.Touch;
		
		switch(value){
		
		case 0:
			
			mode =  JoystickControlMode.Button;
			break;
		case 1:
		
			mode =  JoystickControlMode.Touch;
			break;
		case 2:
			
			mode =  JoystickControlMode.Sensor;
			break;
		}
		
		return mode;
	}
}
