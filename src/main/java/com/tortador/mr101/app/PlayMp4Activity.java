/*
 * Plays a video file whose path arrives in the "path" extra, with a seek bar, overlay controls
 * that hide themselves, and share and delete actions. init reads the duration through
 * MediaMetadataRetriever to size the seek bar, binds the views and wires the seek and completion
 * listeners. onResume installs the prepared listener that actually starts playback. The field time
 * is the shared resume position: onPause, seek release, the skip buttons and pause write it, and
 * prepare and startplay seek to it. Each start spawns a SeekBarThread that copies the position
 * into the bar, and resetTime schedules clickHandler to hide the overlay 5 s later.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.AnimUtil;
import com.tortador.mr101.util.Log;

import java.io.File;

public class PlayMp4Activity extends Activity implements View.OnClickListener {

    /**
     * Saved playback position in milliseconds, used as the seek target whenever playback starts
     * again.
     */
    private int time;
    /**
     * Length in milliseconds taken from the file's metadata; it is the seek bar's first max, and a
     * fifth of it is the step for the two skip buttons.
     */
    private int videoTime;
    private String mp4Path = "";
    private Thread thread;
    private boolean isPositionSaved = false;
    private TextView video_time_tv;
    private ImageView video_start_iv;
    private VideoView vv_mp4;
    private FrameLayout video_top_layout;
    private FrameLayout video_all_layout;
    private LinearLayout bottom_allLayout;
    private LinearLayout video_export_layout;
    private LinearLayout video_trash_layout;
    private ImageView video_suspend_iv;
    private LinearLayout video_fast_layout;
    private LinearLayout video_reterat_layout;
    private SeekBar video_seekbar;
    private LinearLayout backLayout;
    private TextView mp4_name;
    private MediaMetadataRetriever retriever;
    /**
     * Set in onPause and not reset in this class, so after the first pause every prepare seeks to
     * time instead of 0.
     */
    private boolean inPause;
    /**
     * Only message code clickHandler handles; it hides the overlay.
     */
    private static final int MSG_CLICK = 0;
    private clickHandler ch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_mp4);
        TachApplication.getInstance().addActivity(this);
        mp4Path = getIntent().getStringExtra("path");
        // Any exception from init, such as an unreadable file or a missing duration, shows a toast
        // and closes the screen.
        try {
            init(mp4Path);
        } catch (Exception e) {
            Log.e("PlayMp4Activity", e.getMessage());
            Toast.makeText(this, R.string.media_open_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay starts hidden on every return to the screen; a tap on the video brings it
        // back.
        video_top_layout.setVisibility(View.GONE);
        bottom_allLayout.setVisibility(View.GONE);
        // Playback begins only once the player has prepared the file; after a pause it resumes at
        // the position saved in onPause, otherwise it starts from 0.
        vv_mp4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (inPause) {
                    vv_mp4.seekTo(time);
                    Log.e("videotime_onResume", "" + time);
                } else {
                    vv_mp4.seekTo(0);
                }
                vv_mp4.start();
                // Each playback run gets its own poller, which ends as soon as the player stops.
                thread = new Thread(new SeekBarThread());
                thread.start();
                isPositionSaved = false;
            }
        });
    }

    private void init(String mp4Path) {
        retriever = new MediaMetadataRetriever();
        // Metadata is read before any view is bound, so a file the retriever cannot open fails
        // here and nothing else is set up.
        retriever.setDataSource(this, Uri.parse(mp4Path));
        String video_Time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration comes back as a decimal string of milliseconds; a null value makes parseInt
        // throw NumberFormatException, which onCreate catches.
        videoTime = Integer.parseInt(video_Time);
        video_seekbar = findViewById(R.id.video_seekbar);
        video_seekbar.setMax(videoTime);
        video_time_tv = findViewById(R.id.video_time_tv);
        video_start_iv = findViewById(R.id.video_start_iv);
        backLayout = findViewById(R.id.back_layout);
        mp4_name = findViewById(R.id.video_mp4name);
        // Shows the bare file name, e.g. "/a/b/clip01.mp4" gives "clip01"; if there is no slash or
        // the last dot is not after the last slash, the name view keeps its layout text.
        if (mp4Path.contains("/") && mp4Path.lastIndexOf(".") > mp4Path.lastIndexOf("/")) {
            String substring = mp4Path.substring(mp4Path.lastIndexOf("/") + 1, mp4Path.lastIndexOf("."));
            mp4_name.setText(substring);
        }
        backLayout.setOnClickListener(this);
        vv_mp4 = findViewById(R.id.vv_mp4);
        video_all_layout = findViewById(R.id.video_all_layout);
        video_all_layout.setOnClickListener(this);
        video_top_layout = findViewById(R.id.video_top_layout);
        bottom_allLayout = findViewById(R.id.bottom_all_layout);
        video_export_layout = findViewById(R.id.video_export_layout);
        video_export_layout.setOnClickListener(this);
        video_trash_layout = findViewById(R.id.video_trash_layout);
        video_trash_layout.setOnClickListener(this);

        video_fast_layout = findViewById(R.id.video_fast_layout);
        video_fast_layout.setOnClickListener(this);
        video_reterat_layout = findViewById(R.id.video_reterat_layout);
        video_reterat_layout.setOnClickListener(this);
        video_suspend_iv = findViewById(R.id.video_suspend_iv);
        video_suspend_iv.setOnClickListener(this);
        ch = new clickHandler();
        vv_mp4.setVideoPath(mp4Path);
        // 设置VideoView的样式
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, // width
                RelativeLayout.LayoutParams.FILL_PARENT);// height
        // layout的addRule方法接收的第二个参数，可以看RelativeLayout类，里面已经定义了很多int常量
        // rule提供了多种限定方式：上下左右，相对位置等等
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With fill-parent size and alignment to all four parent edges, the video view covers the
        // whole parent.
        vv_mp4.setLayoutParams(layout);
        video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Whether the poller or the user moves the bar, the time label follows it in
                // mm:ss.
                video_time_tv.setText(ShowTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("videotime_Changed", "" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the chosen point becomes time, the skip buttons are enabled, and
                // playback restarts there with a new poller; the 5 s hide timer is restarted too.
                time = seekBar.getProgress();
                Log.e("videotime_Changed", "" + time);
                video_fast_layout.setEnabled(true);
                video_reterat_layout.setEnabled(true);
                video_start_iv.setVisibility(View.GONE);
                video_time_tv.setText(PlayMp4Activity.this.ShowTime(seekBar.getProgress()));
                vv_mp4.seekTo(seekBar.getProgress());
                vv_mp4.start();
                isPositionSaved = false;
                thread = new Thread(new SeekBarThread());
                thread.start();
                resetTime();
            }
        });
        vv_mp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A pending hide is cancelled so the overlay stays up at the end; time goes back
                // to 0 so the next play starts over, and the skip buttons stay disabled until
                // then.
                ch.removeMessages(MSG_CLICK);
                video_top_layout.setVisibility(View.VISIBLE);
                video_start_iv.setVisibility(View.VISIBLE);
                bottom_allLayout.setVisibility(View.VISIBLE);
                video_suspend_iv.setVisibility(View.GONE);
                time = 0;
                video_fast_layout.setEnabled(false);
                video_reterat_layout.setEnabled(false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        inPause = true;
        // Saved here so the prepared listener can seek back to it when the screen resumes.
        time = vv_mp4.getCurrentPosition();
        Log.e("videotime", "" + time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.video_all_layout:

                // Tapping the video pauses or resumes through startplay and flips the overlay;
                // setLayoutAnimStart sets visibility at once, so the check below sees the new
                // state and restarts the hide timer only when the overlay is now shown.
                startplay();

                setLayoutAnimStart(video_top_layout.getVisibility() != View.VISIBLE);
                if (video_top_layout.getVisibility() == View.VISIBLE) {
                    resetTime();
                }
                break;
            case R.id.video_export_layout:
                // Shares the file itself; shareMsg picks the MIME type from its extension.
                shareMsg("share", "", mp4Path);
                break;
            case R.id.video_trash_layout:
                // Deletes the file and leaves only if it exists; if it is already gone, the tap
                // does nothing.
                File file = new File(mp4Path);
                if (file.exists()) {
                    file.delete();
                    PlayMp4Activity.this.onBackPressed();
                }
                break;
            case R.id.video_fast_layout:
                // video_fast_layout moves back a fifth of the length, e.g. from 30000 ms in a
                // 60000 ms video to 18000 ms.
                vv_mp4.seekTo(vv_mp4.getCurrentPosition() - (videoTime / 5));
                vv_mp4.start();
                time = vv_mp4.getCurrentPosition();
                Log.e("videoTime", "" + time);
                break;
            case R.id.video_reterat_layout:
                // video_reterat_layout moves forward a fifth of the length, e.g. from 30000 ms to
                // 42000 ms in a 60000 ms video.
                vv_mp4.seekTo(vv_mp4.getCurrentPosition() + (videoTime / 5));
                vv_mp4.start();
                time = vv_mp4.getCurrentPosition();
                Log.e("videoTime", "" + time);
                break;
            case R.id.video_suspend_iv:
                // Pause shows the play icon, keeps the position in time and toggles the overlay;
                // the pending hide is removed so an overlay that is showing stays up while paused.
                video_start_iv.setVisibility(View.VISIBLE);
                time = vv_mp4.getCurrentPosition();
                vv_mp4.pause();
                setLayoutAnimStart(video_top_layout.getVisibility() != View.VISIBLE);
                ch.removeMessages(MSG_CLICK);
            break;
        }
    }

    /**
     * A tap while playing only records the position and sets isPositionSaved; the next tap while
     * stopped resumes from that position. Without isPositionSaved, the bar's max is also reset to
     * the player's duration. Every call starts a poller, which ends at once if nothing is playing.
     */
    public void startplay() {
        if (vv_mp4.isPlaying()) {
            time = vv_mp4.getCurrentPosition();
            isPositionSaved = true;
        } else if (isPositionSaved) {
            vv_mp4.seekTo(time);
            vv_mp4.start();
            Log.e("videotime_else if", "" + time);
            isPositionSaved = false;
            video_fast_layout.setEnabled(true);
            video_reterat_layout.setEnabled(true);
            video_start_iv.setVisibility(View.GONE);
        } else {
            video_seekbar.setMax(vv_mp4.getDuration());
            vv_mp4.seekTo(time);
            Log.e("videotime_else", "" + time);
            vv_mp4.start();
            video_start_iv.setVisibility(View.GONE);
            video_fast_layout.setEnabled(true);
            video_reterat_layout.setEnabled(true);
        }
        thread = new Thread(new SeekBarThread());
        thread.start();
    }

    public String ShowTime(int time) {
        // Turns milliseconds into mm:ss with minutes kept below 60, e.g. 125500 ms becomes 125 s,
        // then "02:05".
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    public void shareMsg(String activityTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            Log.i("testaaa", imgPath);
            Log.i("testaaa", "low:" + imgPath.toLowerCase());
            String lowerPath = imgPath.toLowerCase();
            // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
            // lowercased path is used, which matches neither type.
            String suffix = lowerPath.substring(lowerPath.lastIndexOf(".") + 1);
            Log.i("testaaa", "suffix:" + suffix);
            if (f != null && f.exists() && f.isFile() && isPic(suffix)) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            } else if (f != null && f.exists() && f.isFile() && suffix.equals("mp4")) {
                intent.setType("video/*");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

    private boolean isPic(String suffix) {
        if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png"))
            return true;
        return false;
    }

    /**
     * Shows (true) or hides (false) the top bar, bottom bar and pause icon; running animations are
     * cleared first so the new one takes over. Hidden bars become INVISIBLE and keep their space,
     * while the pause icon becomes GONE.
     */
    private void setLayoutAnimStart(boolean isVisible) {
        AnimUtil mAnimUtil = AnimUtil.getInstance(this);
        video_top_layout.clearAnimation();
        bottom_allLayout.clearAnimation();
        video_suspend_iv.clearAnimation();
        video_top_layout.startAnimation(isVisible ? mAnimUtil.getBackEnterAnim() :
                mAnimUtil.getBackExitAnim());
        bottom_allLayout.startAnimation(isVisible ? mAnimUtil.getBottomEnterAnim() :
                mAnimUtil.getBottomExitAnim());
        video_suspend_iv.startAnimation(isVisible ? mAnimUtil.getBackEnterAnim() :
                mAnimUtil.getBackExitAnim());
        video_top_layout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        bottom_allLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        video_suspend_iv.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
    }


    public void resetTime() {

        // Removing the pending message first means only the latest call's 5000 ms timer fires, so
        // repeated taps keep pushing the hide back.
        ch.removeMessages(MSG_CLICK);
        ch.sendEmptyMessageDelayed(MSG_CLICK, 5000);
    }

    /**
     * Created in init on the main thread, so the no-argument Handler binds to that looper and the
     * hide runs there.
     */
    private class clickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK:
                    setLayoutAnimStart(false);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retriever is released once and the field cleared so it is not used afterwards.
        if (retriever != null) {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            retriever = null;
        }
        if (thread != null) {
            thread = null;
        }
    }

    class SeekBarThread implements Runnable {
        @Override
        public void run() {
            // Polls every 100 ms while the player reports playing; a pause or the end of the video
            // ends the loop.
            while (vv_mp4.isPlaying()) {
                video_seekbar.setProgress(vv_mp4.getCurrentPosition());
                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
