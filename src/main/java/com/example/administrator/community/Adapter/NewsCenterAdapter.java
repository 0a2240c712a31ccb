/*
 * Shows news items as rows with a title, summary, converted creation date and thumbnail, and opens
 * NewsDetailActivity with the item's id when a row is tapped. Thumbnails are fetched
 * asynchronously through Universal Image Loader into a bitmap, which the load listener then puts
 * into the row's image view. Until then, and whenever an item has no image URL, icon_gj_hd is
 * shown.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.community.Bean.NewsVO;
import com.example.administrator.community.NewsDetailActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.View.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

public class NewsCenterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<NewsVO.ResultBean> list;
    private Context context;
    /**
     * A static holder kept in each row view's tag so that recycled rows skip the findViewById
     * calls.
     */
    private static class Holder {
        RoundImageView psychological_test_image;
        TextView psychological_test_title_text, activity_center_date;
        RelativeLayout activity_center_item;
        TextView psychological_test_description_text;
    }

    public NewsCenterAdapter(Context context, List<NewsVO.ResultBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // final so that the load listener and the click listener can capture it.
        final Holder mHolder;
        if (view == null) {
            mHolder = new Holder();
            view = inflater.inflate(R.layout.adapter_activity, null);
            mHolder.activity_center_item = (RelativeLayout) view.findViewById(R.id.activity_center_item);
            mHolder.psychological_test_image = (RoundImageView) view.findViewById(R.id.psychological_test_image);
            mHolder.psychological_test_title_text = (TextView) view.findViewById(R.id.psychological_test_title_text);
            mHolder.psychological_test_description_text = (TextView) view.findViewById(R.id.psychological_test_description_text);
            mHolder.activity_center_date = (TextView) view.findViewById(R.id.activity_center_date);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        final NewsVO.ResultBean bean = list.get(i);
        // An image URL that is null or empty skips loading and shows the placeholder.
        if (bean.getImageUrl() != null && !bean.getImageUrl().equals("")) {
            // Drops the first three characters of the stored URL and prefixes
            // XlzxUtil.HTTP_IMAGE_URL. A stored value "abcimg/1.jpg" requests HTTP_IMAGE_URL
            // followed by "img/1.jpg"; a value shorter than three characters makes substring
            // throw.
            String imageUrl = XlzxUtil.HTTP_IMAGE_URL + bean.getImageUrl().substring(3);
            Log.i("", imageUrl+"");
            mHolder.psychological_test_image.setTag(bean.getImageUrl());
            // The placeholder is set first so that a recycled row does not show the previous
            // item's picture while the new one loads.
            mHolder.psychological_test_image.setImageResource(R.mipmap.icon_gj_hd);
            if (mHolder.psychological_test_image.getTag() != null && mHolder.psychological_test_image.getTag().equals(bean.getImageUrl())) {
                // Caches in memory and on disk, and decodes as RGB_565, which uses 2 bytes per
                // pixel instead of the 4 of ARGB_8888.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().loadImage(imageUrl, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        mHolder.psychological_test_image.setImageBitmap(loadedImage);
                    }
                });
            }
        }else {
            mHolder.psychological_test_image.setImageResource(R.mipmap.icon_gj_hd);
        }
        mHolder.psychological_test_title_text.setText(bean.getTitle());
        mHolder.psychological_test_description_text.setText(bean.getSummary());
        mHolder.activity_center_date.setText(ConversionTime.getConversionTime(bean.getCreatedDate()));
        // The listener is replaced on every bind so that it carries the current item's id.
        mHolder.activity_center_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("id", bean.getId()));

            }
        });
        return view;
    }
}
