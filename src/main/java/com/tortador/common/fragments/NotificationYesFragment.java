/*
 * Shows a one-button dialog whose confirm tap closes it and then runs an optional caller-supplied
 * callback. Callers set the message through either setContent overload and register a handler
 * before the view is created, because onCreateView reads those fields only at that point.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.mr101.R;

public class NotificationYesFragment extends DialogFragment {
    private View root;
    private TextView tv_comfirm;
    private Handler confirmHandler;
    private Handler cancelHandler;
    public static boolean exit = false;
    private int text;
    private String sText;
    private TextView tv_exit_app;

    private boolean isShow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root= inflater.inflate(R.layout.notification_yes, container, false);
        init();
        setListener();
        // A resource id of 0 means no resource message was set, so the text view keeps its layout
        // text.
        if(text!=0){
            tv_exit_app.setText(text);
        }
        // Checked after the resource id, so when both are set the string wins.
        if(sText!=null){
            tv_exit_app.setText(sText);
        }
        return root;
    }

    public void setContent(int text){
        this.text=text;
    }

    public int getText() {
        return text;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setContent(String text) {
        this.sText = text;
    }

    private void init(){
        tv_comfirm= root.findViewById(R.id.tv_confirm);
        tv_exit_app= root.findViewById(R.id.tv_exit_app);
    }
    public  void setConfirmHandler(Handler handler){
        confirmHandler=handler;
    }
    public  void setCancelHandler(Handler handler){
        cancelHandler=handler;
    }
    private void setListener() {
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, and with no handler registered the button
                // only closes the dialog.
                dismiss();
                if(confirmHandler!=null){
                    confirmHandler.process();
                }
            }
        });
    }

    public interface Handler{
        void process();
    }

}
