/*
 * Lifecycle contract for a joystick screen: build the views once, show or hide all of them or only
 * the direction part, and refresh.
 */
package com.tortador.flycontrol.joystick.controller;

public interface IJoystickController {

    void createViews();

    void showViews(boolean showAnimation);

    void hideViews(boolean showAnimation);

    void showDirectionControlViews(boolean showAnimation);
    void hideDirectionControlViews(boolean showAnimation);

    void updateViews();

}
