/*
 * Feeds raw integer samples into a native algorithm whose per-user state lives in a byte-array
 * profile, and exposes scores read back from that profile. init picks the folder, then
 * startAlgorithm loads or creates the user's profile file and sets the shared state to WORKING.
 * After that, inputData buffers samples and, each time 512 are queued, hands a window to cal. cal
 * keeps the even-indexed half, takes an FFT power spectrum, passes both to nativeCal, keeps the
 * returned profile and saves it to disk every 60 runs. The state flag, folder and current user
 * name are static, so every instance shares them, while the profile and the sample buffer belong
 * to one instance.
 */
package com.welnelix.esalgosdkb;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.example.yy.bleupdateshowresult.util.MathUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

/**
 * B类算法库，包括疲劳度、嗜睡度、注意力、冥想度计算
 */

public final class ESAlgoSDKB {
    static {
        // Runs once when the class is first loaded and must succeed before any native method below
        // is called.
        System.loadLibrary("ESAlgoSDKB");// 根据平台加载相应的动态库
    }
    public static final int STORE_ONE_RAW_DATA_LEN = 512;// 算法需要的先进先出的数据长度
    private volatile long calTime = 0;// 已经过的计算次数
    /**
     * Used only by restartAlgo, to delay the restart.
     */
    private Handler handler = new Handler();
    private static final String TAG = "ESApp";
    /**
     * Default profile folder on external storage; init() restores it and init(String) replaces it.
     */
    private static final String DEF_FOLDER_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "ESAlgoSDKB" + File.separator + "dict";
    private static String dir = DEF_FOLDER_PATH;
    private static volatile boolean D = false;// 调试开关
    /**
     * Shared by all instances; it is written through the static synchronized setAlgoState and read
     * by cal to decide whether to compute.
     */
    private static volatile STATE algoState = STATE.STOP;// 算法状态标志位
    /**
     * Native algorithm state for the current user. It is null when it could not be created or
     * read, and then cal skips its work and the score getters return -1.
     */
    private byte[] userProfile; // 存储用户数据
    private static final String PROFILE_SUFFIX = "_b.bin";
    /**
     * Static, so restartAlgo and the periodic save use the last name passed to startAlgorithm by
     * any instance.
     */
    private static String currentUserName;// 当前用户

    /**
     * FIFO of raw samples: inputData appends at the tail and drops 256 from the head each time it
     * takes a 512-sample window.
     */
    private volatile LinkedList<Integer> rawDataBuffer = new LinkedList<>();

    public static String getDir() {
        return dir;
    }

    public synchronized long getCalTime() {
        return calTime;
    }

    /**
     * STOP follows stopAlgorithm, PAUSE follows pauseAlgorithm, and WORKING follows startAlgorithm
     * or resumeAlgorithm; only WORKING lets cal compute.
     */
    public enum STATE{
        STOP("stop"),
        PAUSE("pause"),
        WORKING("working");
        String des;
        STATE(String s) {
            des = s;
        }

        public String getDes() {
            return des;
        }
    }

    private static synchronized void setAlgoState(STATE state){
        algoState = state;
    }

    /**
     * 算法是否正在运行（并不一定是有数据输入）
     */
    public static synchronized boolean isAlgoWorking() {
        return algoState.equals(STATE.WORKING);
    }

    public static synchronized boolean isAlgoPausing(){
        return algoState.equals(STATE.PAUSE);
    }


    /**
     * No-op default, so notifications work before setAlgoListener is called; clearAlgoListener
     * sets it to null, which the notify methods check.
     */
    private AlgoListener algoListener = new AlgoListener() {
        @Override
        public void gotResult(long times) {
        }

        @Override
        public void stateChange(ESAlgoSDKB.STATE state) {
        }

        @Override
        public void onWave(float[] rawFreq, Map<String, Float> map) {

        }
    };


