/*
 * Callback that receives the Direction of a pressed directional button.
 */
package com.tortador.flycontrol.joystick.listener;

import com.tortador.flycontrol.joystick.model.Direction;

/** 九宫按钮按下事件监听接口
 * 
 */
public interface JoystickButtonViewListener {
	public void onClick(Direction direction);
}
