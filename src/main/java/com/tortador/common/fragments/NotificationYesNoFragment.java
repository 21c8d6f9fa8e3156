/*
 * Shows a two-button dialog in which confirm and cancel each dismiss it and then call their own
 * optional handler. The message comes from a string or a resource id stored before the view is
 * created, and onCreateView applies them in a fixed order so that a resource id overrides any
 * string.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.mr101.R;

public class NotificationYesNoFragment extends DialogFragment {
    private View root;
    private TextView tv_cancle;
    private TextView  tv_comfirm;
    private Handler confirmHandler;
    private Handler cancelHandler;
    public static boolean exit = false;
    /**
     * -1 marks that no resource message has been chosen.
     */
    private int text=-1;
    private String content="";
    private String title="";
    private TextView tv_exit_app;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root= inflater.inflate(R.layout.notification_yesno, container, false);
        init();
        setListener();
        // A set title alone also passes this check and writes the content string, possibly empty,
        // into the message view; the title text itself is not shown by this code.
        if(!content.equals("")||!title.equals("")){
            tv_exit_app.setText(content);
        }
        // Runs last, so a resource message replaces any string written just above.
        if(text!=-1){
            tv_exit_app.setText(text);
        }
        return root;
    }

    public void setContent(int text){
        this.text=text;
    }
    public void setContent(String text){
       content=text;
    }
    public void setTitle(String text){
        title=text;
    }
    private void init(){
        tv_comfirm= root.findViewById(R.id.tv_confirm);
        tv_cancle= root.findViewById(R.id.tv_cancel);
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
                dismiss();
                if(confirmHandler!=null){
                    confirmHandler.process();
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel uses the same order as confirm: close first, then call the handler if one
                // was registered.
                dismiss();
                if(cancelHandler!=null){
                    cancelHandler.process();
                }
            }
        });
    }

    public interface Handler{
        void process();
    }

}