    /**
     * 初始化，需要在调用任何API之前调用
     */
    public static void init() {
        // Resets the folder to the default, undoing an earlier init(String), and creates it if it
        // is missing.
        dir = DEF_FOLDER_PATH;
        ensureDirExist(dir);
    }

    public static void init(String tempDir) {
        // Every user's profile file is read and written under this path from now on, so call this
        // before startAlgorithm.
        dir = tempDir;
        ensureDirExist(dir);
    }


    /**
     * 开始计算
     * @param userName 唯一标示一个用户的用户名，后续计算都依赖于该用户名
     */
    public synchronized void startAlgorithm(String userName) {
        // The state stays STOP while the profile is loaded, and only the final WORKING state is
        // reported to the listener.
        setAlgoState(STATE.STOP);//先结束
        currentUserName = userName;
        calTime = 0;// 开始计算时将计算次数置0
        // On failure this leaves userProfile null, but the state still becomes WORKING; cal then
        // logs and skips each window.
        ensureUserProfileData(userName);
        setAlgoState(STATE.WORKING);//然后开始
        notifyAlgoStateChange(algoState);

        logd(userName + " start algo " + isAlgoWorking());
    }

    public synchronized void pauseAlgorithm() {
        // The sample buffer is kept: inputData still fills it and takes windows, but cal discards
        // them until resumeAlgorithm.
        setAlgoState(STATE.PAUSE);
        notifyAlgoStateChange(algoState);
    }

    public synchronized void resumeAlgorithm() {
        // Only a paused algorithm resumes; from STOP, startAlgorithm is needed so that a profile
        // gets loaded.
        if (isAlgoPausing()) {
            setAlgoState(STATE.WORKING);
            notifyAlgoStateChange(algoState);
        }
    }

    public synchronized void stopAlgorithm() {
        setAlgoState(STATE.STOP);
        // Clearing here means a later start begins with an empty window instead of old samples.
        rawDataBuffer.clear();
        notifyAlgoStateChange(algoState);
    }

