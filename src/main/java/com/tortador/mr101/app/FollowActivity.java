/*
 * Tracks a target that the user boxes on the live preview. In onTouch, a press records the start
 * corner, movement draws the selection rectangle, and release sends both corners to
 * CmdController.startFollow after converting them from screen pixels to preview-image pixels. The
 * camera's answer comes back through onFollow: success converts the returned corners back to
 * screen pixels, draws objectRect and sets isFollowSuccess; failure clears the flag and hides the
 * rectangle. A tap without movement toggles the quit button, which calls endFollow. onPause also
 * calls endFollow while a follow is active.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortador.imagetransfer.controller.CmdController;
import com.tortador.imagetransfer.controller.PreviewController;
import com.tortador.imagetransfer.listener.CmdResultListener;
import com.tortador.imagetransfer.listener.FollowListener;
import com.tortador.imagetransfer.view.GLFrameSurface;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.util.WakeLockUtil;

import org.json.JSONObject;

public class FollowActivity extends Activity implements View.OnClickListener, View.OnTouchListener, FollowListener {

    private static final String TAG = "FollowActivity";
    private GLFrameSurface surface;
    private ImageView quitButton;
    private ImageView selectRect;
    private ImageView objectRect;
    /**
     * Tells a drag from a tap within one press-release gesture; it is reset on each press.
     */
    private boolean isMoved;
    private Point startPosition;
    private Point endPosition;
    /**
     * Set by onFollow when the camera accepts a target and cleared when ending succeeds; onPause
     * reads it to decide whether to send an end.
     */
    private boolean isFollowSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewtest);
        initView();
        PreviewController.getInstance().setSurface(this, surface);
        CmdController.getInstance().setFollowListener(this);

        surface.setOnTouchListener(this);
        quitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WakeLockUtil.acquire(getApplicationContext());
        hideQuitButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An end command is sent only while a follow is confirmed, so leaving the screen without a
        // target sends nothing.
        if (isFollowSuccess) {
            endFollow();
        }
        WakeLockUtil.release();
    }

    private void initView() {
        surface = findViewById(R.id.surfaceview);
        quitButton = findViewById(R.id.button_quitvr);
        selectRect = findViewById(R.id.image_selectrect);
        objectRect = findViewById(R.id.image_objectrect);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_quitvr) {
            endFollow();
        }
    }

    private void endFollow() {
        CmdController.getInstance().endFollow(new CmdResultListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "end follow success...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FollowActivity.this, R.string.end_follow_success, Toast.LENGTH_LONG).show();
                        // The screen closes only after the camera confirms the end. On failure the
                        // user stays here with a message. Following has ended, so onPause sends no
                        // second end.
                        isFollowSuccess = false;
                        finish();
                    }
                });
            }

            @Override
            public void onFailed() {
                // On failure the flag stays set, so onPause will try to end the follow again when
                // the screen leaves.
                Log.d(TAG, "end follow failed...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FollowActivity.this, R.string.end_follow_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action keeps this gesture's move and release events coming to
        // this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                startPosition = new Point((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The selection rectangle is shown on the first move only; later moves just resize
                // it.
                if (!isMoved) {
                    isMoved = true;
                    showSelectRect();
                }
                updateSelectRect(new Point((int) event.getX(), (int) event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // A drag ends the selection and sends it; a press-release with no move only
                // toggles the quit button.
                if (isMoved) {
                    isMoved = false;
                    endPosition = new Point((int) event.getX(), (int) event.getY());
                    hideSelectRect();
                    sendPosition();
                } else {
                    if (quitButton.getVisibility() == View.VISIBLE) {
                        hideQuitButton();
                    } else {
                        showQuitButton();
                    }
                }
                break;
        }
        return true;
    }

    private void showSelectRect() {
        selectRect.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the rectangle from any two opposite corners. For example, start (300, 200) and point
     * (100, 250) give width 200, height 50, left 100 and top 200, so dragging in any direction
     * works.
     */
    private void updateSelectRect(Point point) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.abs(point.x - startPosition.x),
                Math.abs(point.y - startPosition.y));
        params.leftMargin = Math.min(startPosition.x, point.x);
        params.topMargin = Math.min(startPosition.y, point.y);
        selectRect.setLayoutParams(params);
    }

    private void hideSelectRect() {
        selectRect.setVisibility(View.GONE);
    }

    private void sendPosition() {
        // No listener is passed because the camera's answer arrives through onFollow, which this
        // activity registered in onCreate.
        CmdController.getInstance().startFollow(changeToImagePoint(startPosition),
                changeToImagePoint(endPosition), null);
    }

    private void hideQuitButton() {
        quitButton.setVisibility(View.GONE);
        Animation hideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        quitButton.startAnimation(hideAnimation);
    }

    private void showQuitButton() {
        quitButton.setVisibility(View.VISIBLE);
        quitButton.bringToFront();
        Animation showAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        quitButton.startAnimation(showAnimation);
    }

    @Override
    public void onFollow(boolean result, final Point startPoint, final Point endPoint) {
        if (result) {
            Log.d(TAG, "on follow success..." + startPoint.toString() + "..." + endPoint.toString());
            isFollowSuccess = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showObjectRect(changeToScreenPoint(startPoint), changeToScreenPoint(endPoint));
                }
            });
        } else {
            Log.d(TAG, "on follow failed...");
            isFollowSuccess = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FollowActivity.this, R.string.set_follow_position_failed, Toast.LENGTH_LONG).show();
                    hideObjectRect();
                }
            });
        }
    }

    private void showObjectRect(Point startPosition, Point endPosition) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.abs(endPosition.x - startPosition.x),
                Math.abs(endPosition.y - startPosition.y));
        params.leftMargin = Math.min(startPosition.x, endPosition.x);
        params.topMargin = Math.min(startPosition.y, endPosition.y);
        objectRect.setLayoutParams(params);
        if (objectRect.getVisibility() != View.VISIBLE) {
            objectRect.setVisibility(View.VISIBLE);
        }
    }

    private void hideObjectRect() {
        if (objectRect.getVisibility() == View.VISIBLE) {
            objectRect.setVisibility(View.GONE);
        }
    }

    /**
     * Scales a screen point to the preview image, using 576x480 for R_VGA and 1280x720 for R_720P,
     * and adds 0.5 so the cast rounds to the nearest pixel. This treats the whole display as the
     * preview area. Example: on a 1920x1080 screen in 720P, (960, 540) becomes (640, 360). Any
     * other mode returns (0, 0).
     */
    private Point changeToImagePoint(Point point) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);

        Point p = new Point();
        switch (TachApplication.getInstance().getPreviewResolutionMode()) {
            case R_VGA:
                p.x = (int) (point.x * 576f / screenSize.x + 0.5f);
                p.y = (int) (point.y * 480f / screenSize.y + 0.5f);
                break;
            case R_720P:
                p.x = (int) (point.x * 1280f / screenSize.x + 0.5f);
                p.y = (int) (point.y * 720f / screenSize.y + 0.5f);
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Inverse of changeToImagePoint with the same frame sizes and rounding. Example: in VGA on a
     * 1920x1080 screen, image point (288, 240) maps to (960, 540). Other modes also return (0, 0)
     * here.
     */
    private Point changeToScreenPoint(Point point) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);

        Point p = new Point();
        switch (TachApplication.getInstance().getPreviewResolutionMode()) {
            case R_VGA:
                p.x = (int) (point.x * screenSize.x / 576f + 0.5f);
                p.y = (int) (point.y * screenSize.y / 480f + 0.5f);
                break;
            case R_720P:
                p.x = (int) (point.x * screenSize.x / 1280f + 0.5f);
                p.y = (int) (point.y * screenSize.y / 720f + 0.5f);
                break;
            default:
                break;
        }
        return p;
    }
}
