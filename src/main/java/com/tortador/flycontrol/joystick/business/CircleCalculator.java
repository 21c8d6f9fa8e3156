/*
 * Turns a stick position relative to a joystick centre into a distance and a 0–360 degree angle,
 * then projects that angle onto a circle of a given radius. Angles run counter-clockwise as seen
 * on screen, so y differences are negated because screen y grows downward.
 */
package com.tortador.flycontrol.joystick.business;

/**
 * 利用三角函数求摇杆中间一条直线边上的两点对应的所求点坐标（先求角度，再求点）
 * 注意屏幕坐标系的Y方向是反的，见下面那个图
 */
public class CircleCalculator {
  public static double getTwoPointDistant(double center_x, double center_y,double stick_x, double stick_y) {
    return Math.sqrt(Math.pow((stick_x - center_x), 2) + Math.pow((stick_y - center_y), 2));
  }

  /**
   * Example: centre (0,0), stick (-3,-4) gives c=5 and b=4, so asin(0.8)≈53.13, and the upper-left
   * branch returns 126.87. When the two points coincide, b/c is 0/0 and the result is NaN.
   */
  public static double getTwoPointAngle(double center_x, double center_y, double stick_x,double stick_y) {
    double c = getTwoPointDistant(center_x, center_y, stick_x, stick_y);
    double b = Math.abs(stick_y - center_y);
    //屏幕坐标系的Y方向是反的，见下面那个图
    // asin角度
    double angle = Math.asin(b / c) * 180 / Math.PI;
    if ((stick_y < center_y) & (stick_x >= center_x)) {
      // 第一象限
      return angle;
    } else if (stick_x < center_x && stick_y < center_y) {
      // 第二象限
      return 180 - angle;
    } else if (stick_x < center_x && stick_y >= center_y) {
      // 第三象限
      return angle + 180;
    } else if (stick_x >= center_x && stick_y >= center_y) {
      // 第四象限
      return 360 - angle;

    }
    return angle;
  }


  public static double[] getRangPointOfSameAngle(double center_x, double center_y,
                                              double stick_x, double stick_y, double rangR){
    double angle = getTwoPointAngle(center_x, center_y,stick_x, stick_y);
    // 屏幕Y方向向下，所以y用减号
    float x = (float)(Math.cos(angle * Math.PI / 180.0f) * rangR + center_x);
    float y = (float)(center_y - Math.sin(angle * Math.PI / 180.0f) * rangR);
    double [] rangPoint={x,y};
    return rangPoint;
  }

 }
 /*
         第二象限  | 第一象限 
         第三象限  | 第四象限
 计算机里的象限是反的
   第二象限  | 第一象限
   -----|------
   第三象限  | 第四象限
  */
