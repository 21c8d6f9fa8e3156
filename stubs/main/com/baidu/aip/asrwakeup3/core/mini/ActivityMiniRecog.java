package com.baidu.aip.asrwakeup3.core.mini;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.aip.asrwakeup3.core.dto.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the Baidu speech recognition demo screen ActivityMiniRecog
 * (com.baidu.aip.asrwakeup3), which is not served: a plain screen with a text field and a button.
 * "topic payload" typed there (e.g. "setRoll 0.5", "takeoff 0") is posted on EventBus as
 * new MessageEvent(topic, payload), as a recognised command would be. Both words are needed.
 */
public class ActivityMiniRecog extends Activity {

    private EditText commandText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        commandText = new EditText(this);
        commandText.setHint("topic payload");
        commandText.setSingleLine(true);
        Button sendButton = new Button(this);
        sendButton.setText("Send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(commandText);
        layout.addView(sendButton);
        setContentView(layout);
    }

    private void send() {
        String[] words = commandText.getText().toString().trim().split("\\s+", 2);
        if (words.length < 2) {
            commandText.setError("topic payload");
            return;
        }
        commandText.setText("");
        EventBus.getDefault().post(new MessageEvent(words[0], words[1].trim()));
    }
}
