package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg), which is not served: hands
 * the command to Debian's ffmpeg program and returns its exit code (0 on success). The output
 * goes to Config.getLastCommandOutput.
 */
public class FFmpeg {

    /**
     * Blocks until ffmpeg ends. The command holds ffmpeg's arguments without the program name,
     * e.g. "-i in.wav out.mp3"; it is split on spaces, quotes keeping text together.
     */
    public static int execute(String command) {
        synchronized (Config.class) {
            Config.run(Config.FFMPEG, Config.parseArguments(command));
            return Config.getLastReturnCode();
        }
    }
}
