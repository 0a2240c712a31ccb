/*
 * Loads one psychological test by the id from the intent and shows its name, summary and image.
 * The request's reply arrives in moreHandler as code 1, which fills the fields name, summary and
 * imageUrl. The start button passes id and the loaded name to PsyTestQuestionActivity, so the name
 * is null if pressed before the reply arrives.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.community.Bean.TestVO;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

public class PsyTestDetailActivity extends Activity {
    private RoundImageView psy_test_img;
    private TextView psy_test_name_text;
    private TextView psy_test_summary_text;
    private TestVO testVO;
    private String name;
    private String summary;
    private String imageUrl;
    private String id;
    private LoadingDialog dialog;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_psy_test_detail_actity);

        dialog = new LoadingDialog(this);
        // initView must run before getdata because it reads id from the intent, and getdata builds
        // the URL from it.
        initView();
        getdata();
    }

    private void getdata() {
        if (null != dialog) {
            dialog.show();
        }

        new RequestTokenMore(moreHandler);
        // The id is appended as a path segment and posted with no parameters; the loading dialog
        // is passed along with the request.
        RequestTokenMore.postResult("api/Test/GetTest/" + id, this, dialog, null, 1);
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        psy_test_name_text = (TextView) findViewById(R.id.psy_test_name_text);
        psy_test_summary_text = (TextView) findViewById(R.id.psy_test_summary_text);
        psy_test_img = (RoundImageView) findViewById(R.id.psy_test_img);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.start_psy_test_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // name is whatever the last reply set, or null if none has arrived.
                startActivity(new Intent(PsyTestDetailActivity.this, PsyTestQuestionActivity.class).putExtra("id", id).putExtra("name", name));
            }
        });

    }

    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    testVO = gson.fromJson(json, TestVO.class);
                    // A reply without result leaves the screen as laid out and name unset.
                    if (testVO.result == null) break;
                    name = testVO.result.name;
                    summary = testVO.result.summary;
                    imageUrl = testVO.result.imageUrl;
                    // Prefixing with an empty string turns a null name or summary into the text
                    // "null" rather than throwing.
                    psy_test_name_text.setText("" + name);
                    psy_test_summary_text.setText("" + summary);
                    // A missing or empty image path falls back to the default image resource.
                    if (imageUrl != null && !imageUrl.equals("")) {
                        // The first three characters of the stored path are dropped before
                        // prefixing the base URL, e.g. "abcimg/x.png" becomes base plus
                        // "img/x.png"; a path shorter than three characters throws.
                        ImageLoader.getInstance().displayImage(XlzxUtil.HTTP_IMAGE_URL + imageUrl.substring(3), psy_test_img);
                    } else {
                        psy_test_img.setImageResource(R.mipmap.icon_normal_image);
                    }

                    break;
            }
        }
    };


    /**
     * Dismisses the loading dialog in case the request is still pending when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != dialog){
            dialog.dismiss();
        }
    }
}
