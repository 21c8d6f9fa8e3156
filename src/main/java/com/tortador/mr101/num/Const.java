/*
 * Shared flight state: the loop's stop flag, the four axis values it sends, and POWER, the size of
 * every move.
 */
package com.tortador.mr101.num;

class Const {
	
	public static final int POWER = 800;
	
	public static volatile boolean isStop = true;
	
	public static boolean isFlyiing = false;
	
	public static volatile  int roll = 0;
	public static volatile  int pitch = 0;
	public static volatile  int yaw = 0;
	public static volatile  int throttle = 0;
	
}
