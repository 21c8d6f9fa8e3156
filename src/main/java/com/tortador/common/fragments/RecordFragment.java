/*
 * Shows a recording indicator placed around a rectangle passed in its arguments: a blinking red
 * dot, an elapsed-seconds counter and a stop area. onCreateView reads the geometry, lays out the
 * views and submits two looping tasks to UdpControlClient's shared pool; both hand UI changes to
 * H264Activity methods and poll the volatile stop flag, which stopRecord sets and onDestroy calls.
 * The host must be an H264Activity.
 */
package com.tortador.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.common.utils.ControlerUtil;
import com.tortador.common.utils.DensityUtil;
import com.tortador.common.utils.LogUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.control.UdpControlClient;

public class RecordFragment extends DialogFragment {
    private int left=0;
    private int bottom=0;
    private int right=0;
    private int height=0;
    private ImageView iv_red_circle;
    private TextView tv_record_time;
    private LinearLayout ll_stop_record;
    private LinearLayout ll_root;
    private H264Activity h264Activity;
    private View root;
    /**
     * Volatile so the pool threads see the write made by stopRecord on another thread.
     */
    private volatile boolean stop=false;
    public static boolean exit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root= inflater.inflate(R.layout.record_red, container, false);
        // The caller must have set an arguments bundle; a missing key reads as 0.
        Bundle bundle = getArguments();
        left = bundle.getInt("left");
        bottom = bundle.getInt("bottom");
        right = bundle.getInt("right");
        height = bundle.getInt("height");
        init();
        setListener();
        // Must be assigned before setPosition, which uses it for dp conversions.
        h264Activity= (H264Activity) getActivity();
        setPosition(getActivity(), left, bottom, right, height);
        startRecordThread();
        
        return root;
    }



    private void init(){
        iv_red_circle= root.findViewById(R.id.iv_red_circle);
        tv_record_time= root.findViewById(R.id.tv_record_time);
        ll_stop_record= root.findViewById(R.id.ll_stop_record);
        ll_root= root.findViewById(R.id.ll_root);
    }
    private  void setListener(){

    }
    public void setPosition(Context context, int left, int bottom, int right, int height) {
        LogUtil.LogI("Activity:"+getActivity());
        // Centers a box twice the source width on it: for left 100 and right 140 the width is 40,
        // so x = 100 - 20 = 80 and the box spans 80 to 160.
        int x=left-(right-left)/2;
        LogUtil.LogI("left:"+left+" bottom:"+bottom+"  right:"+right);
        ControlerUtil.setControlerSizeAndPosition(ll_root, x, bottom, (right - left) * 2, height + height / 4);
       
        int top=bottom+height+height/4+ DensityUtil.dp2px(h264Activity,5);
        
        // Centers the 40dp stop area in that box: with x 80, width 80 and 40dp equal to 40 px,
        // xStop = 80 + (80 - 40) / 2 = 100.
        int xStop=x+((right - left) * 2-DensityUtil.dp2px(h264Activity,40))/2;
        ControlerUtil.setControlerSizeAndPosition(ll_stop_record, xStop, DensityUtil.dp2px(h264Activity,5), DensityUtil
                .dp2px(h264Activity,40),DensityUtil.dp2px(h264Activity,40));
       
    }

    private void startRecordThread(){
        RedCircleThread redCircleThread = new RedCircleThread(iv_red_circle);
        TimeThread timeThread = new TimeThread(tv_record_time);
        UdpControlClient.threadPool.submit(redCircleThread);
        UdpControlClient.threadPool.submit(timeThread);
    }

    //1.闪烁红点线程
    private class RedCircleThread extends Thread{
        private ImageView imageView;

        public RedCircleThread(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void run() {
            boolean show=true;
            // Toggles the dot every 800 ms; stop is checked only after each step, so one more
            // toggle can follow stopRecord.
            while (true){
                try {
                    synchronized (this){
                        wait(800);
                    }
                    h264Activity.setViewVisible(imageView,show);
                    if(show){
                        show=false;
                    }else{
                        show=true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(stop){
                    break;
                }
            }
        }
    }

    //2.记录时间线程
    private class TimeThread extends Thread{
        private TextView tv_record_time;

        public TimeThread(TextView tv_record_time) {
            this.tv_record_time = tv_record_time;
        }

        @Override
        public void run() {
            int total=0;
            while (true){
                try {
                    synchronized (this){
                        wait(1000);
                    }
                    // Incremented before display, so the first update shows 1 about one second
                    // after start.
                    total++;
                    h264Activity.updateTextView(tv_record_time,total);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(stop){
                    break;
                }
            }
        }
    }

    public  void stopRecord(){
        stop=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecord();
    }
}
