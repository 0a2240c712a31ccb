/*
 * Binds free-consultation records to list rows, showing an avatar, sex and status icons, nickname,
 * city, grade, a star strip cut to the rating, an hourly price, a category, an approval rate and
 * an order count. Rows are reused through a ViewHolder kept in each row's tag. ImageLoader loads
 * the avatar asynchronously, and the image view's tag holds the URL so that a late result is
 * dropped once the row shows another item. Two click handlers read ISLOGIN and USERID from
 * DemoContext's shared preferences: the attention view leads to login or the reservation screen,
 * and the row opens the consultant detail screen with an isFree flag, except for the user's own
 * entry, which only shows a toast.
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

import com.example.administrator.community.Bean.FreeConsultationInfo;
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

public class FreeConsultationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FreeConsultationInfo> freeConsultationInfoList;
    /**
     * Holds the holder of the row being bound and is replaced at the start of every getView call;
     * callbacks that outlive the call must use a local copy instead.
     */
    private ViewHolder mHolder;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Holds the last cropped star bitmap. It is rewritten on each getView call, so it describes
     * only the most recently bound row.
     */
    private Bitmap picNewRes;
    /**
     * Receives the user id read from preferences inside the click handlers and is overwritten on
     * every click.
     */
    private String userId;

    public FreeConsultationAdapter(Context context,List<FreeConsultationInfo> freeConsultationInfoList) {

        this.context = context;
        this.freeConsultationInfoList = freeConsultationInfoList;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Inserts at the head of the backing list. This method does not call notifyDataSetChanged, so
     * the caller must do so for the list view to refresh.
     */
    public void addFirst(FreeConsultationInfo bean) {
        freeConsultationInfoList.add(0, bean);
    }

    /**
     * Appends to the backing list; as with addFirst, no refresh is triggered here.
     */
    public void addLast(FreeConsultationInfo bean) {
        freeConsultationInfoList.add(bean);
    }

    @Override
    public int getCount() {
        return freeConsultationInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return freeConsultationInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With no recycled row, the item layout is inflated and every child view is cached in a
        // new holder stored as the row's tag; otherwise the cached holder is reused.
        if (view == null) {
            mHolder = new ViewHolder();
            view = inflater.inflate(R.layout.free_consultation_adapter_item, null);
            mHolder.free_consultation_itme = (LinearLayout) view.findViewById(R.id.free_consultation_itme);
            mHolder.free_consultation_head = (ImageView) view.findViewById(R.id.free_consultation_head);
            mHolder.free_consultation_sex = (ImageView) view.findViewById(R.id.free_consultation_sex);
            mHolder.free_consultation_nick = (TextView) view.findViewById(R.id.free_consultation_nick);
            mHolder.free_consultation_state = (ImageView) view.findViewById(R.id.free_consultation_state);
            mHolder.free_consultation_location = (TextView) view.findViewById(R.id.free_consultation_location);
            mHolder.free_consultation_grade = (TextView) view.findViewById(R.id.free_consultation_grade);
            mHolder.free_consultation_score = (ImageView) view.findViewById(R.id.free_consultation_score);
            mHolder.free_consultation_attention = (ImageView) view.findViewById(R.id.free_consultation_attention);

            mHolder.mTvCategoryName = (TextView) view.findViewById(R.id.tv_categoryName);
            mHolder.mTvRatePraise = (TextView) view.findViewById(R.id.tv_rate_praise);
            mHolder.mTvOrderNum = (TextView) view.findViewById(R.id.tv_orderNum);

            mHolder.mTvPrice = (TextView) view.findViewById(R.id.tv_price);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        final FreeConsultationInfo freeConsultationInfo = freeConsultationInfoList.get(i);
        final String imageUrl = freeConsultationInfo.getFace();
        // 异步回调需绑定到本行的holder，而非之后被复用的字段
        final ViewHolder holder = mHolder;
        // The URL is stored as the avatar's tag and the default head is shown at once, so a
        // recycled row does not keep the previous item's picture while the load runs.
        mHolder.free_consultation_head.setTag(imageUrl);
        mHolder.free_consultation_head.setImageResource(R.mipmap.default_head);
        // The tag was just set to imageUrl, so this check only skips an empty URL, which leaves
        // the default head in place.
        if (!mHolder.free_consultation_head.getTag().equals("") && mHolder.free_consultation_head.getTag().equals(imageUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            // Loads with memory and disk caching and RGB_565 bitmaps, which use half the bytes per
            // pixel of ARGB_8888, and hands the bitmap to the listener instead of to a view.
            ImageLoader.getInstance().loadImage(imageUrl, options,new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The bitmap is set only if the avatar's tag still equals this URL; if the row
                    // has been rebound to another item, the tag has changed and the result is
                    // dropped.
                    if (imageUrl.equals(holder.free_consultation_head.getTag())) {
                        holder.free_consultation_head.setImageBitmap(loadedImage);
                    }
                }
            });
        }

        // The sex codes "1" and "2" show the male or female icon; every other value hides the
        // icon.
        if (freeConsultationInfo.getSex().equals("1")){
            mHolder.free_consultation_sex.setVisibility(View.VISIBLE);
            mHolder.free_consultation_sex.setImageResource(R.mipmap.icon_male);
        }else if(freeConsultationInfo.getSex().equals("2")){
            mHolder.free_consultation_sex.setVisibility(View.VISIBLE);
            mHolder.free_consultation_sex.setImageResource(R.mipmap.icon_female);
        }else {
            mHolder.free_consultation_sex.setVisibility(View.GONE);
        }

        // The literal text "null" is treated as missing and shown as an empty nickname; city and
        // grade below follow the same rule.
        if (freeConsultationInfo.getNickName().equals("null")){
            mHolder.free_consultation_nick.setText("");
        }else {
            mHolder.free_consultation_nick.setText(freeConsultationInfo.getNickName());
        }
        // Each status from "0" to "4" selects a state background; any other value keeps the
        // background already on the view.
        if (freeConsultationInfo.getStatus().equals("0")){
            mHolder.free_consultation_state.setBackgroundResource(R.mipmap.icon_free_green);
        }else if(freeConsultationInfo.getStatus().equals("1")){
            mHolder.free_consultation_state.setBackgroundResource(R.mipmap.icon_leave_organge);
        }else if (freeConsultationInfo.getStatus().equals("2")){
            mHolder.free_consultation_state.setBackgroundResource(R.mipmap.icon_consulting_red);
        }else if (freeConsultationInfo.getStatus().equals("3")){
            mHolder.free_consultation_state.setBackgroundResource(R.mipmap.icon_off_line_gray);
        }
        else if (freeConsultationInfo.getStatus().equals("4")){
            mHolder.free_consultation_state.setBackgroundResource(R.mipmap.icon_consulting_greed);
        }
        if (freeConsultationInfo.getCityName().equals("null")){
            mHolder.free_consultation_location.setText("");
        }else {
            mHolder.free_consultation_location.setText(freeConsultationInfo.getCityName());
        }
        if (freeConsultationInfo.getGradeName().equals("null")){
            mHolder.free_consultation_grade.setText("");
        }else {
            mHolder.free_consultation_grade.setText(freeConsultationInfo.getGradeName());
        }

        // The star strip is decoded from resources on every bind and then cropped from the left,
        // so its visible width is the rating out of 5.
        Bitmap picRes = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_star_color);

        int picHeight = picRes.getHeight();
        int picWidth = picRes.getWidth()*1;
        // Each half step of the rating adds a tenth of the width: for "3.5" the factor is 0.7, so
        // a 200 px strip is cut to 140 px. "5" and "0" keep the full width and "0" hides the view,
        // while an unlisted value keeps the full width and leaves visibility unchanged.
        if (freeConsultationInfo.getCommentNum().equals("0.5")){
            picWidth= (int) (picRes.getWidth()*0.1);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("1")){
            picWidth= (int) (picRes.getWidth()*0.2);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("1.5")){
            picWidth= (int) (picRes.getWidth()*0.3);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("2")){
            picWidth= (int) (picRes.getWidth()*0.4);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("2.5")){
            picWidth= (int) (picRes.getWidth()*0.5);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("3")){
            picWidth= (int) (picRes.getWidth()*0.6);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("3.5")){
            picWidth= (int) (picRes.getWidth()*0.7);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("4")){
            picWidth= (int) (picRes.getWidth()*0.8);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("4.5")){
            picWidth= (int) (picRes.getWidth()*0.9);
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }else if (freeConsultationInfo.getCommentNum().equals("5")){
            mHolder.free_consultation_score.setVisibility(View.VISIBLE);
        }
        else if (freeConsultationInfo.getCommentNum().equals("0")){
            mHolder.free_consultation_score.setVisibility(View.GONE);
        }
        // Crops the left picWidth pixels at full height, and this cropped bitmap is what the score
        // view shows.
        picNewRes = Bitmap.createBitmap(picRes, 0, 0, picWidth, picHeight);
        PoritionView poritionView = new PoritionView(context);
        poritionView.setBitmapShow(picNewRes, (screenWidth - picWidth) / 2, (screenHeight - picHeight) / 2);
        mHolder.free_consultation_score.setImageBitmap(picNewRes);

        // The price from getGraphicPrice is shown as it comes, with the yuan sign in front and a
        // per-hour label after it.
        mHolder.mTvPrice.setText("¥" + freeConsultationInfo.getGraphicPrice() + "/小时");

        mHolder.free_consultation_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an attention click, a logged-out user goes to login and a logged-in user's
                // own entry gets a toast. Otherwise the reservation screen opens with only the
                // record id, without the isEap extra that the consultant adapter sends.
                final String uId = freeConsultationInfo.getId();
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                    if (uId.equals(userId)) {
                        WinToast.toast(context, "自己不能咨询自己");
                    } else {
                        context.startActivity(new Intent(context, ReservationConsultationActivity.class).putExtra("id", freeConsultationInfo.getId()));
                    }
                }
            }
        });

        mHolder.free_consultation_itme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click opens the detail screen with id and isFree for a logged-out user as
                // well; only a logged-in user viewing their own record is stopped with a toast.
                final String uId = freeConsultationInfo.getId();
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")) {
                    Log.e("=========ID====","==========id---"+uId);
                    Intent intent = new Intent(context, ConsultingInformationActivity.class);
                    intent.putExtra("id", uId);
                    intent.putExtra("isFree", "true");
                    context.startActivity(intent);
                } else {
                    userId = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
                    if (uId.equals(userId)) {
                        WinToast.toast(context, "自己不能咨询自己");
                    } else {
                        Log.e("=========ID====","==========id---"+uId);
                        Intent intent = new Intent(context, ConsultingInformationActivity.class);
                        intent.putExtra("id", uId);
                        intent.putExtra("isFree", "true");
                        context.startActivity(intent);
                    }
                }

            }
        });

        // 分类
        if (TextUtils.isEmpty(freeConsultationInfo.getCategoryName())){
            // A null or empty category shows a fixed placeholder text.
            mHolder.mTvCategoryName.setText("暂无");
        }else {
            mHolder.mTvCategoryName.setText(freeConsultationInfo.getCategoryName());
        }

        // 好评率
        mHolder.mTvRatePraise.setText("好评率" + (Double.valueOf(freeConsultationInfo.getCommentNum())*20) + "%");


        // A null or empty order count is shown as 0.
        if (TextUtils.isEmpty(freeConsultationInfo.getOrderNum())){
            mHolder.mTvOrderNum.setText("0");
        }else {
            // 订单量
            mHolder.mTvOrderNum.setText(freeConsultationInfo.getOrderNum());
        }
        return view;
    }

    /**
     * Caches one row's views; the fields are filled once at inflation and read on every rebind.
     */
    private static class ViewHolder {
        LinearLayout free_consultation_itme;
        public ImageView free_consultation_head;
        public ImageView free_consultation_sex;
        public TextView free_consultation_nick;
        public ImageView free_consultation_state;

        public TextView free_consultation_location;
        public TextView free_consultation_grade;
        public ImageView free_consultation_score;
        public ImageView free_consultation_attention;

        public TextView mTvCategoryName;
        public TextView mTvRatePraise;
        public TextView mTvOrderNum;

        public TextView mTvPrice;
    }
}
