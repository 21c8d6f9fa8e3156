/*
 * Runs the main flight screen of a camera drone app: it shows the video preview, takes pictures
 * and records video through the camera command channel, and flies the aircraft by sending stick
 * values and fly-mode commands over UDP. Responses from the aircraft arrive on receiveHandle and
 * on timer threads, which post messages to tachHandler so that view changes and status transitions
 * run on the main thread. Shared flags such as isLockControl, isTakedOff, redRecord and record360,
 * and the isReceive* flags link the polling loops, the stick sender, the heartbeat timers and the
 * click handlers. onCreate starts the TCP and UDP clients, the background loops and the timers,
 * and onDestroy stops them. Voice and Bluetooth commands arrive through EventBus and become the
 * same stick and fly-mode calls that the on-screen controls make.
 */
package com.tortador.mr101.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.awlink.bean.AwlinkBasicInfo;
import com.tortador.awlink.bean.AwlinkConfigs;
import com.tortador.awlink.bean.AwlinkFlyMode;
import com.tortador.awlink.bean.AwlinkHeartInfo;
import com.tortador.awlink.bean.AwlinkResponseInfo;
import com.tortador.awlink.bean.AwlinkSensorStatus;
import com.tortador.awlink.bean.AwlinkSensorStatusInfo;
import com.tortador.awlink.bean.AwlinkStatus;
import com.tortador.awlink.bean.AwlinkVersionInfo;
import com.tortador.common.core.CountDownThread;
import com.tortador.common.core.RecordThread;
import com.tortador.common.fragments.NotificationProcessFragment;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.common.fragments.NotificationYesNoFragment;
import com.tortador.common.fragments.NotifyNetworkFragment;
import com.tortador.common.fragments.ShowPictures;
import com.tortador.common.listeners.LockViewTouchListener;
import com.tortador.common.managers.MPowerManager;
import com.tortador.common.quequ.Mp4Queue;
import com.tortador.common.quequ.PictureQueue;
import com.tortador.common.share.NetWorkListener;
import com.tortador.common.utils.ControlerUtil;
import com.tortador.common.utils.DensityUtil;
import com.tortador.common.utils.LogUtil;
import com.tortador.common.utils.YoutubeShareUtil;
import com.tortador.common.views.BatteryView;
import com.tortador.flycontrol.joystick.business.JoystickCalculator;
import com.tortador.flycontrol.joystick.controller.JoystickController;
import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.listener.OnConnectedListener;
import com.tortador.imagetransfer.listener.OnDisconnectedListener;
import com.tortador.imagetransfer.listener.TFCardListener;
import com.tortador.imagetransfer.listener.TakePictureListener;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.ble.BluetoothActivity;
import com.tortador.mr101.ble.bean.BleDeviceDTO;
import com.tortador.mr101.control.Controller;
import com.tortador.mr101.control.UdpControlClient;
import com.tortador.mr101.control.WifiHandle;
import com.tortador.mr101.db.WifiDao;
import com.tortador.mr101.device.UpgradeListener;
import com.tortador.mr101.device.UpgradeManager;
import com.tortador.mr101.model.ResponseInfo;
import com.tortador.mr101.model.WifiBean;
import com.tortador.mr101.service.WifiManagerReceiver;
import com.tortador.mr101.util.AnimUtil;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.MediaUtil;
import com.tortador.mr101.util.PermissionUtil;
import com.tortador.mr101.util.SharedPreferencesUtil;
import com.tortador.mr101.util.SystemUtil;
import com.tortador.mr101.util.WakeLockUtil;
import com.tortador.mr101.view.DelayBgView;
import com.baidu.aip.asrwakeup3.core.dto.MessageEvent;
import com.baidu.aip.asrwakeup3.core.mini.ActivityMiniRecog;
import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * onCreate registers the activity as the camera's TF-card listener, so CmdController drives the
 * four card callbacks at the end of the class. Each of them moves its view work onto the UI thread
 * with runOnUiThread.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class H264Activity extends FragmentActivity implements View.OnClickListener, TFCardListener {

	/**
	 * Values of activityState. MSG_TCP_FAIL_RECEIVE is ignored while the state is ACTIVITY_PAUSE,
	 * so a link drop while the screen is away does not touch the preview or the lock.
	 */
	public static final int ACTIVITY_ONRESUME = 0;
	public static final int ACTIVITY_PAUSE = 1;
	/**
	 * Type codes that the SET_IMAGE_CHANGE branch of tachHandler compares against msg.arg1.
	 */
	private static final int IMAGE_CAMERA = 1, IMAGE_RECORD = 2, IMAGE_SURROUND = 3;
	/**
	 * Posted by lockControl. Its handler greys out the take-off button, shows the lock and sets
	 * isLockControl, which is what stops remoteSenseThread from sending stick values.
	 */
	private static final int LOCK_CONTROL = 57;
	/**
	 * The codes below are the what values of messages to tachHandler. handleMessage compares
	 * msg.what against them in one if-else chain, so a new code must differ from every other code
	 * sent to tachHandler, or it lands in the wrong branch.
	 */
	public static final int UPDATE_RECORD_TIME = 16;
	public static final int MSG_TAKE_PICTURE_RESULT = 17;
	public static final int MSG_SHOW_PICTURE_RESULT = 18;
	public static final int CHANGE_IMAGE = 8;
	public static final int BACKGROUND_RESTORE = 35;
	public static final int SET_BACKGROUND_BLACK = 34;
	private static final int DELAY_UPDATE_UI = 68;
	private static final int SET_IMAGE_CHANGE = 69;
	public static final int SET_VIEW_VISIBLE = 9;
	public static final int SET_VIEW_GONE = 53;
	/**
	 * CAMERA_TOUCH_TIME is how long the camera button must be held before the delay and burst
	 * panel opens instead of a single shot. LAYOUT_TOUCH_TIME is the idle time after which
	 * MSG_LAYOUT_TOUCH hides the bars. Both are in milliseconds.
	 */
	private static final int CAMERA_TOUCH_TIME = 1500, LAYOUT_TOUCH_TIME = 5000;
	private static final int MSG_CONNECT_SUCCESS = 0;
	private static final int MSG_CONNECT_FAIL = 1;
	private static final int MSG_STOP_RECORD = 48;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON = 4;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON_FAIL = 5;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF = 6;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF_FAIL = 7;
	private static final int MSG_CMD_CFM_X_Y_UPDATE = 49;
	private static final int MSG_CMD_CFM_X_Y_UPDATE_FAIL = 50;
	private static final int MSG_CMD_SYNC_WITH_DEVICE = 51;
	private static final int MSG_CMD_SYNC_WITH_DEVICE_FAILED = 52;
	private static final int SHOW_LOSE_DIALOG = 55;
	private static final int NEED_TO_CHECK = 56;
	protected static final int MSG_CMD_REQ_LED_IND_SET = 23;
	protected static final int MSG_CMD_REQ_LED_IND_SET_FAIL = 24;
	protected static final int MSG_CMD_REQ_SYS_PARAM_GET_FAIL = 22;
	/**
	 * These codes go to wifiLevelHandler, not tachHandler. wifiLevelChangeListener maps signal
	 * levels 1 to 5 onto them in this order.
	 */
	protected static final int MSG_wifiLevel_BEST = 100;
	protected static final int MSG_wifiLevel_PREFERABLY = 101;
	protected static final int MSG_wifiLevel_GENERAL = 102;
	protected static final int MSG_wifiLevel_RANGE = 103;
	protected static final int MSG_wifiLevel_NOLEVEL = 104;
	private static final int MSG_RECEIVE_INFO_E = 85;
	private static final int MSG_RECEIVE_INFO_U = 86;
	private static final int MSG_RECEIVE_INFO_W = 87;
	public static final int MSG_IMAGE_ENABLE = 88;
	private static final int MSG_LAYOUT_TOUCH = 71;
	private static final int MSG_CAMERA_TOUCH = 70;
	private static final int MSG_NET_DISABLED = 84;
	private static final int MSG_NET_AVAILABLE = 83;
	protected static final int MSG_CMD_REQ_VID_ENC_START = 36;
	protected static final int MSG_CMD_REQ_VID_ENC_START_FAIL = 37;
	protected static final int MSG_CMD_REQ_VID_ENC_STOP = 38;
	protected static final int MSG_CMD_REQ_VID_ENC_STOP_FAIL = 39;
	protected static final int MSG_CMD_REQ_VID_ENC_CAPTURE = 33;
	private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM = 73;
	private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM_FAIL = 80;
	private static final int MSG_CMD_IND_SD_STS_UPDATE = 54;
	protected static final int MSG_TCP_FAIL_RECEIVE = 25;
	private static final int SHOW_TOAST = 40;
	public static final int CHANGE_CHARGING = 64;
	public static final int CALL_WEB_VIEW = 65;
	public static final int FACEBOOK_LOGIN = 66;
	/**
	 * Posted from the UDP receive callback, the timer tasks and the surface touch listener.
	 * tachHandler handles them near the end of its if-else chain.
	 */
	protected static final int MSG_UPDATE_BASIC_INFO = 0x101;
	protected static final int MSG_UPDATE_STATUS = 0x100;
	protected static final int MSG_UPDATE_LOCK_VIEW = 0x201;
	protected static final int MSG_FUUL_SCREEN = 0x300;
	protected static final int MSG_UPDATE_TEST_INFO = 0x200;
	/**
	 * Only a marker. tachHandler has no branch for it. onBackPressed checks whether one is still
	 * pending to detect a second back press within two seconds.
	 */
	private static final int MSG_BACEPRESSED = 99;
	private static final int UPDATE_BATTERY_POWER = 19;
	protected static final int MSG_POWER_DRIVEN_STOP = 98;
	protected static final int MSG_GOOGLEPLUS_MAY_SHARE = 89;
	private static final int UPDATE_TEXT_VIEW = 20;
	public static int GOOGLEPLUS_SHARE_SUCCED = 1;

	 static{ System.loadLibrary("avutil-55");
	 // The native libraries are loaded once, when the class is initialised and before any instance
	 // exists. System.loadLibrary throws UnsatisfiedLinkError for a library that cannot be found,
	 // so the class cannot initialise without every one of them.
	 System.loadLibrary("swscale-4"); System.loadLibrary("swresample-2");
	 System.loadLibrary("avcodec-57");
	 System.loadLibrary("avformat-57");
	 System.loadLibrary("avfilter-6");
	 System.loadLibrary("gnustl_shared"); //C++共享库
	
	 System.loadLibrary("live555");
	
	 System.loadLibrary("Mp4v2");
	
	 System.loadLibrary("main");
	 }

	/**
	 * Holds the preview. SET_BACKGROUND_BLACK inserts a black flash view into it at child index 2,
	 * and BACKGROUND_RESTORE removes that view again.
	 */
	protected FrameLayout mainLayout;

	/**
	 * How long, in milliseconds, onEvent holds a voice stick command before it zeroes the sticks
	 * again.
	 */
	private static int DELY_TIME = 1000;
	/**
	 * Delay before MSG_UPDATE_LOCK_VIEW lets lockViewTouchListener resume after a take-off
	 * command.
	 */
	private static final int UPDATE_LOCK_VIEW_TIME = 3000;

	private static final String TAG = "H264Activity";

	/**
	 * True while the delay and burst capture panel is open. While it is set, both record buttons
	 * refuse to start, and setFullScreen shows or hides the panel together with the bars.
	 */
	public static boolean openCamerSetting = false;

	/**
	 * 是否因电量过低停止了录制
	 */
	private static boolean isStopRecord = false;
	private static final String UUID_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	private static final String UUID_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	private static final String UUID_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	/**
	 * The phone's compass heading in whole degrees, 0 to 359. calculateOrientation writes it on
	 * every accelerometer or magnetic sensor event.
	 */
	public static short currentOrientation = 0;

	/**
	 * Starts true, so remoteSenseThread sends no stick values until the aircraft is airborne. The
	 * aground-to-sky transition in MSG_UPDATE_STATUS sets it false, and LOCK_CONTROL sets it back
	 * to true.
	 */
	public static boolean isLockControl = true;
	public static boolean isGPSValid = false;
	/**
	 * Set true by startToGetOrientation only when the phone has both a magnetic field sensor and
	 * an accelerometer, because the heading needs both readings.
	 */
	public static boolean isMAGValid = false;
	public static int starCount = 0;
	public static WebView wv_net;

	public static FrameLayout ll_root_parent;
	public static FrameLayout ll_root_delay_capture;
	private LinearLayout ll_root_record;
	private FrameLayout number_layout;
	private LinearLayout ll_root_seconds, ll_root_captures, capture_Layout;

	private RelativeLayout ll_center_layout;
	private RelativeLayout top_layout;
	private RelativeLayout  bottom_layout;
	private RelativeLayout rl_lock_layout;
	private RelativeLayout holdLayout;
	private RelativeLayout testLayout;
	
	
	private LinearLayout ll_left_root;
	private LinearLayout delay_Layout;
	private FrameLayout delay_tv_Layout;
	private LinearLayout capture_tv_Layout;
	private LinearLayout recordLayout;
	private LinearLayout surroundLayout;
	private LinearLayout emergencyLayout;
	private LinearLayout controlScaleLayout;
	private LinearLayout handflyLayout;
	private LinearLayout galleryLayout;
	private LinearLayout vrLayout;
	private LinearLayout bleLayout;
	private LinearLayout closeAppLayout;
	private LinearLayout cameraLayout;
	private LinearLayout settingLayout;
	private LinearLayout  shootLayout;
	private LinearLayout asrLayout;
	private LinearLayout thumbnail_layout;
	private ImageView lockImg;
	private ImageView landingImg;
	private ImageView record_img;
	private ImageView surround_img;
	private ImageView camera_img;
	private ImageView iv_delay;
	private ImageView iv_capture;
	private ImageView iv_emergency;
	private ImageView sdcardImg;
	public ImageView stop_youtube_logon_iv;

	private BatteryView batteryImg;
	private DelayBgView delay_bg_view, record_delay_bg_view;

	private TextView batteryText;
	private TextView tv_three_second, tv_ten_second, tv_read_second, tv_record_time;
	private TextView tv_three_pic, tv_five_pic, tv_ten_pic, tv_fifteen_pic;
	private TextView controlscaleButton;
	private TextView sdcardTv;
	private TextView testTextView;
	private ImageView iv_stop_record, iv_red_circle, wifi_icon_iv;
	private LinearLayout starLayout;
	public TextView tv_star_count;

	/**
	 * The preview target. onResume hands it to PreviewController each time, and
	 * surfaceTouchListener toggles full screen when it is tapped while the bars are hidden.
	 */
	private GLFrameSurface surface;

	private WindowManager wm;

	/**
	 * The most recently created instance, set in onCreate. The static reconnectionWifi uses it,
	 * and so do the upgrade and sync code paths that need a Context.
	 */
	public static H264Activity h264Activity;

	/**
	 * Static so that the static reconnectionWifi can look up cipher types without an instance.
	 */
	private static WifiHandle wifiHandle;

	private JoystickController joystickController;

	/**
	 * Timer threads for the two kinds of recording. Each one is given tv_record_time, and
	 * stopRecord stops whichever of them exists.
	 */
	private RecordThread recordThreadRed;
	private RecordThread recordThread360;
	/**
	 * Countdown for a delayed single shot. It is stopped and cleared when the panel is closed or
	 * switched, and in onPause.
	 */
	private CountDownThread countDownThread;

	public static Context applicationContext;

	private boolean isFollowMode = false;
	private String MediaShare;
	public boolean leftControlIsUp = true;
	public boolean rightControlIsUp = true;
	private int flyWarn = -1;
	/**
	 * Which kind of recording is running. Both record buttons refuse to start while either flag is
	 * true, so at most one of them is set at a time, and stopRecord clears both.
	 */
	private boolean redRecord = false;
	private boolean record360 = false;
	/**
	 * Pictures left in the current burst. MSG_SHOW_PICTURE_RESULT decrements it after each picture
	 * has been shown and takes the next picture while the count stays above zero.
	 */
	private int capture_pic_size = 0;
	/**
	 * Blocks another single shot from the camera button until the capture command answers or the
	 * local picture fails.
	 */
	private boolean isTakingPictrue = false;
	private boolean isFollowMeMode = false;
	/**
	 * The local file the current recording is written to. stopRecord queues it for the gallery and
	 * media-scans it, and MediaShare keeps it afterwards.
	 */
	private String recordFilePath = null;

	/**
	 * The latest accelerometer and magnetic readings. calculateOrientation combines the two into a
	 * heading whenever either one changes.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];
	/**
	 * Panel geometry measured when MSG_CAMERA_TOUCH opens the capture panel. The delay and capture
	 * buttons, takePic and DELAY_UPDATE_UI reuse it to resize the panel to full or half height.
	 */
	private int delayCaptureWidth = 0;
	private int delayCaptureHeight = 0;
	private int delayCaptureX = 0;
	private int delayCaptureY = 0;
	private NetWorkListener netWorkListener = null;
	public boolean emergencyPress = false;
	/**
	 * Battery percentage taken from basic info. Below 20 it stops recording and sets isLowBatFlog.
	 * The loss check sets it to 0.
	 */
	private int capacity = 100;
	/**
	 * Charging state from basic info. While it is true, hand-fly and take-off are refused with a
	 * dialog.
	 */
	private boolean charge = false;
	/**
	 * Satellite count shown in tv_star_count by MSG_RECEIVE_INFO_U. The count view is hidden while
	 * the count is zero.
	 */
	private int GPSNum = 0;
	/**
	 * True when the GPS or flow sensor reports Normal. landingAction uses it to choose take-off
	 * with position hold.
	 */
	private boolean isGPSFlog = false;
	private boolean isShare = false;
	private boolean isRote360Flog = false;
	private boolean isComeOnFlog = false;
	private boolean isAutoLandFlog = false;
	/**
	 * Set once the capacity falls below 20 and cleared when a packet reports 20 or more. While it
	 * is set, recording, hand-fly and take-off are refused.
	 */
	private boolean isLowBatFlog = false;
	private boolean isTempOverFlog = false;
	/**
	 * True when a GPS or flow sensor exists at all, whatever its state. landingAction uses it
	 * together with isGPSFlog to pick the take-off mode.
	 */
	private boolean isGpsFineFlog = false;
	/**
	 * Set by MSG_RECEIVE_INFO_E. It blocks take-off and hand-fly, and only the sky-to-offline
	 * transition clears it.
	 */
	private boolean isHardwareFlog = false;
	/**
	 * Set by setEmergency and when basic info reports RTL or STOP. When it is set, the next
	 * sky-to-aground transition also resets the warning flags.
	 */
	private boolean isInEmergency = false;
	private boolean isInLanding = false;
	private boolean isChoiceXY = false;
	public static boolean isSendInitInfo = false; // 是否发送过初始化信息
	public static boolean insCalib, magXYCalib, magZCalib;
	/**
	 * True from the aground-to-sky transition until touchdown, loss of control or a hardware
	 * error. 360 recording and the low-battery return warning depend on it.
	 */
	public static boolean isTakedOff = false;
	public static boolean isConnected2Airplane = false;


	/**
	 * Static so that the static wifiLevelChangeListener can post to it. It stays null until
	 * onCreate creates it, and until then level changes are dropped.
	 */
	private static wifiLevelChangeListenerHandler wifiLevelHandler;
	// 定义心跳包定时器
	private Timer heartTimer;
	// 测试信息定时器
	private Timer testTimer;
	/**
	 * planHeartCount counts the heart packets received from the aircraft in the current second.
	 * planLostCount counts consecutive seconds with fewer than five. The receive callback and the
	 * timer thread both write them.
	 */
	private Timer planHeartCountTimer;
	private long planHeartCount = 0; 
	private long planLostCount = 0; 
	/**
	 * Time of the aground-to-sky transition in milliseconds, and 0 on the ground. TestTask derives
	 * flySeconds from it.
	 */
	private long takeoffTime; // 起飞时间
	private int flySeconds = 0; // 飞行时长
	private TachApplication tachApp;
	/**
	 * Static so that the static facebookLogin can post to it. onCreate creates it on the main
	 * thread with no Looper argument, so every message is handled there.
	 */
	private static TachHandler tachHandler;
	/**
	 * Created on the first call to setPower, which also starts its updates. Later calls only pass
	 * the new level to it.
	 */
	private MPowerManager mpowerManager;
	
	private boolean isReceiveVersionInfo; // 是否接收到版本信息
	private boolean isReceiveBasicInfo; // 是否接收到基础信息
	private boolean isReceiveSensorStatusInfo; // 是否接收到传感器状态信息
	private UpgradeManager upgradeManager;
	/**
	 * Kept as fields so later callbacks can dismiss them: the upgrade progress dialog on success
	 * or failure, and the TF-card dialogs on unplug, mount or format result.
	 */
	private NotificationProcessFragment notificationProcessFragment;
	private NotificationProcessFragment tfCartFormateProcessFragment;
	private NotifyNetworkFragment notificationNetworkConncetFragment;
	private NotificationYesNoFragment tfCartFormateNotificationFragment;
	public static int acc;
	public static int mag;


	public static float arg1 = -1;

	public static float arg2 = -1;

	/**
	 * While true, MSG_LAYOUT_TOUCH leaves the bars visible instead of hiding them.
	 */
	public static boolean isPressDown = false;
	public static boolean isEnterShare = false; //是否进入分享
	public static boolean isShareVideo = false; //是否可以分享到YouTube
	public static int calibProgress = 0; //传感器校准的进度
	/**
	 * Updated by the NetWorkListener callback. The polling loops, the stick sender and HeartTask
	 * send nothing while it is false.
	 */
	private boolean isWiFiConected; // WiFi是否连接上
	public static int activityState = ACTIVITY_ONRESUME;

	/**
	 * Whether the bars are hidden. onResume loads it from tachApp, a tap on the surface toggles
	 * it, and MSG_FUUL_SCREEN sets it.
	 */
	private boolean isFullScreenMode = false;



	/**
	 * Time of the last press accepted by isFastClick. Rejected presses do not move it.
	 */
	private static long lastClickTime;


	 /**
	  * Callbacks from UpgradeManager, which may come on any thread, so each one posts its dialog
	  * work to the UI thread. The confirm path stores the progress dialog in
	  * notificationProcessFragment, and onUpgradeSuccess and onUpgradeFailed dismiss it.
	  */
	 private UpgradeListener upgradeListener = new UpgradeListener() {

		@Override
		public void onCheckNewVersion(final String versionName) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final NotificationYesNoFragment notificationFragment = new NotificationYesNoFragment();
					notificationFragment.setConfirmHandler(new NotificationYesNoFragment.Handler() {
						
						@Override
						public void process() {
							// The upgrade starts before the progress dialog is shown. versionName
							// is the one reported in onCheckNewVersion.
							upgradeManager.startUprade(h264Activity, versionName);
							notificationProcessFragment = new NotificationProcessFragment();
							notificationProcessFragment.setContent(R.string.upgrade_new_version_now);
							notificationProcessFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
							notificationProcessFragment.show(getSupportFragmentManager(),"fix_type");
						}
					});
					notificationFragment.setCancelHandler(new NotificationYesNoFragment.Handler() {
						
						@Override
						public void process() {
							notificationFragment.dismiss();
						}
					});
					notificationFragment.setContent(R.string.upgrade_new_version_message);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(),"fix_type");
				}
			});
		}

		@Override
		public void onUploadingFile(int percent) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
		}
		
		

		@Override
		public void onUploadFailed() {
			// 升级上传失败，显示升级失败。
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.upgrade_new_version_failed);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(), "fix_type");
				}
			});
		}

		@Override
		public void onUpgradeSuccess() {
			// 升级成功，显示成功，并重新与设备同步
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Dismisses the progress dialog created when the upgrade was confirmed. The
					// re-sync then saves the WiFi credentials, runs the version check and starts
					// the preview again through MSG_CMD_SYNC_WITH_DEVICE.
					notificationProcessFragment.dismiss();
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.upgrade_new_version_success);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(), "fix_type");
					syncWithDevice();
				}
			});
		}

		@Override
		public void onUpgradeFailed() {
			// 升级失败，显示升级失败。
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					notificationProcessFragment.dismiss();
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.upgrade_new_version_failed);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(), "fix_type");
				}
			});
		}
		
	};

	/**
	 * Sends the version request again once a second until receiveHandle sets isReceiveVersionInfo.
	 * While WiFi is down it only waits. getDeviceInfo clears the flag before it submits this loop,
	 * and the speech button sets the flag to end the loop.
	 */
	public Runnable getVersionInfoThread = new Runnable() {
		
		@Override
		public void run() {
			while(!isReceiveVersionInfo) {
				if (isWiFiConected) {
					Log.d(TAG, "not receive basic info yet, send cmd again...");
					Controller.getInstance().getAWLinkVersion();
				}
				try {
					// A one-second gap between requests. An interrupt is logged and the loop goes
					// on, so only the flag ends it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The same polling pattern for basic info, ended by isReceiveBasicInfo. Until that flag is
	 * set, PlanHeartCountTask does no loss counting.
	 */
	public Runnable getBasicInfoThread = new Runnable() {
		
		@Override
		public void run() {
			while(!isReceiveBasicInfo) {
				if (isWiFiConected) {
					Log.d(TAG, "not receive basic info yet, send cmd again...");
					Controller.getInstance().getBasicInfo();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The same polling pattern for sensor status, ended by isReceiveSensorStatusInfo. The reply
	 * sets the GPS flags used at take-off.
	 */
	public Runnable getSensorStatusInfoThread = new Runnable() {
		
		@Override
		public void run() {
			while(!isReceiveSensorStatusInfo) {
				if (isWiFiConected) {
					Log.d(TAG, "not receive sensor status info yet, send cmd again...");
					Controller.getInstance().getSensorInfo();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public Runnable remoteSenseThread = new Runnable() {
		
		@Override
		public void run() {
			// Runs until the pool's shutdownNow interrupts it. While controls are unlocked and WiFi
			// is up it sends the four stick values every 10 ms, about 100 times a second. While
			// locked it only checks again every second.
			while(true) {
				if (!isLockControl) {
					if (isWiFiConected) {
						Controller.getInstance().setRemoteSense(JoystickCalculator.getInstance().getFlaps(), 
								JoystickCalculator.getInstance().getElevator(), 
								JoystickCalculator.getInstance().getRudder(),
								JoystickCalculator.getInstance().getThrottle());
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	};

	/**
	 * A single-stream pool holding the sound played by the shoot button.
	 */
	private SoundPool mSoundPool;

	/**
	 * Holds the sound id that load returned, which the shoot button passes to play.
	 */
	private int streamID;

	/**
	 * Called by the UDP client for each decoded response and dispatched by type. It stores
	 * version, basic and sensor info in the application and sets the matching isReceive* flag so
	 * that its polling loop stops. Where the UI must change, it posts to tachHandler instead of
	 * touching views.
	 */
	UdpControlClient.ReceiveHandle receiveHandle = new UdpControlClient.ReceiveHandle() {

		@Override
		public void process(Object responseInfo) {
			if (responseInfo instanceof AwlinkResponseInfo) {
				AwlinkResponseInfo info = (AwlinkResponseInfo) responseInfo;
				// Only control responses with item id 2 are passed on.
				if (info.getItemId() == 2) {
					onReceiveControlResponse(info);
				}
			} else if (responseInfo instanceof AwlinkVersionInfo) {
				AwlinkVersionInfo info = (AwlinkVersionInfo) responseInfo;
				tachApp.setVersionInfo(info);
				if (!isReceiveVersionInfo) {
					isReceiveVersionInfo = true;
				}
			} else if (responseInfo instanceof AwlinkBasicInfo) {
				AwlinkBasicInfo info = (AwlinkBasicInfo) responseInfo;
				tachApp.setBasicInfo(info);
				if (!isReceiveBasicInfo) {
					isReceiveBasicInfo = true;
				}
				// Every basic info packet, not only the first, posts MSG_UPDATE_BASIC_INFO, which
				// refreshes mode, status, battery and warnings.
				tachHandler.sendEmptyMessage(MSG_UPDATE_BASIC_INFO);
			} else if (responseInfo instanceof AwlinkSensorStatusInfo) {
				AwlinkSensorStatusInfo sensorStatusInfo = (AwlinkSensorStatusInfo)responseInfo;
				TachApplication.setSensorStatusInfo(sensorStatusInfo);
				if (!isReceiveSensorStatusInfo) {
					isReceiveSensorStatusInfo = true;
				}

				// Example: GPS NotExist and flow Normal makes both flags true. A GPS that is
				// present but not Normal, with flow NotExist, makes isGpsFineFlog true and
				// isGPSFlog false, and landingAction then asks before it takes off in altitude
				// hold.
				isGpsFineFlog = ((sensorStatusInfo.getGps() != AwlinkSensorStatus.NotExist) || 
						(sensorStatusInfo.getFlow() != AwlinkSensorStatus.NotExist));
				isGPSFlog = (sensorStatusInfo.getGps() == AwlinkSensorStatus.Normal || 
						sensorStatusInfo.getFlow() == AwlinkSensorStatus.Normal);
			} else if (responseInfo instanceof AwlinkHeartInfo) {
				// Heart packets only count toward the loss check once basic info has arrived,
				// which matches PlanHeartCountTask, since it also skips its work until then.
				if (isReceiveBasicInfo) {
					planHeartCount++;
					Log.d("PlanHeart", "get plan heart, count is " + planHeartCount);
				}
				// 判断状态
				if (tachApp.getStatus() == AwlinkStatus.offline) {
					// A heart packet while the status is offline means the link is back. Posting
					// aground lets MSG_UPDATE_STATUS record the new status without any take-off or
					// landing side effects.
					Message msg = new Message();
					msg.what = MSG_UPDATE_STATUS;
					msg.obj = AwlinkStatus.aground;
					tachHandler.sendMessage(msg);
				}
				
			}
		}
		
		private void onReceiveControlResponse(AwlinkResponseInfo info) {
			if (info.getSubItemId() == 3) {
			}
		}

	};
	private View blackView;
	public static RelativeLayout youtube_logon_layout;

	/**
	 * Views are found in initView before the joystick controller and the listeners use them.
	 * tachHandler is created before the UDP client, the stick loop and the timers that post to it
	 * are started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate():");
		// Registered for voice events (MessageEvent) and Bluetooth device events (BleDeviceDTO),
		// and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		CmdController.getInstance().setTfCardListener(this);
		// The TCP link to the camera. On connect it syncs with the device, which leads to the
		// preview starting. On disconnect, MSG_TCP_FAIL_RECEIVE stops the preview and locks
		// control.
		TcpController.getInstance().start(this, new OnConnectedListener() {
			
			@Override
			public void onConnected() {
				syncWithDevice();
			}
		}, new OnDisconnectedListener() {
			
			@Override
			public void onDisconnected() {
				tachHandler.sendEmptyMessage(MSG_TCP_FAIL_RECEIVE);
			}
		}, 
		CmdController.getInstance());
		PermissionUtil.verifyStoragePermissions(this);
		h264Activity = this;
		applicationContext = getApplicationContext();

		wifiHandle = WifiHandle.getInstance(this);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		tachHandler = new TachHandler();
		initView();
		// The joystick views are created hidden. setFullScreen and setLayoutAnimStart show or hide
		// them together with the bars.
		joystickController = new JoystickController(this, ll_center_layout);
		joystickController.createViews();
		joystickController.showViews(false);
		setListener();
		startToGetOrientation();
		startListenNetworkStatus();
		// Starts receiving aircraft responses into receiveHandle. onResume sets the handle again
		// in case another screen replaced it.
		UdpControlClient.startClient(this, receiveHandle);
		wifiLevelHandler = new wifiLevelChangeListenerHandler();
		// The stick sender shares the UDP pool with the info polling loops. onDestroy ends it with
		// shutdownNow, whose interrupt makes the loop return.
		UdpControlClient.threadPool.submit(remoteSenseThread);
		
		heartTimer = new Timer();
		// The first heart is due at once, then one every HEART_SEND_INTERVAL. HeartTask itself
		// skips sending while WiFi is down or the app is in the background.
		heartTimer.schedule(new HeartTask(), 0, AwlinkConfigs.HEART_SEND_INTERVAL);

		planHeartCountTimer = new Timer();
		// Checks the number of hearts received once a second, starting one second after creation.
		planHeartCountTimer.schedule(new PlanHeartCountTask(), 1000L, 1000L);
		
		upgradeManager = new UpgradeManager(upgradeListener);

		 // One stream at a time on the music stream. load returns a sound id, which is stored in
		 // streamID and played by the shoot button.
		 mSoundPool =
		          new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		 streamID= mSoundPool.load(this,R.raw.gun98k, 1); //声音id
		 mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			}
		});


	}	

	/**
	 * Maps a voltage to a percentage. Values at or below 0, or at 8.5 and above, give 0. Up to 7.0
	 * gives 10. Above 8.0 gives 90. Between 7 and 8 it is 10 plus ten times ceil((vt-7)/1.25*10).
	 * Example: 7.5 gives 0.4*10 = 4, so 10 + 40 = 50. 7.01 gives ceil(0.08) = 1, so 20. 8.0 gives
	 * 8, so 90.
	 */
	public int vToPower(float vt)
	{	
		int powerT=0;
		if(vt>0&&vt<8.5)
		{	
			if(vt>8.0)
				powerT=90;
			else if(vt>7.0)
			{
				powerT=10+(int)(Math.ceil((vt-7)/1.25*10))*10;
			}
			else if(vt<=7.0)
				powerT=10;

		}
		return powerT;
		
	}
	/**
	 * Restarts device info polling on every resume, because the speech button ends the loops and
	 * the loss check resets them. The test timer is created here only in test mode, and onPause
	 * cancels it.
	 */
	@Override
	protected void onResume() {
		Log.i("LIFV", "onResume called.");
		super.onResume();
	
		activityState =ACTIVITY_ONRESUME;
		WakeLockUtil.acquire(this);
		// Hands the surface to PreviewController on every resume, so the preview draws into this
		// screen again after another activity has been shown.
		PreviewController.getInstance().setSurface(this, surface);
		controlscaleButton.setText(tachApp.getControlScaleLevel().toString());
		UdpControlClient.setReceviceHandle(receiveHandle);
		Glide.with(this).resumeRequests();
		getDeviceInfo();
		if (SharedPreferencesUtil.isTest(this)) {
			testLayout.setVisibility(View.VISIBLE);
			testTimer = new Timer();
			testTimer.schedule(new TestTask(), 1000, 1000);
		} else {
			testLayout.setVisibility(View.GONE);
		}


		//全屏
		 if(isLandscape()){
		 holdLayout.setVisibility(View.VISIBLE);
		 }
		 isFullScreenMode= tachApp.isFullScreen();
		 setFullScreen();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("LIFV", "onStart called.");
	}

	@Override
	protected void onRestart() {
		Log.i("LIFV", "onRestart called.");
		joystickController.updateViews();
		super.onRestart();
	}
	
	/**
	 * Each flag is reset before its loop is submitted. If it were reset afterwards, a loop could
	 * read the old true value and exit at once without sending any request.
	 */
	private void getDeviceInfo() {
		isReceiveVersionInfo = false;
		UdpControlClient.threadPool.submit(getVersionInfoThread);
		isReceiveBasicInfo = false;
		UdpControlClient.threadPool.submit(getBasicInfoThread);
		isReceiveSensorStatusInfo = false;
		UdpControlClient.threadPool.submit(getSensorStatusInfoThread);
	}

	public boolean isLandscape(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * In landscape, leaving the screen brings back any hidden bars, stops a running recording and
	 * closes the capture panel with its countdown, so they are in a known state on return. In both
	 * orientations it releases the wake lock and cancels the pending auto-hide.
	 */
	@Override
	protected void onPause() {
		Log.v(TAG, "removeSurface()");
		super.onPause();
	    // The test timer is only cancelled when test mode is still on. onResume creates a new one
	    // each time.
	    if (SharedPreferencesUtil.isTest(this) && testTimer != null) {
	    	testTimer.cancel();
	    	testTimer = null;
	    }
		 
		WakeLockUtil.release();
		activityState = ACTIVITY_PAUSE;
		if(isLandscape()) {
			 if(bottom_layout.getVisibility()!=View.VISIBLE){
				 top_layout.clearAnimation();
				 rl_lock_layout.clearAnimation();
				 bottom_layout.clearAnimation();
				 top_layout.setVisibility(View.VISIBLE);
				 rl_lock_layout.setVisibility(View.VISIBLE);
				 bottom_layout.setVisibility(View.VISIBLE);
				 joystickController.showViews(false);
			 }
				stopRecord();
				Log.e(TAG, "removeSurface stopInitThread");
				if (countDownThread != null) {
					countDownThread.stop();
					countDownThread = null;
				}
				capture_pic_size = 0;
				ll_root_delay_capture.setVisibility(View.GONE);
				ll_root_parent.setVisibility(View.GONE);
				openCamerSetting = false;
				camera_img.setImageResource(R.drawable.camera_white);
				
		 }

		// Stops the pending auto-hide from firing while the activity is paused.
		tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mainLayout = this.findViewById(R.id.main_layout);
		surface = this.findViewById(R.id.surfaceview);
		holdLayout = this.findViewById(R.id.hold_layout);

		ll_center_layout = this.findViewById(R.id.ll_center_layout);
		top_layout = this.findViewById(R.id.top_layout);
		ll_root_record = this.findViewById(R.id.ll_root_record);

		ll_root_seconds = this.findViewById(R.id.ll_root_seconds);
		ll_root_delay_capture = this.findViewById(R.id.ll_root_delay_capture);
		ll_root_parent = this.findViewById(R.id.ll_root_parent);
		delay_bg_view = this.findViewById(R.id.delay_bg_view);
		record_delay_bg_view = this.findViewById(R.id.record_delay_bg_view);
		ll_root_captures = this.findViewById(R.id.ll_root_captures);
		starLayout = this.findViewById(R.id.star_layout);

		delay_Layout = this.findViewById(R.id.delay_layout);
		capture_Layout = this.findViewById(R.id.capture_layout);

		number_layout = this.findViewById(R.id.number_layout);
		delay_tv_Layout = this.findViewById(R.id.delay_tv_layout);
		capture_tv_Layout = this.findViewById(R.id.capture_tv_layout);

		galleryLayout = this.findViewById(R.id.gallery_layout);
		vrLayout = this.findViewById(R.id.vr_layout);
		closeAppLayout = this.findViewById(R.id.close_app_layout);
		bleLayout = this.findViewById(R.id.ble_layout);
		cameraLayout = this.findViewById(R.id.camera_layout);
		recordLayout  = this.findViewById(R.id.record_layout);
		surroundLayout = this.findViewById(R.id.surround_layout);
		emergencyLayout= this.findViewById(R.id.emergency_layout);
		controlScaleLayout = this.findViewById(R.id.controlscale_layout);
		controlscaleButton = this.findViewById(R.id.controlscale_button);
		handflyLayout = this.findViewById(R.id.handfly_layout);
		settingLayout = this.findViewById(R.id.setting_layout);
		shootLayout = this.findViewById(R.id.shoot_layout);

		asrLayout = this.findViewById(R.id.asr_layout);

		lockImg = this.findViewById(R.id.lock_img);
		iv_emergency = this.findViewById(R.id.iv_emergency);
		iv_stop_record = this.findViewById(R.id.iv_stop_record);
		tv_record_time = this.findViewById(R.id.tv_record_time);
		iv_red_circle = this.findViewById(R.id.iv_red_circle);
		landingImg = this.findViewById(R.id.landing_img);
		sdcardImg = this.findViewById(R.id.sdcard_img);
		sdcardTv = this.findViewById(R.id.sdcard_tv);
		
		wv_net = this.findViewById(R.id.wv_net);
		// JavaScript is turned on for the page that CALL_WEB_VIEW loads into this view.
		wv_net.getSettings().setJavaScriptEnabled(true);
		rl_lock_layout = this.findViewById(R.id.rl_lock_layout);
		
		bottom_layout = this.findViewById(R.id.bottom_layout);
		tv_star_count = this.findViewById(R.id.tv_star_count);
		batteryImg = this.findViewById(R.id.battery_img);
		batteryText = this.findViewById(R.id.battery_text);

		iv_delay = this.findViewById(R.id.iv_delay);
		iv_capture = this.findViewById(R.id.iv_capture);
		tv_three_second = this.findViewById(R.id.tv_three_second);
		tv_ten_second = this.findViewById(R.id.tv_ten_second);
		tv_read_second = this.findViewById(R.id.tv_read_second);
		tv_three_pic = this.findViewById(R.id.tv_three_pic);
		tv_five_pic = this.findViewById(R.id.tv_five_pic);
		tv_ten_pic = this.findViewById(R.id.tv_ten_pic);
		tv_fifteen_pic = this.findViewById(R.id.tv_fifteen_pic);
		ll_left_root = this.findViewById(R.id.ll_left_root);
		camera_img = this.findViewById(R.id.camera_img);
		record_img = this.findViewById(R.id.record_img);
		surround_img = this.findViewById(R.id.surround_img);
		thumbnail_layout = this.findViewById(R.id.thumbnail_layout);
		thumbnail_iv = this.findViewById(R.id.thumbnail_iv);
		wifi_icon_iv = this.findViewById(R.id.wifi_icon_iv);
		youtube_logon_layout = this.findViewById(R.id.youtube_logon_layout);
		stop_youtube_logon_iv = this.findViewById(R.id.stop_youtube_logon_iv);
		stop_youtube_logon_iv.setOnClickListener(this);

		testLayout = findViewById(R.id.test_layout);
		testTextView = findViewById(R.id.testText);


	}

	/**
	 * Most buttons use this activity as their click listener. Many also get hideTouchListener,
	 * whose ACTION_DOWN cancels the auto-hide while previewing, and onClick then re-arms it. The
	 * camera button gets cameraTouchListener and no click listener, so that a tap can be told
	 * apart from a long press.
	 */
	private void setListener() {
		ll_root_parent.setOnClickListener(this);
		surface.setOnTouchListener(surfaceTouchListener);
		galleryLayout.setOnClickListener(this);
		vrLayout.setOnClickListener(this);
		closeAppLayout.setOnClickListener(this);
		bleLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		surroundLayout.setOnClickListener(this);
		emergencyLayout.setOnClickListener(this);
		controlScaleLayout.setOnClickListener(this);
		handflyLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		shootLayout.setOnClickListener(this);
		asrLayout.setOnClickListener(this);
		iv_emergency.setOnClickListener(this);
		landingImg.setOnClickListener(this);
		vrLayout.setOnTouchListener(hideTouchListener);
		closeAppLayout.setOnTouchListener(hideTouchListener);
		bleLayout.setOnTouchListener(hideTouchListener);
		recordLayout.setOnTouchListener(hideTouchListener);
		surroundLayout.setOnTouchListener(hideTouchListener);
		emergencyLayout.setOnTouchListener(hideTouchListener);
		controlScaleLayout.setOnTouchListener(hideTouchListener);
		handflyLayout.setOnTouchListener(hideTouchListener);
		settingLayout.setOnTouchListener(hideTouchListener);
		iv_emergency.setOnTouchListener(hideTouchListener);
		landingImg.setOnTouchListener(hideTouchListener);
		starLayout.setOnTouchListener(hideTouchListener);



		// Kept in a field because take-off, voice and Bluetooth commands call into it to unlock,
		// pause or mark take-off.
		lockViewTouchListener = new LockViewTouchListener(this, lockImg, landingImg , rl_lock_layout);
		rl_lock_layout.setOnTouchListener(lockViewTouchListener);
		delay_Layout.setOnClickListener(this);
		capture_Layout.setOnClickListener(this);
		iv_stop_record.setOnClickListener(this);
		tv_three_second.setOnClickListener(this);
		tv_ten_second.setOnClickListener(this);
		tv_three_pic.setOnClickListener(this);
		tv_five_pic.setOnClickListener(this);
		tv_ten_pic.setOnClickListener(this);
		tv_fifteen_pic.setOnClickListener(this);
		cameraLayout.setOnTouchListener(cameraTouchListener);
	}

	private LockViewTouchListener lockViewTouchListener;

	private String picturePath;

	/**
	 * Tells a tap from a hold with a delayed MSG_CAMERA_TOUCH that ACTION_DOWN posts for 1500 ms.
	 * If the message fires first, the handler opens the delay and burst panel. If ACTION_UP finds
	 * it still pending, it is removed and one picture is taken. Example: releasing after 800 ms
	 * takes a picture, and releasing after 2 s leaves the panel open.
	 */
	private View.OnTouchListener cameraTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = true;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.LogI("ACTION_DOWN");
				if (PreviewController.getInstance().isPreviewing()) {
					// The auto-hide is cancelled so the bars do not slide away during the press.
					tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
					tachHandler.sendEmptyMessageDelayed(MSG_CAMERA_TOUCH, CAMERA_TOUCH_TIME);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				LogUtil.LogI("ACTION_UP");
				// The checks run in this order: bars shown, no capture pending, no recording,
				// preview running. The first one that fails shows its dialog and returns false.
				if (top_layout.getVisibility() != View.VISIBLE) {
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.no_capture_of_top_gone);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(),"fix_type");
					return false;
				}

				if (isTakingPictrue) {
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.no_capture_of_capturing);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(),"fix_type");
					return false;
				}

				if(redRecord||record360){
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.no_capture_of_record);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(), "fix_type");
					return false;
				}

				if (!PreviewController.getInstance().isPreviewing()) {
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.no_capture_of_not_previewing);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(),"fix_type");
					return false;
				}

				if (tachHandler.hasMessages(MSG_CAMERA_TOUCH)) {
					tachHandler.removeMessages(MSG_CAMERA_TOUCH);
					// The path is null when there is no place to save, and the dialog in the else
					// branch covers that case.
					picturePath = MediaUtil.getCurrentPath(true, H264Activity.this);
					if (picturePath != null) {
						// Disabling the camera, record and surround buttons keeps a recording from
						// starting during the capture. tachHandler enables them again when the
						// capture command answers or the picture fails.
						setLayoutEnabled(false);
						LogUtil.LogI("ACTION_UP3");
						// Two captures run side by side: the local frame grab from the preview,
						// reported as MSG_TAKE_PICTURE_RESULT, and the takePic command to the
						// camera, reported as MSG_CMD_REQ_VID_ENC_CAPTURE whatever its outcome.
						PreviewController.getInstance().takePicture(picturePath, new TakePictureListener() {

							@Override
							public void onSuccess() {
								Message msg = tachHandler.obtainMessage();
								msg.what = MSG_TAKE_PICTURE_RESULT;
								msg.obj = true;
								tachHandler.sendMessage(msg);
							}

							@Override
							public void onFailed() {
								Message msg = tachHandler.obtainMessage();
								msg.what = MSG_TAKE_PICTURE_RESULT;
								msg.obj = false;
								tachHandler.sendMessage(msg);
							}
						});
						// Set only on this single-shot path. It is cleared by
						// MSG_CMD_REQ_VID_ENC_CAPTURE, sent when the command succeeds or fails, or by
						// a failed picture, and while it is set further presses are refused.
						isTakingPictrue = true;
						CmdController.getInstance().takePic(1, 0, new CmdResultListener(){

							@Override
							public void onSuccess(JSONObject jsonObject) {
								tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_CAPTURE);
							}

							@Override
							public void onFailed() {
								tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_CAPTURE);
							}

						});
						LogUtil.LogI("ACTION_UP4");
					} else {
						NotificationYesFragment notificationFragment = new NotificationYesFragment();
						notificationFragment.setContent(R.string.no_capture_of_no_savepath);
						notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
						notificationFragment.show(getSupportFragmentManager(), "fix_type");
					}
				}

				break;
			default:
				consumed = false;
				break;
			}
			return consumed;
		}
	};




	/**
	 * Enables or disables the camera, record and surround buttons together. Every camera command
	 * disables them and its answer in tachHandler enables them again.
	 */
	public void setLayoutEnabled(boolean isEnable) {
		Log.d(TAG, "setLayoutEnabled:" + isEnable);
		cameraLayout.setEnabled(isEnable);
		recordLayout.setEnabled(isEnable);
		surroundLayout.setEnabled(isEnable);
	}



	/**
	 * Shows or hides the top, lock and bottom bars and the joysticks according to
	 * isFullScreenMode. Running animations are cleared first, so the new one starts from the
	 * current state. A running recording bar and an open capture panel move with the bars.
	 */
	public void setFullScreen(){
		Log.d(TAG,"setFullScreen  isFullScreenMode "+isFullScreenMode);
		AnimUtil animUtil =AnimUtil.getInstance(this);
		 top_layout.clearAnimation();
		 rl_lock_layout.clearAnimation();
		 bottom_layout.clearAnimation();
		if(!isFullScreenMode){
			joystickController.showViews(true);
			Log.d(TAG, "setFullScreen getBackEnterAnim logo_layout");
			top_layout.startAnimation(animUtil.getBackEnterAnim());
			rl_lock_layout.startAnimation(animUtil.getBottomEnterAnim());
			bottom_layout.startAnimation(animUtil.getBottomEnterAnim());
			top_layout.setVisibility(View.VISIBLE);
			rl_lock_layout.setVisibility(View.VISIBLE);
			bottom_layout.setVisibility(View.VISIBLE);

			if(record360||redRecord){
				ll_root_record.startAnimation(animUtil.getBackEnterAnim());
				ll_root_record.setVisibility(View.VISIBLE);
			}
			if(openCamerSetting){
				ll_root_delay_capture.startAnimation(animUtil.getBackEnterAnim());
				ll_root_delay_capture.setVisibility(View.VISIBLE);
			}
		}else{

			joystickController.hideViews(true);
			top_layout.startAnimation(animUtil.getBackExitAnim());
			rl_lock_layout.startAnimation(animUtil.getBottomExitAnim());
			bottom_layout.startAnimation(animUtil.getBottomExitAnim());
			top_layout.setVisibility(View.GONE);
			rl_lock_layout.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.GONE);

			if(record360||redRecord){
				ll_root_record.startAnimation(animUtil.getBackExitAnim());
				ll_root_record.setVisibility(View.GONE);
			}
			if(openCamerSetting){
				ll_root_delay_capture.startAnimation(animUtil.getBackExitAnim());
				ll_root_delay_capture.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Used by the auto-hide timer and to bring the bars back. It does nothing unless the
	 * full-screen setting is on, and it leaves everything as it is while the recording bar or the
	 * capture panel is visible, so neither is hidden while in use.
	 */
	public void setLayoutAnimStart(boolean isVisible) {
		Log.d(TAG, "setLayoutAnimStart  logo_layout "+isVisible+" "+tachApp.isFullScreen());

		if(tachApp.isFullScreen()){
			if(ll_root_record.getVisibility()==View.VISIBLE||ll_root_delay_capture.getVisibility()==View.VISIBLE){
				Log.e(TAG, "setLayoutAnimStart  logo_layout");
				return;
			}

			AnimUtil animUtil = AnimUtil.getInstance(this);
			top_layout.clearAnimation();
			rl_lock_layout.clearAnimation();
			bottom_layout.clearAnimation();

			if (isVisible) {
				joystickController.showViews(true);
				Log.d(TAG, "setLayoutAnimStart getBackEnterAnim logo_layout");
				top_layout.startAnimation(animUtil.getBackEnterAnim());
				rl_lock_layout.startAnimation(animUtil.getBottomEnterAnim());
				bottom_layout.startAnimation(animUtil.getBottomEnterAnim());
				top_layout.setVisibility(View.VISIBLE);
				rl_lock_layout.setVisibility(View.VISIBLE);
				bottom_layout.setVisibility(View.VISIBLE);

			} else {
				joystickController.hideViews(true);
				Log.e(TAG, "setLayoutAnimStart getBackExitAnim logo_layout");
				top_layout.startAnimation(animUtil.getBackExitAnim());
				rl_lock_layout.startAnimation(animUtil.getBottomExitAnim());
				bottom_layout.startAnimation(animUtil.getBottomExitAnim());
				top_layout.setVisibility(View.GONE);
				rl_lock_layout.setVisibility(View.GONE);
				bottom_layout.setVisibility(View.GONE);
			}
		}else{
			Log.d(TAG, "setLayoutAnimStart logo_layout");
		}
	}
	
	/**
	 * Dispatches by view id. Opening the gallery or the settings sets isKeyClick, so the auto-hide
	 * is not re-armed for a screen that is being left. Every other path that reaches the end
	 * cancels MSG_LAYOUT_TOUCH and, while previewing, posts it again for five seconds. Branches
	 * that return early skip that step.
	 */
	@Override
	public void onClick(View v) {
		boolean isKeyClick = false;
		if (v.getId() == R.id.ll_root_parent) {
			Log.d(TAG, "ll_root_parent:" + ll_root_delay_capture.getVisibility());
			// A tap outside the capture panel while previewing closes the panel and stops a
			// running countdown.
			if (PreviewController.getInstance().isPreviewing() && 
					ll_root_delay_capture.getVisibility() == View.VISIBLE) {
				tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
				camera_img.setImageResource(R.drawable.camera_white);
				ll_root_delay_capture.setVisibility(View.GONE);
				ll_root_parent.setVisibility(View.GONE);
				openCamerSetting = false;
				if (countDownThread != null) {
					countDownThread.stop();
					countDownThread = null;
				}
			}
		} else if (v.getId() == R.id.gallery_layout) {
			isKeyClick = true;
			startActivity(new Intent(this, GalleryActivity.class));
		}  else if (v.getId() == R.id.landing_img) {
			Log.d(TAG, "landing, status:" + tachApp.getStatus().ordinal() + 
					" isLockControl:" + isLockControl);
			// The take-off and land button does nothing while control is locked.
			if (isLockControl) {
				return;
			}
			landingAction();
		} else if (v.getId() == R.id.record_layout) {
			// The checks run in this order: bars visible, not already recording, preview running,
			// battery not low, capture panel closed. The first one that fails shows its dialog and
			// returns.
			if (top_layout.getVisibility() != View.VISIBLE) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record_of_top_gone);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}

			Log.d(TAG, "setLayoutAnimStart record_layout redRecord:ACTION_UP");
			if (redRecord || record360) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record_of_recording);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			if (!PreviewController.getInstance().isPreviewing()) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record_of_not_previewing);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			if(isLowBatFlog){
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.less_than_10_of_electricity_cannot_record);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			if (openCamerSetting) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_capture_of_capturing);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			recordFilePath = MediaUtil.getCurrentPath(false, this);
			if (recordFilePath != null) {
				tv_record_time.setText("00 : 00");
				redRecord = true;
				setLayoutEnabled(false);
				record_img.setImageResource(R.drawable.recording_yellow);
				// The record bar starts under the top bar at the record button's left edge and
				// spans the button's width plus a fifth. Example: left 100 and right 200 give a
				// width of 100 + 20 = 120. Its height is the gap between the top bar and the
				// centre layout, and the background is drawn at half that height.
				int x = recordLayout.getLeft();
				int y = top_layout.getBottom();
				int width = recordLayout.getRight();
				int height = ll_center_layout.getTop() - top_layout.getBottom();
				width = (width - x) + ((width - x) / 5);
				record_delay_bg_view.invalidateView(true, width, height / 2);
				ll_root_record.setVisibility(View.VISIBLE);
				iv_stop_record.setVisibility(View.VISIBLE);
				ControlerUtil.setControlerSizeAndPosition(ll_root_record, x, y, width, height);
				int iv_stop_recordWidth = DensityUtil.dp2px(H264Activity.this, 25f);
				int iv_stop_recordTop = y + height / 2 - iv_stop_recordWidth / 2;
				// The on-screen timer starts before the camera answers. If the start command
				// fails, MSG_CMD_REQ_VID_ENC_START_FAIL only re-enables the buttons.
				recordThreadRed = new RecordThread(H264Activity.this, tv_record_time, false);
				iv_red_circle.setAnimation(AnimUtil.getInstance(h264Activity).getRecordAnim());
				recordThreadRed.start();
				CmdController.getInstance().startRecord(new CmdResultListener() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						// The local recording into recordFilePath starts only after the camera has
						// accepted the start command.
						tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_START);
						PreviewController.getInstance().startRecord(recordFilePath);
					}

					@Override
					public void onFailed() {
						tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_START_FAIL);
					}
				});
			} else {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_capture_of_no_savepath);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
			}
		} else if (v.getId() == R.id.surround_layout) {
			if (top_layout.getVisibility() != View.VISIBLE) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record_of_top_gone);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}

			if(redRecord||record360){
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record_of_recording);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}

			if (!PreviewController.getInstance().isPreviewing()) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record_of_not_previewing);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}

			if(isLowBatFlog){
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.less_than_10_of_electricity_cannot_record);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}

			if (openCamerSetting) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_capture_of_capturing);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			// 360 recording is only allowed in the air. On success the aircraft is also put into
			// circle mode. Here the bar is exactly as wide as the surround button.
			if (isTakedOff) {
				recordFilePath = MediaUtil.getCurrentPath(false, this);
				if (recordFilePath != null) {
					tv_record_time.setText("00 : 00");
					setLayoutEnabled(false);
					record360 = true;
					surround_img.setImageResource(R.drawable.surround_yellow);
					int x = surroundLayout.getLeft();
					int y = top_layout.getBottom();
					int width = surroundLayout.getRight();
					int height = ll_center_layout.getTop() - top_layout.getBottom();
					width = (width - x);
					record_delay_bg_view.invalidateView(true, width, height / 2);
					ll_root_record.setVisibility(View.VISIBLE);
					iv_stop_record.setVisibility(View.VISIBLE);
					ControlerUtil.setControlerSizeAndPosition(ll_root_record, x, y, width, height);
					int iv_stop_recordWidth = DensityUtil.dp2px(H264Activity.this, 35f);
					int iv_stop_recordTop = y + height - iv_stop_recordWidth / 2;
					recordThread360 = new RecordThread(H264Activity.this, tv_record_time, true);
					iv_red_circle.setAnimation(AnimUtil.getInstance(h264Activity).getRecordAnim());
					recordThread360.start();
					CmdController.getInstance().startRecord(new CmdResultListener() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) {
							tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_START);
							PreviewController.getInstance().startRecord(recordFilePath);
							Controller.getInstance().setFlyModeOfCircle();
						}
						
						@Override
						public void onFailed() {
							tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_START_FAIL);
						}
					});
				} else {
					NotificationYesFragment notificationFragment = new NotificationYesFragment();
					notificationFragment.setContent(R.string.no_capture_of_no_savepath);
					notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					notificationFragment.show(getSupportFragmentManager(),"fix_type");
				}
			} else {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.no_record360_of_no_takeoff);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
			}
		} else if (v.getId() == R.id.setting_layout) {
			isKeyClick = true;
			startActivity(new Intent(this, SettingActivity.class));
		} else if (v.getId() == R.id.shoot_layout) {
			// Presses within two seconds of the last accepted press are dropped.
			if(isFastClick()){
				return;
			}
			// Offline means another phone holds control, so the shot is refused with a dialog.
			if (tachApp.getStatus() == AwlinkStatus.offline) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.the_plane_is_control_by_other_phone);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			 // Plays the loaded sound at 0.9 volume on both channels, with priority 0, no loop and
			 // normal rate.
			 mSoundPool.play(streamID, 0.9f, 0.9f, 0, 0, 1);

			CmdController.getInstance().shoot(new CmdResultListener() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(H264Activity.this, R.string.shoot_success, Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				@Override
				public void onFailed() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(H264Activity.this, R.string.shoot_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});

		} else if (v.getId() == R.id.asr_layout) {
			// 停止轮询设备信息的线程
			isReceiveVersionInfo = true;
			isReceiveBasicInfo = true;
			isReceiveSensorStatusInfo = true;
			startActivity(new Intent(this, ActivityMiniRecog.class));

		} else if (v.getId() == R.id.iv_emergency) {
			setEmergency();
		} else if (v.getId() == R.id.delay_layout) {
			// Opens the delay choices. The panel is resized to the full saved height instead of
			// half, with the 3 s and 10 s options shown and the countdown text hidden.
			if (countDownThread != null) {
				countDownThread.stop();
				countDownThread = null;
			}

			delay_bg_view.invalidateView(false, delayCaptureWidth,
					delayCaptureHeight);
			LogUtil.LogI("delayCaptureHeight:" + delayCaptureHeight + "  width:" + delayCaptureWidth);
			ControlerUtil.setControlerSizeAndPosition(ll_root_delay_capture,
					delayCaptureX, delayCaptureY, delayCaptureWidth,
					delayCaptureHeight);
			number_layout.setVisibility(View.VISIBLE);
			tv_three_second.setVisibility(View.VISIBLE);
			tv_ten_second.setVisibility(View.VISIBLE);
			tv_read_second.setVisibility(View.INVISIBLE);
			iv_delay.setImageDrawable(getResources().getDrawable(
					R.drawable.delayed_select));
			iv_capture.setImageDrawable(getResources().getDrawable(
					R.drawable.continuous_shooting_white));
			textViewVisibility(false);
		} else if (v.getId() == R.id.capture_layout) {
			// Same resize as the delay button, but it shows the burst counts of 3, 5, 10 and 15
			// and marks the burst icon instead.
			if (countDownThread != null) {
				countDownThread.stop();
				countDownThread = null;
			}

			delay_bg_view.invalidateView(false, delayCaptureWidth,
					delayCaptureHeight);
			ControlerUtil.setControlerSizeAndPosition(ll_root_delay_capture,
					delayCaptureX, delayCaptureY, delayCaptureWidth,
					delayCaptureHeight);
			number_layout.setVisibility(View.VISIBLE);
			iv_capture.setImageDrawable(getResources().getDrawable(
					R.drawable.continuous_shooting_select));
			iv_delay.setImageDrawable(getResources().getDrawable(
					R.drawable.delayed_white));
			textViewVisibility(true);
			if (countDownThread != null) {
				countDownThread.stop();
			}
		} else if (v.getId() == R.id.tv_three_second) {
			// Each option starts a delayed single shot with that many seconds, or a burst with
			// that many pictures.
			takeOnePic(3);
		} else if (v.getId() == R.id.tv_ten_second) {
			takeOnePic(10);
		} else if (v.getId() == R.id.tv_three_pic) {
			takePic(3);
		} else if (v.getId() == R.id.tv_five_pic) {
			takePic(5);
		} else if (v.getId() == R.id.tv_ten_pic) {
			takePic(10);
		} else if (v.getId() == R.id.tv_fifteen_pic) {
			takePic(15);
		} else if (v.getId() == R.id.iv_stop_record) {
			// For a 360 recording, the local 360 fly mode is switched off before the recording is
			// stopped.
			if (record360) {
				Controller.getInstance().setFlyModeOfLocal360(false);
			}
			stopRecord();
		} else if (v.getId() == R.id.controlscale_layout) {
			// Moves to the next control scale level, saves it in preferences and shows its name on
			// the button.
			tachApp.setControlScaleLevel();
			SharedPreferencesUtil.setControlScaleLevel(this, tachApp.getControlScaleLevel());
			controlscaleButton.setText(tachApp.getControlScaleLevel().toString());
		} else if (v.getId() == R.id.handfly_layout) {
			// The checks run in this order: control held, no hardware error, battery not low, not
			// charging. Hand-fly is only sent when all of them pass.
			if (tachApp.getStatus() == AwlinkStatus.offline) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.the_plane_is_control_by_other_phone);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			if (isHardwareFlog) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.hardware_abnormal_unable_to_fly);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
			} else if(isLowBatFlog){
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.less_than_10_of_electricity_cannot_take_off);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
			} else if(charge){
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.the_plane_is_charging_can_not_take_off);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
			} else {
				Controller.getInstance().setHandFly();
			}

		} else if (v.getId() == R.id.vr_layout) {
			Intent vrIntent =  new Intent(this, VRActivity.class);
			startActivity(vrIntent);

		} else if (v.getId() == R.id.close_app_layout) {
			onBackPressed();
		} else if (v.getId() == R.id.ble_layout) {
			startActivity(new Intent(this, BluetoothActivity.class));
		} else if (v.getId() == R.id.stop_youtube_logon_iv) {
			youtube_logon_layout.setVisibility(View.GONE);
		}
		
		tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
		if (PreviewController.getInstance().isPreviewing() && !isKeyClick) {
			tachHandler.sendEmptyMessageDelayed(MSG_LAYOUT_TOUCH, LAYOUT_TOUCH_TIME);
		}
	}
	
	/**
	 * Acts as take-off on the ground and as land otherwise. On the ground it refuses on a hardware
	 * error, low battery or charging. Then it picks the mode: altitude mode or no position sensor
	 * takes off without GPS, a Normal GPS or flow sensor takes off with it, and a sensor that is
	 * present but not Normal asks first. Each take-off path restarts lockViewTouchListener 3 s
	 * later through MSG_UPDATE_LOCK_VIEW.
	 */
	private void landingAction() {
		if (tachApp.getStatus() == AwlinkStatus.offline) {
			NotificationYesFragment notificationFragment = new NotificationYesFragment();
			notificationFragment.setContent(R.string.the_plane_is_control_by_other_phone);
			notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
			notificationFragment.show(getSupportFragmentManager(),"fix_type");
			return;
		}
		if(tachApp.getStatus() == AwlinkStatus.aground) {
			LogUtil.LogI("landing, isLowBatFlog:" + isLowBatFlog + " charge:" + charge);
			android.util.Log.d("takeoff", "takeoff 2");
			if (isHardwareFlog) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.hardware_abnormal_unable_to_fly);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			if (isLowBatFlog) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.less_than_10_of_electricity_cannot_take_off);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}
			if (charge) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.the_plane_is_charging_can_not_take_off);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				return;
			}

			LogUtil.LogI("is gps fine ? " + isGpsFineFlog);
			LogUtil.LogI("is gps normal ? " + isGPSFlog);
			LogUtil.LogI("is altitude height mode ? " + tachApp.isAltitudeHeightMode());
			// Paused here and released by MSG_UPDATE_LOCK_VIEW, 3 s after the command or at once
			// on cancel.
			lockViewTouchListener.setStopToggleImgThread(true);
			if (tachApp.isAltitudeHeightMode() || !isGpsFineFlog) {
				android.util.Log.d("takeoff", "isGpsFineFlog");
				Controller.getInstance().setFlyModeOfTakeOff(false);
				tachHandler.removeMessages(MSG_UPDATE_LOCK_VIEW);
				tachHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCK_VIEW, UPDATE_LOCK_VIEW_TIME);
			}
			else if (isGPSFlog) {
				android.util.Log.d("takeoff", "isGPSFlog");
				LogUtil.LogI("landing_img isTakeOffStatus:Controller.FlyModeNext.takeoff");
				Controller.getInstance().setFlyModeOfTakeOff(true);
				tachHandler.removeMessages(MSG_UPDATE_LOCK_VIEW);
				tachHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCK_VIEW, UPDATE_LOCK_VIEW_TIME);
			} else {
				android.util.Log.d("takeoff", "takeoff 3");
				final NotificationYesNoFragment notificationFragment = new NotificationYesNoFragment();
				notificationFragment.setConfirmHandler(new NotificationYesNoFragment.Handler() {

					@Override
					public void process() {
						android.util.Log.d("takeoff", "takeoff is  SUCCESS");
						Controller.getInstance().setFlyModeOfTakeOff(false);
						tachHandler.removeMessages(MSG_UPDATE_LOCK_VIEW);
						tachHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCK_VIEW,
								UPDATE_LOCK_VIEW_TIME);
					}
				});
				notificationFragment.setCancelHandler(new NotificationYesNoFragment.Handler() {

					@Override
					public void process() {
						// Cancelling releases lockViewTouchListener at once and locks control
						// again, because no take-off was sent.
						notificationFragment.dismiss();
						tachHandler.sendEmptyMessage(MSG_UPDATE_LOCK_VIEW);
						lockControl();
					}
				});
				notificationFragment.setContent(R.string.whether_to_enter_the_althold_flight_mode);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
			}
		} else {

			// Any status other than offline and aground sends the land command. isInLanding is
			// cleared at touchdown.
			Controller.getInstance().setFlyModeOfLand();
			isInLanding = true;
			return;
		}
	}

	/**
	 * Returns true, after showing a prompt, only when the saved WiFi list is null or empty.
	 */
	private boolean Networkissave(){

		boolean isSave = false;
		WifiDao wifidao = WifiDao.getInstance(this);
		List<WifiBean> all = wifidao.getAll();
		if(all == null || all.size() == 0)
		{
			isSave = true;
			notificationNetworkConncetFragment = new NotifyNetworkFragment();
			notificationNetworkConncetFragment.setContent(R.string.wifi_retention);
			notificationNetworkConncetFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
			notificationNetworkConncetFragment.show(getSupportFragmentManager(),"fix_type");
		}
		return isSave;
	}
	/**
	 * 立即停桨
	 */
	public void setEmergency() {
		// The stop fly mode cuts flight at once, and MSG_STOP_RECORD ends any recording on the
		// main thread. isInEmergency makes the next touchdown reset the warning flags.
		isInEmergency = true;
		Controller.getInstance().setFlyModeOfStop();
		tachHandler.sendEmptyMessage(MSG_STOP_RECORD);
	}

	/**
	 * Posts DELAY_UPDATE_UI, which shrinks the capture panel back to half height after a
	 * countdown.
	 */
	private void upadteui(){

		Message message = Message.obtain();
		message.what = DELAY_UPDATE_UI;
		tachHandler.sendMessage(message);
	}
	
	/**
	 * Does nothing unless a recording is running. It hides the bar, sends the stop command (whose
	 * success also stops the local recording), clears both flags, stops the timer threads, and
	 * queues and media-scans the file. The buttons are disabled here and enabled again when the
	 * stop command answers.
	 */
	private void stopRecord() {
		if (redRecord || record360) {
			iv_red_circle.clearAnimation();
			ll_root_record.setVisibility(View.INVISIBLE);
			iv_stop_record.setVisibility(View.INVISIBLE);
			surround_img.setImageResource(R.drawable.surround_white);
			record_img.setImageResource(R.drawable.record_white);
			if (redRecord || record360) {
				
				Log.d(TAG, "SDL recordStop recording recordStop");
				CmdController.getInstance().stopRecord(new CmdResultListener() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_STOP);
						PreviewController.getInstance().stopRecord();
					}
					
					@Override
					public void onFailed() {
						tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_STOP_FAIL);
					}
				});
			}
			redRecord = false;
			record360 = false;
			setLayoutEnabled(false);
			if (recordThread360 != null) {
			    recordThread360.stop();
			}
			if (recordThreadRed != null) {
			    recordThreadRed.stop();
			}
			// The file is queued even before the camera confirms the stop. The path is the one set
			// when the recording began.
			Mp4Queue.putToMp4Queue(recordFilePath);
			MediaUtil.mediaScanner(recordFilePath, this);
			MediaShare = recordFilePath;
		}
	}
	

	/**
	 * true shows the burst counts and hides the delay options, and false does the reverse.
	 * INVISIBLE keeps each list's space, so the panel does not change size.
	 */
	private void textViewVisibility(boolean is) {
		delay_tv_Layout.setVisibility(is ? View.INVISIBLE : View.VISIBLE);
		capture_tv_Layout.setVisibility(is ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * Starts a countdown of pic_size seconds in tv_read_second. When it ends, the options come
	 * back, the panel shrinks to half height and a local picture is taken. The capture command
	 * goes to the camera at once, with the same number as its second argument.
	 */
	public void takeOnePic(int pic_size) {
		tv_three_second.setVisibility(View.INVISIBLE);
		tv_ten_second.setVisibility(View.INVISIBLE);
		tv_read_second.setText(pic_size + "s");
		tv_read_second.setVisibility(View.VISIBLE);
		countDownThread = new CountDownThread(this, tv_read_second, pic_size);
		countDownThread.start(new CountDownThread.EndHandler() {

			@Override
			public void process() {
				LogUtil.LogI("UPDATE_RECORD_TIME XXXX process");
				setViewVisible(tv_three_second, true);
				setViewVisible(tv_ten_second, true);
				setViewVisible(tv_read_second, false);
				upadteui();

				// From here the panel counts as closed, so recording is allowed again.
				openCamerSetting = false;

				if (PreviewController.getInstance().isPreviewing()) {
					picturePath = MediaUtil.getCurrentPath(true, H264Activity.this);
					PreviewController.getInstance().takePicture(picturePath, new TakePictureListener() {

						@Override
						public void onSuccess() {
							Message msg = tachHandler.obtainMessage();
							msg.what = MSG_TAKE_PICTURE_RESULT;
							msg.obj = true;
							tachHandler.sendMessage(msg);
						}

						@Override
						public void onFailed() {
							Message msg = tachHandler.obtainMessage();
							msg.what = MSG_TAKE_PICTURE_RESULT;
							msg.obj = false;
							tachHandler.sendMessage(msg);
						}
					});
				}
			}
		});

		if (PreviewController.getInstance().isPreviewing()) {
			setLayoutEnabled(false);
			CmdController.getInstance().takePic(1, pic_size, new CmdResultListener() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_CAPTURE);
				}

				@Override
				public void onFailed() {
				}

			});
		}
	}

	/**
	 * Starts a burst of pic_size local pictures. Only the first is taken here, and
	 * MSG_SHOW_PICTURE_RESULT takes the rest one by one. The delay and capture buttons stay
	 * disabled until the burst ends or a picture fails. Example: pic_size 5 gives five pictures,
	 * each taken after the previous one has been shown.
	 */
	public void takePic(int pic_size) {
		number_layout.setVisibility(View.GONE);
		openCamerSetting = false;
		capture_pic_size = pic_size;
		number_layout.setVisibility(View.GONE);
		iv_capture.setImageDrawable(getResources().getDrawable(R.drawable.continuous_shooting_white));
		delay_bg_view.invalidateView(true, delayCaptureWidth, delayCaptureHeight / 2);
		// The panel collapses to half height, leaving only the delay and burst icons while the
		// burst runs.
		ControlerUtil.setControlerSizeAndPosition(ll_root_delay_capture, delayCaptureX, delayCaptureY, delayCaptureWidth, (delayCaptureHeight) / 2);
		capture_Layout.setEnabled(false);
		delay_Layout.setEnabled(false);
		if (PreviewController.getInstance().isPreviewing()) {
			picturePath = MediaUtil.getCurrentPath(true, this);
			if (picturePath != null) {
				PreviewController.getInstance().takePicture(picturePath, new TakePictureListener() {

					@Override
					public void onSuccess() {
						Message msg = tachHandler.obtainMessage();
						msg.what = MSG_TAKE_PICTURE_RESULT;
						msg.obj = true;
						tachHandler.sendMessage(msg);
					}

					@Override
					public void onFailed() {
						Message msg = tachHandler.obtainMessage();
						msg.what = MSG_TAKE_PICTURE_RESULT;
						msg.obj = false;
						tachHandler.sendMessage(msg);
					}
				});
				setLayoutEnabled(false);
				CmdController.getInstance().takePic(1, pic_size, new CmdResultListener() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						tachHandler.sendEmptyMessage(MSG_CMD_REQ_VID_ENC_CAPTURE);
					}

					@Override
					public void onFailed() {
					}

				});
			}
		}
	}
	
	/**
	 * Creates the power manager on the first call and starts its updates. Later calls only pass
	 * the new level. The charging mark is set on the battery view either way.
	 */
	public void setPower(int power, boolean charge) {
		Log.d("testPower", "in set power...");
		if (mpowerManager == null) {
			mpowerManager = new MPowerManager(this, batteryImg);
			mpowerManager.setPower(power);
			mpowerManager.startUpdate();
		} else {
			mpowerManager.setPower(power);
		}
		batteryImg.setCharging(charge);
	}

	
	/**
	 * 设置闪烁效果
	 * 
	 * @param imageView 需要闪烁的view
	 * @param isShowing   是否开启闪烁
	 */
	public void setFlickerAnimation(ImageView imageView, boolean isShowing) {
		// Used for the SD card icon, which flickers while free space is 10% or less.
		if (isShowing) {
			imageView.setAnimation(AnimUtil.getInstance(this).getRecordAnim());
			imageView.startAnimation(AnimUtil.getInstance(this).getRecordAnim());
		} else {
			imageView.clearAnimation();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (tachHandler.hasMessages(MSG_BACEPRESSED)) {
			tachApp.exit();
		} else {
			tachHandler.sendEmptyMessageDelayed(MSG_BACEPRESSED, 2000);
			Toast.makeText(this, R.string.finish_app, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
		EventBus.getDefault().unregister(this);
		TcpController.getInstance().stop(H264Activity.this);
		netWorkListener.stop();
		UdpControlClient.threadPool.shutdownNow();
		PreviewController.getInstance().stopPreview();
		if (heartTimer != null) {
			heartTimer.cancel();
			heartTimer = null;
		}
		if (planHeartCountTimer != null) {
			planHeartCountTimer.cancel();
			planHeartCountTimer = null;
		}

	}
	
	/**
	 * 更新显示时间
	 * @param textView
	 * @param time
	 */
	public void updateTextView(TextView textView, int time) {
		Message message = Message.obtain();
		message.what = UPDATE_RECORD_TIME;
		message.obj = textView;
		message.arg1 = time;
		tachHandler.sendMessage(message);
	}
	
	/**
	 * 更新显示文本
	 * @param textView
	 * @param text
	 */
	public void updateTextView(TextView textView, String text) {
		Message message = Message.obtain();
		message.what = UPDATE_TEXT_VIEW;
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		message.setData(bundle);
		message.obj = textView;
		tachHandler.sendMessage(message);
	}

	/**
	 * arg1 carries show as 1 or 0 and arg2 carries the type. The SET_IMAGE_CHANGE branch reads
	 * them back.
	 */
	public void setImageChange(View view, boolean show, int type) {
		Message message = Message.obtain();
		message.what = SET_IMAGE_CHANGE;
		message.arg1 = show ? 1 : 0;
		message.arg2 = type;
		message.obj = view;
		tachHandler.sendMessage(message);
	}
	
	/**
	 * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
	 */
	public void setViewVisible(View view, boolean isVisible) {
		Message message = Message.obtain();
		message.what = SET_VIEW_VISIBLE;
		message.arg1 = isVisible ? 1 : 0;
		message.obj = view;
		tachHandler.sendMessage(message);
	}
	
	public void setViewGone(View view) {
		Message message = Message.obtain();
		message.what = SET_VIEW_GONE;
		message.obj = view;
		tachHandler.sendMessage(message);
	}
	
	/**
	 * Pads each part to two digits. Example: 125 gives min 2 and sec 5, so "02 : 05". Minutes are
	 * not wrapped into hours, so 3725 gives "62 : 05".
	 */
	public String getTimeString(int time) {
		String timeString = "";
		int min = time / 60;
		int sec = time % 60;
		timeString = String.valueOf(min).length() == 1 ? ("0" + min) : (min + "");
		timeString += " : ";
		timeString += String.valueOf(sec).length() == 1 ? ("0" + sec) : (sec + "");
		return timeString;
	}

	/**
	 * Scans the picture into the media store and shows it. When ShowPictures calls back,
	 * MSG_SHOW_PICTURE_RESULT continues or ends the burst.
	 */
	public void takePicturesShow(String picPath) {
		ShowPictures showPictures=new ShowPictures(this);
		MediaUtil.mediaScanner(picPath, this);
		showPictures.show(picPath,new ShowPictures.DoAfterShowPic(){
			@Override
			public void process() {
				tachHandler.sendEmptyMessage(MSG_SHOW_PICTURE_RESULT);
			}
		});
	}

	public void changeCharging(boolean isCharge) {
		Message message = Message.obtain();
		message.what = CHANGE_CHARGING;
		message.arg1 = isCharge ? 1 : 0;
		tachHandler.sendMessage(message);
	}

	/**
	 * arg1 is the level, where -1 draws an empty bar and leaves the text, and arg2 is passed to
	 * the battery view as its type.
	 */
	public void updatePower(int power, int powerType) {
		Message message = Message.obtain();
		message.what = UPDATE_BATTERY_POWER;
		message.arg1 = power;
		message.arg2 = powerType;
		tachHandler.sendMessage(message);
	}
	
	
	/**更新锁的显示**/
	public void updateLockHide(boolean isToHide){
		// true re-arms the five-second auto-hide and false cancels it.
		if(isToHide)
		{
			tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
			tachHandler.sendEmptyMessageDelayed(MSG_LAYOUT_TOUCH, LAYOUT_TOUCH_TIME);
		}
		else
		{
			tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
		}
	}

	
	/**
	 * Posts an image change so that any thread can call it. arg1 carries the drawable resource id.
	 */
	public void updateImg(ImageView imageView, int resID) {
		Message message = new Message();
		message.what = CHANGE_IMAGE;
		message.obj = imageView;
		message.arg1 = resID;
		tachHandler.sendMessage(message);
	}
	
	/**
	 * Posts an enable change. arg1 is 1 to enable and 0 to disable.
	 */
	public void updateEnable(ImageView imageView, boolean isEnable) {
		Message message = new Message();
		message.what = MSG_IMAGE_ENABLE;
		message.obj = imageView;
		message.arg1 = isEnable ? 1 : 0;
		tachHandler.sendMessage(message);
	}

	/**
	 * Posts the flash effect. doAfterShowPic runs when ShowPictures' media player finishes.
	 */
	public void setBackGroundBlack(ShowPictures.DoAfterShowPic doAfterShowPic) {
		Message message = Message.obtain();
		message.what = SET_BACKGROUND_BLACK;
		message.obj = doAfterShowPic;
		tachHandler.sendMessage(message);
	}

	/**
	 * All view updates from worker threads go through this handler, on the main thread. Many
	 * branches only re-enable the capture and record buttons after a camera command answers, which
	 * pairs with the setLayoutEnabled(false) before each command.
	 */
	class TachHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_CONNECT_FAIL) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_REQ_VID_ENC_PREVIEW_ON) {
				Log.d(TAG, "MSG_CMD_REQ_VID_ENC_PREVIEW_ON_ tart");
				PreviewController.getInstance().startPreview();
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_REQ_VID_ENC_PREVIEW_ON_FAIL) {
				Toast.makeText(H264Activity.this, "Open the preview :fail" + msg.arg1, Toast.LENGTH_SHORT).show();
				setLayoutEnabled(true);
			}else if (msg.what == MSG_CMD_REQ_VID_ENC_STOP ||
					msg.what == MSG_CMD_REQ_VID_ENC_STOP_FAIL
					|| msg.what == MSG_CMD_REQ_VID_ENC_START
					|| msg.what == MSG_CMD_REQ_VID_ENC_START_FAIL
					|| msg.what == MSG_CMD_REQ_ENC_CAPTURE_SET_NUM
					|| msg.what == MSG_CMD_REQ_ENC_CAPTURE_SET_NUM_FAIL) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_REQ_VID_ENC_PREVIEW_OFF) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_REQ_VID_ENC_CAPTURE) {
				// Clears the single-shot guard and re-enables the buttons whether the capture
				// command succeeded or failed.
				isTakingPictrue = false;
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_REQ_LED_IND_SET_FAIL) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_SYNC_WITH_DEVICE) {
				setLayoutEnabled(true);
				SharedPreferencesUtil.setSSID(h264Activity, tachApp.getCameraInfo().getWifiName());
				SharedPreferencesUtil.setWifiPassword(h264Activity, tachApp.getCameraInfo().getWifiPassword());
				upgradeManager.checkVersion(h264Activity, tachApp.getCameraInfo().getVersion());
				PreviewController.getInstance().startPreview();
			} else if (msg.what == MSG_CMD_SYNC_WITH_DEVICE_FAILED) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_IND_SD_STS_UPDATE) {
			} else if (msg.what == MSG_CMD_REQ_SYS_PARAM_GET_FAIL) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_REQ_VID_ENC_PREVIEW_OFF_FAIL) {
				setLayoutEnabled(true);
				Toast.makeText(H264Activity.this, "Close the preview :fail" + msg.arg1, Toast.LENGTH_SHORT).show();
			} else if (msg.what == CHANGE_IMAGE) {
				ImageView imageView = (ImageView)msg.obj;
				imageView.setImageResource(msg.arg1);
			}else if (msg.what == MSG_IMAGE_ENABLE) {
				ImageView mImageView = (ImageView)msg.obj;
				mImageView.setEnabled((msg.arg1 == 1) ? true : false);
			}  else if (msg.what == UPDATE_RECORD_TIME) {
				LogUtil.LogI("UPDATE_RECORD_TIME " + getTimeString(msg.arg1));
				// msg.obj is the view to update and arg1 the elapsed seconds.
				TextView textView = (TextView) msg.obj;
				textView.setText(getTimeString(msg.arg1));
			} else if (msg.what == SET_VIEW_VISIBLE) {
				if (msg.obj==null) {
					return;
				}
				View view = (View) msg.obj;
				view.setVisibility((msg.arg1 == 1) ? View.VISIBLE : View.INVISIBLE);
			} else if (msg.what == SET_VIEW_GONE) {
				if (msg.obj==null) {
					return;
				}
				View view = (View) msg.obj;
				view.setVisibility(View.GONE);
			} else if (msg.what == MSG_TAKE_PICTURE_RESULT) {
				// On success the file is scanned, shown as a thumbnail when the bars are visible,
				// and displayed. The burst then continues from MSG_SHOW_PICTURE_RESULT. On failure
				// the partly written file is deleted.
				if ((Boolean) msg.obj) {
					Log.d(TAG, "MSG_TAKE_PICTURE_RESULT " + capture_pic_size);
					MediaUtil.mediaScanner(picturePath, H264Activity.this);
					if (top_layout.getVisibility() == View.VISIBLE) {
					    showThumbnail(picturePath);
					}
					takePicturesShow(picturePath);
				} else {
					// The single-shot guard is cleared here as well, so a failed picture does not
					// wait for the capture command to answer.
					isTakingPictrue = false;
					 if(picturePath != null){
					        File  file =new File(picturePath);
					        if(file.exists()){
					            file.delete();
					        }
					    }
					Toast.makeText(H264Activity.this, "Take failed picture ", Toast.LENGTH_SHORT).show();
					// A failed picture ends a burst: the controls come back as at its end.
					capture_pic_size = 0;
					delay_Layout.setEnabled(true);
					capture_Layout.setEnabled(true);
					cameraLayout.setClickable(true);
					setLayoutEnabled(true);
				}
			} else if (msg.what == MSG_SHOW_PICTURE_RESULT) {
				// Collapses the thumbnail to zero size once the picture has been shown, and queues
				// the picture for the gallery.
				ControlerUtil.setControlerSizeAndPosition(thumbnail_layout, 0, 0, 0, 0);
				PictureQueue.putToPicQueue(picturePath);
				//是否连拍
				capture_pic_size--;
				// Example: a single shot leaves the count at 0, so it becomes -1 and the buttons
				// are enabled. A burst of 3 takes a new picture at counts 2 and 1 and ends at 0. A
				// preview that has stopped also ends a burst early.
				if (capture_pic_size > 0 && PreviewController.getInstance().isPreviewing()) {
					picturePath = MediaUtil.getCurrentPath(true, H264Activity.this);
					PreviewController.getInstance().takePicture(picturePath, new TakePictureListener() {

						@Override
						public void onSuccess() {
							Message msg = tachHandler.obtainMessage();
							msg.what = MSG_TAKE_PICTURE_RESULT;
							msg.obj = true;
							tachHandler.sendMessage(msg);
						}

						@Override
						public void onFailed() {
							Message msg = tachHandler.obtainMessage();
							msg.what = MSG_TAKE_PICTURE_RESULT;
							msg.obj = false;
							tachHandler.sendMessage(msg);
						}
					});
				} else {
					Log.e("wifiname",capture_pic_size+"");
					delay_Layout.setEnabled(true);
					capture_Layout.setEnabled(true);
					cameraLayout.setClickable(true);
					setLayoutEnabled(true);
				}

			} else if (msg.what == CALL_WEB_VIEW) {
				// Loads the share page from YoutubeShareUtil.urlS into the web view.
				wv_net.loadUrl(YoutubeShareUtil.urlS);
				wv_net.loadUrl(YoutubeShareUtil.urlS);
				wv_net.loadUrl(YoutubeShareUtil.urlS);
			} else if (msg.what == UPDATE_BATTERY_POWER) {
				// -1 means unknown: the bar is drawn empty and the text is left as it is. 0 clears
				// the text, and any other level is shown as, for example, "45%".
				if (msg.arg1 == -1) {
					batteryImg.setPower(0, msg.arg2);
				} else {
					batteryImg.setPower(msg.arg1, msg.arg2);
					if (msg.arg1 == 0) {
						batteryText.setText("");
					} else {
						batteryText.setText((msg.arg1 + "%"));
					}
				}
			} else if (msg.what == UPDATE_TEXT_VIEW) {
				Bundle bundle = msg.getData();
				String text = bundle.getString("text");
				TextView textView = (TextView) msg.obj;
				textView.setText(text);
			} else if (msg.what == MSG_TCP_FAIL_RECEIVE) {
				// Ignored while paused. Otherwise it stops the preview, brings the bars back,
				// drops the camera info and locks control, so nothing flies on a dead link.
				if (activityState != ACTIVITY_PAUSE) {
					if (PreviewController.getInstance().isPreviewing()) {
						PreviewController.getInstance().stopPreview();
						removeMessages(MSG_LAYOUT_TOUCH);
						if (bottom_layout.getVisibility() != View.VISIBLE) {
							setLayoutAnimStart(true);
						}
					}
					tachApp.setCameraInfo(null);
					lockControl();
				}
			} else if (msg.what == SET_BACKGROUND_BLACK) {
				// Shutter effect: a black full-size view is inserted at child index 2 of
				// mainLayout, above the first two children, and BACKGROUND_RESTORE removes it 150
				// ms later.
				if (top_layout.getVisibility() == View.VISIBLE) {
				    showThumbnail(picturePath);
				}
				blackView = new View(H264Activity.this);
				blackView.setBackgroundColor(Color.parseColor("#000000"));
				blackView.setLayoutParams(mainLayout.getLayoutParams());
				if (mainLayout.getChildCount() > 2) {
					for (int i = 0, count = mainLayout.getChildCount() - 2; i < count; i++) {
						mainLayout.removeViewAt(i + 2);
					}
				}
				mainLayout.addView(blackView, 2);
				final ShowPictures.DoAfterShowPic doAfterShowPic = (ShowPictures.DoAfterShowPic) msg.obj;
				// If ShowPictures prepared a media player, it plays now. On completion it is
				// stopped, released and set to null before doAfterShowPic runs, so each player is
				// used for one picture only.
				if (ShowPictures.mediaPlayer != null) {
					ShowPictures.mediaPlayer.start();
					ShowPictures.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							if (doAfterShowPic != null) {
								ShowPictures.mediaPlayer.stop();
								ShowPictures.mediaPlayer.release();
								ShowPictures.mediaPlayer = null;
								doAfterShowPic.process();
							}
						}
					});
				}
				// Any earlier restore is cancelled, so the flash always lasts a full 150 ms from
				// the latest picture.
				if (tachHandler.hasMessages(BACKGROUND_RESTORE)) {
					tachHandler.removeMessages(BACKGROUND_RESTORE);
				}
				tachHandler.sendEmptyMessageDelayed(BACKGROUND_RESTORE, 150);
			} else if (msg.what == BACKGROUND_RESTORE) {
				if (mainLayout.getChildCount() > 2) {
					mainLayout.removeView(blackView);
					blackView = null;
				}
			} else if (msg.what == SHOW_TOAST) {
				Toast.makeText(H264Activity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_STOP_RECORD) {
				stopRecord();
			} else if (msg.what == MSG_CMD_CFM_X_Y_UPDATE) {
				setLayoutEnabled(true);
			} else if (msg.what == MSG_CMD_CFM_X_Y_UPDATE_FAIL) {
				setLayoutEnabled(true);
			} else if (msg.what == SHOW_LOSE_DIALOG) {
				NotificationYesFragment notificationFragment = new NotificationYesFragment();
				notificationFragment.setContent(R.string.the_plane_and_broken_links_automatic_return);
				notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				notificationFragment.show(getSupportFragmentManager(),"fix_type");
				// The battery display drops to 0, because once the link is lost there is no
				// reading to trust.
				if (mpowerManager != null) {
					mpowerManager.setPower(0);
				}
			} else if (msg.what == NEED_TO_CHECK) {
				// The dialog text is fixed, and confirming it opens HelpActivity.
				String describe = (String) msg.obj;
				final NotificationYesFragment checkFragment = new NotificationYesFragment();
				checkFragment.setConfirmHandler(new NotificationYesFragment.Handler() {
					
					@Override
					public void process() {
						Intent intent = new Intent(H264Activity.this , HelpActivity.class);
						startActivity(intent);
					}
				});
				checkFragment.setContent("传感器状态异常,请前往帮助界面进行校准");
				checkFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				checkFragment.show(getSupportFragmentManager(),"notification_yes");

			
			} else if (msg.what == LOCK_CONTROL) {
				// Applies the lock on the main thread: take-off is greyed out and disabled, the
				// lock is shown, and isLockControl is set so remoteSenseThread stops sending. In
				// follow-me mode the lock image shows the logo instead.
				LogUtil.LogI("LOCK_CONTROL msg:LOCK_CONTROL");
				landingImg.setImageResource(R.drawable.take_off_gray);
				landingImg.setEnabled(false);
				lockImg.setVisibility(View.VISIBLE);
				lockImg.setImageResource(R.drawable.lock);
				isLockControl = true;
				rl_lock_layout.setVisibility(View.VISIBLE);
				if (isFollowMeMode) {
					lockImg.setImageResource(R.drawable.logo);
				}
			} else if (msg.what == CHANGE_CHARGING) {
				batteryImg.setCharging(msg.arg1 == 1);
			} else if (msg.what == MSG_RECEIVE_INFO_U) {
				ResponseInfo uResponseInfo = (ResponseInfo) msg.obj;

				// Only the change from rotating to not rotating acts. Example: previous true and
				// now false ends local 360 mode and stops the recording, while false followed by
				// false does nothing.
				if (!uResponseInfo.isRote360() && isRote360Flog) {
					Controller.getInstance().setFlyModeOfLocal360(false);
					sendEmptyMessage(MSG_STOP_RECORD);
				}

				isRote360Flog = uResponseInfo.isRote360();
				Log.e(TAG, "calibProgress=" + uResponseInfo.getCalibProgress());

				//卫星数目
				if(GPSNum > 0){
					if(tv_star_count.getVisibility() != View.VISIBLE){
						tv_star_count.setVisibility(View.VISIBLE);
					 }
					// The text is only replaced when the shown number differs from GPSNum.
					if(tv_star_count.getText().toString() == null || (Integer.valueOf(tv_star_count.getText().toString()) != GPSNum)){
						tv_star_count.setText(GPSNum + "");
					}
				} else {
					if(tv_star_count.getVisibility() != View.INVISIBLE){
						tv_star_count.setVisibility(View.INVISIBLE);
				}
				}


				// When the aircraft reports disarmed and sharing is on, a MSG_POWER_DRIVEN_STOP is
				// posted once and isShare is cleared.
				if(uResponseInfo.getArmed() ==0){
					 if(isShare){
						 tachHandler.sendEmptyMessage(MSG_POWER_DRIVEN_STOP);
						 isShare = false;
					 }
				}
				isConnected2Airplane = true;

			} else if (msg.what == MSG_NET_AVAILABLE) {
			} else if (msg.what == MSG_NET_DISABLED) {

			} else if (msg.what == MSG_RECEIVE_INFO_W) {

			} else if (msg.what == MSG_RECEIVE_INFO_E) {
				// A hardware error blocks flying until control is lost: it stops recording, locks
				// control, marks the aircraft as landed and shows an error dialog.
				isHardwareFlog = true;
				emergencyPress = true;
				tachHandler.sendEmptyMessage(MSG_STOP_RECORD);
				lockControl();
				isTakedOff = false;
				h264Activity.setViewVisible(rl_lock_layout, true);
				NotificationYesFragment errorFragment = new NotificationYesFragment();
				errorFragment.setContent(R.string.hardware_abnormal_unable_to_fly);
				errorFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
				errorFragment.show(getSupportFragmentManager(),"fix_type");
			} else if (msg.what == MSG_CAMERA_TOUCH) {
				// Opens the capture panel only when nothing is recording. Its area starts at the
				// surround button under the top bar and spans the widths of the surround,
				// emergency and scale buttons. These values are saved in delayCapture* for later
				// resizes, and the panel first shows at half height with both choice lists hidden.
				if(!record360 && !redRecord){
					openCamerSetting = true;
					camera_img.setImageResource(R.drawable.camera_yellow);
                    int x= surroundLayout.getLeft();
                    int y= top_layout.getBottom();
                    int height = ll_center_layout.getTop()-top_layout.getBottom();
                    int width = surroundLayout.getWidth()+emergencyLayout.getWidth()+controlScaleLayout.getWidth();
                    textViewVisibility(false);
                    iv_delay.setImageDrawable(getResources().getDrawable(R.drawable.delayed_white));
        			iv_capture.setImageDrawable(getResources().getDrawable(R.drawable.continuous_shooting_white));
                    
                    delayCaptureHeight =height;
					delayCaptureWidth = width;
					delayCaptureX = x;
					delayCaptureY = y;
					number_layout.setVisibility(View.GONE);

					delay_bg_view.invalidateView(true,delayCaptureWidth,  delayCaptureHeight / 2);
					ll_root_delay_capture.setVisibility(View.VISIBLE);
					ll_root_parent.setVisibility(View.VISIBLE);
					LogUtil.LogI("delayCaptureHeight:" + delayCaptureHeight + "  width:" + delayCaptureWidth);
					ControlerUtil.setControlerSizeAndPosition(ll_root_delay_capture, delayCaptureX, delayCaptureY, delayCaptureWidth, delayCaptureHeight / 2);
	            }

			} else if (msg.what == MSG_LAYOUT_TOUCH) {
				// Hides the bars unless isPressDown is set.
				if (!isPressDown) {
					setLayoutAnimStart(false);
				}
			} else if (msg.what == SET_IMAGE_CHANGE) {
				// arg1 picks the type branch, and arg2 equal to 1 picks the white image, otherwise
				// yellow.
				if (msg.obj != null) {
					ImageView img = (ImageView) msg.obj;
					if (msg.arg1 == IMAGE_CAMERA) {
						img.setImageResource((msg.arg2 == 1) ? R.drawable.surround_white : R.drawable.surround_yellow);
					} else if (msg.arg1 == IMAGE_RECORD) {
						img.setImageResource((msg.arg2 == 1) ? R.drawable.surround_white : R.drawable.surround_yellow);
					} else if (msg.arg1 == IMAGE_SURROUND) {
						img.setImageResource((msg.arg2 == 1) ? R.drawable.surround_white : R.drawable.surround_yellow);
					}
				}
			}else if (msg.what==DELAY_UPDATE_UI)
			{
				// After a countdown, the delay icon is reset and the panel is resized back to half
				// height with the choices hidden.
				iv_delay.setImageDrawable(getResources().getDrawable(R.drawable.delayed_white));
				delay_bg_view.invalidateView(true,delayCaptureWidth,  delayCaptureHeight / 2);

				ControlerUtil.setControlerSizeAndPosition(ll_root_delay_capture, delayCaptureX, delayCaptureY, delayCaptureWidth, delayCaptureHeight / 2);
				number_layout.setVisibility(View.GONE);
			} else if (msg.what == MSG_UPDATE_STATUS) {
				// Each case compares the new status with the one still stored in tachApp, and
				// tachApp.setStatus runs last, so each transition acts once. Aground acts only
				// after sky with control unlocked, sky only after aground, and offline only after
				// sky with control unlocked.
				Log.d(TAG, "update status of " + tachApp.getStatus().ordinal());
				Log.d(TAG, "isLockControl ? " + isLockControl);
				AwlinkStatus status = (AwlinkStatus) msg.obj;
				switch (status) {
				case aground:
					// 飞行器已经落地
					if(tachApp.getStatus() == AwlinkStatus.sky && !isLockControl) {
						 isTakedOff = false;
						 lockViewTouchListener.setTakeOffOn(false);
						// 锁控制
						 lockControl();
						// 根据是否进入应急状态复位标志
						if (isInEmergency) {
							isComeOnFlog = false;
							isAutoLandFlog = false;
							isLowBatFlog = false;
							isTempOverFlog = false;
						    isGpsFineFlog = false;
							flyWarn = -1;
							emergencyPress = true;
							isTakedOff = false;
							isInEmergency = false;
							isLockControl = true;
						}
						if (isInLanding) {
							isInLanding = false;
						}

						//复位飞行测试时间
						 takeoffTime = 0;
					}
					break;
				case sky:
					// 飞行器已经升空
					if(tachApp.getStatus() == AwlinkStatus.aground) {
						isTakedOff = true;
						isLockControl = false;


								// On leaving the ground, the lock layout is hidden and the button
								// switches to the landing image.
								lockViewTouchListener.setTakeOffOn(true);
								if(rl_lock_layout.getVisibility()!=View.INVISIBLE) {
									landingImg.setImageResource(R.drawable.landing);
									rl_lock_layout.setVisibility(View.INVISIBLE);
								}


						// 设置升空时间
						takeoffTime = System.currentTimeMillis();
						flySeconds = 0;
					}
					break;
				case offline:
					// 无控制权
					if(tachApp.getStatus() == AwlinkStatus.sky && !isLockControl) {
						isTakedOff = false;
						lockViewTouchListener.setTakeOffOn(false);
						lockControl();
						isHardwareFlog=false;
						isLowBatFlog=false;
						charge = false;
						isGpsFineFlog=false;
						isGPSFlog = false;
						takeoffTime = 0;
					}
					break;
				default:
					break;
				}
				tachApp.setStatus(status);
			} else if (msg.what == MSG_UPDATE_BASIC_INFO) {
				
				// 更新模式
				if (Controller.getInstance().getCurrentFlyMode()==null||tachApp.getBasicInfo().getMode() != Controller.getInstance().getCurrentFlyMode().ordinal()) {
					AwlinkFlyMode mode = AwlinkFlyMode.fromIntValue(tachApp.getBasicInfo().getMode());
					if (mode == null) {
						
					} else {
						Controller.getInstance().setCurrentFlyMode(mode);
						if (mode == AwlinkFlyMode.althold) {
						}
						if (mode == AwlinkFlyMode.RTL || mode == AwlinkFlyMode.STOP) {
							isInEmergency = true;
						}
						
						AwlinkStatus status = (mode == AwlinkFlyMode.land || mode == AwlinkFlyMode.STOP || mode == AwlinkFlyMode.RTL) ?
								AwlinkStatus.aground: AwlinkStatus.sky;
						if (status == AwlinkStatus.aground) {
							Log.d("lidongxing", "set status to aground...");
						}
						Message message = new Message();
						message.what = MSG_UPDATE_STATUS;
						message.obj = status;
						tachHandler.sendMessage(message);
					}
				}
				
				// 更新电量
				capacity = tachApp.getBasicInfo().getCapacity();
				// Recording stops below 20%: a plain recording always stops, and a 360 recording
				// only while its bar is visible. Example: capacity 19 while recording stops it,
				// and capacity 20 does not.
				if (capacity < 20 && (redRecord || (record360 && ll_root_record.getVisibility() == View.VISIBLE))) {
					//20%时，停止录制
					isStopRecord = true;
					stopRecord();
				}
				// Once the battery is back at 20 or more, the low-battery block on recording and
				// take-off is lifted.
				if(capacity >= 20 && isLowBatFlog){
					isLowBatFlog=false;
				}
				setPower(capacity, tachApp.getBasicInfo().isCharge());
				charge = tachApp.getBasicInfo().isCharge();
				
				// 判断警告，返航/电量低/温度高
				int content = 0;
				// At most one warning is shown per packet, with priority RTL, then low battery,
				// then high temperature. Each flag makes its warning show once until it is
				// cleared. Below 20 the low-battery flag is set even on the ground, but the return
				// warning is only shown in the air.
				boolean isWarning = false;
				if (tachApp.getBasicInfo().getMode() == AwlinkFlyMode.RTL.ordinal() && !isComeOnFlog) {
					content = R.string.the_plane_and_broken_links_automatic_return;
					isComeOnFlog = true;
					isWarning = true;
				} else if (capacity < 20 && !isLowBatFlog) {
					if(isTakedOff) {
                        content = R.string.less_than_10_of_electricity_automatic_return;
                        isWarning = true;
                    }
                    isLowBatFlog = true;
				} else if (tachApp.getBasicInfo().isTemperature() && !isTempOverFlog) {
					content = R.string.temperature_high;
					isTempOverFlog = true;
					isWarning = true;
				}
				
				if (isWarning) {
					// A new dialog each time: a warning may come while the last one is still shown.
					warnFragment = new NotificationYesFragment();
					warnFragment.setContent(content);
					warnFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					warnFragment.show(getSupportFragmentManager(),"fix_type");
				}
			}else if (msg.what == MSG_UPDATE_TEST_INFO) {
				// Shows the line that TestTask formatted on the timer thread.
				testTextView.setText(msg.obj.toString());
			}else if (msg.what == MSG_UPDATE_LOCK_VIEW) {
				// Releases lockViewTouchListener after a take-off command or a cancelled take-off.
				lockViewTouchListener.setStopToggleImgThread(false);
			} else if (msg.what == MSG_FUUL_SCREEN) {
				// Posted 5 s after a tap that showed the bars, so in full-screen mode they hide
				// again.
				isFullScreenMode= true;
				setFullScreen();
			}
		}
	};

	/**
	 * Registers one listener for each sensor the phone has, at game rate. isMAGValid becomes true
	 * only when both sensors exist.
	 */
	public void startToGetOrientation() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		boolean isMagneticReady = sm.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0;
		boolean isAccelerometerReady = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
		if (isMagneticReady) {
			Sensor magneticSensor = sm.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
			sm.registerListener(new SensorListener(), magneticSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		if (isAccelerometerReady) {
			Sensor accelerationSensor = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sm.registerListener(new SensorListener(), accelerationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		if (isMagneticReady && isAccelerometerReady) {
			isMAGValid = true;
		}
	}

	/**
	 * Stores the latest values for the sensor that fired and recalculates the heading after every
	 * event.
	 */
	private final class SensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;
			}
			calculateOrientation();
		}
	}

	/**
	 * Converts the azimuth from radians to degrees and wraps negative values. Example: -90 becomes
	 * 270, and the cast to short truncates, so 270.6 is stored as 270.
	 */
	private void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
		SensorManager.getOrientation(R, values);
		values[0] = (float) Math.toDegrees(values[0]);
		if (values[0] < 0) {
			values[0] = values[0] + 360;
		}
		currentOrientation = (short)values[0];
	}

	/**
	 * Lets any thread ask for the calibration prompt. The string travels in msg.obj.
	 */
	public void needToCheck(String describe) {
		Message message = Message.obtain();
		message.what = NEED_TO_CHECK;
		message.obj = describe;
		tachHandler.sendMessage(message);
	}
	
	/**
	 * isWiFiConected follows the listener's callbacks, and onDestroy stops the listener.
	 */
	public void startListenNetworkStatus() {
		netWorkListener = new NetWorkListener(this);
		netWorkListener.registerNetWorkEnableListener(new NetWorkListener.Handler() {
			
			@Override
			public void process(boolean isConnected) {
				isWiFiConected = isConnected;
			}
		});
		netWorkListener.start();
	}
	
	/**
	 * Posts the lock so that any thread can call it. The views change on the main thread.
	 */
	public void lockControl() {
		tachHandler.sendEmptyMessage(LOCK_CONTROL);
	}
	
	/**
	 * 调用web页进行分享
	 */
	public void callWebView() {
		Message message = Message.obtain();
		message.what = CALL_WEB_VIEW;
		tachHandler.sendMessage(message);
	}
	/**
	 * 调用Facebook连接
	 */
	public static void facebookLogin() {
		Message message = Message.obtain();
		message.what = FACEBOOK_LOGIN;
		tachHandler.sendMessage(message);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.LogI("onActivityResult");
		if(requestCode == 264) {
			LogUtil.LogI("resultCode:" + resultCode);
		}
	}

	/**
	 * 重连wifi
	 */
	public static void reconnectionWifi() {
		if(h264Activity == null) {
			return;
		}
		String wifiName = SharedPreferencesUtil.getSSID(h264Activity);
		String wifiPassword = SharedPreferencesUtil.getWifiPassword(h264Activity);
		if(wifiName!=null && wifiPassword!=null) {
			int currentWifiType = wifiHandle.getCipherType(wifiName);
			Log.e("wifiname", wifiName + currentWifiType);
			WifiManagerReceiver wr = new WifiManagerReceiver(wifiName, wifiPassword, currentWifiType, wifiHandle, false,h264Activity);
			wr.registerWifiReceiver();
			wr.startConnectWifi();
		}
	}
	private ImageView thumbnail_iv;

	/**
	 * Places the thumbnail a quarter of the left column's width from the left, under the top bar,
	 * at 1.5 times the record button's width and 1.5 times the gap height. Example: record button
	 * from 100 to 180 and a gap of 200 give 120 by 300.
	 */
	public void showThumbnail(String thumbnailpath) {
		thumbnail_iv.setBackgroundColor(getResources().getColor(R.color.white));
		thumbnail_iv.setPadding(5, 0, 5, 0);
		thumbnail_iv.setImageURI(Uri.fromFile(new File(thumbnailpath)));
		int x = recordLayout.getLeft();
		int lx = ll_left_root.getWidth();
		int mx = lx / 4;
		int y = top_layout.getBottom();
		int width = recordLayout.getRight();
		int height = (ll_center_layout.getTop() - top_layout.getBottom() +
				((ll_center_layout.getTop() - top_layout.getBottom())) / 2);
		width = (width - x) + ((width - x) / 2);
		ControlerUtil.setControlerSizeAndPosition(thumbnail_layout, mx, y, width, height);
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			Log.e("keyCode", "按了音量");
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Runs on the main thread, where onCreate created it, and sets the WiFi icon for each level
	 * code. Unknown codes are ignored.
	 */
	private class wifiLevelChangeListenerHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_wifiLevel_BEST:
				wifi_icon_iv.setImageResource(R.drawable.wifi_green_full);
				break;
			case MSG_wifiLevel_PREFERABLY:
				wifi_icon_iv.setImageResource(R.drawable.wifi_green);
				break;
			case MSG_wifiLevel_GENERAL:
				wifi_icon_iv.setImageResource(R.drawable.wifi_yellow);
				break;
			case MSG_wifiLevel_RANGE:
				wifi_icon_iv.setImageResource(R.drawable.wifi_gules);
				break;
			case MSG_wifiLevel_NOLEVEL:
				wifi_icon_iv.setImageResource(R.drawable.wifi_ununited);
				break;

			default:
				break;
			}		
		}
	}
	
	/**
	 * 定义 wifi水平变化监听的静态方法
	 * @param index
	 */
	public static void wifiLevelChangeListener(int index) {
		if(wifiLevelHandler != null)
		{
			switch (index) {
			case 1:
				wifiLevelHandler.sendEmptyMessage(MSG_wifiLevel_BEST);
				break;
			case 2:
				wifiLevelHandler.sendEmptyMessage(MSG_wifiLevel_PREFERABLY);
				break;
			case 3:
				wifiLevelHandler.sendEmptyMessage(MSG_wifiLevel_GENERAL);
				break;
			case 4:
				wifiLevelHandler.sendEmptyMessage(MSG_wifiLevel_RANGE);
				break;
			case 5:
				wifiLevelHandler.sendEmptyMessage(MSG_wifiLevel_NOLEVEL);
				break;
			default:
				break;
			}
		}
	
	}
	
	/**
	 * 定时发送心跳包
	 *
	 */
	private class HeartTask extends TimerTask {

		@Override
		public void run() {
			if (isWiFiConected && SystemUtil.isForeground(H264Activity.this)) {
				Log.d("H264Activity", "send heart now...");
				new Thread(new Runnable() {
				
					@Override
					public void run() {
						Controller.getInstance().sendHeartPacket();
					}
				}).start();

			}
		}
		
	}

	/**
	 * Each second after basic info has arrived, a second with fewer than five hearts adds one to
	 * the lost count, and a better second resets it. Example: counts of 6, 3, 2, 4, 1 and 0 give
	 * lost counts of 0, 1, 2, 3, 4 and 5, so the sixth second reports offline.
	 */
	private class PlanHeartCountTask extends TimerTask {

		@Override
		public void run() {
			Log.d("PlanHeart", "isReceiveBasicInfo: " + isReceiveBasicInfo);
			if (isReceiveBasicInfo) {
				if (planHeartCount < 5) {
					planLostCount++;
				} else {
					planLostCount = 0;
				}
				planHeartCount = 0;
				Log.d("PlanHeart", "plan lost count is " + planLostCount);
				if (planLostCount >= 5) {
					Message msg = new Message();
					msg.what = MSG_UPDATE_STATUS;
					msg.obj = AwlinkStatus.offline;
					tachHandler.sendMessage(msg);
					planLostCount = 0;
					planHeartCount = 0;
					// Clearing the basic info and calling getDeviceInfo sets isReceiveBasicInfo to
					// false, so the loss check pauses until basic info arrives again.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							capacity = 0;
							Log.d("c", "clear power...");
							setPower(0, false);
							tachApp.setBasicInfo(null);
							getDeviceInfo();
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * 定时更新测试信息
	 *
	 */
	private class TestTask extends TimerTask {

		/**
		 * Skips until basic info exists. The flight time is whole seconds since take-off, for
		 * example 65,400 ms gives 65. It then formats CPU, memory, mode name, the third position
		 * value and that time.
		 */
		@Override
		public void run() {
			Log.d(TAG, "in test now...");
			if (tachApp.getBasicInfo() == null) {
				return;
			}

			String testMessageFormate = getString(R.string.test_message);
			if (takeoffTime > 0) {
				flySeconds = (int)(System.currentTimeMillis() - takeoffTime) / 1000;
			}
			String testString = String.format(testMessageFormate, SystemUtil.getCpuRate(),
					SystemUtil.getAvailMemory(H264Activity.this),
					AwlinkFlyMode.getName(tachApp.getBasicInfo().getMode()),
					tachApp.getBasicInfo().getPosition()[2], flySeconds);
			Message msg = new Message();
			msg.what = MSG_UPDATE_TEST_INFO;
			msg.obj = testString;
			tachHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The answer comes back as a message, so the sync result is handled on the main thread.
	 */
	private void syncWithDevice() {
		CmdController.getInstance().syncWithDevice(new CmdResultListener(){

			@Override
			public void onSuccess(JSONObject jsonObject) {
				tachHandler.sendEmptyMessage(MSG_CMD_SYNC_WITH_DEVICE);
			}

			@Override
			public void onFailed() {
				tachHandler.sendEmptyMessage(MSG_CMD_SYNC_WITH_DEVICE_FAILED);
			}
		});
	}

	/**
	 * Writes all four values into JoystickCalculator, which remoteSenseThread reads every 10 ms
	 * while unlocked. The values stay in place until the next call.
	 */
	private void setJoystick(float flaps, float elevator, float rudder, float throttle) {
		JoystickCalculator.getInstance().setFlaps(flaps);
		JoystickCalculator.getInstance().setElevator(elevator);
		JoystickCalculator.getInstance().setRudder(rudder);
		JoystickCalculator.getInstance().setThrottle(throttle);
	}

	@Override
	public void onUnplugged() {
		Log.d(TAG, "TF-CARD onUnplugged");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (tfCartFormateNotificationFragment != null && tfCartFormateNotificationFragment.isVisible()) {
					tfCartFormateNotificationFragment.dismiss();
				}
				Toast.makeText(H264Activity.this, R.string.tfcard_remove, Toast.LENGTH_LONG).show();
				sdcardImg.setImageResource(R.drawable.sdcard_shut);
				setFlickerAnimation(sdcardImg, false);
				sdcardTv.setText("");
				sdcardTv.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onMountFailed(final boolean toFormat) {
		Log.d(TAG, "TF-CARD onMountFailed");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (toFormat) {
					tfCartFormateNotificationFragment = new NotificationYesNoFragment();
					tfCartFormateNotificationFragment.setConfirmHandler(new NotificationYesNoFragment.Handler() {
						
						@Override
						public void process() {
							CmdController.getInstance().formatTFCard(new CmdResultListener() {
								
								@Override
								public void onSuccess(JSONObject jsonObject) {
									Toast.makeText(H264Activity.this, R.string.tfcard_formate_success, Toast.LENGTH_LONG).show();
									tfCartFormateProcessFragment.dismiss();
								}
								
								@Override
								public void onFailed() {
									Toast.makeText(H264Activity.this, R.string.tfcard_formate_failed, Toast.LENGTH_LONG).show();
									tfCartFormateProcessFragment.dismiss();
								}
							});
							tfCartFormateProcessFragment = new NotificationProcessFragment();
							tfCartFormateProcessFragment.setContent(R.string.tfcard_formatting);
							tfCartFormateProcessFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
							tfCartFormateProcessFragment.show(getSupportFragmentManager(), "fix_type");
						}
					});
					tfCartFormateNotificationFragment.setCancelHandler(new NotificationYesNoFragment.Handler() {
						
						@Override
						public void process() {
							tfCartFormateNotificationFragment.dismiss();
						}
					});
					tfCartFormateNotificationFragment.setContent(R.string.tfcard_formate_error_tip);
					tfCartFormateNotificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
					tfCartFormateNotificationFragment.show(getSupportFragmentManager(), "fix_type");
				} else {
					Toast.makeText(H264Activity.this, R.string.tfcard_mount_failed, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onMountSuccess(final int freeSpace, final int usedSpace, final int totalSpace) {
		Log.d(TAG, "TF-CARD onMountSuccess, freeSpace : " + freeSpace + 
				", usedSpace : " + usedSpace + ", totalSpace : " + totalSpace);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (tfCartFormateProcessFragment != null && tfCartFormateProcessFragment.isVisible()) {
					tfCartFormateProcessFragment.dismiss();
				}
				if (bottom_layout.getVisibility() == View.GONE) {
					setLayoutAnimStart(true);
					tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
					tachHandler.sendEmptyMessageDelayed(MSG_LAYOUT_TOUCH, 5000);
				}
				// A total of 0 is handled apart, because it would divide by zero below.
				if (totalSpace==0) {
					sdcardImg.setImageResource(R.drawable.sdcard_shut);
					Log.i("H264Activity", "setFlickerAnimation false ");
					setFlickerAnimation(sdcardImg, false);
					sdcardTv.setText("0%");
					sdcardTv.setVisibility(View.GONE);
				}else {
					// The percentage is worked out in int arithmetic and then rounded. Example: 30
					// free of 200 gives 15, in the range above 10 up to 25, so the plain card
					// icon. 8 of 100 gives 8, which flickers. 60 of 100 gives the white icon.
					double free = freeSpace * 100 / totalSpace;
					Log.i("H264Activity", "space false :" + free);
					free = (int)(0.5 + free);
					if(free<=10) {
						sdcardImg.setImageResource(R.drawable.sdcard);
						sdcardTv.setText( ((int)free) + "%");
						setFlickerAnimation(sdcardImg, true);
					} else {
						if (free>10&&free<=25) {
							sdcardImg.setImageResource(R.drawable.sdcard);
							sdcardTv.setText( ((int)free) + "%");
							setFlickerAnimation(sdcardImg, false);
						} else {
							sdcardTv.setText( ((int)free) + "%");
							setFlickerAnimation(sdcardImg, false);
							sdcardImg.setImageResource(R.drawable.sdcard_white);
						}
					}
					sdcardTv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onUnspport() {
		Log.d(TAG, "TF-CARD onUnspport");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(H264Activity.this, R.string.tfcard_unsupport, Toast.LENGTH_LONG).show();
				sdcardImg.setImageResource(R.drawable.sdcard_shut);
				setFlickerAnimation(sdcardImg, false);
				sdcardTv.setText("");
				sdcardTv.setVisibility(View.GONE);
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent messageEvent) {
		String type = messageEvent.getTopic();
		float value = Float.parseFloat(messageEvent.getPlayload());
		float argument = value * 0.8f;
		switch (type) {
		case "takeoff":
			// Unlocks, waits one second, then runs the same take-off path as the button.
			lockViewTouchListener.unLockControl();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			landingAction();
			break;
		case "land":
			Controller.getInstance().setFlyModeOfLand();
			isInLanding = true;
			break;
		case "setRoll":
			// The stick is held for DELY_TIME and then zeroed. During that time remoteSenseThread
			// sends the value about every 10 ms.
			setJoystick(argument, 0, 0, 0);
			try {
				Thread.sleep(DELY_TIME);
			} catch (InterruptedException e) {
			}
			setJoystick(0, 0, 0, 0);
			break;
			
		case "setPitch":
			setJoystick(0, argument, 0, 0);
			try {
				Thread.sleep(DELY_TIME);
			} catch (InterruptedException e) {
			}
			setJoystick(0, 0, 0, 0);
			break;
			
		case "setYaw":
			setJoystick(0, 0, argument, 0);
			try {
				Thread.sleep(DELY_TIME);
			} catch (InterruptedException e) {
			}
			setJoystick(0, 0, 0, 0);
			break;
			
		case "setThrottle":
			setJoystick(0, 0, 0, argument);
			try {
				Thread.sleep(DELY_TIME);
			} catch (InterruptedException e) {
			}
			setJoystick(0, 0, 0, 0);
			break;
			
		case "flip":
			// The payload must also parse as an int here, so "2" works and "2.0" throws.
			Controller.getInstance().setFlyModeOfFlip(Integer.parseInt(messageEvent.getPlayload()));
			break;
		case "rubbish":
			BleDeviceDTO bleDeviceDTO = TachApplication.getBleDeviceDTO();
			if (bleDeviceDTO != null) {
				// One byte from the float payload, for example 3.7 becomes 3 and 300 becomes 44,
				// written to the stored device using its service and notify UUIDs.
				byte[] data = new byte[] {(byte)value};
				BleManager.getInstance().write(
	                    bleDeviceDTO.getBleDevice(),
	                    bleDeviceDTO.getUuidService(),
	                    bleDeviceDTO.getUuidNotify(),
	                    data,
	                    new BleWriteCallback() {

	                        @Override
	                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                                android.util.Log.d("BluetoothActivity", "write success");
	                        }

	                        @Override
	                        public void onWriteFailure(final BleException exception) {
	                        	android.util.Log.d("BluetoothActivity", exception.getDescription());
	                        }
	                    });
			} else {
				Toast.makeText(H264Activity.this, "请连接蓝牙设备", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBle(BleDeviceDTO bleDeviceDTO) {
		Log.d("BluetoothActivity", bleDeviceDTO.toString());
		BleManager.getInstance().notify(
				bleDeviceDTO.getBleDevice(),
				bleDeviceDTO.getUuidService(),
				bleDeviceDTO.getUuidNotify(),
				new BleNotifyCallback() {

					@Override
					public void onNotifySuccess() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								android.util.Log.d("BluetoothActivity", "notify success");
							}
						});
					}

					@Override
					public void onNotifyFailure(final BleException exception) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								android.util.Log.d("BluetoothActivity", exception.toString());
							}
						});
					}

					@Override
					public void onCharacteristicChanged(byte[] data) {
						String str = "";
						try {
							// Decoded as UTF-8, trimmed, with CR and LF removed. A decoding
							// failure leaves the text empty, and the notification is then ignored.
							str = new String(data, "utf-8").trim().replaceAll("\r|\n", "");
						} catch (Exception e) {
						}
						android.util.Log.d("BluetoothActivity", str);
						if (str != null && !str.equals("")) {
							String type;
							String value;
							try {
								JSONObject jsonObject = new JSONObject(str);
								type = jsonObject.getString("type");
								value = jsonObject.optString("value");
							} catch (Exception e) {
								return;
							}
							switch (type) {
							case "setRemoteSense":
								// 格式为 roll,pitch,yaw,throttle
								String[] list = value.split(",");
								// Example: "0.2,-0.1,0,0.5" sets flaps 0.2, elevator -0.1, rudder
								// 0 and throttle 0.5. Three values, an empty value, "abc", NaN or
								// Infinity zero all four sticks instead.
								if (list.length != 4) {
									setJoystick(0, 0, 0, 0);
									break;
								}
								float[] sense = new float[4];
								try {
									for (int i = 0; i < sense.length; i++) {
										sense[i] = Float.parseFloat(list[i].trim());
										if (Float.isNaN(sense[i]) || Float.isInfinite(sense[i])) {
											throw new NumberFormatException(list[i]);
										}
									}
								} catch (NumberFormatException e) {
									setJoystick(0, 0, 0, 0);
									break;
								}
								setJoystick(sense[0], sense[1], sense[2], sense[3]);
								break;
							case "takeoff":
								// Same as the voice command: unlock, wait one second, then
								// landingAction.
								lockViewTouchListener.unLockControl();
								android.util.Log.d("takeoff", str);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								landingAction();
								break;
							case "land":
								Controller.getInstance().setFlyModeOfLand();
								isInLanding = true;
								break;
							case "flip":
								int flip;
								try {
									// A value that is not an integer drops the flip.
									flip = Integer.parseInt(value.trim());
								} catch (NumberFormatException e) {
									break;
								}
								Controller.getInstance().setFlyModeOfFlip(flip);
								break;
							default:
								break;
							}
						}
					}
				});
	}

    /**
     * Cancels the auto-hide on touch-down while previewing. It returns false so the view's click
     * still fires, and onClick then re-arms the timer.
     */
    private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "setLayoutAnimStart hideTouchListener mainLayout:ACTION_DOWN");
                    if (PreviewController.getInstance().isPreviewing()) {
                        tachHandler.removeMessages(MSG_LAYOUT_TOUCH);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "setLayoutAnimStart hideTouchListener  top_layout ACTION_UP");
                    break;

                default:
                    break;
            }
            return false;

        }
    };
	/**
	 * Only acts while the bars are hidden. With the full-screen setting on, a tap toggles
	 * isFullScreenMode and applies it. Showing the bars this way posts MSG_FUUL_SCREEN to hide
	 * them again after 5 s. It returns true so the surface gets the whole gesture.
	 */
	private View.OnTouchListener surfaceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (top_layout.getVisibility() == View.VISIBLE) {
				return false;
			}
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "setLayoutAnimStart surfaceTouchListener :ACTION_DOWN");
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					Log.d(TAG, "setLayoutAnimStart hideTouchListener  top_layout ACTION_UP");
					if(tachApp.isFullScreen()) {
						isFullScreenMode = !isFullScreenMode;
						tachHandler.removeMessages(MSG_FUUL_SCREEN);
						setFullScreen();
						if(!isFullScreenMode){
							tachHandler.sendEmptyMessageDelayed(MSG_FUUL_SCREEN, 5000);
						}
					}
					break;

				default:
					break;
			}
			return true;
		}
	};
	/**
	 * Replaced by a new dialog each time a warning is raised.
	 */
	NotificationYesFragment warnFragment = new NotificationYesFragment();
	/**
	 * Accepts a press only when at least 2000 ms have passed since the last accepted one. Example:
	 * presses at 0, 1 and 2 s are accepted, rejected and accepted, because rejected presses do not
	 * move lastClickTime.
	 */
	public static synchronized boolean isFastClick(){
		long currentTime = System.currentTimeMillis();
		boolean isFastClick;
		if(currentTime - lastClickTime <2000){
			isFastClick = true;
		}else
		{
			lastClickTime = currentTime;
			isFastClick = false;

		}
		return isFastClick;
	}
}
