/*
 * Defines three sensitivity levels whose percent values are 30, 60 and 100. The enum converts a
 * percent to a level, a level to a label, and a level to the next one in a cycle.
 */
package com.tortador.flycontrol.joystick.model;

/** 遥控灵敏度级别枚举
 * 
 */
public enum JoystickControlScaleLevel {

	/** 级别一
	 * 百分比数值为30
	 * */
	LV1(30),
	
	/** 级别二
	 * 百分比数值为60
	 * */
	LV2(60),
	
	/** 级别三
	 * 百分比数值为100
	 * */
	LV3(100);
	
	
	private int value;
	
	JoystickControlScaleLevel(int value) { 
		this.value = value; 
	}
	
	public int getValue() { 
		return this.value; 
	}
	
	/**
	 * Changes the value on the shared enum constant itself, and every later toString and
	 * getNextLevel call on that constant reads the new value.
	 */
	public void setValue(int value) { 
		this.value = value; 
	}

	/** 数值转枚举
	 * 
	 * @param value
	 * 		百分比数值
	 * 
	 * @return 枚举
	 * */
	public static JoystickControlScaleLevel fromValue(int value){
		
		// Unknown percents fall back to LV1; 45, for example, returns LV1 rather than the nearest
		// level.
		JoystickControlScaleLevel level =  JoystickControlScaleLevel.LV1;
		
		switch(value){
		
		case 30:
			
			level =  JoystickControlScaleLevel.LV1;
			break;
			
		case 60:
			
			level = JoystickControlScaleLevel.LV2;
			break;
			
		case 100:
			
			level = JoystickControlScaleLevel.LV3;
			break;
		}
		
		return level;
	}
	
	@Override
	public String toString() {
		
		String str =  "LV1";
		
		// Switches on the stored value, not the constant name, so a value outside 30, 60 and 100
		// prints as LV1.
		switch(value){
		
		case 30:
			
			str =  "LV1";
			break;
			
		case 60:
			
			str = "LV2";
			break;
			
		case 100:
			
			str = "LV3";
			break;
		}
		
		return str;
	}
	
	/** 获取下一个级别
	 * 
	 * @return 级别枚举
	 * */
	public JoystickControlScaleLevel getNextLevel(){
		
		JoystickControlScaleLevel level =  JoystickControlScaleLevel.LV1;
		
		// Cycles from LV1 to LV2 to LV3 and back: 100 gives LV1, and any unmatched value also
		// gives LV1.
		switch(value){
		
		case 30:
			
			level =  JoystickControlScaleLevel.LV2;
			break;
			
		case 60:
			
			level = JoystickControlScaleLevel.LV3;
			break;
			
		case 100:
			
			level = JoystickControlScaleLevel.LV1;
			break;
		}
		
		return level;
	}
}
