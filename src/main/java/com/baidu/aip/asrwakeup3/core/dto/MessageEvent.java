/*
 * Mutable holder pairing a topic string with a payload string, both set by the constructor and
 * replaceable through setters, with no checks, so either may be null.
 */
package com.baidu.aip.asrwakeup3.core.dto;

public class MessageEvent {
    private String topic;
    private String playload;

    public MessageEvent(String topic, String playload) {
        this.topic = topic;
        this.playload = playload;
    }

    public String getPlayload() {
        return playload;
    }

    public void setPlayload(String playload) {
        this.playload = playload;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
