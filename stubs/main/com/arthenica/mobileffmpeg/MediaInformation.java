package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's MediaInformation (com.arthenica.mobileffmpeg), which is not
 * served: holds ffprobe's JSON output (format and streams) as the raw information.
 */
public class MediaInformation {
    private final String rawInformation;

    MediaInformation(String rawInformation) {
        this.rawInformation = rawInformation;
    }

    public String getRawInformation() {
        return rawInformation;
    }
}
