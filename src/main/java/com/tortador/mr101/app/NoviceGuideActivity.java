/*
 * Plays bundled raw video clips full screen, with an overlay of previous, next, replay and skip
 * buttons. The clip list is either the single "rawid" from the intent or the default guide1, each
 * turned into an android.resource URI. startPlay loads a clip, reads its length with
 * MediaMetadataRetriever and, once the clip is prepared, either resumes at the saved currentTime
 * or shows the end state. onPause stores the position and onResume replays the current clip from
 * it. EffectInVisiableHandler hides the buttons five seconds after they appear, and clears the
 * screen two seconds after the last clip ends.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.SharedPreferencesUtil;
import com.tortador.mr101.view.DialogView;

import java.util.ArrayList;
import java.util.List;

public class NoviceGuideActivity extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener{
	private static final String TAG = "NoviceGuideActivity";
	/**
	 * These are the what-codes handled by EffectInVisiableHandler: 0 hides the button overlay, 1
	 * shows the finished state.
	 */
	private static final int MSG_TOUCH_SRCEEN = 0;
	private static final int MSG_PLAY_FINISH = 1;
	public  String URL;
	private VideoView videoView;
	private ImageButton previousIb,nextIb,skipIb,replayIb;
	private LinearLayout actionLayout;
	private FrameLayout video_Layout;
	private ImageView backgroundBlackImg;
	/**
	 * Index into videoSrc of the clip now playing; previous and next keep it within 0 to size - 1.
	 */
	private int currentPostion = 0;
	private int position = 0;
	private Uri uri;
	private int totalTime = 0;
	private int clipDuration;
	/**
	 * Offset in milliseconds where the next prepare resumes; set by onPause, zeroed by the
	 * buttons, by completion and after use in onPrepared.
	 */
	private int currentTime;
	private EffectInVisiableHandler mtimeHandler;
	private boolean isFirstGuide;
	private DisplayMetrics dm;
	/**
	 * Frame grabbed in onCompletion, which playfinish(true) puts on the black cover.
	 */
	private Drawable drawable;
	private MediaMetadataRetriever mmr;
	private int[] raw_video;
	private List <String>videoSrc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TachApplication.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_novice_guide);
		isFirstGuide = getIntent()
				.getBooleanExtra("setup_novice_guide_isFirst", false);
		mmr = new MediaMetadataRetriever();
		int rawid = getIntent().getIntExtra("rawid", -1);
		
		// With a "rawid" extra, the list holds only that clip; without it, it holds guide1.
		if (rawid != -1) {
			raw_video = new int[] { rawid, };
			currentPostion = 0;
		} else {
			raw_video = new int[] { R.raw.guide1 };
		}
		initList();
		initView();

	}

	private void initList() {
		videoSrc = new ArrayList<String>();
		// Each entry is this prefix plus the numeric resource id, forming an android.resource URI
		// that VideoView and the retriever can open.
		URL = "android.resource://" + this.getPackageName() + "/";
		for (int i = 0; i < raw_video.length; i++) {
			videoSrc.add(URL + raw_video[i]);
		}
	}

	private void initView() {
		videoView = findViewById(R.id.video_view);
		actionLayout = findViewById(R.id.action_layout);
		backgroundBlackImg = findViewById(R.id.background_black_img);
		video_Layout = findViewById(R.id.video_Layout);
		video_Layout.setOnClickListener(this);
		previousIb = findViewById(R.id.previous_ib);
		previousIb.setOnClickListener(this);
		nextIb = findViewById(R.id.next_ib);
		nextIb.setOnClickListener(this);
		replayIb = findViewById(R.id.replay_ib);
		replayIb.setOnClickListener(this);
		skipIb = findViewById(R.id.skip_ib);
		skipIb.setOnClickListener(this);
		mtimeHandler = new EffectInVisiableHandler();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.e(TAG, dm.heightPixels + "");
		// Bottom padding is one eighth of the screen height; for example, 1920 px gives 240 px.
		int bottompadding = dm.heightPixels / 8;
		Log.e(TAG, bottompadding + "");
		actionLayout.setPadding(0, 0, 0, bottompadding);
		videoView.setOnCompletionListener(this);
		// Pins the VideoView to all four edges of its RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    videoView.setLayoutParams(layoutParams);
	}

	public void startPlay(int postion) {
		Log.e("Time", postion + "位置");
		uri = Uri.parse(videoSrc.get(postion));
		videoView.setVideoURI(uri);
		// The retriever keeps this clip as its source, which is also what onCompletion grabs its
		// frame from.
		mmr.setDataSource(this, uri);
		String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒  
		// The duration is in milliseconds and is compared with currentTime in onPrepared.
		clipDuration = Integer.parseInt(duration); 
		// Replaced on every call. For example, pausing at 8000 ms of a 30000 ms clip makes the
		// next prepare seek to 8000 and start, while a saved time of 30000 or more shows the end
		// state instead.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (currentTime >= clipDuration) {
					videoView.pause();
					playfinish(true);
					Log.e("Time", "return" + currentTime + "播放的时间,总时间" + clipDuration);
					return;
				} else {
					videoView.seekTo(currentTime);
					// Restarts the five-second timer that hides the buttons once playback begins.
					resetTime();
					backgroundBlackImg.setVisibility(View.GONE);
					videoView.start();
					Log.e("Time", "Start" + currentTime + "播放的时间,总时间" + clipDuration);
					// Cleared after use, so a later prepare of any clip starts from the beginning.
					currentTime = 0;
					return;
				}
			}
		});

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		currentTime = 0;
		// Moves to the next clip if there is one; otherwise it schedules the finished state two
		// seconds later.
		if (currentPostion + 1 < videoSrc.size()) {
			currentPostion++;
			startPlay(currentPostion);
			return;
		} else {
			// Removing any earlier message leaves a single pending finish.
			mtimeHandler.removeMessages(MSG_PLAY_FINISH);
			Message msg = mtimeHandler.obtainMessage(MSG_PLAY_FINISH);
			mtimeHandler.sendMessageDelayed(msg, 2000);
			// getFrameAtTime takes microseconds, so this asks for the sync frame nearest the very
			// start of the clip.
			Bitmap bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			
			drawable = new BitmapDrawable(getResources(), bitmap);
			Log.e("Time", "onCompletion");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_ib:
			currentTime = 0;
			// On the first clip a toast is shown and the index stays the same; next does the same
			// on the last clip.
			if (currentPostion - 1 >= 0) {
				currentPostion--;
				startPlay(currentPostion);
			} else {
				DialogView.showToast(this,
						getText(R.string.Is_the_first_animation), Toast.LENGTH_SHORT);
			}
			Log.d(TAG, "previous_ib" + " currentPostion:" + currentPostion);
			break;
		case R.id.next_ib:
			currentTime = 0;
			if (currentPostion + 1 < videoSrc.size()) {
				currentPostion++;
				startPlay(currentPostion);
			} else {
				DialogView.showToast(this,
						getText(R.string.Is_the_final_animation), Toast.LENGTH_SHORT);
			}
			Log.d(TAG, "next_ib" + " currentPostion:" + currentPostion);
			break;
		case R.id.replay_ib:
			currentTime = 0;
			startPlay(currentPostion);
			break;
		case R.id.skip_ib:
			// For the first-run guide, skip stores setup_type as true, opens H264Activity and
			// finishes this screen so Back does not return to it.
			if (isFirstGuide) {
				SharedPreferencesUtil.setBoolean(getApplicationContext(), "setup_type", true);
				startActivity(new Intent(this, H264Activity.class));
				finish();
			} else {
				onBackPressed();
			}
			break;
		case R.id.video_Layout:
			// A tap on the video toggles the buttons; showing them restarts the hide timer.
			if (actionLayout.getVisibility() != View.VISIBLE) {
				actionLayout.setVisibility(View.VISIBLE);
				resetTime();
			} else {
				actionLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removing first lets only the latest request count; for example, showing the buttons at 0 s
	 * and again at 3 s hides them at 8 s.
	 */
	public void resetTime() {
		mtimeHandler.removeMessages(MSG_TOUCH_SRCEEN);
		mtimeHandler.sendEmptyMessageDelayed(MSG_TOUCH_SRCEEN, 5000);
	}

	/**
	 * Shows the black cover and the buttons; true puts the grabbed frame on the cover, false
	 * leaves the cover plain.
	 */
	public void playfinish(boolean issettingImageView) {
		backgroundBlackImg.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.VISIBLE);
		if (issettingImageView) {

			backgroundBlackImg.setImageDrawable(drawable);
		} else {
			backgroundBlackImg.setImageDrawable(null);
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mmr != null) {
			// The catch is there because release is declared to throw IOException.
			try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			mmr = null;
		}
		videoView.stopPlayback();
	}

	/**
	 * Created in initView on the main thread, so its messages run on the UI thread and may touch
	 * views.
	 */
	private class EffectInVisiableHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY_FINISH:
				playfinish(false);
				break;
			case MSG_TOUCH_SRCEEN:
				actionLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Time", "updateViews");
		// Each resume prepares the current clip again, so playback picks up from the currentTime
		// saved in onPause.
		startPlay(currentPostion);
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		// Read after pausing, so the next prepare resumes where the video stopped.
		currentTime = videoView.getCurrentPosition();
		Log.d("Time", "removeSurface: 获取的位置 " + currentTime);
	}




}
