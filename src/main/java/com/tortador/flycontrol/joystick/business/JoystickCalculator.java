/*
 * Holds four flight control channels (throttle, rudder, flaps, elevator) and two persisted trims
 * in one shared instance. A channel is set either by a key press or by a percent. A key press
 * holds ±500 for a fixed number of reads and then drops to 0. A percent holds until it is reset or
 * overwritten. Each getter advances the key countdown and scales the raw value by the
 * application's control scale level. init should run first so the trims are loaded from
 * preferences.
 */
package com.tortador.flycontrol.joystick.business;

import android.content.Context;
import android.util.Log;

import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.SharedPreferencesUtil;

public class JoystickCalculator {
  private static final String TAG = "JoystickCalculator";

  private static final JoystickCalculator ourInstance = new JoystickCalculator();

  private JoystickCalculator() {
  }

  public static JoystickCalculator getInstance() {
    return ourInstance;
  }

   
  /**
   * Number of getter reads that a key-press value survives: with 50, reads one to fifty return it
   * and the fifty-first returns 0.
   */
  private final int KEEP_TIMES = 50;
  private int throttleKeepTimesCount;
  private int rudderKeepTimesCount;
  private int flapsKeepTimesCount;
  private int elevatorKeepTimesCount;
  //经过换算后的控制值，默认为0
  private int throttle;
  private int rudder;
  private int flaps;
  private int elevator;
  /**
   * Shared by all four channels: set by the first key press. A percent setter ends only its own
   * channel's key countdown, so its value stays until it is reset or overwritten.
   */
  private boolean isKeepTimes = false;
  private float flapsInching;
  private float elevatorInching;
  private final float INCHING_CHANGE_VALUE = 0.1f; 
  /**
   * Loads both trims from storage, then zeroes the four channels. The channel countdowns and the
   * shared key flag are left as they are.
   */
  public void init(Context context){
    flapsInching = SharedPreferencesUtil.getAileron(context);
    elevatorInching = SharedPreferencesUtil.getLifting(context);
    reset(context);
  }

  public void reset(Context context){
    resetThrottle();
    resetRudder();
    resetFlaps();
    resetElevator();
    //微调的值不在此重置，重置微调需调用resetInching
  }

  /**
   * 按键方式设置油门：设为±500，在之后KEEP_TIMES次读取后恢复为0。下面的按键方式设置性质一致
   * @param isAdd true为正方向，false为负方向
   */
  public void setThrottle(boolean isAdd){
    if(isAdd){
      throttle = 500;
    }
    else{
      throttle = -500;
    }
    throttleKeepTimesCount = KEEP_TIMES;
    isKeepTimes = true;
  }

  public void setThrottle(float percent){
    if(percent >= 0.0f){
      // Rounds to the nearest unit, so full percent gives about ±1000. For example, 0.25 gives
      // 250.5, truncated to 250, and 1.0 gives 1000.
      throttle = (int)(percent * 1000 + 0.5);
    }
    else{
      throttle = (int)(Math.abs(percent) * 1000 * (-1) + 0.5);
    }
    // A count of -1 makes the getter skip the countdown, so this value never times out.
    throttleKeepTimesCount = -1;
  }

  public void resetThrottle(){
    throttle = 0;
  }

  /**
   * 按键方式设置方向舵：设为±500，在之后KEEP_TIMES次读取后恢复为0
   * @param isAdd true为正方向，false为负方向
   */
  public void setRudder(boolean isAdd){
    if(isAdd){
      rudder = 500;
    }
    else{
      rudder = -500;
    }
    rudderKeepTimesCount = KEEP_TIMES;
    isKeepTimes = true;
  }

  public void setRudder(float percent){
    if(percent >= 0.0f){
      rudder = (int)(percent * 1000 + 0.5);
    }
    else{
      rudder = (int)(Math.abs(percent) * 1000 * (-1) + 0.5);
    }
    rudderKeepTimesCount = -1;
  }
  public void resetRudder(){
    rudder = 0;
  }

  public void setFlaps(boolean isAdd){
    if(isAdd){
      flaps = 500;
    }
    else{
      flaps = -500;
    }
    flapsKeepTimesCount = KEEP_TIMES;
    isKeepTimes = true;
  }

