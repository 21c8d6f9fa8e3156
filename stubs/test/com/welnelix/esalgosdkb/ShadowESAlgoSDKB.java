package com.welnelix.esalgosdkb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the maker's native EEG algorithm library (libESAlgoSDKB), which is not served: a
 * Robolectric shadow of ESAlgoSDKB's native methods, registered in robolectric.properties. It is
 * plain arithmetic on the data it is given, not the maker's algorithm.
 *
 * nativeCal gets the power of each bin of a 256-point FFT of 256 samples (the 512 Hz headset
 * samples taken at even indices, so one bin is 1 Hz) and sums the bands theta 4-7 Hz, alpha
 * 8-12 Hz and beta 13-30 Hz. The scores, 0..100, are shares of those energies:
 * attention = beta / (theta + alpha + beta), meditation = alpha / (theta + alpha + beta),
 * fatigue = (theta + alpha) / (theta + alpha + beta), vigilance = (alpha + beta) / (delta 1-3 Hz
 * + theta + alpha + beta), and drowsiness = numerator / (numerator + denominator), where the
 * numerator and denominator are the energies between the index pairs set through
 * setNumerator/DenominatorStart/End (default 4-7 and 8-30). Each score after the first is the
 * mean of the new value and the previous score, so the scores follow the signal smoothly.
 *
 * Profile layout (this stand-in's own): bytes 0-3 the number of calculations (big-endian), 4-8
 * the five scores (attention, meditation, fatigue, drowsiness, vigilance; -1 before the first
 * calculation), 9-12 the drowsiness indices (numerator start, end, denominator start, end).
 */
@Implements(ESAlgoSDKB.class)
public class ShadowESAlgoSDKB {
    private static final int PROFILE_SIZE = 16;
    private static final int COUNT = 0;
    private static final int ATTENTION = 4;
    private static final int MEDITATION = 5;
    private static final int FATIGUE = 6;
    private static final int DROWSINESS = 7;
    private static final int VIGILANCE = 8;
    private static final int INDEX = 9;
    private static final int[] DEFAULT_INDEX = {4, 7, 8, 30};

    @Implementation
    protected int nativeGetFatigueProfileSize() {
        return PROFILE_SIZE;
    }

    @Implementation
    protected Profile nativeFatigueWorkingSpaceInit(byte[] profile, int profileLen) {
        java.util.Arrays.fill(profile, (byte) 0);
        for (int i = ATTENTION; i <= VIGILANCE; i++) {
            profile[i] = -1;
        }
        resetIndex(profile);
        return new Profile(profile, 0);
    }

    @Implementation
    protected Profile nativeCal(float[] engyData, int[] rawData254, int dataLen, byte[] profile, int profileLen) {
        byte[] p = profile.clone();
        double delta = band(engyData, 1, 3);
        double theta = band(engyData, 4, 7);
        double alpha = band(engyData, 8, 12);
        double beta = band(engyData, 13, 30);
        double tab = theta + alpha + beta;
        double num = band(engyData, p[INDEX], p[INDEX + 1]);
        double den = band(engyData, p[INDEX + 2], p[INDEX + 3]);
        int count = readInt(p, COUNT);
        update(p, ATTENTION, share(beta, tab), count);
        update(p, MEDITATION, share(alpha, tab), count);
        update(p, FATIGUE, share(theta + alpha, tab), count);
        update(p, DROWSINESS, share(num, num + den), count);
        update(p, VIGILANCE, share(alpha + beta, delta + tab), count);
        writeInt(p, COUNT, count + 1);
        return new Profile(p, p[FATIGUE]);
    }

    @Implementation
    protected int nativeGetAttention(byte[] profileBuff, int buffLen) {
        return profileBuff[ATTENTION];
    }

    @Implementation
    protected int nativeGetMeditation(byte[] profileBuff, int buffLen) {
        return profileBuff[MEDITATION];
    }

    @Implementation
    protected int nativeGetFatigue(byte[] profileBuff, int buffLen) {
        return profileBuff[FATIGUE];
    }

    @Implementation
    protected int nativeGetDrowsiness(byte[] profileBuff, int buffLen) {
        return profileBuff[DROWSINESS];
    }

    @Implementation
    protected int nativeGetVigilanceResult(byte[] profileBuff, int buffLen) {
        return profileBuff[VIGILANCE];
    }

    @Implementation
    protected int[] nativeGetAllFeatures(byte[] data, int dataLen) {
        return new int[]{data[INDEX], data[INDEX + 1], data[INDEX + 2], data[INDEX + 3]};
    }

    @Implementation
    protected int nativeGetNumeratorStart(byte[] data, int dataLen) {
        return data[INDEX];
    }

    @Implementation
    protected int nativeGetNumeratorEnd(byte[] data, int dataLen) {
        return data[INDEX + 1];
    }

    @Implementation
    protected int nativeGetDenominatorStart(byte[] data, int dataLen) {
        return data[INDEX + 2];
    }

    @Implementation
    protected int nativeGetDenominatorEnd(byte[] data, int dataLen) {
        return data[INDEX + 3];
    }

    @Implementation
    protected void nativeSetNumeratorStart(byte[] userData, int dataLen, int start) {
        userData[INDEX] = (byte) start;
    }

    @Implementation
    protected void nativeSetNumeratorEnd(byte[] userData, int dataLen, int end) {
        userData[INDEX + 1] = (byte) end;
    }

    @Implementation
    protected void nativeSetDenominatorStart(byte[] userData, int dataLen, int start) {
        userData[INDEX + 2] = (byte) start;
    }

    @Implementation
    protected void nativeSetDenominatorEnd(byte[] userData, int dataLen, int end) {
        userData[INDEX + 3] = (byte) end;
    }

    @Implementation
    protected void nativeResetFeatureCharisristic(byte[] userData, int dataLen) {
        resetIndex(userData);
    }

    private static void resetIndex(byte[] profile) {
        for (int i = 0; i < DEFAULT_INDEX.length; i++) {
            profile[INDEX + i] = (byte) DEFAULT_INDEX[i];
        }
    }

    /** Sum of engy[from..to], both ends included and kept inside the array. */
    private static double band(float[] engy, int from, int to) {
        double sum = 0;
        for (int i = Math.max(0, from); i <= to && i < engy.length; i++) {
            sum += engy[i];
        }
        return sum;
    }

    /** part / whole as 0..100; 0 when there is no energy at all. */
    private static int share(double part, double whole) {
        return whole > 0 ? (int) Math.round(100 * part / whole) : 0;
    }

    private static void update(byte[] p, int at, int value, int count) {
        p[at] = (byte) (count == 0 || p[at] < 0 ? value : Math.round((p[at] + value) / 2f));
    }

    private static int readInt(byte[] p, int at) {
        return ((p[at] & 0xFF) << 24) | ((p[at + 1] & 0xFF) << 16) | ((p[at + 2] & 0xFF) << 8) | (p[at + 3] & 0xFF);
    }

    private static void writeInt(byte[] p, int at, int value) {
        p[at] = (byte) (value >> 24);
        p[at + 1] = (byte) (value >> 16);
        p[at + 2] = (byte) (value >> 8);
        p[at + 3] = (byte) value;
    }
}
