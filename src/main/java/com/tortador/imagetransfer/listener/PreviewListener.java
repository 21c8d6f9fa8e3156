package com.tortador.imagetransfer.listener;

/**
 * Receives the preview stream from PreviewJNI, on its receiver thread. NAL units come without a
 * start code.
 */
public interface PreviewListener {

    /**
     * @param buf    the SPS NAL unit
     * @param width  picture width decoded from the SPS, after cropping
     * @param height picture height decoded from the SPS, after cropping
     */
    void onSPSFrame(byte[] buf, int width, int height);

    void onPPSFrame(byte[] buf);

    /**
     * One NAL unit other than SPS/PPS, or, when PreviewJNI.setDecodeFrame(true) is on, one decoded
     * packed I420 frame of width * height * 3 / 2 bytes.
     */
    void onFrame(byte[] buf);

    /**
     * @param result 0 when the stream is playing, non-zero when it could not start or has ended
     */
    void playResult(int result);
}
