/*
 * Binds a list of SeniorInfo records to ListView rows, one inflated row layout per record. The
 * views of each row are cached in a Holder stored as the row's tag, so recycled rows skip the
 * lookups. getView fills each row from its record: it loads an avatar in the background through
 * Universal Image Loader, chooses icons from string codes, crops a star strip to the rating and
 * sets texts, showing the literal "null" as blank or a placeholder. Two click listeners per row
 * check the login flag and user id in DemoContext's shared preferences before starting another
 * activity.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.SeniorInfo;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.ReservationConsultationActivity;
import com.example.administrator.community.View.PoritionView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;

import java.util.List;

public class AllSeniorAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private List<SeniorInfo> seniorInfoList;
    /**
     * Overwritten with the stored user id on each click and read only inside the click that set
     * it.
     */
    private String userId;
    /**
     * Holds the star strip cropped for the row bound most recently; each getView call replaces it.
     */
    private Bitmap picNewRes;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * The list is kept by reference, not copied, so the caller changes its content and calls
     * notifyDataSetChanged to refresh the rows.
     */
    public AllSeniorAdapter(Context context, List<SeniorInfo> seniorInfoList) {
        this.context = context;
        this.seniorInfoList = seniorInfoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return seniorInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return seniorInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the record when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A row is inflated only when no recycled view is offered; the Holder tag then spares the
        // findViewById calls on every later reuse of that row.
        if (convertView == null) {
            holder = new Holder();
            // With a null parent, the layout params declared on the row's XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.adapter_senior_item, null);
            holder.seniorItem = (LinearLayout) convertView.findViewById(R.id.seniorItem);
            holder.seniorHead = (ImageView) convertView.findViewById(R.id.seniorHead);
            holder.seniorSex = (ImageView) convertView.findViewById(R.id.seniorSex);
            holder.seniorNick = (TextView) convertView.findViewById(R.id.seniorNick);
            holder.seniorState = (ImageView) convertView.findViewById(R.id.seniorState);
            holder.seniorGradeN = (TextView) convertView.findViewById(R.id.seniorGradeN);
            holder.seniorPrice = (TextView) convertView.findViewById(R.id.seniorPrice);
            holder.seniorAttention = (ImageView) convertView.findViewById(R.id.seniorAttention);
            holder.seniorScore = (ImageView) convertView.findViewById(R.id.seniorScore);
            holder.seniorLocationN = (TextView) convertView.findViewById(R.id.seniorLocationN);
            holder.mTvCategoryName = (TextView) convertView.findViewById(R.id.tv_categoryName);
            holder.mTvRatePraise = (TextView) convertView.findViewById(R.id.tv_rate_praise);
            holder.mTvOrderNum = (TextView) convertView.findViewById(R.id.tv_orderNum);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The getters below are used with equals directly, so each must return a non-null string
        // for this record.
        final SeniorInfo seniorInfo = seniorInfoList.get(position);

        String imageUrl = seniorInfo.getFace();
        // Tagging the view with its url lets the load callback tell whether the row still wants
        // this image.
        holder.seniorHead.setTag(imageUrl);
        // The default head shows until the load finishes, so a recycled row does not keep showing
        // the previous record's photo.
        holder.seniorHead.setImageResource(R.mipmap.default_head);
        // An empty url skips the load and leaves the default head in place.
        if (!holder.seniorHead.getTag().equals("") && holder.seniorHead.getTag().equals(imageUrl)) {
            // Images are cached in memory and on disk and decoded as RGB_565, which takes two
            // bytes per pixel instead of four.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().loadImage(imageUrl, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The bitmap goes to the captured holder only while its tag still
                            // asks for this url; a row recycled meanwhile drops it.
                            if (imageUrl.equals(holder.seniorHead.getTag())) {
                                holder.seniorHead.setImageBitmap(loadedImage);
                            }
                        }
                    });
        }
        // Sex "1" shows the male icon, "2" the female icon, and any other value hides the icon.
        if (seniorInfo.getSex().equals("1")) {
            holder.seniorSex.setVisibility(View.VISIBLE);
            holder.seniorSex.setImageResource(R.mipmap.icon_male);
        } else if (seniorInfo.getSex().equals("2")) {
            holder.seniorSex.setVisibility(View.VISIBLE);
            holder.seniorSex.setImageResource(R.mipmap.icon_female);
        } else {
            holder.seniorSex.setVisibility(View.GONE);
        }

        // The literal text "null" counts as missing here and leaves the nickname blank; the grade
        // and price below follow the same rule.
        if (seniorInfo.getNickName().equals("null")) {
            holder.seniorNick.setText("");
        } else {
            holder.seniorNick.setText(seniorInfo.getNickName());
        }
        // Status codes "0" to "4" each pick one background icon; any other code sets none and
        // leaves whatever background the view already had.
        if (seniorInfo.getStatus().equals("0")) {
            holder.seniorState.setBackgroundResource(R.mipmap.icon_free_green);
        } else if (seniorInfo.getStatus().equals("1")) {
            holder.seniorState.setBackgroundResource(R.mipmap.icon_leave_organge);
        } else if (seniorInfo.getStatus().equals("2")) {
            holder.seniorState.setBackgroundResource(R.mipmap.icon_consulting_red);
        } else if (seniorInfo.getStatus().equals("3")) {
            holder.seniorState.setBackgroundResource(R.mipmap.icon_off_line_gray);
        } else if (seniorInfo.getStatus().equals("4")) {
            holder.seniorState.setBackgroundResource(R.mipmap.icon_consulting_greed);
        }
        if (seniorInfo.getGradeName().equals("null")) {
            holder.seniorGradeN.setText("");
        } else {
            holder.seniorGradeN.setText(seniorInfo.getGradeName());
        }
        if (seniorInfo.getGraphicPrice().equals("null")) {
            holder.seniorPrice.setText("");
        } else {
            // The price is shown as yuan per hour, so "30" becomes "¥30 元/小时".
            holder.seniorPrice.setText("¥" + seniorInfo.getGraphicPrice() + " 元/小时");
        }
        if (seniorInfo.getCityName().equals("null")) {
            // A city of "null" shows the placeholder "未知" instead of a blank.
            holder.seniorLocationN.setText("未知");
        } else {
            holder.seniorLocationN.setText(seniorInfo.getCityName());
        }

        // The star strip is decoded from resources on every bind, and its full width stands for a
        // rating of 5.
        Bitmap picRes = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_star_color);
        int picHeight = picRes.getHeight();
        int picWidth = picRes.getWidth() * 1;
        // The visible width is rating / 5 of the strip: on a 100 px strip, "3.5" keeps 70 px. "5"
        // and any unlisted value keep the full width, and "0" hides the view while still cropping
        // at full width.
        if (seniorInfo.getCommentNum().equals("0.5")) {
            picWidth = (int) (picRes.getWidth() * 0.1);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("1")) {
            picWidth = (int) (picRes.getWidth() * 0.2);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("1.5")) {
            picWidth = (int) (picRes.getWidth() * 0.3);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("2")) {
            picWidth = (int) (picRes.getWidth() * 0.4);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("2.5")) {
            picWidth = (int) (picRes.getWidth() * 0.5);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("3")) {
            picWidth = (int) (picRes.getWidth() * 0.6);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("3.5")) {
            picWidth = (int) (picRes.getWidth() * 0.7);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("4")) {
            picWidth = (int) (picRes.getWidth() * 0.8);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("4.5")) {
            picWidth = (int) (picRes.getWidth() * 0.9);
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("5")) {
            holder.seniorScore.setVisibility(View.VISIBLE);
        } else if (seniorInfo.getCommentNum().equals("0")) {
            holder.seniorScore.setVisibility(View.GONE);
        }
        // Copies the leftmost picWidth pixel columns of the strip at full height, so the stars
        // read left to right up to the rating.
        picNewRes = Bitmap.createBitmap(picRes, 0, 0, picWidth, picHeight);
        PoritionView poritionView = new PoritionView(context);
        poritionView.setBitmapShow(picNewRes, (screenWidth - picWidth) / 2, (screenHeight - picHeight) / 2);
        holder.seniorScore.setImageBitmap(picNewRes);

        // Both listeners capture this row's seniorInfo, so they are set again on every bind and
        // follow the record the row now shows.
        holder.seniorAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uId = seniorInfo.getId();
                // Only the exact stored string "true" counts as logged in; a missing key falls
                // back to "" and opens LoginActivity.
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                    // Comparing the record's id with the logged-in user's id stops users from
                    // booking themselves, with a toast instead.
                    if (uId.equals(userId)) {
                        WinToast.toast(context, "自己不能咨询自己");
                    } else {
                        // The senior's id travels as the "id" extra.
                        context.startActivity(new Intent(context, ReservationConsultationActivity.class).putExtra("id", seniorInfo.getId()));
                    }
                }
            }
        });

        holder.seniorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uId = seniorInfo.getId();
                // Unlike the attention button, a logged-out tap opens the detail page directly;
                // only a logged-in user on their own record is stopped by the toast.
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    Log.e("=========ID====", "==========id---" + uId);
                    Intent intent = new Intent(context, ConsultingInformationActivity.class);
                    intent.putExtra("id", uId);
                    // isFree is passed as the string "false", not as a boolean extra.
                    intent.putExtra("isFree", "false");
                    context.startActivity(intent);
                } else {
                    userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                    if (uId.equals(userId)) {
                        WinToast.toast(context, "自己不能咨询自己");
                    } else {
                        Intent intent = new Intent(context, ConsultingInformationActivity.class);
                        intent.putExtra("id", uId);
                        intent.putExtra("isFree", "false");
                        context.startActivity(intent);
                    }
                }
            }
        });

        //咨询类别
        if (TextUtils.isEmpty(seniorInfo.getCategoryName())){
            // TextUtils.isEmpty also covers null, so a null or empty category shows "暂无".
            holder.mTvCategoryName.setText("暂无");
        }else {
            holder.mTvCategoryName.setText(seniorInfo.getCategoryName());
        }
        //好评率
        holder.mTvRatePraise.setText("好评率"+Double.valueOf(seniorInfo.getCommentNum())*20+"%");
        //咨询量
        if (TextUtils.isEmpty(seniorInfo.getOrderNum())){
            // A null or empty order count shows 0.
            holder.mTvOrderNum.setText("0");
        }else {
            holder.mTvOrderNum.setText(seniorInfo.getOrderNum());
        }
        return convertView;
    }

    private static class Holder{
        LinearLayout seniorItem;
        ImageView seniorHead;
        ImageView seniorSex;
        TextView seniorNick;
        ImageView seniorState;
        TextView seniorGradeN;
        TextView seniorPrice;
        ImageView seniorAttention;
        ImageView seniorScore;
        TextView seniorLocationN;
        TextView mTvCategoryName;
        TextView mTvRatePraise;
        TextView mTvOrderNum;
    }
}
