/*
 * Full-screen live preview from the device. The static block loads the native libraries once, when
 * the class is first initialised. onCreate starts the TCP connection; on connect it syncs with the
 * device, and a successful sync starts the preview. onResume attaches the GL surface to
 * PreviewController and takes a wake lock, and onPause releases the lock and clears VR mode.
 * Tapping the surface fades the quit button in or out, and the button closes the screen.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.controller.TcpController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.listener.OnConnectedListener;
import com.tortador.imagetransfer.listener.OnDisconnectedListener;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.WakeLockUtil;

import org.json.JSONObject;

public class PreviewTestActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PreviewTestActivity";

    private GLFrameSurface surface;

    private ImageView quitButton;

    static {
        // Each name resolves to lib<name>.so; if any is missing, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("avutil-55");
        System.loadLibrary("swscale-4");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("live555");
        System.loadLibrary("Mp4v2");
        System.loadLibrary("main");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewtest);
        TachApplication.getInstance().addActivity(this);
        initView();
        // CmdController is passed as the last argument, and disconnects are ignored here.
        TcpController.getInstance().start(this, new OnConnectedListener() {
            @Override
            public void onConnected() {
                syncWithDevice();
            }
        }, new OnDisconnectedListener() {
            @Override
            public void onDisconnected() {
            }
        }, CmdController.getInstance());
        surface.setOnClickListener(this);
        quitButton.setOnClickListener(this);
    }

    private void syncWithDevice() {
        // The preview starts only after a successful sync; a failed sync is ignored.
        CmdController.getInstance().syncWithDevice(new CmdResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                PreviewController.getInstance().startPreview();
            }
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface is attached on every resume, so frames go to this view again after
        // returning.
        PreviewController.getInstance().setSurface(this,surface);
        WakeLockUtil.acquire(getApplicationContext());
        // The quit button fades out on each resume; a tap on the surface shows it.
        hideQuitButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // VR mode is switched off whenever the screen goes to the background.
        TachApplication.getInstance().setVRMode(false);
        WakeLockUtil.release();
    }

    private void initView() {
        surface = findViewById(R.id.surfaceview);
        quitButton = findViewById(R.id.button_quitvr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.surfaceview:
                // Taps on the surface toggle the quit button according to its current visibility.
                if(quitButton.getVisibility() == View.VISIBLE){
                    hideQuitButton();
                }else{
                    showQuitButton();
                }
                break;
            case R.id.button_quitvr:
                finish();
                break;
        }
    }

    private void hideQuitButton(){
        quitButton.setVisibility(View.INVISIBLE);
        Animation hideAnimation =  AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
        quitButton.startAnimation(hideAnimation);
    }

    private void showQuitButton(){
        quitButton.setVisibility(View.VISIBLE);
        Animation showAnimation =  AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
        quitButton.startAnimation(showAnimation);
    }

}
