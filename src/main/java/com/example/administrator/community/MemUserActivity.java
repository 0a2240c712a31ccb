/*
 * Shows one system text chosen by the "key" extra. For "Help" it hides the scroll area and hosts
 * HelpFragment; for any other key it requests the title and content, which mHandler writes into
 * the two text views.
 */
package com.example.administrator.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.community.Fragment.HelpFragment;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明页：按 key 显示用户协议、咨询师协议、联系我们、免责声明、关于我们的文字；key 为 "Help" 时显示帮助分类。
 */
public class MemUserActivity extends FragmentActivity {
    private TextView mTvTitle, mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_user);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String key = getIntent().getStringExtra("key");
        if ("Help".equals(key)) {
            mTvTitle.setText("帮助");
            findViewById(R.id.sv_content).setVisibility(View.GONE);
            // Added only on first creation, because after recreation the fragment manager restores
            // the existing HelpFragment and adding it again would stack a second one.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_help, new HelpFragment()).commit();
            }
        } else {
            new RequestNormalMore(mHandler);
            // The key is appended as given; a missing extra is concatenated as the text "null".
            RequestNormalMore.getResult("api/System/GetSystemText?key=" + key, this, null, 1);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    mTvTitle.setText(result.getString("title"));
                    mTvContent.setText(result.getString("content"));
                } else {
                    WinToast.toast(MemUserActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the views keep their layout text.
                e.printStackTrace();
            }
        }
    };
}
