/*
 * Shows the outcome of a questionnaire and lets the user share it or retake it. On create it reads
 * the intent extras, builds the views and the share popup, then posts a request through
 * RequestTokenMore; the reply comes back as message 1 on moreHandler. The handler parses the JSON
 * into the shared psyTestCommentVO and fills the title, score and description texts and the
 * consultant grid. The retake button and each share option read their title, description, image
 * and test id from that same bean, so before a reply is parsed they see a freshly constructed
 * bean. Share taps build a web link, send it through a ShareAction that reports to
 * umShareListener, and close the popup.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.community.Adapter.AgencyForDetailsAdapter;
import com.example.administrator.community.Bean.AgencyForDetailsInfo;
import com.example.administrator.community.Bean.PsyTestCommentVO;
import com.example.administrator.community.Utils.IsAppExit;
import com.example.administrator.community.View.MyGridView;
import com.example.administrator.community.View.ShowView;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the five share entries of the popup; the back, retake and
 * share buttons use their own anonymous listeners.
 */
public class PsyTestResultActivity extends Activity implements View.OnClickListener {
    /**
     * Answer data from the "logs" extra, sent to the evaluate endpoint only when mark is not "0".
     */
    private String logs;
    /**
     * Filled field by field by moreHandler from the server reply, then read by the retake button
     * and by every share click.
     */
    private PsyTestCommentVO psyTestCommentVO=new PsyTestCommentVO();
    private TextView psy_test_name_text;
    private TextView psy_test_result_text;
    private TextView psy_test_summary_text;
    private Button test_again_btn;
    private String testId;//问卷ID
    private Button share_test_btn;
    private LoadingDialog dialog;
    private Gson gson=new Gson();
    private String url;
    /**
     * Chooses the request: "0" fetches a stored result by id, and any other value submits logs for
     * evaluation.
     */
    private String mark;
    private LinearLayout mLlConsultant;
    private TextView mTvConsultantName;
    private MyGridView mGvConsultant;
    /**
     * Kept across replies: it is cleared and refilled only when a reply has a non-empty
     * consultlist.
     */
    private List<AgencyForDetailsInfo> consultantList = new ArrayList<>();
    private AgencyForDetailsAdapter consultantAdapter;
    private String name;
    /**
     * Result id from the intent, used only in the URL of the "0" branch.
     */
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psy_test_result);
        // initView must run before getData, because getData reads the extras that initView stores
        // and shows the LoadingDialog that it creates.
        initView();
        getData();
        //分享进度dialog
        progressdialog = new ProgressDialog(this);
        // Created after the request is sent; only umShareListener shows or closes it.
        progressdialog.setMessage("分享中...");
    }

    /**
     * Picks the endpoint and form fields from mark, then posts with the LoadingDialog showing; the
     * parsed reply is handled in moreHandler.
     */
    private void getData() {
        if (dialog != null) {
            dialog.show();
        }
        mark = getIntent().getStringExtra("mark");
        Map<String, String> map = new HashMap<>();
        // A "mark" extra is required here, since equals is called on it directly.
        if (mark.equals("0")) {
            url = "api/Test/GetTestResult/" + id;
            // This branch sends no form fields, so the map is passed as null.
            map = null;
        } else {
            String uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
            // A user not flagged as logged in is sent as uid "0", even if a USERID is stored.
            if (!"true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false"))) {
                uid = "0";
            }
            map.put("uid", uid);
            map.put("testId", testId);
            map.put("logs", logs);
            url = "api/Test/GetTestEvaluate";
        }
        new RequestTokenMore(moreHandler);
        // The final argument 1 matches the only message code that moreHandler's switch handles.
        RequestTokenMore.postResult(url, this, dialog, map, 1);
    }

    private void initView() {
        logs = getIntent().getStringExtra("logs");
        Log.i("", "" + logs);
        // Kept for the evaluate request and for the share link.
        testId = getIntent().getStringExtra("testId");//根据问卷id获取评价内容
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        dialog = new LoadingDialog(this);
        psy_test_name_text = (TextView) findViewById(R.id.psy_test_name_text);
        psy_test_result_text = (TextView) findViewById(R.id.psy_test_result_text);
        psy_test_summary_text = (TextView) findViewById(R.id.psy_test_summary_text);
        test_again_btn= (Button) findViewById(R.id.test_again_btn);
        test_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retakes by the test id from the server reply, not the testId extra, so it only
                // has a value once a reply has been parsed.
                startActivity(new Intent(PsyTestResultActivity.this,PsyTestDetailActivity.class).putExtra("id",psyTestCommentVO.getTestId()));
            }
        });
        //分享按钮
        share_test_btn= (Button) findViewById(R.id.share_test_btn);
        share_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the popup full screen, with its content anchored at the bottom.
                sharePop = ShowView.showPopAsLocation(popShareLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, v, PsyTestResultActivity.this, Gravity.BOTTOM, true);
            }
        });
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //初始化popuWindow并设置点击监听
        popShareLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        rootLayout = (LinearLayout) popShareLayout.findViewById(R.id.rootLayout);
        parentLayout = (LinearLayout) popShareLayout.findViewById(R.id.parentLayout);
        popWeixinLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_weixin_LL);
        popWxcircleLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_wxcircle_LL);
        popSinaLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_sina_LL);
        popQqLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_qq_LL);
        popQzoneLL = (LinearLayout) popShareLayout.findViewById(R.id.pop_qzone_LL);
        popWeixinLL.setOnClickListener(this);
        popWxcircleLL.setOnClickListener(this);
        popSinaLL.setOnClickListener(this);
        popQqLL.setOnClickListener(this);
        popQzoneLL.setOnClickListener(this);
        // rootLayout fills the whole popup, so a tap on the dimmed area above the share panel
        // lands here.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the lift point with the panel's top edge: with parentLayout at top
                // 1200, lifting at y 400 dismisses and lifting at y 1500 does not.
                int height = parentLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        sharePop.dismiss();
                    }
                }
                // Always consumes the touch, so it does not pass through the popup.
                return true;
            }
        });

        mLlConsultant = (LinearLayout) findViewById(R.id.ll_consultant);
        mTvConsultantName = (TextView) findViewById(R.id.tv_consultant_name);
        mGvConsultant = (MyGridView) findViewById(R.id.gv_consultant);


    }

    ////////////////////////////////////////////////分享////////////////////////////////////////////

    private PopupWindow sharePop;
    private LinearLayout popShareLayout;
    private LinearLayout rootLayout;
    private LinearLayout parentLayout;
    private LinearLayout popWeixinLL;
    private LinearLayout popWxcircleLL;
    private LinearLayout popSinaLL;
    private LinearLayout popQqLL;
    private LinearLayout popQzoneLL;
    private ProgressDialog progressdialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results from share apps that return to this activity over to UMShareAPI, so that
        // umShareListener can be called back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Shows the progress dialog when a share starts, and on success, error or cancel closes it and
     * toasts the platform name.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressdialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(PsyTestResultActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PsyTestResultActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(PsyTestResultActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            SocializeUtils.safeCloseDialog(progressdialog);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the LoadingDialog if the activity ends while a request is still pending.
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The thumbnail and link are built once for any of the five share ids before the switch
        // picks the platform.
        UMImage image;
        if (psyTestCommentVO.getTestImage() != null) {
            // Drops the first three characters of the stored image path before joining it to the
            // image base URL, so "../img/a.png" becomes "img/a.png".
            image = new UMImage(this, XlzxUtil.HTTP_IMAGE_URL + psyTestCommentVO.getTestImage().substring(3));//设置分享icon
        } else {
            // With no image in the reply, the launcher icon is used as the thumbnail.
            image = new UMImage(this, R.mipmap.ic_launcher);
        }
        // The link uses the testId extra, not the id from the reply.
        String url = XlzxUtil.HTTP_MAIN_URL+"share.html?id="+testId+"&type=2";
        switch (v.getId()) {
            case R.id.pop_weixin_LL://微信好友
                UMWeb web = new UMWeb(url);
                web.setTitle(psyTestCommentVO.getTitle());
                web.setThumb(image);
                web.setDescription(psyTestCommentVO.getTestDescription());
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web).share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
            case R.id.pop_wxcircle_LL://微信朋友圈
                UMWeb web1 = new UMWeb(url);
                web1.setTitle(psyTestCommentVO.getTitle());
                web1.setThumb(image);
                web1.setDescription(psyTestCommentVO.getTestDescription());
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(web1).share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
            case R.id.pop_sina_LL://新浪微博
                // This platform is shared to only if its app is installed; otherwise a toast is
                // shown and the popup stays open.
                if (IsAppExit.isAvilible(this, "com.sina.weibo")) {
                    UMWeb web2 = new UMWeb(url);
                    web2.setTitle(psyTestCommentVO.getTitle());
                    web2.setThumb(image);
                    String description;
                    // Only this branch puts in a fixed text when the description is empty.
                    if (!TextUtils.isEmpty(psyTestCommentVO.getTestDescription())){
                        description = psyTestCommentVO.getTestDescription();
                    }else{
                        description = "嗨忧心理";
                    }
                    web2.setDescription(description);
                    new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withMedia(web2).share();
                    if (sharePop != null && sharePop.isShowing()) {
                        sharePop.dismiss();
                    }
                } else {
                    WinToast.toast(this, "请先下载新浪微博客户端!");
                }
                break;
            case R.id.pop_qq_LL://qq
                UMWeb web3 = new UMWeb(url);
                web3.setTitle(psyTestCommentVO.getTitle());
                web3.setThumb(image);
                web3.setDescription(psyTestCommentVO.getTestDescription());
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(web3).share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
            case R.id.pop_qzone_LL://qq空间
                UMWeb web4 = new UMWeb(url);
                web4.setTitle(psyTestCommentVO.getTitle());
                web4.setThumb(image);
                web4.setDescription(psyTestCommentVO.getTestDescription());
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withMedia(web4).share();
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                }
                break;
        }
    }

    /**
     * Runs on the main thread, which is needed because it writes to views directly.
     */
    private Handler moreHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // When the reply has success false, its msg is shown and none of the views
                        // are changed.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                            // getString throws JSONException when a key is missing; the later
                            // fields and views are then skipped, while the dialog below still
                            // closes.
                            psyTestCommentVO.setTestId(jsonObject1.getString("testId"));
                            psyTestCommentVO.setTestTitle(jsonObject1.getString("testTitle"));
                            psyTestCommentVO.setTestDescription(jsonObject1.getString("testDescription"));
                            psyTestCommentVO.setScore(jsonObject1.getString("score"));
                            psyTestCommentVO.setTestImage(jsonObject1.getString("testImage"));
                            psyTestCommentVO.setTitle(jsonObject1.getString("title"));
                            psyTestCommentVO.setConsultName(jsonObject1.getString("consultName"));
                            mTvConsultantName.setText(jsonObject1.getString("consultName"));//咨询师
                            // A JSON null consultlist reads back as the string "null", which is
                            // why it is compared as text before getJSONArray.
                            if (!jsonObject1.getString("consultlist").equals("null")) {
                                JSONArray consultlist = jsonObject1.getJSONArray("consultlist");
                                // An empty array leaves the section's visibility and the old list
                                // unchanged.
                                if (consultlist.length()>0){
                                    mLlConsultant.setVisibility(View.VISIBLE);
                                    consultantList.clear();
                                    for (int i = 0; i < consultlist.length(); i++) {
                                        AgencyForDetailsInfo bean = new AgencyForDetailsInfo();
                                        JSONObject consultListBean = consultlist.getJSONObject(i);
                                        bean.setId(consultListBean.getString("id"));
                                        bean.setFace(consultListBean.getString("face"));
                                        bean.setNickName(consultListBean.getString("nickName"));
                                        consultantList.add(bean);
                                    }
                                }

                            }
                            // The adapter is rebuilt on every successful reply, even when the list
                            // is empty.
                            consultantAdapter = new AgencyForDetailsAdapter(PsyTestResultActivity.this, consultantList);
                            mGvConsultant.setAdapter(consultantAdapter);

                            psy_test_name_text.setText(psyTestCommentVO.getTestTitle());
                            psy_test_result_text.setText("你的得分是:" + psyTestCommentVO.getScore());
                            psy_test_summary_text.setText(psyTestCommentVO.getTestDescription());
                        } else {
                            WinToast.toast(PsyTestResultActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so the dialog closes on success, on failure and
                    // on a parse error.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;
            }
        }
    };

}
