package com.welnelix.esalgosdkb;

import java.util.Map;

/**
 * Result callbacks of ESAlgoSDKB. gotResult gets the number of calculations done so far, onWave
 * the spectrum of each input piece and its band averages.
 */
public interface AlgoListener {
    void gotResult(long times);

    void stateChange(ESAlgoSDKB.STATE state);

    void onWave(float[] rawFreq, Map<String, Float> map);
}
