/*
 * Shows a default enterprise service page that is fetched once at startup: an optional banner
 * image, an HTML body in a WebView and a list of case articles. onCreate builds the loading dialog
 * before initData shows it. initView creates the adapter over the shared list before any response
 * can fill it. The Volley success listener parses the body with Gson into enterpriseServiceVO,
 * which onClick later reads for the banner link. The customer button returns result code 1 to the
 * caller and closes the screen.
 */
package com.example.administrator.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.administrator.community.Adapter.CaseDisplayAdapter;
import com.example.administrator.community.Bean.EnterpriseServiceVO;
import com.example.administrator.community.Fragment.HomeFragment;
import com.example.administrator.community.R;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.WebViewMod;
import com.example.administrator.community.WebViewActivity;
import com.google.gson.Gson;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseServiceActivity extends AppCompatActivity implements View.OnClickListener{

   private ImageView mEapDetailsReturn;
   private ImageView mIvPhoto;
    private WebViewMod webview;
    private MyListView mLvCaseDisplay;
    private RelativeLayout mLlCustomer;
   private LoadingDialog dialog;
   /**
    * Backing list shared with caseDisplayAdapter; only the response handler fills it, and it then
    * notifies the adapter.
    */
   private List<EnterpriseServiceVO.ResultBean.ListArticleBean> list=new ArrayList<>();
    private CaseDisplayAdapter caseDisplayAdapter;
    /**
     * Null until a response is parsed; onClick reads it only for the banner, whose listener is
     * attached after this is set.
     */
    private  EnterpriseServiceVO enterpriseServiceVO;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_service);
        // Created before initData, which shows it at once.
        dialog=new LoadingDialog(this);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        mEapDetailsReturn= (ImageView) findViewById(R.id.eap_details_return);
        mIvPhoto= (ImageView) findViewById(R.id.iv_photo);
        webview= (WebViewMod) findViewById(R.id.webview);
        mLvCaseDisplay= (MyListView) findViewById(R.id.lv_case_display);
        mLlCustomer= (RelativeLayout) findViewById(R.id.ll_customer);
        caseDisplayAdapter=new CaseDisplayAdapter(this,list);
        mLvCaseDisplay.setAdapter(caseDisplayAdapter);
    }

    private void initListener(){
        mEapDetailsReturn.setOnClickListener(this);
        mLlCustomer.setOnClickListener(this);
    }

    private void initData(){
        dialog.show();
        RequestQueue mQueue=Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(XlzxUtil.HTTP_MAIN_URL+"api/EAP/GetDefaultEa", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson g=new Gson();
               enterpriseServiceVO= g.fromJson(s,EnterpriseServiceVO.class);
                if(enterpriseServiceVO.isSuccess()){
                    if(!TextUtils.isEmpty(enterpriseServiceVO.getResult().getAdvImage())){
                          // The stored image path loses its first three characters before it is
                          // joined to the image base URL, so a 20-character path contributes its
                          // last 17. The placeholder also serves as the error image.
                          Glide.with(EnterpriseServiceActivity.this).load(XlzxUtil.HTTP_IMAGE_URL+enterpriseServiceVO.getResult().getAdvImage().substring(3)).placeholder(R.mipmap.course_normal_img).error(R.mipmap.course_normal_img).diskCacheStrategy(DiskCacheStrategy.ALL).into(mIvPhoto);
                          // The banner becomes clickable only when it has an image.
                          mIvPhoto.setOnClickListener(EnterpriseServiceActivity.this);
                    }

                    WebSettings webSettings = webview.getSettings();
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(false);
                    webSettings.setBuiltInZoomControls(false);
                    // The HTML body comes straight from the response and is rendered with no base
                    // URL.
                    webview.loadDataWithBaseURL(null, enterpriseServiceVO.getResult().getContent().toString(), "text/html", "utf-8", null);
                    // The list is not cleared first, because this request runs once per onCreate.
                    if(enterpriseServiceVO.getResult().getListArticle().size()>0){
                        list.addAll(enterpriseServiceVO.getResult().getListArticle());
                        caseDisplayAdapter.notifyDataSetChanged();
                    }
                }else {
                    // A server-reported failure shows its message; the dialog is closed below on
                    // either branch.
                    WinToast.toast(EnterpriseServiceActivity.this, enterpriseServiceVO.getMsg());
                }
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP error, the banner, page and list stay empty.
                dialog.dismiss();
                WinToast.toast(EnterpriseServiceActivity.this, "网络错误...");
            }
        });
       mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.eap_details_return:
                finish();
                break;
            case R.id.ll_customer:
                // Returns result code 1 to the caller with an intent that carries no extras, then
                // closes.
                Intent intent = new Intent(EnterpriseServiceActivity.this, HomeFragment.class);
                setResult(1, intent);
                EnterpriseServiceActivity.this.finish();
                break;
            case R.id.iv_photo:
                // Opens the banner link in WebViewActivity under the extra key loadUrl.
                startActivity(new Intent(EnterpriseServiceActivity.this,WebViewActivity.class)
                .putExtra("loadUrl",enterpriseServiceVO.getResult().getAdvUrl()));
                break;
        }
    }
}