    public void restartAlgo(){
        stopAlgorithm();
        // After 1000 ms on the handler, the current user's file is deleted, so startAlgorithm
        // finds no file and builds a fresh profile through the native init.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteCurrentUserProfileFile();// 先删除当前用户数据(因为当前用户数据有可能已经被污染),再重新开始。
                startAlgorithm(currentUserName);
                Log.d(TAG, "restart algo finished");
            }
        }, 1000);
    }

    private void deleteCurrentUserProfileFile(){
        // Nothing is deleted when no user has been started.
        if (!TextUtils.isEmpty(currentUserName)) {
            File dataFile = new File(getDataFileName(currentUserName));
            boolean result = dataFile.delete();
            Log.d(TAG, "deleted: "+result);
        }
    }

    public ESAlgoSDKB() {
    }

    private void logByteArr(byte[] arr) {
        logByteArrTag(arr, "");
    }

    /**
     * Builds the dump only when debugging is on. b & 0xFF keeps each byte unsigned, so the byte -1
     * prints as ff rather than ffffffff.
     */
    private void logByteArrTag(byte[] arr, String tag) {
        if (D) {
            StringBuilder sb = new StringBuilder(tag);
            sb.append(" [len=" + arr.length + "] ");
            for (byte b : arr) {
                sb.append(Integer.toHexString(b & 0xFF) + " ");
            }
            Log.d(TAG, "logByteArr, " + sb.toString());
        }
    }

    /**
     * Creates the folder and any missing parents; if the path already exists, nothing is created,
     * even when it is a plain file.
     */
    private static void ensureDirExist(String path) {
        File dir = new File(path);
        boolean result = false;
        if (!dir.exists()) {
            result = dir.mkdirs();
            logd("New fatigue dict folder: " + result);
        } else {
            if (dir.isDirectory()) {
                logd("Had fatigue dict folder");
            }
        }
    }

    /**
     * 初始化用户数据，如果是第一次算的，会用native接口初始化一套用户数据，
     * 如果不是第一次算，则用上次的用户数据进行恢复
     */
    private void ensureUserProfileData(String userName) {
        File dataFile = new File(getDataFileName(userName));
        // New user: allocate the size reported by the native side, let it fill the buffer, then
        // save it. If the file cannot be created, userProfile stays null, so no earlier user's
        // profile is used or saved for this one.
        if (!dataFile.exists()) {
            userProfile = null;
            try {
                boolean result = dataFile.createNewFile();
                logd(result + ": new profile file: " + dataFile.getAbsolutePath());
                if (result) {   // 初始化算法内部计算需要的用户数据（userProfile）
                    // The native library sets the profile size, so the new buffer and file match
                    // what nativeCal is given later.
                    int size = nativeGetFatigueProfileSize();
                    userProfile = new byte[size];
                    Profile p = nativeFatigueWorkingSpaceInit(userProfile, userProfile.length);
                    // The returned Profile holds a copy, which replaces the buffer that was handed
                    // in.
                    userProfile = p.getProfile();
                    try (FileOutputStream fos = new FileOutputStream(dataFile)) {
                        fos.write(userProfile);
                        fos.flush();
                    }
                    logd("Init profile file finish.  len = " + userProfile.length);
                    logByteArr(userProfile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "create new profile file or init file ERROR!");
            }
        } else {
            logd("[startAlgo] Had profile file");
            try {
                // Reads at most the native size. If the file is shorter, the unread tail of the
                // array stays zero, and the byte count is only logged.
                int len = nativeGetFatigueProfileSize();
                userProfile = new byte[len];
                int count;
                try (BufferedInputStream bis =
                        new BufferedInputStream(new FileInputStream(dataFile))) {
                    count = bis.read(userProfile);
                }
                logByteArr(userProfile);
                logd("[startAlgo] Read from file, count = " + count);
            } catch (Exception e) {
                e.printStackTrace();
                // A profile that could not be read is not replaced by zeros, nor saved over.
                userProfile = null;
            }
        }
        if (userProfile != null) {
            Log.e(TAG, "user profile is ready");
        } else {
            Log.e(TAG, "ERROR: init fail! user profile is NULL!");
        }
    }

    /**
     * Replaces the user's file: the old file is deleted, and a new one is written from a copy of
     * the profile bytes only while the state is still WORKING.
     */
    private void updateProfileFile(String userName, Profile profile) {
        File dataFile = new File(getDataFileName(userName));
        byte[] data = profile.getProfile().clone();
        try {
            if (dataFile.exists()) {
                boolean result2 = dataFile.delete();
                logd("Delete old file " + result2);
            }
            if (!dataFile.exists() && isAlgoWorking()) {
                boolean result1 = dataFile.createNewFile();
                logd(result1 + " - Update dict file: " + dataFile.getAbsolutePath());
                if (result1) {
                    try (FileOutputStream fos = new FileOutputStream(dataFile)) {
                        fos.write(data);
                        fos.flush();
                    }
                    logd("Update profile file finish.");
                    logByteArr(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Update profile file or init file ERROR!", e);
        }
    }

    /**
     * Builds dir + separator + userName + "_b.bin"; for user amy with the default folder this ends
     * in dict/amy_b.bin.
     */
    private String getDataFileName(String userName) {
        StringBuilder builder = new StringBuilder(getDir());
        builder.append(File.separator);
        builder.append(userName);
        builder.append(PROFILE_SUFFIX);
        return builder.toString();
    }

    /**
     * 设置算法结果监听接口。<br>
     * 该接口里的函数是在调用算法的实例的<b>cal</b>函数之后得到结果被回调。
     */
    public void setAlgoListener(AlgoListener listener) {
        // Null is ignored so the no-op default is not lost; clearAlgoListener is the way to remove
        // the listener.
        if (listener != null) {
            algoListener = listener;
        }
    }

    /**
     * 清除算法结果监听接口，未设置算法结果监听接口的时候，
     * 该类的内部成员变量<b>algoListener</b>是默认的一个空实现，不会引发空指针问题。
     */
    public void clearAlgoListener() {
        algoListener = null;
    }

    /**
     * Drops buffered samples without changing the state, so the next window is built only from new
     * input.
     */
    public synchronized void clearDataCache() {
        rawDataBuffer.clear();
    }

    /**
     * 传入数据喂给算法。算法内部维护了一个长度为 STORE_ONE_RAW_DATA_LEN 的先进先出队列。<br>
     *
     * @param pieceData 原始数据int数据
     */
    public synchronized  void inputData(int[] pieceData){
        // Null input is ignored: no window is taken, no FFT is done and no wave callback is made.
        if (pieceData != null) {
            for (int d : pieceData) {
                rawDataBuffer.offer(d);
            }
            // Example: 400 queued plus 200 new gives 600, so indices 0 to 511 become the window,
            // 256 are removed and 344 remain for the next call. Windows overlap by half, and at
            // most one is taken per call even when more than 768 samples are queued.
            if (rawDataBuffer.size() >= STORE_ONE_RAW_DATA_LEN) {
                int[] alldata = new int[STORE_ONE_RAW_DATA_LEN];// 超过最大数量就把最前面的删掉
                for (int i = 0; i < alldata.length; i++) {
                    alldata[i] = rawDataBuffer.get(i);
                }
                for (int i = 0; i < STORE_ONE_RAW_DATA_LEN/2; i++) {
                    rawDataBuffer.remove(0);// 删掉前面的256个数据
                }
                // Runs in every state; outside WORKING, cal returns at once, and the 256 samples
                // removed above are lost.
                cal(alldata);
            }
            // The wave spectrum comes from this call's pieceData only, independent of the
            // 512-sample window and of the algorithm state.
            float[] fftRaw = MathUtils.getFft(pieceData);
            Map<String, Float> map = MathUtils.calcWave(fftRaw);
            notifyWave(fftRaw, map);
        }
    }


    /**
     * 触发算法计算。
     *
     * @param rawData 经过收到的数据整理的先进先出的队列，队列长度指定为512。int[]
     */
    public synchronized void cal(int[] rawData) {
        // Computes only in WORKING with a loaded profile. rawData must have at most 512 entries,
        // because each even index i goes to slot i/2 of a 256-slot array.
        logd("algo working ? "+isAlgoWorking());
        // 只有在calculating状态时才能进入这个函数计算
        if (!isAlgoWorking() || rawData == null) return;
        if (userProfile == null) {
            Log.e(TAG, "ERROR in cal function ! user profile is NULL !");
            return;
        }
        // Counted before nativeCal, so a failed native call still advances the save schedule and
        // the count given to gotResult.
        calTime += 1;
        // 取偶数下标的数据
        int[] rawData256Int = new int[STORE_ONE_RAW_DATA_LEN/2];
        // With 512 input samples, indices 0, 2, ..., 510 fill all 256 slots; a shorter array
        // leaves the trailing slots zero.
        for (int i = 0; i < rawData.length; i ++)
            if (i % 2 == 0) {
                rawData256Int[i/2] = rawData[i];
            }
        /***************** fft **************/
        Complex[] rawDataCp = new Complex[rawData256Int.length];// 构造虚部为0的复数序列
        for (int i = 0; i < rawDataCp.length; i++) {
            rawDataCp[i] = new Complex(rawData256Int[i], 0);
        }
        Complex[] fdData256 = FFT.fft(rawDataCp);
        float[] fdDataPower256 = new float[fdData256.length];
        // Power per bin is re squared plus im squared; for example, a bin of 3+4i gives 25.
        for (int i = 0; i < fdDataPower256.length; i++) {
            fdDataPower256[i] =
                    (float) (fdData256[i].re()*fdData256[i].re()
                            + fdData256[i].im()*fdData256[i].im());
        }

        /***************** cal **************/
        Profile profile = null;
        try {
            // Exceptions from the native call are caught, so one bad window does not stop later
            // ones.
            profile = nativeCal(fdDataPower256, rawData256Int, rawData256Int.length, userProfile,
                    userProfile.length);
        } catch (Exception e) {
            Log.e(TAG, "cal: native fail!", e);
            e.printStackTrace();
        }
        // On failure the stored profile is left unchanged; the fallback Profile copies it, with
        // the current fatigue as result code, so the save below still has data.
        if (profile == null) {
            Log.e(TAG, "cal: fail once ");
            profile = new Profile(userProfile, getFatigue());
        } else {
            // Cloned so that userProfile does not share its array with the returned Profile.
            userProfile = profile.getProfile().clone();
        }

        /***************** profile update **************/
        if (calTime == 120) {
            // Both branches save, so the file is written when calTime is 60, 120, 180 and every
            // further multiple of 60.
            updateProfileFile(currentUserName, profile);

        } else if (calTime % 60 == 0) {
            // 每60次算法计算就写入文件一次
            updateProfileFile(currentUserName, profile);
        }

        // Reports only the running count; listeners read the scores through the getters.
        notifyAlgoGotResult(calTime);
    }

    /**
     * Each notify method does nothing after clearAlgoListener.
     */
    private void notifyWave(float[] rawFreq, Map<String, Float> map) {
        if (algoListener != null) {
            algoListener.onWave(rawFreq, map);
        }
    }

    private void notifyAlgoGotResult(long calTime) {
        if (algoListener != null) {
            algoListener.gotResult(calTime);
        }
    }

    private void notifyAlgoStateChange(STATE state) {
        if (algoListener != null) {
            algoListener.stateChange(state);
        }
    }

    private void logArr(int[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int i : arr) {
            sb.append(i + " ");
        }
        logd("[len=" + arr.length + "]: " + sb.toString());
    }

    private void logArr(float[] arr) {
        StringBuilder sb = new StringBuilder();
        for (float i : arr) {
            sb.append(i + " ");
        }
        logd("[len=" + arr.length + "]: " + sb.toString());
    }

    /**
     * All debug logging depends on D, which is false here, so these messages stay off unless D is
     * changed.
     */
    private static void logd(String content) {
        if (D) {
            Log.d(TAG, content);
        }
    }


    /**
     * Returns -1 when no profile is loaded; otherwise the native side reads the score held in the
     * profile, with no new calculation.
     */
    public int getFatigue() {
        return userProfile != null ? nativeGetFatigue(userProfile, userProfile.length) : -1;
    }

    /**
     * 返回嗜睡度结果
     */
    public int getDrowsinessResult() {
        return userProfile != null ? nativeGetDrowsiness(userProfile, userProfile.length) : -1;
    }

    public int getMeditation() {
        return userProfile != null ? nativeGetMeditation(userProfile, userProfile.length) : -1;
    }

    public int getAttention() {
        return userProfile != null ? nativeGetAttention(userProfile, userProfile.length) : -1;
    }

    public int getVigilance() {
        return userProfile != null ? nativeGetVigilanceResult(userProfile, userProfile.length) : -1;
    }

    /**************use to show on the thermodynamic chart**************/
    /**
     * 嗜睡度的分子、分母的分界下标（4个下标），主要用于热力图上的矩阵
     */
    public int[] getAllIndex() {
        // With no profile this returns {-1, -1, -1, -1}; otherwise the array comes from the native
        // side.
        int[] res = null;
        if (userProfile != null) {
            res = nativeGetAllFeatures(userProfile, userProfile.length);
        } else {
            Log.e(TAG, "getAllIndex fail, user profile is NULL!");
            res = new int[]{-1, -1, -1, -1};
        }
        return res;
    }

    /**
     * Each index setter passes the current profile array and its length to native code, and does
     * nothing when no profile is loaded.
     */
    public void setNumeratorStart(int indexOfX) {
        if(userProfile!=null) {
            nativeSetNumeratorStart(userProfile, userProfile.length, indexOfX);
        }
    }

    public void setNumeratorEnd(int indexOfX) {
        if(userProfile!=null) {
            nativeSetNumeratorEnd(userProfile, userProfile.length, indexOfX);
        }
    }

    public void setDenominatorStart(int indexOfX) {
        if(userProfile!=null) {
            nativeSetDenominatorStart(userProfile, userProfile.length, indexOfX);
        }
    }

    public void setDenominatorEnd(int indexOfX) {
        if (userProfile != null) {
            nativeSetDenominatorEnd(userProfile, userProfile.length, indexOfX);
        }
    }

    /**
     * Requires a loaded profile, since userProfile.length is read directly.
     */
    public int getNumeratorStart() {
        return nativeGetNumeratorStart(userProfile, userProfile.length);
    }

    public int getNumeratorEnd() {
        return nativeGetNumeratorEnd(userProfile, userProfile.length);
    }

    public int getDenominatorStart() {
        return nativeGetDenominatorStart(userProfile, userProfile.length);
    }

    public int getDenominatorEnd() {
        return nativeGetDenominatorEnd(userProfile, userProfile.length);
    }

    public void resetIndex() {
        // Also requires a loaded profile.
        nativeResetFeatureCharisristic(userProfile, userProfile.length);
    }

    /**************native function**************/
    /**
     * 疲劳度算法计算接口
     * @param engyData 256点fft各点实部与虚部的平方和
     * @param rawData254 取偶数下标后的原始脑电数据
     * @param dataLen 输入数据长度
     * @param profile 用户数据，用于后续计算分析基础
     * @param profileLen 用户数据长度
     * @return 计算后的用户数据
     */
    private native Profile nativeCal(float[] engyData, int[] rawData254, int dataLen,
                                         byte[] profile, int profileLen);
    /**
     * 嗜睡度分数, 直接调用不需要重新计算
     */
    private native int
    nativeGetDrowsiness(byte[] profileBuff, int buffLen);

    /**
     * 冥想度, 直接调用不需要重新计算
     */
    private native int
    nativeGetMeditation(byte[] profileBuff, int buffLen);

    /**
     * 注意力分数, 直接调用不需要重新计算
     */
    private native int
    nativeGetAttention(byte[] profileBuff, int buffLen);

    /**
     * 活跃度分数, 直接调用不需要重新计算
     */
    private native int
    nativeGetVigilanceResult(byte[] profileBuff, int buffLen);

    /**
     * 疲劳度分数, 直接调用不需要重新计算
     **/
    private native int
    nativeGetFatigue(byte[] profileBuff, int buffLen);

    /**
     * 获取嗜睡度的分子、分母的分界下标
     */
    private native int[] nativeGetAllFeatures(byte[] data, int dataLen);
    /**
     * Each accessor receives the profile buffer and its length as arguments.
     */
    private native int nativeGetNumeratorStart(byte[] data, int dataLen);

    private native int nativeGetNumeratorEnd(byte[] data, int dataLen);

    private native int nativeGetDenominatorStart(byte[] data, int dataLen);

    private native int nativeGetDenominatorEnd(byte[] data, int dataLen);

    private native void nativeSetNumeratorStart(byte[] userData, int dataLen, int start);

    private native void nativeSetNumeratorEnd(byte[] userData, int dataLen, int end);

    private native void nativeSetDenominatorStart(byte[] userData, int dataLen, int start);

    private native void nativeSetDenominatorEnd(byte[] userData, int dataLen, int end);
    private native void nativeResetFeatureCharisristic(byte[] userData, int dataLen);

    /**
     * 疲劳度初始化函数
     * @param profile 主要用于profile参数传入传出
     * @param profileLen 数据长度
     * @return 初始化后的用户数据
     */
    private native Profile nativeFatigueWorkingSpaceInit(byte[] profile, int profileLen);

    /**
     * 获取疲劳度算法用户数据的大小，初始化用户数据时需要根据该大小分配内存
     */
    private native int nativeGetFatigueProfileSize();

}
