/*
 * Holds process-wide state for the app: a static reference to itself, the link status, display and
 * joystick settings, camera, version and sensor info, and a list of registered activities.
 * onCreate stores the static reference, starts LogToFile in test mode and restores four settings
 * from SharedPreferencesUtil. onTerminate stops the log under the same test check. Activities
 * register through addActivity so exit can finish them before ending the process. The fields are
 * plain getters and setters with no synchronization, and the static sensorStatusInfo and
 * bleDeviceDTO can be read without an instance.
 */
package com.tortador.mr101;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.tortador.awlink.bean.AwlinkBasicInfo;
import com.tortador.awlink.bean.AwlinkSensorStatusInfo;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.awlink.bean.AwlinkVersionInfo;
import com.tortador.flycontrol.joystick.model.JoystickControlMode;
import com.tortador.flycontrol.joystick.model.JoystickControlScaleLevel;
import com.tortador.imagetransfer.model.ImageTranferMode;
import com.tortador.imagetransfer.model.PreviewResolutionMode;
import com.tortador.mr101.ble.bean.BleDeviceDTO;
import com.tortador.mr101.model.CameraInfo;
import com.tortador.mr101.util.LogToFile;
import com.tortador.mr101.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TachApplication extends MultiDexApplication {
    /**
     * Stays offline until setStatus is called.
     */
    private AwlinkStatus status = AwlinkStatus.offline;
    private boolean isFullScreen = false;
    private boolean isAltitudeHeightMode = false;
    private boolean isVRMode = false;
    private JoystickControlMode controlMode = JoystickControlMode.Touch;
    private JoystickControlScaleLevel controlScaleLevel = JoystickControlScaleLevel.LV3;
    private ImageTranferMode imageTranferMode = ImageTranferMode.ACS;
    private PreviewResolutionMode previewResolutionMode = PreviewResolutionMode.R_720P;
    /**
     * Null until onCreate runs; getInstance and getTachapp both return this same field.
     */
    private static TachApplication tachapp;
    /**
     * Entries are only added or the whole list replaced here; exit walks it in registration order.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private CameraInfo cameraInfo = null;
    /**
     * Starts at -1 until setPlayState is called.
     */
    private int playState = -1;
    private List<String> videoPath = new ArrayList<String>();
    private AwlinkVersionInfo versionInfo;
    private AwlinkBasicInfo basicInfo;
    /**
     * Public static, so callers can assign it directly as well as through setSensorStatusInfo.
     */
    public static AwlinkSensorStatusInfo sensorStatusInfo;
    private boolean isResize = true;
    private boolean isFirstSetup=true;
    public static BleDeviceDTO bleDeviceDTO;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object from here on.
        tachapp = this;
        // LogToFile runs only when the test flag is set in preferences; otherwise init and start
        // are never called.
        if (SharedPreferencesUtil.isTest(this)) {
            LogToFile.getInstance().init(this);
            LogToFile.getInstance().start();
        }
        // Only these four settings are restored. VR mode, image transfer mode and preview
        // resolution keep their field defaults at each start.
        setFullScreen(SharedPreferencesUtil.isFullScreen(this));
        setAltitudeHeightMode(SharedPreferencesUtil.isAltitudeHeightMode(this));
        setControlMode(SharedPreferencesUtil.getControlMode(this));
        setControlScaleLevel(SharedPreferencesUtil.getControlScaleLevel(this));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Same test check as onCreate; stop is called only if the logger reports it is running.
        if (SharedPreferencesUtil.isTest(this)) {
            if (LogToFile.getInstance().isRunning()) {
                LogToFile.getInstance().stop();
            }
        }
    }

    public static TachApplication getInstance() {
        return tachapp;
    }


    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every registered activity, then System.exit(0) ends the whole process.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    public boolean isFirstSetup() {
        return isFirstSetup;
    }

    public void setFirstSetup(boolean firstSetup) {
        isFirstSetup = firstSetup;
    }

    public boolean isResize() {
        return isResize;
    }

    public void setResize(boolean resize) {
        isResize = resize;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public AwlinkVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(AwlinkVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public static AwlinkSensorStatusInfo getSensorStatusInfo() {
        return sensorStatusInfo;
    }

    public static void setSensorStatusInfo(AwlinkSensorStatusInfo sensorStatusInfo) {
        TachApplication.sensorStatusInfo = sensorStatusInfo;
    }

    public AwlinkBasicInfo getBasicInfo() {
        return basicInfo;
    }

    public AwlinkStatus getStatus() {
        return status;
    }

    public void setStatus(AwlinkStatus status) {
        this.status = status;
    }

    public void setBasicInfo(AwlinkBasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public List<String> getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(List<String> videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Integer form of the flag: 1 when full screen, 0 otherwise.
     */
    public int getFullScreen() {
        return isFullScreen ? 1 : 0;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * The no-argument overload toggles the flag instead of setting it.
     */
    public void setFullScreen() {
        isFullScreen = !isFullScreen;
    }

    public boolean isAltitudeHeightMode() {
        return isAltitudeHeightMode;
    }

    /**
     * Toggles the flag; the boolean overload below sets it directly.
     */
    public void setAltitudeHeightMode() {
        isAltitudeHeightMode = !isAltitudeHeightMode;
    }

    public void setAltitudeHeightMode(boolean isAltitudeHeightMode) {
        this.isAltitudeHeightMode = isAltitudeHeightMode;
    }

    public static TachApplication getTachapp() {
        return tachapp;
    }

    public static void setTachapp(TachApplication tachapp) {
        TachApplication.tachapp = tachapp;
    }

    public boolean isVRMode() {
        return isVRMode;
    }

    public void setVRMode(boolean VRMode) {
        isVRMode = VRMode;
    }

    public JoystickControlMode getControlMode() {
        return controlMode;
    }

    public void setControlMode(JoystickControlMode controlMode) {
        this.controlMode = controlMode;
    }

    public JoystickControlScaleLevel getControlScaleLevel() {
        return controlScaleLevel;
    }

    public void setControlScaleLevel(JoystickControlScaleLevel controlScaleLevel) {
        this.controlScaleLevel = controlScaleLevel;
    }

    /**
     * Advances to whatever getNextLevel returns for the current level, so what happens after the
     * last level is decided by that enum.
     */
    public void setControlScaleLevel() {
        this.controlScaleLevel = this.controlScaleLevel.getNextLevel();
    }

    public ImageTranferMode getImageTranferMode() {
        return imageTranferMode;
    }

    public void setImageTranferMode(ImageTranferMode imageTranferMode) {
        this.imageTranferMode = imageTranferMode;
    }

    public PreviewResolutionMode getPreviewResolutionMode() {
        return previewResolutionMode;
    }

    public void setPreviewResolutionMode(PreviewResolutionMode previewResolutionMode) {
        this.previewResolutionMode = previewResolutionMode;
    }

    /**
     * Returns the live list, so changes made by callers affect what exit finishes.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<Activity> activityList) {
        this.activityList = activityList;
    }

    public static BleDeviceDTO getBleDeviceDTO() {
        return bleDeviceDTO;
    }

    public static void setBleDeviceDTO(BleDeviceDTO bleDeviceDTO) {
        TachApplication.bleDeviceDTO = bleDeviceDTO;
    }
}
