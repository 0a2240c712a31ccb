/*
 * Shows comments under an answer, each row with the commenter's avatar, nickname, converted
 * creation time and text. Tapping an avatar stores that commenter's user id in the userId field
 * and calls isUser. isUser fetches the user record from the GetUserInfo endpoint with Volley and
 * opens either the user profile or the consultant profile, depending on userType. userId has to be
 * set before isUser runs, because the request URL is built from it at call time.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.AskforDatailsFragmentInfo;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<AskforDatailsFragmentInfo.AnswerCommentListBean> list;
    /**
     * Base endpoint ending in a slash; isUser appends the user id directly after it.
     */
    private String url = XlzxUtil.HTTP_MAIN_URL + "api/Users/GetUserInfo/";
    /**
     * Written by the avatar click listener just before isUser runs; holds the id from the most
     * recent tap.
     */
    private String userId;

    public RecommendCommentAdapter(Context context, List<AskforDatailsFragmentInfo.AnswerCommentListBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.recommend_comment_list_item, null);
            mHolder.mIvHead = (RoundImageView) convertView.findViewById(R.id.iv_head);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        final AskforDatailsFragmentInfo.AnswerCommentListBean bean = list.get(position);
        // Glide shows the default head while the avatar loads and when loading fails.
        Glide.with(context)
                .load(bean.getFace())
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(mHolder.mIvHead);
        mHolder.mTvName.setText(bean.getNickName());
        mHolder.mTvTime.setText(ConversionTime.getConversionTime(bean.getCreatedDate()));
        mHolder.mTvContent.setText(bean.getContent());

        mHolder.mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" converts the id to text for the URL. Each tap overwrites the field,
                // so only the latest tap's id is requested.
                userId = bean.getUserId()+"";
                isUser();
            }
        });

        return convertView;
    }

    /**
     * Builds a new RequestQueue on each call and issues one GET to url + userId. Volley delivers
     * the response on the main thread, where the callback starts the activity.
     */
    public void isUser() {//判断用户身份   是用户还是学习方
        RequestQueue mQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(url + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Android's org.json getString converts a boolean success value to its
                            // text, so the comparison works on "false". On failure the server's
                            // msg is shown as a toast.
                            if (jsonObject.getString("success").equals("false")) {
                                WinToast.toast(context, jsonObject.getString("msg"));
                            } else {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                                // An empty result object leaves the screen unchanged.
                                if (jsonObjectData.length() == 0) {
                                } else {
                                    // All three keys are read before branching, so one missing key
                                    // raises JSONException and skips navigation, even for userType
                                    // "0".
                                    String userType = jsonObjectData.getString("userType");
                                    String id = jsonObjectData.getString("id");
                                    String isFree = jsonObjectData.getString("isFree");
                                    // userType "0" opens the user profile with the id. "1" opens
                                    // the consultant profile with the id and isFree. Any other
                                    // value does nothing.
                                    if (userType.equals("0")) {
                                        context.startActivity(new Intent(context, UserInformationActivity.class)
                                                .putExtra("id", id));
                                    } else if (userType.equals("1")) {
                                        context.startActivity(new Intent(context, ConsultingInformationActivity.class)
                                                .putExtra("id", id)
                                                .putExtra("isFree", isFree));
                                    } else {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        // 将创建的StringRequest添加到RequestQueue中
        mQueue.add(stringRequest);
    }

    /**
     * Avatar, name, time and content views of one row, reused through the row's tag.
     */
    private static class Holder {
        RoundImageView mIvHead;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvContent;
    }

}
