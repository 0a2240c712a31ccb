/*
 * Reuses the call-dialog layout with a fixed time's-up message and closes on OK.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 预约聊天时间已到的提示框
 */
public class DialogCalltimeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_dialog_call);
        ((TextView) findViewById(R.id.dialog_call_text)).setText("你预约的聊天时间已到！");
        // Finishing is the only action; no result is set for whoever started it.
        findViewById(R.id.dialog_call_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
