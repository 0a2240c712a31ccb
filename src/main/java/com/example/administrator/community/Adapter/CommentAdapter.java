/*
 * Adapts a list of course comments into rows that show the commenter's avatar, nickname, a star
 * rating and the comment text with a relative posting time. getView binds each row through a
 * cached ViewHolder. Tapping an avatar sends a user-info request whose reply comes back to
 * mHandler on message code 1. The handler then opens either the plain user profile or the
 * consultant profile, based on the returned userType. The star image is cut down to a fraction of
 * its width in proportion to the score.
 */
package com.example.administrator.community.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.community.Bean.CourseInfoVO;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.UserInformationActivity;
import com.example.administrator.community.View.PoritionView;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.RequestNormalMore;
import io.rong.imageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list passed to the constructor is used by reference, so rows reflect that list's contents
 * whenever the ListView asks for them.
 */
public class CommentAdapter extends BaseAdapter {
    private List<CourseInfoVO.CourseCommentListBean> commentList;
    private Activity mContext;
    private LayoutInflater mInflater;
    private Bitmap picNewRes;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Receives the reply to a user-info request as a JSON string in msg.obj; only message code 1
     * is handled, and malformed JSON is printed and otherwise ignored.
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
                            // userType "0" opens the plain user profile and "1" opens the
                            // consultant profile, which also gets the isFree flag; any other value
                            // opens nothing.
                            if (userType.equals("0")) {
                                mContext.startActivity((new Intent(mContext, UserInformationActivity.class).putExtra("id", res.getString("id"))));
                            } else if (userType.equals("1")) {
                                mContext.startActivity((new Intent(mContext, ConsultingInformationActivity.class).putExtra("isFree", res.getString("isFree")).putExtra("id", res.getString("id"))));
                            }
                        } else {
                            // A reply whose success field is not "true" shows the server's msg
                            // text as a toast instead of navigating.
                            WinToast.toast(mContext, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The inflater is taken from the activity once and reused for every row that has to be
     * created.
     */
    public CommentAdapter(Activity context, List<CourseInfoVO.CourseCommentListBean> commentList) {
        this.mContext = context;
        this.commentList = commentList;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across changes to the
        // list.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new row is inflated only when the ListView has no recycled view; otherwise the holder
        // stored in the view's tag gives the child views without another findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.comment_list_item, null);
            holder.mIvHead = (RoundImageView) convertView.findViewById(R.id.iv_head);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvScore = (ImageView) convertView.findViewById(R.id.tv_score);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.mTvData = (TextView) convertView.findViewById(R.id.tv_data);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CourseInfoVO.CourseCommentListBean bean = commentList.get(position);
        // The shared ImageLoader instance fetches the avatar from the comment's face URL into the
        // round image view.
        ImageLoader.getInstance().displayImage(bean.getFace(),holder.mIvHead);

        // The listener is set again on every bind, so a recycled row always requests the user of
        // the comment it currently shows.
        holder.mIvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestNormalMore requestNormalMore = new RequestNormalMore(mHandler);
                requestNormalMore.getResult("/api/Users/GetUserInfo/" + bean.getUId(), mContext, null, 1);
            }
        });

        holder.mTvName.setText(bean.getNickName());

        // The star strip's visible width follows the score, taken from the full-colour star icon;
        // for example, with a 100 px wide icon a score of 3 keeps 60 px and a score of 1 keeps 20
        // px.
        int score = bean.getScore();
        Bitmap picRes = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_star_color);
        int picHeight = picRes.getHeight();
        int picWidth = picRes.getWidth() * 1;
        if (score == 0.5) {
            picWidth = (int) (picRes.getWidth() * 0.1);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 1) {
            picWidth = (int) (picRes.getWidth() * 0.2);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 1.5) {
            picWidth = (int) (picRes.getWidth() * 0.3);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 2) {
            picWidth = (int) (picRes.getWidth() * 0.4);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 2.5) {
            picWidth = (int) (picRes.getWidth() * 0.5);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 3) {
            picWidth = (int) (picRes.getWidth() * 0.6);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 3.5) {
            picWidth = (int) (picRes.getWidth() * 0.7);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 4) {
            picWidth = (int) (picRes.getWidth() * 0.8);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 4.5) {
            picWidth = (int) (picRes.getWidth() * 0.9);
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 5) {
            // A score of 5 keeps the initial full width, so every star is shown.
            holder.mTvScore.setVisibility(View.VISIBLE);
        } else if (score == 0) {
            // A score of 0 hides the rating view; the full-width bitmap is still built below but
            // not seen.
            holder.mTvScore.setVisibility(View.GONE);
        }

        // createBitmap copies the left-hand picWidth pixels of the icon at full height, which
        // shows the earned stars and cuts off the rest.
        picNewRes = Bitmap.createBitmap(picRes, 0, 0, picWidth, picHeight);
        PoritionView poritionView = new PoritionView(mContext);
        poritionView.setBitmapShow(picNewRes, (screenWidth - picWidth) / 2, (screenHeight - picHeight) / 2);
        holder.mTvScore.setImageBitmap(picNewRes);
        holder.mTvContent.setText(bean.getContent());

        // The created date must be in this exact pattern; a string that does not parse throws and
        // is caught below.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // On a parse failure the date view keeps whatever text it already had, which for a
        // recycled row is the previous comment's time.
        try {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            Date d1 = df.parse(bean.getCreatedDate());
            // Each unit is the whole elapsed time truncated, not a remainder. For example, 50
            // hours gives days 2 and shows 前天; 30 hours gives days 1 and hours 30 and shows 昨天; 90
            // minutes shows "1小时前"; 5 minutes shows "5分钟前".
            long diff = curDate.getTime() - d1.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = diff / (1000 * 60 * 60);
            long minutes = diff / (1000 * 60);
            // Only more than two full days shows the raw date string; at exactly 24 hours neither
            // day branch matches and the text reads "24小时前".
            if (days - 2 > 0) {
                holder.mTvData.setText(bean.getCreatedDate());
            } else if (days - 1 > 0) {
                holder.mTvData.setText("前天");
            } else if (hours - 24 > 0) {
                holder.mTvData.setText("昨天");
            } else if (minutes - 60 > 0) {
                holder.mTvData.setText(hours + "小时前");
            } else if (minutes - 1 > 0) {
                holder.mTvData.setText(minutes + "分钟前");
            } else {
                holder.mTvData.setText("刚刚");
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Caches a row's child views; it is stored as the row's tag when the row is first inflated.
     */
    private static class ViewHolder {
        RoundImageView mIvHead;
        TextView mTvName;
        ImageView mTvScore;
        TextView mTvContent;
        TextView mTvData;
    }
}
