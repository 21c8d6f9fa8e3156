/*
 * Holds one int, 0 until set, stored and returned unchanged; toString is there for logs.
 */
package com.tortador.awlink.bean;

/**
 * Heartbeat received from the flight controller.
 *
 */
public class AwlinkHeartInfo {
    private int heart;

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    @Override
    public String toString() {
        return "AwlinkHeartInfo{" +
                "heart=" + heart +
                '}';
    }
}
