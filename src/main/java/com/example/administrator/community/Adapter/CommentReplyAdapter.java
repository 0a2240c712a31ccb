/*
 * Adapts reply or comment entries into topic rows that show the avatar, nickname, an optional
 * grade badge, a relative time and the text. The type value given at construction decides whether
 * a row also shows a comment count and opens the comment list when tapped (type 0), or does
 * neither. Avatars are loaded asynchronously and matched back to the row through the image view's
 * tag. Tapping an avatar sends a user-info request whose reply reaches mHandler, which chooses
 * between the user and consultant profile screens.
 */
package com.example.administrator.community.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.CommentReplyVO;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;
import com.example.administrator.community.activity.TopicCommentListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyAdapter extends BaseAdapter {
    private Activity context;
    /**
     * The empty list is replaced by the constructor's argument, so the adapter reads the caller's
     * list by reference.
     */
    private List<CommentReplyVO> list = new ArrayList<>();
    LayoutInflater inflater;
    private int type;
    /**
     * Handles message code 1 carrying the user-info reply as a JSON string: success "true" with
     * userType "0" or "1" opens the matching profile, a failed reply toasts the server message,
     * and bad JSON is only printed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("success").equals("true")) {

                            JSONObject res = jsonObject.getJSONObject("result");
                            String userType = res.getString("userType");
                            if (userType.equals("0")) {
                                context.startActivity((new Intent(context, UserInformationActivity.class).putExtra("id", res.getString("id"))));
                            } else if (userType.equals("1")) {
                                // Consultant profiles also receive the isFree value from the reply
                                // along with the id.
                                context.startActivity((new Intent(context, ConsultingInformationActivity.class).putExtra("isFree", res.getString("isFree")).putExtra("id", res.getString("id"))));
                            }

                        } else {
                            WinToast.toast(context, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * type 0 turns on the comment-count view and the row tap that opens the comment list; any
     * other value hides the count and makes that tap do nothing.
     */
    public CommentReplyAdapter(Activity context, List<CommentReplyVO> list,int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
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
            // Inflating with the parent and false gives the row the parent's layout params without
            // adding it to the parent, which the ListView does itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_lv, parent, false);

            mHolder.ll_gerde = (LinearLayout) convertView.findViewById(R.id.ll_gerde);
            mHolder.ll_report = (LinearLayout) convertView.findViewById(R.id.ll_report);
            mHolder.iv_head = (ImageView) convertView.findViewById(R.id.topic_head);
            mHolder.tv_nick = (TextView) convertView.findViewById(R.id.topic_nick);
            mHolder.tv_grade = (TextView) convertView.findViewById(R.id.topic_title);
            mHolder.tv_time = (TextView) convertView.findViewById(R.id.topic_time);
            mHolder.tv_comment = (TextView) convertView.findViewById(R.id.tipic_comment);
            mHolder.mTvCommentNumber = (TextView) convertView.findViewById(R.id.tv_commentNumber);

            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        final CommentReplyVO commentReplyMessage = list.get(position);

        // Tagging the image view with the face URL marks which avatar this row is waiting for; the
        // load callback compares against this tag.
        mHolder.iv_head.setTag(commentReplyMessage.getFace());
        // The placeholder is set first so a recycled row does not show the previous user's avatar
        // while the new one loads.
        mHolder.iv_head.setImageResource(R.mipmap.icon_normal);

        if (mHolder.iv_head.getTag() != null && mHolder.iv_head.getTag().equals(commentReplyMessage.getFace())) {
            // Avatars are cached in memory and on disk and decoded as RGB_565, which uses two
            // bytes per pixel instead of four.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            final Holder holder = mHolder;
            // loadImage delivers the bitmap to the listener instead of binding a view directly,
            // which is why the tag check inside the callback is needed.
            ImageLoader.getInstance().loadImage(commentReplyMessage.getFace(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // A row recycled for another user meanwhile has another tag and keeps its
                    // own avatar.
                    if (commentReplyMessage.getFace().equals(holder.iv_head.getTag())) {
                        holder.iv_head.setImageBitmap(loadedImage);
                    }
                }
            });
        }
        mHolder.tv_nick.setText(commentReplyMessage.getUserName());
        // The grade badge is shown only for a non-null, non-empty grade name; otherwise the whole
        // badge layout is removed from the row.
        if (commentReplyMessage.getGradeName() != null && !commentReplyMessage.getGradeName().equals("")) {
            mHolder.ll_gerde.setVisibility(View.VISIBLE);
            mHolder.tv_grade.setText(commentReplyMessage.getGradeName());
        } else {
            mHolder.ll_gerde.setVisibility(View.GONE);
        }
        // Same bucketing as elsewhere: over two whole days shows the raw date, exactly two days
        // shows 前天, over 24 hours shows 昨天, over 60 minutes shows whole hours, over one minute
        // shows whole minutes, and anything less shows 刚刚.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            Date d1 = df.parse(commentReplyMessage.getCreatedDate());

            // For example, a reply created 90 minutes ago gives hours 1 and minutes 90 and shows
            // "1小时前"; an unparsable date leaves the recycled view's old text.
            long diff = curDate.getTime() - d1.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = diff / (1000 * 60 * 60);
            long minutes = diff / (1000 * 60);

            if (days - 2 > 0) {
                mHolder.tv_time.setText(commentReplyMessage.getCreatedDate());
            } else if (days - 1 > 0) {
                mHolder.tv_time.setText("前天");
            } else if (hours - 24 > 0) {
                mHolder.tv_time.setText("昨天");
            } else if (minutes - 60 > 0) {
                mHolder.tv_time.setText(hours + "小时前");
            } else if (minutes - 1 > 0) {
                mHolder.tv_time.setText(minutes + "分钟前");
            } else {
                mHolder.tv_time.setText("刚刚");
            }
        } catch (Exception e) {
        }
        mHolder.tv_comment.setText(commentReplyMessage.getContent());

        // The listener is rebuilt on each bind so it captures the entry currently shown and
        // requests that user's info.
        mHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestNormalMore requestNormalMore = new RequestNormalMore(mHandler);
                requestNormalMore.getResult("/api/Users/GetUserInfo/" + commentReplyMessage.getUserId(), context, null, 1);
            }
        });

        // The count view's visibility is set in both branches, so a recycled row never keeps the
        // state from its earlier binding.
        if(type==0) {
            mHolder.mTvCommentNumber.setVisibility(View.VISIBLE);
            mHolder.mTvCommentNumber.setText(commentReplyMessage.getCommentCount());
        }else {
            mHolder.mTvCommentNumber.setVisibility(View.GONE);
        }

        // The listener is attached in every mode but only acts when type is 0; it passes the whole
        // entry as the "bean" extra, so CommentReplyVO has to be storable in an Intent.
        mHolder.ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==0) {
                    Intent intent = new Intent(context, TopicCommentListActivity.class);
                    intent.putExtra("bean", commentReplyMessage);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views; it is attached to the row as its tag when the row is first
     * inflated.
     */
    private static class Holder {
        ImageView iv_head;
        TextView tv_nick, tv_grade, tv_time, tv_comment,mTvCommentNumber;
        LinearLayout ll_gerde,ll_report;
    }
}
