/*
 * Lets the user switch the device's live preview between 720P (1280×720) and VGA (640×480), with a
 * tick on the current mode. A tap records the wanted mode and stops the preview; 500 ms later it
 * sends the change through CmdController. The command's listener posts the outcome to the handler,
 * which on success stores the mode in TachApplication, refreshes the ticks and restarts the
 * preview. setModeImage reads the mode kept in the application object, both at creation and after
 * a change.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.model.PreviewResolutionMode;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;

import org.json.JSONObject;

public class PreviewResolutionActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "PreviewResolutionActivity";
    private LinearLayout backLayout;

    private LinearLayout r720PLayout;

    private LinearLayout rVGALayout;

    private ImageView r720Image;

    private ImageView rVGAImage;

    private TachApplication tachApp;

    /**
     * Mode chosen by the latest tap; it is read when the command is scheduled and cleared once a
     * change succeeds.
     */
    private PreviewResolutionMode setMode;

    private static final int MSG_SET_PREVIEW_RESOLUTION_SUCCESS = 0;

    private static final int MSG_SET_PREVIEW_RESOLUTION_FAIL = 1;

    /**
     * Both modes report through these messages. Results are posted here so that toasts and views
     * are updated on the main thread, which created this handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SET_PREVIEW_RESOLUTION_SUCCESS){
                // The mode of the command that succeeded is committed; on failure the stored mode
                // and the tick marks stay as they were.
                tachApp.setPreviewResolutionMode((PreviewResolutionMode) msg.obj);
                setMode = null;
                setModeImage();
                Toast.makeText(PreviewResolutionActivity.this, R.string.set_preview_success, Toast.LENGTH_SHORT).show();
                PreviewController.getInstance().startPreview();
            }else if(msg.what == MSG_SET_PREVIEW_RESOLUTION_FAIL){
                Toast.makeText(PreviewResolutionActivity.this, R.string.set_preview_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewresolution);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
        setModeImage();
    }

    /**
     * Only the current mode's tick is visible; any other mode value leaves both images as they
     * are.
     */
    private void setModeImage() {
        if(tachApp.getPreviewResolutionMode() == PreviewResolutionMode.R_720P){
            r720Image.setVisibility(View.VISIBLE);
            rVGAImage.setVisibility(View.INVISIBLE);
        }else if(tachApp.getPreviewResolutionMode() == PreviewResolutionMode.R_VGA){
            r720Image.setVisibility(View.INVISIBLE);
            rVGAImage.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        r720PLayout = findViewById(R.id.r720p_layout);
        r720PLayout.setOnClickListener(this);
        rVGALayout = findViewById(R.id.rvga_layout);
        rVGALayout.setOnClickListener(this);
        r720Image = findViewById(R.id.r720p_image);
        rVGAImage = findViewById(R.id.rvga_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.r720p_layout:
                setMode = PreviewResolutionMode.R_720P;
                setPreviewResolution(1280,720);
                break;
            case R.id.rvga_layout:
                setMode = PreviewResolutionMode.R_VGA;
                setPreviewResolution(640,480);
                break;
        }
    }

    private void setPreviewResolution(final int width, final int height){
        // Copied into a final local at call time, so each command's result carries the mode it
        // asked for even if a later tap changes setMode.
        final PreviewResolutionMode mode = setMode;
        // The preview is stopped before the change and started again only in the handler's success
        // branch.
        PreviewController.getInstance().stopPreview();
        // The command is posted through the handler with a 500 ms delay, so it runs on the main
        // thread after the stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CmdController.getInstance().changePreviewResolution(width, height, new CmdResultListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The mode rides along as obj, and the handler casts it back to
                        // PreviewResolutionMode.
                        handler.obtainMessage(MSG_SET_PREVIEW_RESOLUTION_SUCCESS, mode).sendToTarget();
                    }
                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(MSG_SET_PREVIEW_RESOLUTION_FAIL);
                    }
                });
            }
        },500);
    }
}
