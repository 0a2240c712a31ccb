/*
 * Binds a list of recommended-reading items to list rows, each showing a cover image, title,
 * summary, like count and hit count. getView reuses recycled rows through a Holder kept as the
 * row's tag, and loads the cover with Glide, either from a full URL or from a path resolved
 * against XlzxUtil.HTTP_IMAGE_URL. A tap on a row opens RecommendDetailActivity for that item. The
 * caller's list is kept by reference and read on every call.
 */
package com.example.administrator.community.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.Bean.RecommenReadVO;
import com.example.administrator.community.R;
import com.example.administrator.community.RecommendDetailActivity;
import com.example.administrator.community.View.RoundImageView;

import io.rong.app.utils.XlzxUtil;

import java.util.List;

public class RecommenReadAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    List<RecommenReadVO> list;

    public RecommenReadAdapter(Context context, List<RecommenReadVO> list) {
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
            // Inflating with a null parent means the layout root's layout params are not applied.
            // The child views are looked up only here, on first inflation.
            convertView = inflater.inflate(R.layout.adapter_recommend_read, null);
            mHolder.recommend_item = (RelativeLayout) convertView.findViewById(R.id.recommend_item);
            mHolder.psychological_test_image = (RoundImageView) convertView.findViewById(R.id.psychological_test_image);
            mHolder.psychological_test_title_text = (TextView) convertView.findViewById(R.id.psychological_test_title_text);
            mHolder.psychological_test_description_text = (TextView) convertView.findViewById(R.id.psychological_test_description_text);
            mHolder.mTvHits = (TextView) convertView.findViewById(R.id.tv_hits);
            mHolder.prise_count_text = (TextView) convertView.findViewById(R.id.prise_count_text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        final RecommenReadVO bean = list.get(position);

        final String imageUrl = bean.getImageUrl();
        // A null or empty URL skips loading. Any URL containing "http" anywhere is loaded
        // unchanged. Other values lose their first three characters, so a 10-character path adds
        // its last 7 characters after the host, and a path shorter than three characters throws
        // StringIndexOutOfBoundsException.
        if (imageUrl == null || imageUrl.equals("")) {

        } else if (imageUrl.contains("http")) {
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.mipmap.icon_gj_article)
                    .error(R.mipmap.icon_gj_article)
                    .into(mHolder.psychological_test_image);
        } else {
            // Relative path: drop the 3-character prefix and resolve against the image host
            Glide.with(context)
                    .load(XlzxUtil.HTTP_IMAGE_URL + imageUrl.substring(3))
                    .placeholder(R.mipmap.icon_gj_article)
                    .error(R.mipmap.icon_gj_article)
                    .into(mHolder.psychological_test_image);
        }
        mHolder.psychological_test_title_text.setText(bean.getTitle());
        mHolder.psychological_test_description_text.setText(bean.getSummary());
        // Appending "" turns the counts into text; an int passed to setText would be treated as a
        // string resource id.
        mHolder.prise_count_text.setText(bean.getLikeNumber() + "");
        mHolder.mTvHits.setText(bean.getHits() + "");

        // The listener is replaced on every bind, so a recycled row opens the item it now shows.
        mHolder.recommend_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the id as text and the imageUrl as stored in the
                // bean, not the host-resolved URL used for loading.
                context.startActivity(new Intent(context, RecommendDetailActivity.class)
                        .putExtra("id", bean.getId() + "")
                        .putExtra("imageUrl", imageUrl));
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, found once on inflation and reused through setTag/getTag.
     */
    private static class Holder {
        RelativeLayout recommend_item;
        RoundImageView psychological_test_image;
        TextView psychological_test_title_text;
        TextView psychological_test_description_text;
        TextView prise_count_text;
        TextView mTvHits;
    }
}