  public void setFlaps(float percent){
    if(percent >= 0.0f){
      flaps = (int)(percent * 1000 + 0.5);
    }
    else{
      flaps = (int)(Math.abs(percent) * 1000 * (-1) + 0.5);
    }
      flapsKeepTimesCount = -1;
  }

  public void resetFlaps(){
    flaps = 0;
  }

  public void setElevator(boolean isAdd){
    if(isAdd){
      elevator = 500;
    }
    else{
      elevator = -500;
    }
    elevatorKeepTimesCount = KEEP_TIMES;
    isKeepTimes = true;
  }

  public void setElevator(float percent){
    if(percent >= 0.0f){
      elevator = (int)(percent * 1000 + 0.5);
    }
    else{
      elevator = (int)(Math.abs(percent) * 1000 * (-1) + 0.5);
    }
    elevatorKeepTimesCount = -1;
  }

  public void resetElevator(){
    elevator = 0;
  }

  /**
   * Each call moves the trim by 0.1 and writes the new value straight to preferences, so it
   * survives restarts.
   */
  public void setFlapsInching(Context context,boolean isAdd){
    if(isAdd){
      flapsInching += INCHING_CHANGE_VALUE;
    }
    else{
      flapsInching -=  INCHING_CHANGE_VALUE;
    }
    SharedPreferencesUtil.setAileron(context,flapsInching);
    Log.d(TAG,"Inching-Flaps:" + flapsInching);
  }


  public void setElevatorInching(Context context,boolean isAdd){
    if(isAdd){
      elevatorInching += INCHING_CHANGE_VALUE;
    }
    else{
      elevatorInching -= INCHING_CHANGE_VALUE;
    }
    SharedPreferencesUtil.setLifting(context, elevatorInching);
    Log.d(TAG,"Inching-Elevator:" + elevatorInching);
  }

  /**
   * Zeroes both trims, stored and in memory.
   */
  public void resetInching(Context context){
    flapsInching = 0f;
    elevatorInching = 0f;
    SharedPreferencesUtil.setAileron(context, 0f);
    SharedPreferencesUtil.setLifting(context, 0f);
  }
 

  public int getThrottle(){
    // No countdown runs before the first key press. Percent values keep a count of -1, so they are
    // skipped here as well.
    if(isKeepTimes) {
      if (throttleKeepTimesCount >= 0) {
        throttleKeepTimesCount--;
        // The reset happens before scaling, so the read that expires a key press already returns
        // 0.
        if (throttleKeepTimesCount < 0) {
          resetThrottle();
        }
      }
    }
    // Scales by the control scale level's value, read as a percentage with integer division; for
    // example, 500 at 80 gives 400. Every call to this getter advances the countdown, so extra
    // reads shorten a key press.
    int result = throttle * TachApplication.getInstance().getControlScaleLevel().getValue() / 100;
    return result;
  }

  public int getRudder(){
    if(isKeepTimes){
      if (rudderKeepTimesCount >= 0) {
        rudderKeepTimesCount--;
        if (rudderKeepTimesCount < 0) {
          resetRudder();
        }
      }
    }
     int result = rudder * TachApplication.getInstance().getControlScaleLevel().getValue() / 100;
    return result;
  }

  public int getFlaps(){
    if(isKeepTimes) {
      if (flapsKeepTimesCount >= 0) {
        flapsKeepTimesCount--;
        if (flapsKeepTimesCount < 0) {
          resetFlaps();
        }
      }
    }
    int result = flaps * TachApplication.getInstance().getControlScaleLevel().getValue() / 100;
    return result;
  }

  public int getElevator(){
    if(isKeepTimes) {
      if (elevatorKeepTimesCount >= 0) {
        elevatorKeepTimesCount--;
        if (elevatorKeepTimesCount < 0) {
          resetElevator();
        }
      }
    }
    int result = elevator * TachApplication.getInstance().getControlScaleLevel().getValue() / 100;
    return result;
  }

  /**
   * The trim getters return only the cached values and do not read preferences.
   */
  public float getFlapsInching(){
    return flapsInching;
  }

  public float getElevatorInching(){
    return elevatorInching;
  }


  /**
   * 感应器方式，在多少度时达到最大值。
   */
  public int getSensorControlFullAngle(){
    // Fixed at 45 degrees, whatever the settings are.
    return 45;//default
  }

 
}
