/*
 * Shows a video summary taken from the "summary" extra; tapping play opens the "videoUrl" extra in
 * WebViewActivity, and nothing is loaded from the server.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * EAP视频详情：简介（extra "summary"），播放打开视频地址（extra "videoUrl"）。
 */
public class EAPVideoDetailsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eap_video_details);
        ((TextView) findViewById(R.id.tv_summary)).setText(getIntent().getStringExtra("summary"));
        findViewById(R.id.eap_video_details_return).setOnClickListener(this);
        findViewById(R.id.iv_video_play).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eap_video_details_return:
                finish();
                break;
            case R.id.iv_video_play:  //播放
                // The URL is read from the intent at click time and passed under "loadUrl", the
                // same key other screens use to open pages in WebViewActivity.
                startActivity(new Intent(this, WebViewActivity.class).putExtra("loadUrl", getIntent().getStringExtra("videoUrl")));
                break;
        }
    }
}
