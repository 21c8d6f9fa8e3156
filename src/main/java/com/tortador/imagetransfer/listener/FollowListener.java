package com.tortador.imagetransfer.listener;

import android.graphics.Point;

/**
 * Follow events from the camera. Points are the followed box's corners in frame pixels.
 */
public interface FollowListener {
    void onFollow(boolean result, Point startPoint, Point endPoint);
}
