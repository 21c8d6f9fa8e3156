package com.tortador.imagetransfer.model;

/**
 * Preview stream size: 1280x720 or VGA.
 */
public enum PreviewResolutionMode {
    R_720P,
    R_VGA
}
