/*
 * Fills a list with question entries, each showing the asker's avatar, title, nickname, grade,
 * created date, answer count and a solved icon, using the same Holder-tag recycling as the other
 * adapters. Tapping a row opens AskForDetailsActivity with the question's id and type name.
 * Tapping the avatar stores the asker's user id in the shared userId field and calls isUser.
 * isUser looks the user up over Volley and opens the user or consultant page according to the
 * returned userType. Unlike AskForDetailsAdapter, this adapter keeps one lazily made RequestQueue
 * for all lookups.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.example.administrator.community.AskForDetailsActivity;
import com.example.administrator.community.Bean.AskQuestionsInfo;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的--我的问答筛选
 *
 */
public class AskQuestionsAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, Glide loads, starting activities and creating the request queue.
     */
    private Context context;
    private List<AskQuestionsInfo> askQuestionsInfoList;
    private LayoutInflater inflater;

    /**
     * isUser appends userId directly, so an id of "7" requests ".../api/Users/GetUserInfo/7".
     */
    private String url= XlzxUtil.HTTP_MAIN_URL+"api/Users/GetUserInfo/";
    /**
     * Overwritten on each avatar tap right before isUser reads it, so it holds the last tapped
     * asker's id.
     */
    private String userId;
    /**
     * Made on the first avatar tap and reused by the later ones.
     */
    private RequestQueue mQueue;
    public AskQuestionsAdapter(Context context, List<AskQuestionsInfo> askQuestionsInfoLists) {
        this.context=context;
        askQuestionsInfoList=askQuestionsInfoLists;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Row count follows the caller's list, which is assigned without copying.
        return askQuestionsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return askQuestionsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // New rows inflate the layout and cache their children in a ViewHolder tag; recycled rows
        // take the holder back from the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ask_questions_adapter_item,null);
            mHolder.ask_questions_item= (LinearLayout) convertView.findViewById(R.id.ask_questions_item);
            mHolder.ask_questions_content= (TextView) convertView.findViewById(R.id.ask_questions_content);
            mHolder.ask_questions_head= (ImageView) convertView.findViewById(R.id.ask_questions_head);
            mHolder.ask_questions_nick= (TextView) convertView.findViewById(R.id.ask_questions_nick);
            mHolder.ask_questions_level= (TextView) convertView.findViewById(R.id.ask_questions_level);
            mHolder.ask_questions_data= (TextView) convertView.findViewById(R.id.ask_questions_data);
            mHolder.ask_questions_number= (TextView) convertView.findViewById(R.id.ask_questions_number);
            mHolder.ask_questions_state= (ImageView) convertView.findViewById(R.id.ask_questions_state);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
         // Declared final so the click listeners can use this row's entry when tapped.
         final AskQuestionsInfo askQuestionsInfo=askQuestionsInfoList.get(position);

        //设置内容值
        Glide.with(context).load(askQuestionsInfo.getFace())
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head).into(mHolder.ask_questions_head);
        if(askQuestionsInfo.getTitle().equals("null")){
            // A literal "null" string from the server is shown as blank; the nickname, grade, date
            // and answer-count checks below repeat this rule.
            mHolder.ask_questions_content.setText("");
        }else{
            mHolder.ask_questions_content.setText(askQuestionsInfo.getTitle());
        }
        if(askQuestionsInfo.getNickName().equals("null")){
            mHolder.ask_questions_nick.setText("");
        }else{
            mHolder.ask_questions_nick.setText(askQuestionsInfo.getNickName());
        }
        if(askQuestionsInfo.getGradeName().equals("null")){
            mHolder.ask_questions_level.setText("");
        }else{
            mHolder.ask_questions_level.setText(askQuestionsInfo.getGradeName());
        }
        if(askQuestionsInfo.getCreatedDate().equals("null")){
            mHolder.ask_questions_data.setText("");
        }else{
            // The date string is shown exactly as received, with no time conversion.
            mHolder.ask_questions_data.setText(askQuestionsInfo.getCreatedDate());
        }
        if(askQuestionsInfo.getAnswerNumber().equals("null")){
            mHolder.ask_questions_number.setText("");
        }else{
            mHolder.ask_questions_number.setText(askQuestionsInfo.getAnswerNumber());
        }
        // isSolve is compared as text: only exactly "false" hides the solved icon, and any other
        // value, including "null", shows it.
        if(askQuestionsInfo.getIsSolve().equals("false")){
            mHolder.ask_questions_state.setVisibility(View.GONE);
        }else{
            mHolder.ask_questions_state.setVisibility(View.VISIBLE);
        }

         //我的内，所有的问答详情的点击事件
        mHolder.ask_questions_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and type name are passed on unchanged as extras for the details screen.
                context.startActivity(
                        new Intent(context, AskForDetailsActivity.class)
                                .putExtra("id",askQuestionsInfo.getId())
                                .putExtra("typeName",askQuestionsInfo.getTypeName())
                );

            }
        });

        mHolder.ask_questions_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field because isUser builds its URL from userId rather than taking
                // an argument.
                userId=askQuestionsInfo.getUserId();

                isUser();

            }
        });



        return convertView;
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    private static class ViewHolder {
        LinearLayout ask_questions_item;
        TextView ask_questions_content;
        ImageView ask_questions_head;
        TextView ask_questions_nick;
        TextView ask_questions_level;
        TextView ask_questions_data;
        TextView ask_questions_number;
        ImageView ask_questions_state;
    }

    /**
     * 判断是用户还是专家
     */
    public void isUser() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // The two-listener StringRequest constructor issues a GET to the base URL plus the tapped
        // user's id.
        StringRequest stringRequest = new StringRequest(url+userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A "success" of "false" shows the server's "msg" as a toast instead
                            // of opening a page.
                            if (jsonObject.getString("success").equals("false")) {
                                WinToast.toast(context,jsonObject.getString("msg"));
                            } else {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                                // An empty "result" object ends the tap silently.
                                if (jsonObjectData.length() == 0) {

                                } else {
                                    // A missing "userType", "id" or "isFree" key throws a
                                    // JSONException, so nothing opens even if userType alone would
                                    // have sufficed.
                                    String userType = jsonObjectData.getString("userType");
                                    String idd=jsonObjectData.getString("id");
                                    String isFreea=jsonObjectData.getString("isFree");
                                    // "0" leads to the user page with the id, and "1" leads to the
                                    // consultant page with the id and isFree. Other values are
                                    // ignored.
                                    if (userType.equals("0")) {
                                        //普通用户
                                        context.startActivity(
                                                new Intent(context, UserInformationActivity.class)
                                                        .putExtra("id",idd)
                                        );
                                    } else if (userType.equals("1")) {
                                        context.startActivity(
                                                new Intent(context, ConsultingInformationActivity.class)
                                                        .putExtra("id",idd)
                                                        .putExtra("isFree",isFreea)
                                        );
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Unparseable replies are only logged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network failures are dropped without notice to the user.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        // Adds to the shared queue; the reply arrives on the main thread.
        mQueue.add(stringRequest);
    }



}
