/*
 * Lists the help questions of one category, whose id comes from the launching intent's id extra,
 * or 0 if that is absent. getData checks connectivity, shows the loading dialog and sends a single
 * Volley GET. Its success listener hands the body to gethelpData, which parses it and refreshes
 * the adapter that initView bound to list. Both the error listener and gethelpData dismiss the
 * dialog.
 */
package com.example.administrator.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.HelpAdapter;
import com.example.administrator.community.Bean.HelpVO;
import com.example.administrator.community.R;
import com.google.gson.Gson;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Activity{

    private LinearLayout mLlRegit;
    private LoadingDialog dialog;
    private ListView mListAllHelp;
    private HelpAdapter helpAdapter;
    /**
     * Relative path with the query left open; getData appends the category id, so id 3 gives
     * GetHelpList?typeId=3.
     */
    private String GetHelpList="api/System/GetHelpList?typeId=";
    private List<HelpVO> list=new ArrayList<>();
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        dialog=new LoadingDialog(this);
        // Read before getData, which puts it in the request URL.
        id=getIntent().getIntExtra("id",0);
        initView();
        getData();
    }

    private void initView(){
        mLlRegit= (LinearLayout) findViewById(R.id.ll_regit);
        mLlRegit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mListAllHelp= (ListView) findViewById(R.id.list_all_help);
        helpAdapter=new HelpAdapter(this,list);
        mListAllHelp.setAdapter(helpAdapter);
    }

    /**
     *  获取指定分类下的所有问题
     */
    private void getData(){
        // With no network, nothing is requested and the dialog is never shown, so the list stays
        // as it was.
        if (!ActivityUtil.isNetWorkAvailable(HelpActivity.this)) {
            WinToast.toast(HelpActivity.this, R.string.network_error_info);
        }else{
            dialog.show();
            RequestQueue mQueue=Volley.newRequestQueue(this);
            StringRequest stringRequest=new StringRequest(XlzxUtil.HTTP_MAIN_URL+GetHelpList+id, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                   gethelpData(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.dismiss();
                    WinToast.toast(HelpActivity.this,"网络错误...");
                }
            });
            mQueue.add(stringRequest);
        }
    }

    private void gethelpData(String s){
        try {
            JSONObject jsonObject=new JSONObject(s);
            if(jsonObject.getBoolean("success")){
                JSONArray result = jsonObject.getJSONArray("result");
                // An empty result leaves the previous list and adapter untouched; otherwise the
                // old items are cleared before the list is refilled.
                if(result.length()>0){
                    list.clear();
                   for (int i=0;i<result.length();i++){
                       // Each array element is taken back out as a JSON string and mapped by Gson
                       // to a HelpVO.
                       String object=result.getString(i);
                       Gson g=new Gson();
                       HelpVO bean= g.fromJson(object,HelpVO.class);
                       list.add(bean);
                   }
                    helpAdapter.notifyDataSetChanged();
                }
            }else{
                WinToast.toast(HelpActivity.this,jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the dialog closes on success, on server failure and on
        // parse errors alike.
        dialog.dismiss();
    }
}
