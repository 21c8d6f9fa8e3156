/*
 * Inflates R.layout.inching and collects three values. Confirm checks that none is blank after
 * trimming, then dismisses and calls the confirm handler, while a tap on back_layout only
 * dismisses. A blank field opens a NotificationYesFragment with a fixed message, tagged
 * "fix_type", over this dialog. Callers fetch the values afterwards with getParam1 to getParam3.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortador.mr101.R;

public class InchingFragment2 extends DialogFragment{

    private View root;
    private EditText et_param1;
    private EditText et_param2;
    private EditText et_param3;
    private Button btn_confirm;
    private TextView tv_exit_app;
    private Handler confirmHandler;
    private Handler cancelHandler;
    public static boolean exit = false;
    private String text;
    private LinearLayout back_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.inching, container, false);
        init();
        setListener();
        return root;
    }

    public void setContent(String text) {
        this.text = text;
    }

    private void init() {
        btn_confirm = root.findViewById(R.id.btn_confirm);
        tv_exit_app = root.findViewById(R.id.tv_exit_app);
        et_param1 = root.findViewById(R.id.et_param1);
        et_param2 = root.findViewById(R.id.et_param2);
        et_param3 = root.findViewById(R.id.et_param3);
        back_layout = root.findViewById(R.id.back_layout);
    }


    public void setConfirmHandler(Handler confirmHandler) {
        this.confirmHandler = confirmHandler;
    }

    public void setCancelHandler(Handler cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    private void setListener() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // An empty field shows a notice and stops the flow: the dialog stays open and
                // confirmHandler does not run.
                if (et_param1.getText().toString().trim().equals("") || et_param2.getText().toString().trim().equals("") || et_param3.getText().toString().trim().equals("")) {
                    NotificationYesFragment fragment = new NotificationYesFragment();
                    fragment.setContent("零偏校准内容不能为空,请确认后点击校准");
                    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
                    // The notice goes through the activity's fragment manager, so this needs
                    // getActivity to be non-null while the dialog is tapped.
                    fragment.show(getActivity().getSupportFragmentManager(), "fix_type");
                    return;
                }
                // Dismiss comes before the handler, so the handler runs as this dialog closes and
                // reads the values through the getters.
                InchingFragment2.this.dismiss();
                if (confirmHandler != null)
                    confirmHandler.process();
            }

        });
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InchingFragment2.this.dismiss();
            }
        });
    }

    /**
     * Trimmed like the validation, so " 12 " comes back as "12". Calling before onCreateView
     * throws, because the fields are still null.
     */
    public String getParam1() {
        return et_param1.getText().toString().trim();
    }

    public String getParam2() {
        return et_param2.getText().toString().trim();
    }

    public String getParam3() {

        return et_param3.getText().toString().trim();
    }


    /**
     * Runs only after a confirm with all three fields filled.
     */
    public interface Handler {
        public void process();
    }

}
