/*
 * Holds version strings in dotted form. AwlinkDecoder sets the flight-control and optical-flow
 * versions from 16-bit numbers, with 530 becoming 5.3.0, and sets the protocol version to 0.0.0
 * rather than reading it from the frame.
 */
package com.tortador.awlink.bean;

/**
 * Result of getting Awlink version.
 *
 */
public class AwlinkVersionInfo {
    private String flyControlVersion;
    /**
     * Not carried in the version frame; the decoder stores a fixed value here.
     */
    private String flyControlProtocalVersion;
    private String opticalFlowVersion;

    public String getFlyControlVersion() {
        return flyControlVersion;
    }

    public void setFlyControlVersion(String flyControlVersion) {
        this.flyControlVersion = flyControlVersion;
    }

    public String getFlyControlProtocalVersion() {
        return flyControlProtocalVersion;
    }

    public void setFlyControlProtocalVersion(String flyControlProtocalVersion) {
        this.flyControlProtocalVersion = flyControlProtocalVersion;
    }

    public String getOpticalFlowVersion() {
        return opticalFlowVersion;
    }

    public void setOpticalFlowVersion(String opticalFlowVersion) {
        this.opticalFlowVersion = opticalFlowVersion;
    }

    @Override
    public String toString() {
        return "AwlinkVersionInfo{" +
                ", flyControlVersion=" + flyControlVersion +
                ", flyControlProtocalVersion=" + flyControlProtocalVersion +
                ", opticalFlowVersion=" + opticalFlowVersion +
                '}';
    }
}
