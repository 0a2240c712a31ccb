/*
 * Shows one of two enterprise pages for a logged-in user: a default enterprise-service page or an
 * EAP details page, picked by the stored company id. onCreateView inflates the layout once and
 * reuses it, then runs initData whenever the ISLOGIN preference is "true". initData hides both
 * sections, shows one, binds that section's widgets and starts its request. The default page is
 * filled inside a Volley response listener, while EAP details come back through RequestTokenMore
 * as message 10001 to eapHandler, which fills the widgets and sets isDate. onClick reads
 * eapDetailsVO and isDate, so the EAP entries behave as expired until the handler has parsed a
 * result.
 */
package com.example.administrator.community.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.administrator.community.Adapter.CaseDisplayAdapter;
import com.example.administrator.community.Bean.EAPDetailsVO;
import com.example.administrator.community.Bean.EnterpriseServiceVO;
import com.example.administrator.community.EAPConsultantActivity;
import com.example.administrator.community.NavbarActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.VideoListActivity;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.RoundImageView;
import com.example.administrator.community.View.WebViewMod;
import com.example.administrator.community.WebViewActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves the EAP ad image, the EAP service and video entries, and the customer-service
 * row of the default page.
 */
public class BusinessEnterpriseFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls so the layout is inflated once and every widget field bound
     * to it stays valid.
     */
    private View view;

    private RelativeLayout mRlEnterpriseService;  //企业服务默认页面
    private LinearLayout mLlEapdetails;      //EAP页面
    private ImageView mIvPhoto;    //广告
    private WebViewMod webview;    //企业简介
    private MyListView mLvCaseDisplay;  //案例展示
    private RelativeLayout mLlCustomer;

    /**
     * The advertisement click listener reads this field when it is tapped, so a later response
     * changes the URL it opens.
     */
    private EnterpriseServiceVO enterpriseServiceVO;//api/EAP/GetDefaultEa 这个接口返回的数据

    private CaseDisplayAdapter caseDisplayAdapter;
    /**
     * The same list instance is handed to caseDisplayAdapter and is refilled in place, so the
     * adapter sees new articles after notifyDataSetChanged.
     */
    private List<EnterpriseServiceVO.ResultBean.ListArticleBean> list = new ArrayList<>();


    private RoundImageView consultancy_headImageView;
    private TextView consultancy_typeTextView;
    private TextView consultancy_numberTextView;
    private TextView consultancy_location_detailsTextView;
    private TextView eap_contentTextView;
    private LinearLayout eap_details_service;
    private LinearLayout eap_details_video;
    private ImageView mIvAdvImage;  //广告

    /**
     * Milliseconds from today's midnight to the expiry date's midnight. An expiry one day ahead
     * gives 86,400,000, and an expiry of today gives 0. It stays 0 until a result is parsed.
     */
    private long isDate;  // 判断企业号的时间

    /**
     * The user id from the USERID preference is appended in eapDateilData. If the preference is
     * missing, an empty id is sent.
     */
    private String url = "api/EAP/GetEapByUserId?uid=";
    private EAPDetailsVO eapDetailsVO;
    /**
     * Handles only what == 10001, the code eapDateilData passes with this handler, and parses
     * msg.obj as an EAPDetailsVO.
     */
    private Handler eapHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10001:
                    String result = (String) msg.obj;
                    Gson gson = new Gson();
                    eapDetailsVO = gson.fromJson(result, EAPDetailsVO.class);
                    // Without a result the four fields show "暂无信息", and isDate keeps its previous
                    // value, so the entries stay blocked if nothing was parsed before.
                    if (eapDetailsVO.result == null){
                        consultancy_typeTextView.setText("暂无信息");
                        consultancy_numberTextView.setText("暂无信息");
                        consultancy_location_detailsTextView.setText("暂无信息");
                        eap_contentTextView.setText("暂无信息");
                    }else {
                        ImageLoader.getInstance().displayImage(eapDetailsVO.result.face,consultancy_headImageView);
                        consultancy_typeTextView.setText(eapDetailsVO.result.name);
                        consultancy_numberTextView.setText(eapDetailsVO.result.expireDate);
                        consultancy_location_detailsTextView.setText(eapDetailsVO.result.jobNumber);
                        eap_contentTextView.setText(eapDetailsVO.result.content);

                        // Skipped once the fragment is detached or when there is no advImage.
                        // substring(3) drops the first three characters of the stored path before
                        // the image host prefix is added.
                        if (getActivity() != null && !TextUtils.isEmpty(eapDetailsVO.result.advImage)) {
                            Glide.with(getActivity())
                                    .load(XlzxUtil.HTTP_IMAGE_URL + eapDetailsVO.result.advImage.substring(3))
                                    .placeholder(R.mipmap.course_normal_img)
                                    .error(R.mipmap.course_normal_img)
                                    .into(mIvAdvImage);
                        }
                        //判断企业开始结束时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Formatting today and parsing it back truncates the current time to
                        // midnight. The subtraction below then compares whole days with the expiry
                        // date, which is parsed the same way.
                        String currentTime = sdf.format(new Date());
                        String eaptime = eapDetailsVO.result.expireDate;
                        try {
                            long diff = sdf.parse(currentTime).getTime();
                            long eap = sdf.parse(eaptime).getTime();
                            // For example, an expiry three days ahead gives 3 × 86,400,000 =
                            // 259,200,000. A past expiry gives a negative value.
                            isDate = eap - diff;
                        } catch (ParseException e) {
                            // An unparsable expireDate leaves isDate unchanged, 0 on first load,
                            // which the click handlers treat as expired.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(view==null){
            view = inflater.inflate(R.layout.fragment_business_enterprise, container, false);
            intiView();
        }
        // Without the stored "true" flag, initData is not run, so no section is chosen and no
        // request is sent.
        if("true".equals(DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN","false"))){
            initData();
        }

        // A reused view may still be attached to its previous container. Returning it without
        // detaching would make the new container throw IllegalStateException when adding it.
        ViewGroup parent =(ViewGroup)view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Binds only the two section containers. The widgets inside are bound by whichever section
     * initData picks.
     */
    private void intiView() {
        mRlEnterpriseService = (RelativeLayout) view.findViewById(R.id.rl_enterprise_service);
        mLlEapdetails = (LinearLayout) view.findViewById(R.id.ll_eapdetails);

    }

    private void initData() {
        // Both sections are hidden first, so after each call exactly one is visible.
        mRlEnterpriseService.setVisibility(View.GONE);
        mLlEapdetails.setVisibility(View.GONE);
        //判断购买的用户默认进入EAP服务 还是 默认服务页面
        if ("0".equals(DemoContext.getInstance().getSharedPreferences().getString("USER_COMPANYID","0"))) {
            mRlEnterpriseService.setVisibility(View.VISIBLE);
            isEnterpriseService();
            enterpriseServiceData();
        } else {
            mLlEapdetails.setVisibility(View.VISIBLE);
            isEapdetails();
            eapDateilData();
        }
    }

    /**
     * 默认企业服务
     */
    private void isEnterpriseService() {
        // Runs on every initData call on this branch, creating a new adapter each time over the
        // same shared list.
        mIvPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        webview = (WebViewMod) view.findViewById(R.id.webview);
        mLvCaseDisplay = (MyListView) view.findViewById(R.id.lv_case_display);
        mLlCustomer = (RelativeLayout) view.findViewById(R.id.ll_customer);
        mLlCustomer.setOnClickListener(this);

        caseDisplayAdapter = new CaseDisplayAdapter(getActivity(), list);
        mLvCaseDisplay.setAdapter(caseDisplayAdapter);

    }


    /**
     * EAP界面
     */
    private void isEapdetails() {
        // These widgets must be bound before the details request is sent, because eapHandler
        // writes to them; initData keeps that order.
        eap_details_service = (LinearLayout) view.findViewById(R.id.eap_details_service);
        eap_details_service.setOnClickListener(this);
        eap_details_video = (LinearLayout) view.findViewById(R.id.eap_details_video);
        eap_details_video.setOnClickListener(this);
        consultancy_typeTextView = (TextView) view.findViewById(R.id.consultancy_type);
        consultancy_numberTextView = (TextView) view.findViewById(R.id.consultancy_number);
        consultancy_location_detailsTextView = (TextView) view.findViewById(R.id.consultancy_location_details);
        eap_contentTextView = (TextView) view.findViewById(R.id.eap_content);
        consultancy_headImageView = (RoundImageView) view.findViewById(R.id.consultancy_head);
        mIvAdvImage = (ImageView) view.findViewById(R.id.iv_advImage);
        mIvAdvImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_advImage:  //广告
                // The click listener is attached as soon as the EAP page is bound, so a tap before
                // the details arrive, or on details without a result, does nothing.
                if (eapDetailsVO == null || eapDetailsVO.result == null) {
                    break;
                }
                // The EAP advertisement URL is passed to WebViewActivity under the key "loadUrl".
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", eapDetailsVO.result.advUrl));
                break;
            case R.id.eap_details_service:  //EAP 咨询页面
                // No details yet, or a null result, means no eap id can be passed on.
                if (eapDetailsVO != null && eapDetailsVO.result != null){
                    // Only an expiry strictly after today opens the consultant page. An expiry of
                    // today gives 0 and shows the expiry toast.
                    if (isDate > 0){
                        startActivity(new Intent(getActivity(), EAPConsultantActivity.class)
                                .putExtra("eapid",eapDetailsVO.result.id));
                    }else {
                        WinToast.toast(getActivity(),"您的EAP企业时间已经到期");
                    }
                }else {
                    WinToast.toast(getActivity(),"获取id失败...");
                }
                break;
            case R.id.eap_details_video:  //EAP 视频页面
                // Uses the same expiry rule as the service entry. isDate only becomes positive in
                // the handler branch where a result was parsed.
                if (isDate > 0){
                    startActivity(new Intent(getActivity(), VideoListActivity.class).putExtra("eapid",eapDetailsVO.result.id).putExtra("type",0));
                }else {
                    WinToast.toast(getActivity(),"您的EAP企业时间已经到期");
                }
                break;
            case R.id.ll_customer://ll_customer客服
                // Casts the hosting activity to NavbarActivity, so this fragment assumes it is
                // hosted by that activity.
                NavbarActivity navbarActivity = (NavbarActivity) getActivity();
                navbarActivity.setFriends();
                break;
        }

    }

    //默认企业服务数据请求
    private void enterpriseServiceData() {
        // A new request queue is created for each call, and the request below is its only entry.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/EAP/GetDefaultEa",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Gson g = new Gson();
                        enterpriseServiceVO = g.fromJson(s, EnterpriseServiceVO.class);
                        // When isSuccess is false, only the server's msg is shown in a toast and
                        // the page content is left as it was.
                        if (enterpriseServiceVO.isSuccess()) {

                            // Glide is bound to the activity, so the picture is skipped once the
                            // fragment has been detached.
                            if (getActivity() != null && !TextUtils.isEmpty(enterpriseServiceVO.getResult().getAdvImage())) {
                                Glide.with(getActivity())
                                        .load(XlzxUtil.HTTP_IMAGE_URL + enterpriseServiceVO.getResult().getAdvImage().substring(3))
                                        .placeholder(R.mipmap.course_normal_img)
                                        .error(R.mipmap.course_normal_img)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(mIvPhoto);
                                // The listener reads enterpriseServiceVO when tapped, so it opens
                                // the advertisement URL from the latest successful response.
                                mIvPhoto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(getActivity(), WebViewActivity.class)
                                                .putExtra("loadUrl",enterpriseServiceVO.getResult().getAdvUrl()));
                                    }
                                });
                            }

                            // The introduction is HTML from the server. It is laid out in a single
                            // column with JavaScript and file access enabled and built-in zoom
                            // controls off.
                            WebSettings webSettings = webview.getSettings();
                            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            webSettings.setJavaScriptEnabled(true);

                            webSettings.setAllowFileAccess(true);

                            webSettings.setBuiltInZoomControls(false);
                            // With a null base URL, the HTML string is rendered as UTF-8
                            // text/html.
                            webview.loadDataWithBaseURL(null, enterpriseServiceVO.getResult().getContent().toString(), "text/html", "utf-8", null);

                            // initData runs on every onCreateView, so the old articles are cleared first.
                            if (enterpriseServiceVO.getResult().getListArticle().size() > 0) {
                                list.clear();
                                list.addAll(enterpriseServiceVO.getResult().getListArticle());
                                caseDisplayAdapter.notifyDataSetChanged();
                            }

                        } else {
                            WinToast.toast(getActivity(), enterpriseServiceVO.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, such as no connection or an HTTP error, shows the same
                // generic network-error toast.
                WinToast.toast(getActivity(), "网络错误...");
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * 获取EAP详情
     */
    private void eapDateilData(){
        // Passes eapHandler so the response is delivered as a message with the code given below
        // rather than through a callback.
        RequestTokenMore eapDetailsRequest = new RequestTokenMore(eapHandler);
        // The request code 10001 is the value eapHandler switches on. The current activity is
        // passed along with the user-specific URL.
        eapDetailsRequest.getResult(url + DemoContext.getInstance().getSharedPreferences().getString("USERID",""),getActivity(), null, 10001);
    }

}
