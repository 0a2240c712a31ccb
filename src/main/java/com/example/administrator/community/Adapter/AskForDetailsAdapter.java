/*
 * Fills a list with the answers to one question, one row per entry, each row showing the
 * answerer's avatar, nickname, grade, type label, answer text, comment and like counts, a
 * converted time, an adopted marker and up to two comment previews. getView recycles rows through
 * a Holder kept as the view's tag, so each recycled row must have every text and visibility set
 * again. Tapping a row opens AnswerTheDetailsActivity for that answer. Tapping the avatar stores
 * the answerer's id in the shared userId field and then calls isUser. isUser fetches that user's
 * info with Volley and opens either the plain user page or the consultant page, depending on the
 * returned userType.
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
import com.example.administrator.community.AnswerTheDetailsActivity;
import com.example.administrator.community.AskForDetailsActivity;
import com.example.administrator.community.Bean.AskforDatailsFragmentInfo;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.Utils.StringFormatUtil;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情
 */
public class AskForDetailsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, as the Glide load target owner, to start activities and to build the
     * Volley queue in isUser.
     */
    private Context context;
    /**
     * Assigned from the constructor argument without a copy, so the adapter reads whatever list
     * the caller holds.
     */
    private List<AskforDatailsFragmentInfo> askforDatailsFragmentInfoList;
    private LayoutInflater inflater;

    /**
     * isUser appends userId to this base, so an id of 42 requests ".../api/Users/GetUserInfo/42".
     */
    private String url= XlzxUtil.HTTP_MAIN_URL+"api/Users/GetUserInfo/";
    /**
     * Shared by all rows: each avatar tap overwrites it just before isUser reads it, so it always
     * holds the last tapped answerer's id.
     */
    private String userId;

    public AskForDetailsAdapter(Context context,List<AskforDatailsFragmentInfo> askforDatailsFragmentInfoLists) {
        this.context = context;
        askforDatailsFragmentInfoList = askforDatailsFragmentInfoLists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows, so getView is never called.
        return askforDatailsFragmentInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return askforDatailsFragmentInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the answers
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        // Children are looked up once when a row is first inflated and cached in a Holder; a
        // recycled row reuses that Holder from its tag.
        if (convertView == null) {
            mHolder = new Holder();
            // Inflating with a null parent means the item root's layout_ attributes are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.adapter_ask_for_details_item, null);
            mHolder.ask_for_datails_item = (LinearLayout) convertView.findViewById(R.id.ask_for_datails_item);
            mHolder.ask_for_datails_head = (RoundImageView) convertView.findViewById(R.id.ask_for_datails_head);
            mHolder.ask_for_datails_nick = (TextView) convertView.findViewById(R.id.ask_for_datails_nick);
            mHolder.ask_for_datails_level = (TextView) convertView.findViewById(R.id.ask_for_datails_level);
            mHolder.ask_for_datails_label = (TextView) convertView.findViewById(R.id.ask_for_datails_label);
            mHolder.ask_for_datails_content = (TextView) convertView.findViewById(R.id.ask_for_datails_content);
            mHolder.mTvAnswerCommentNumber = (TextView) convertView.findViewById(R.id.tv_answerCommentNumber);
            mHolder.ask_for_datails_number = (TextView) convertView.findViewById(R.id.ask_for_datails_number);
            mHolder.ask_for_datails_state = (ImageView) convertView.findViewById(R.id.ask_for_datails_state);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvComment1 = (TextView) convertView.findViewById(R.id.tv_comment1);
            mHolder.mTvComment2 = (TextView) convertView.findViewById(R.id.tv_comment2);
            mHolder.mTvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        // Declared final so the click listeners below can read it when they fire later.
        final AskforDatailsFragmentInfo askforDatailsFragmentInfo = askforDatailsFragmentInfoList.get(position);
        //头像
        Glide.with(context).load(askforDatailsFragmentInfo.getAnswer().getFace())
                .placeholder(R.mipmap.default_head)
                .error(R.mipmap.default_head)
                .into(mHolder.ask_for_datails_head);
        //昵称
        if (askforDatailsFragmentInfo.getAnswer().getNickName().equals("null")) {
            // The server sends missing values as the literal text "null", which is shown as an
            // empty string; the grade, label and content checks below follow the same rule.
            mHolder.ask_for_datails_nick.setText("");
        } else {
            mHolder.ask_for_datails_nick.setText(askforDatailsFragmentInfo.getAnswer().getNickName());
        }
        //等级
        if (askforDatailsFragmentInfo.getAnswer().getGradeName().equals("null")) {
            mHolder.ask_for_datails_level.setText("");
        } else {
            mHolder.ask_for_datails_level.setText(askforDatailsFragmentInfo.getAnswer().getGradeName());
        }
        //标签
        if (askforDatailsFragmentInfo.getAnswer().getTypeName().equals("null")) {
            mHolder.ask_for_datails_label.setText("");
        } else {
            mHolder.ask_for_datails_label.setText(askforDatailsFragmentInfo.getAnswer().getTypeName());
        }
        //内容
        if (askforDatailsFragmentInfo.getAnswer().getAnswerContent().equals("null")) {
            mHolder.ask_for_datails_content.setText("");
        } else {
            mHolder.ask_for_datails_content.setText(askforDatailsFragmentInfo.getAnswer().getAnswerContent());
        }
        //所有评论数
        mHolder.mTvAnswerCommentNumber.setText(askforDatailsFragmentInfo.getAnswerCommentNumber() + "");
        //点赞数量
        mHolder.ask_for_datails_number.setText(askforDatailsFragmentInfo.getAnswer().getLikeNumber() + "");
        //时间
        mHolder.mTvTime.setText(ConversionTime.getConversionTime(askforDatailsFragmentInfo.getAnswer().getCreatedDate()));
        //是否采纳
        if (askforDatailsFragmentInfo.getAnswer().isIsAdoption()) {
            // Only adopted answers show the state icon; the GONE branch clears an icon left over
            // from a recycled row.
            mHolder.ask_for_datails_state.setVisibility(View.VISIBLE);
        } else {
            mHolder.ask_for_datails_state.setVisibility(View.GONE);
        }
        // The answer id becomes a String through + "", and AskForDetailsActivity.userid is read
        // when the tap happens, not when the row is bound.
        mHolder.ask_for_datails_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnswerTheDetailsActivity.class);
                intent.putExtra("id", askforDatailsFragmentInfo.getAnswer().getId() + "");
                intent.putExtra("userid", AskForDetailsActivity.userid);
                context.startActivity(intent);
            }
        });
        mHolder.ask_for_datails_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field rather than passed as an argument, because isUser builds its
                // URL from userId.
                userId = askforDatailsFragmentInfo.getAnswer().getUserId()+"";

                isUser();

            }
        });

        // Preview rule: no comments hides both preview lines and the "more" line, one comment
        // shows only the first preview, and two or more show the first two. The "more" text uses
        // the total count from getAnswerCommentNumber, not the list size, so two previews with a
        // total of 5 read "更多5条评论...".
        if (askforDatailsFragmentInfo.getAnswerCommentList().size() > 0) {
            mHolder.mTvCommentNum.setText(
                    "更多"+ askforDatailsFragmentInfo.getAnswerCommentNumber()+ "条评论..."
            );
            if (askforDatailsFragmentInfo.getAnswerCommentList().size() > 1) {
                mHolder.mTvComment1.setVisibility(View.VISIBLE);
                mHolder.mTvComment2.setVisibility(View.VISIBLE);
                mHolder.mTvCommentNum.setVisibility(View.VISIBLE);
                AskforDatailsFragmentInfo.AnswerCommentListBean bean = askforDatailsFragmentInfo.getAnswerCommentList().get(0);
                // Each preview is "nickname:content". It is handed to StringFormatUtil together
                // with the nickname and R.color.wire, and the result becomes the line's text.
                String wholeStr = bean.getNickName()+":"+bean.getContent();
                StringFormatUtil spanStr1 = new StringFormatUtil(context,wholeStr,
                        bean.getNickName(), R.color.wire).fillColor();
                mHolder.mTvComment1.setText(spanStr1.getResult());

                AskforDatailsFragmentInfo.AnswerCommentListBean bean2 = askforDatailsFragmentInfo.getAnswerCommentList().get(1);
                String wholeStr2 = bean2.getNickName()+":"+bean2.getContent();
                StringFormatUtil spanStr2 = new StringFormatUtil(context,wholeStr2,
                        bean2.getNickName(), R.color.wire).fillColor();
                mHolder.mTvComment2.setText(spanStr2.getResult());
            } else {
                mHolder.mTvComment1.setVisibility(View.VISIBLE);
                // The second line is hidden because, on a recycled row, it may still hold text
                // from an earlier answer.
                mHolder.mTvComment2.setVisibility(View.GONE);
                mHolder.mTvCommentNum.setVisibility(View.VISIBLE);
                AskforDatailsFragmentInfo.AnswerCommentListBean bean = askforDatailsFragmentInfo.getAnswerCommentList().get(0);
                String wholeStr = bean.getNickName()+":"+bean.getContent();
                StringFormatUtil spanStr1 = new StringFormatUtil(context,wholeStr,
                        bean.getNickName(), R.color.wire).fillColor();
                mHolder.mTvComment1.setText(spanStr1.getResult());
            }
        } else {
            // All three preview views are hidden, so stale text from a recycled row is never seen.
            mHolder.mTvComment1.setVisibility(View.GONE);
            mHolder.mTvComment2.setVisibility(View.GONE);
            mHolder.mTvCommentNum.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's child views so that getView finds them only once per inflated row.
     */
    private static class Holder {
        LinearLayout ask_for_datails_item;
        RoundImageView ask_for_datails_head;
        TextView ask_for_datails_nick;
        TextView ask_for_datails_level;
        TextView ask_for_datails_label;
        TextView ask_for_datails_content;
        TextView mTvAnswerCommentNumber;
        TextView ask_for_datails_number;
        ImageView ask_for_datails_state;
        TextView mTvTime;
        TextView mTvComment1;
        TextView mTvComment2;
        TextView mTvCommentNum;
    }

    /**
     * 判断是用户还是专家
     */
    public void isUser() {
        // Each call builds its own queue from context, then adds one GET request to it.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(url+userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The reply is parsed as JSON. A "success" of "false" shows the
                            // server's "msg" as a toast and opens nothing.
                            if (jsonObject.getString("success").equals("false")) {
                                WinToast.toast(context,jsonObject.getString("msg"));
                            } else {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                                // An empty "result" object leaves the tap without any effect.
                                if (jsonObjectData.length() == 0) {

                                } else {
                                    // If "userType", "id" or "isFree" is absent, getString throws
                                    // a JSONException, the catch below only logs it, and no screen
                                    // opens.
                                    String userType = jsonObjectData.getString("userType");
                                    String idd=jsonObjectData.getString("id");
                                    String isFreea=jsonObjectData.getString("isFree");
                                    // A userType of "0" opens the user page with the id, and "1"
                                    // opens the consultant page with the id and isFree. Any other
                                    // value does nothing.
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
                            // A malformed reply is only logged.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and HTTP errors are ignored, so a failed lookup gives the user no
                    // feedback.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        // The request runs in the background, and Volley delivers the listener callbacks on the
        // main thread, where starting activities is allowed.
        mQueue.add(stringRequest);
    }



}
