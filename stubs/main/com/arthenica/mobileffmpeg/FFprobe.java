package com.arthenica.mobileffmpeg;

import java.util.Arrays;

/**
 * Stand-in for mobile-ffmpeg's FFprobe (com.arthenica.mobileffmpeg), which is not served: runs
 * Debian's ffprobe program on a media file.
 */
public class FFprobe {

    /**
     * Runs "ffprobe -v error -hide_banner -print_format json -show_format -show_streams -i path".
     * Returns the information when ffprobe exits with 0, else null; the exit code and output go
     * to Config.
     */
    public static MediaInformation getMediaInformation(String path) {
        synchronized (Config.class) {
            String out = Config.run(Config.FFPROBE, Arrays.asList("-v", "error", "-hide_banner",
                    "-print_format", "json", "-show_format", "-show_streams", "-i", path));
            return Config.getLastReturnCode() == 0 ? new MediaInformation(out) : null;
        }
    }
}
