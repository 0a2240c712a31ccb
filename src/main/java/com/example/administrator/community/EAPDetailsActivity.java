/*
 * Shows the EAP details of the signed-in user's company, fetched once in onCreate using the USERID
 * stored in shared preferences. It allows entry to the EAP consultation and video screens only
 * before the company's expiry date. eapHandler parses the reply with Gson into eapDetailsVO, fills
 * the text views, loads the advert image and computes isDate. The click listeners for the service,
 * video and advert views are attached only inside the handler, so those views do nothing until a
 * reply arrives. onClick then reads eapDetailsVO and isDate to choose between opening a screen and
 * showing a toast.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.EAPDetailsVO;
import com.example.administrator.community.View.RoundImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * EAP中心：企业、到期时间、工号、简介和广告；企业未到期时进入EAP咨询和EAP视频（同企业页的EAP部分）。
 */
public class EAPDetailsActivity extends Activity implements View.OnClickListener {

    private RoundImageView consultancy_headImageView;
    private TextView consultancy_typeTextView;
    private TextView consultancy_numberTextView;
    private TextView consultancy_location_detailsTextView;
    private TextView eap_contentTextView;
    private LinearLayout eap_details_service;
    private LinearLayout eap_details_video;
    private ImageView mIvAdvImage;  //广告

    /**
     * Stays 0 until an expiry date is parsed. For an expiry ten days after today it is 10 ×
     * 86,400,000 = 864,000,000 ms; an expiry of today gives 0, which onClick treats as expired.
     */
    private long isDate;  // 企业到期时间减去今天
    /**
     * The user id is appended directly to this query prefix.
     */
    private String url = "api/EAP/GetEapByUserId?uid=";
    private EAPDetailsVO eapDetailsVO;

    private Handler eapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 10001 is the request code passed to getResult in onCreate.
                case 10001:
                    eapDetailsVO = new Gson().fromJson((String) msg.obj, EAPDetailsVO.class);
                    // Attached here rather than in onCreate so the service and video entries
                    // cannot be tapped before eapDetailsVO exists.
                    eap_details_service.setOnClickListener(EAPDetailsActivity.this);
                    eap_details_video.setOnClickListener(EAPDetailsActivity.this);
                    // A null result fills every field with a placeholder and leaves isDate at 0,
                    // so both entries show a toast instead of opening.
                    if (eapDetailsVO.result == null) {
                        consultancy_typeTextView.setText("暂无信息");
                        consultancy_numberTextView.setText("暂无信息");
                        consultancy_location_detailsTextView.setText("暂无信息");
                        eap_contentTextView.setText("暂无信息");
                    } else {
                        ImageLoader.getInstance().displayImage(eapDetailsVO.result.face, consultancy_headImageView);
                        consultancy_typeTextView.setText(eapDetailsVO.result.name);
                        consultancy_numberTextView.setText(eapDetailsVO.result.expireDate);
                        consultancy_location_detailsTextView.setText(eapDetailsVO.result.jobNumber);
                        eap_contentTextView.setText(eapDetailsVO.result.content);
                        // The advert loads only when advImage is non-empty; its first three
                        // characters are dropped before HTTP_IMAGE_URL is prepended.
                        if (!TextUtils.isEmpty(eapDetailsVO.result.advImage)) {
                            Glide.with(EAPDetailsActivity.this)
                                    .load(XlzxUtil.HTTP_IMAGE_URL + eapDetailsVO.result.advImage.substring(3))
                                    .placeholder(R.mipmap.course_normal_img)
                                    .error(R.mipmap.course_normal_img)
                                    .into(mIvAdvImage);
                        }
                        // Attached whenever a result exists, even without an advert image; a tap
                        // opens advUrl in the web view.
                        mIvAdvImage.setOnClickListener(EAPDetailsActivity.this);
                        //判断企业开始结束时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // Both dates go through the same yyyy-MM-dd pattern, so today is
                            // reduced to midnight and the difference is measured from the start of
                            // the day.
                            isDate = sdf.parse(eapDetailsVO.result.expireDate).getTime() - sdf.parse(sdf.format(new Date())).getTime();
                        } catch (ParseException e) {
                            // If expireDate does not parse, isDate keeps its previous value, which
                            // is 0 on the first reply.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eap_details);
        findViewById(R.id.eap_details_return).setOnClickListener(this);
        eap_details_service = (LinearLayout) findViewById(R.id.eap_details_service);
        eap_details_video = (LinearLayout) findViewById(R.id.eap_details_video);
        consultancy_typeTextView = (TextView) findViewById(R.id.consultancy_type);
        consultancy_numberTextView = (TextView) findViewById(R.id.consultancy_number);
        consultancy_location_detailsTextView = (TextView) findViewById(R.id.consultancy_location_details);
        eap_contentTextView = (TextView) findViewById(R.id.eap_content);
        consultancy_headImageView = (RoundImageView) findViewById(R.id.consultancy_head);
        mIvAdvImage = (ImageView) findViewById(R.id.iv_advImage);

        new RequestTokenMore(eapHandler);
        // Uses an empty id when no USERID is stored; no loading dialog is passed.
        RequestTokenMore.getResult(url + DemoContext.getInstance().getSharedPreferences().getString("USERID", ""), this, null, 10001);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eap_details_return:
                finish();
                break;
            case R.id.iv_advImage:  //广告
                startActivity(new Intent(this, WebViewActivity.class).putExtra("loadUrl", eapDetailsVO.result.advUrl));
                break;
            case R.id.eap_details_service:  //EAP 咨询页面
                if (eapDetailsVO.result == null) {
                    WinToast.toast(this, "获取id失败...");
                } else if (isDate > 0) {
                    startActivity(new Intent(this, EAPConsultantActivity.class).putExtra("eapid", eapDetailsVO.result.id));
                } else {
                    WinToast.toast(this, "您的EAP企业时间已经到期");
                }
                break;
            case R.id.eap_details_video:  //EAP 视频页面（isDate 只在有 result 时大于 0）
                if (isDate > 0) {
                    // Sends the company id together with type 0 to the video list.
                    startActivity(new Intent(this, VideoListActivity.class).putExtra("eapid", eapDetailsVO.result.id).putExtra("type", 0));
                } else {
                    WinToast.toast(this, "您的EAP企业时间已经到期");
                }
                break;
        }
    }
}
