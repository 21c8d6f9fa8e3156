/*
 * Shows a dialog whose cancel button only closes it and whose confirm button opens WifiActivity
 * before closing. Its message is a string or resource id stored before the view is created, and
 * the string is applied second, so it takes precedence when both are set.
 */
package com.tortador.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.app.WifiActivity;

public class NotifyNetworkFragment extends DialogFragment{
    private View root;
    private TextView tv_cancel;
    private TextView tv_confirm;

    public static boolean exit = false;
    private int text;
    private String sText;
    private TextView tv_exit_app;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root= inflater.inflate(R.layout.notify_network_fragment, container, false);
        init();
        setListener();
        // 0 means no resource message was set.
        if(text!=0){
            tv_exit_app.setText(text);
        }
        if(sText!=null){
            tv_exit_app.setText(sText);
        }
        return root;
    }

    public void setContent(int text){
        this.text=text;
    }
    public void setContent(String text) {
       sText=text;
    }
    private void init(){
        tv_cancel= root.findViewById(R.id.tv_cancel);
        tv_exit_app= root.findViewById(R.id.tv_exit_app);
        tv_confirm= root.findViewById(R.id.tv_confirm);
    }
    private void setListener(){
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the static H264Activity.h264Activity reference rather
                // than this fragment's context, so that field must be set when confirm is tapped.
                Intent intent = new Intent(H264Activity.h264Activity, WifiActivity.class);
                startActivity(intent);
                // Dismissal follows startActivity, so the dialog closes once the new screen has
                // been requested.
                dismiss();
            }
        });
    }
}
