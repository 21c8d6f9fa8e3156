package com.tortador.awlink.bean;

/**
 * Link status of the plane.
 *
 */
public enum AwlinkStatus {
    offline, aground, sky
}
