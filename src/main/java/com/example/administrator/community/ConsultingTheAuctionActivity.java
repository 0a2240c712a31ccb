/*
 * Lists consultation requests that are open for bidding, loaded 20 per page into a pull-to-refresh
 * list, and opens the poster's user page on tap. onCreate loads page 1. Pulling down resets page
 * to 1 and pulling up advances it, and both go through getDataList. auctionHandler receives the
 * reply, clears mList only for page 1, appends the returned objects and notifies AuctionAdapter.
 * The adapter and the click listener both index into mList. The same page counter decides whether
 * a reply replaces the rows or extends them.
 */
package com.example.administrator.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestNormalMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询竞拍：用户发布、等待咨询师竞价的咨询需求（预算、已有出价、最低出价），点击进入发布者的主页。
 */
public class ConsultingTheAuctionActivity extends Activity {
    private PullToRefreshListView mListView;
    /**
     * Raw auction objects in display order, changed only by the handler, which then notifies the
     * adapter.
     */
    private List<JSONObject> mList = new ArrayList<JSONObject>();
    private AuctionAdapter auctionAdapter;
    /**
     * 1-based page index; page 1 also tells the handler to discard earlier rows.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_the_auction);
        findViewById(R.id.auction_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.lv_auction);
        // BOTH allows pull-down to reload from the first page and pull-up to fetch the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().init(mListView);
        auctionAdapter = new AuctionAdapter();
        mListView.setAdapter(auctionAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request, so after page 1 a pull-up asks for pageIndex=2 and
                // its items are added after the first 20.
                page = page + 1;
                getDataList();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the list's header row, so the first auction (position 1)
                // reads mList.get(0).
                JSONObject auction = mList.get(position - 1);
                // Passes the poster's userId, not the auction's own id, so the tap opens the
                // poster's user page.
                startActivity(new Intent(ConsultingTheAuctionActivity.this, UserInformationActivity.class)
                        .putExtra("id", auction.optString("userId")));
            }
        });
        getDataList();
    }

    private void getDataList() {
        // Offline, the user gets a toast and no request is made.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            new RequestNormalMore(auctionHandler);
            // No loading dialog is passed (null); request code 1 is the only code the handler
            // processes.
            RequestNormalMore.getResult("api/Advisory/GetAuctionList?pageIndex=" + page + "&pageSize=20", this, null, 1);
        }
    }

    private Handler auctionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("success")) {
                            // page is read when the reply arrives: a page-1 reply replaces the
                            // list, and later pages are appended.
                            if (page == 1) {
                                mList.clear();
                            }
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                mList.add(result.getJSONObject(i));
                            }
                            auctionAdapter.notifyDataSetChanged();
                        } else {
                            WinToast.toast(ConsultingTheAuctionActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called on success, failure and parse error alike, so the pull indicator
                    // stops once any reply is handled.
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Reuses the consultant row layout and maps auction fields onto its slots.
     */
    private class AuctionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ConsultingTheAuctionActivity.this).inflate(R.layout.home_user_item, null);
            }
            // The title goes in the name slot, and the nickname plus budget go in the grade slot.
            // The right slot shows the bid count, with a second line for the lowest bid only when
            // lowPrice is non-empty. For example, bidNumber 3 and lowPrice 50 give "3人出价", then
            // "最低￥50" on a new line; with no lowPrice only "3人出价" is shown.
            JSONObject auction = mList.get(position);
            // The default head image covers loading and a failed or empty face URL.
            Glide.with(ConsultingTheAuctionActivity.this).load(auction.optString("face")).placeholder(R.mipmap.default_head)
                    .error(R.mipmap.default_head).dontAnimate().into((RoundImageView) convertView.findViewById(R.id.iv_face));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(auction.optString("title"));
            ((TextView) convertView.findViewById(R.id.tv_grade)).setText(auction.optString("nickName") + "  预算￥" + auction.optString("price"));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(auction.optString("content"));
            ((TextView) convertView.findViewById(R.id.tv_right)).setText(auction.optString("bidNumber") + "人出价"
                    + (auction.optString("lowPrice").equals("") ? "" : "\n最低￥" + auction.optString("lowPrice")));
            // A recycled row has every field overwritten above, so it never keeps values from its
            // previous auction.
            return convertView;
        }
    }
}
