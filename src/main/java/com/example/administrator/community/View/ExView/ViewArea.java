/*
 * Shows a two-column area picker whose data comes from a city list fetched once over HTTP with
 * Volley when the view is constructed. The reply's result array is parsed into a flat list of
 * areas. Those whose parentId is "0" fill the left list behind a leading "不限" row, and tapping a
 * left row fills the right list with that area's children, again behind a "不限" row. Each final
 * choice goes to the registered OnSelectListener as a display text and an id, and the chosen text
 * is kept for getShowText. The listener must be set before the user taps a row, since both click
 * paths call it directly.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.ViewAreaAdapter;
import com.example.administrator.community.Adapter.ViewAreaAdapterTwo;
import com.example.administrator.community.Bean.ViewAreaInfo;
import com.example.administrator.community.R;

import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址选择View
 */

public class ViewArea extends LinearLayout implements ViewBaseAction {

    /**
     * Left list of top-level areas and right list of the children of the area picked on the left.
     */
    private ListView area_list1, area_list2;
    /**
     * allInfoList holds every parsed area; titleInfoList is "不限" plus the top-level areas;
     * contentInfoList is the child list shown on the right, cleared and refilled in place on each
     * left tap.
     */
    private List<ViewAreaInfo> allInfoList, titleInfoList, contentInfoList;
    private Context mContext;
    private ViewAreaAdapter adapterOne;
    private ViewAreaAdapterTwo adapterTwo;
    private String url = XlzxUtil.HTTP_MAIN_URL + "api/System/GetCityList";
    private OnSelectListener mOnSelectListener;
    /**
     * Text for the current choice, read by getShowText; it goes back to "区域" when "不限" is chosen
     * on the left.
     */
    private String showText = "区域";
    /**
     * Index in titleInfoList of the last real area tapped on the left; the right list's "不限" row
     * reports that area.
     */
    int pos = 0;

    public ViewArea(Context context) {
        super(context);
        init(context);
    }

    public ViewArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public String getShowText() {
        return showText;
    }

    /**
     * Inflates the two-list layout into this view, then starts the network load; the lists get
     * adapters only once getData runs with the reply.
     */
    private void init(final Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_area, this, true);

        area_list1 = (ListView) findViewById(R.id.area_list1);
        area_list2 = (ListView) findViewById(R.id.area_list2);
        // Each construction builds its own request queue, sends the request once and stops the
        // queue when the reply or the error arrives; results arrive later on the main thread, so
        // the lists stay empty until then.
        final RequestQueue mQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("=============", "==========s---" + s);
                        mQueue.stop();
                        getData(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("=============", "==========volleyError---" + volleyError);
                mQueue.stop();
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Parses the reply, builds the left list and wires the click handlers for both lists.
     */
    private void getData(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // An empty result array leaves allInfoList unset, and the null check below then gives
            // an empty list, so the left list shows only "不限".
            if (jsonArray.length() != 0) {
                allInfoList = new ArrayList<ViewAreaInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ViewAreaInfo viewAreaInfo = new ViewAreaInfo();
                    viewAreaInfo.setId(jsonObject1.getString("id"));
                    viewAreaInfo.setParentld(jsonObject1.getString("parentId"));
                    viewAreaInfo.setName(jsonObject1.getString("name"));
                    viewAreaInfo.setSequence(jsonObject1.getString("sequence"));
                    allInfoList.add(viewAreaInfo);
                }
            }
        } catch (JSONException e) {
            // On a parse error partway through the array, the areas already added stay in
            // allInfoList and are still shown.
            e.printStackTrace();
        }
        if (allInfoList == null) {
            allInfoList = new ArrayList<ViewAreaInfo>();
        }

        // This leading entry has only a name, no id or parentId; index 0 of the left list stands
        // for no area filter.
        ViewAreaInfo viewAreaInfoC = new ViewAreaInfo();
        viewAreaInfoC.setName("不限");
        titleInfoList = new ArrayList<ViewAreaInfo>();
        titleInfoList.add(viewAreaInfoC);
        for (int i = 0; i < allInfoList.size(); i++) {
            if (allInfoList.get(i).getParentld().equals("0"))
                titleInfoList.add(allInfoList.get(i));
        }

        adapterOne = new ViewAreaAdapter(mContext, titleInfoList);
        area_list1.setAdapter(adapterOne);
        adapterOne.notifyDataSetChanged();
        contentInfoList = new ArrayList<ViewAreaInfo>();
        Log.e("=========", "========listsize111---=" + contentInfoList.size());
        adapterOne.setOnItemClickListener(new ViewAreaAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, final int position) {
                adapterOne.setSelectione(position);
                adapterOne.notifyDataSetChanged();
                // The right list is rebuilt from scratch on each left tap: first a "不限" row, then
                // the children of the tapped area.
                contentInfoList.clear();
                ViewAreaInfo unlimitedInfo = new ViewAreaInfo();
                unlimitedInfo.setName("不限");
                contentInfoList.add(unlimitedInfo);
                // Choosing "不限" on the left empties the right list and reports "区域" with id "0" at
                // once, without waiting for a right-hand pick.
                if (position == 0) {
                    contentInfoList.clear();
                    showText = "区域";
                    mOnSelectListener.getValue(showText, "0");
                } else {
                    for (int i = 0; i < allInfoList.size(); i++) {
                        // Children are the areas whose parentId equals the id of the area
                        // picked on the left.
                        if (allInfoList.get(i).getParentld().equals(titleInfoList.get(position).getId())) contentInfoList.add(allInfoList.get(i));
                    }
                    pos = position;
                }
                Log.e("=========", "========listsize---=" + contentInfoList.size());
                // A new right adapter and click handler are attached on each left tap, both bound
                // to the shared contentInfoList.
                adapterTwo = new ViewAreaAdapterTwo(mContext, contentInfoList);
                area_list2.setAdapter(adapterTwo);
                adapterTwo.notifyDataSetChanged();
                adapterTwo.setOnItemClickListener(new ViewAreaAdapterTwo.OnItemClickListener() {
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        String cid;
                        adapterTwo.setSelectioneTwo(position);

                        // Row 0 is the "不限" row and means the whole area picked on the left. For
                        // example, with titleInfoList [不限, A(id 5), B(id 9)] and pos 2, it reports
                        // B's name with cid "9". Any other row reports that child's own name and
                        // id.
                        if (position == 0) {
                            showText = titleInfoList.get(pos).getName();
                            cid = titleInfoList.get(pos).getId();
                        } else {
                            showText = contentInfoList.get(position).getName();
                            cid = contentInfoList.get(position).getId();
                        }
                        adapterTwo.notifyDataSetChanged();
                        mOnSelectListener.getValue(showText, cid);
                    }
                });
            }
        });
    }


    /**
     * Receives the chosen display text and the area id, which is "0" for no filter.
     */
    public interface OnSelectListener {
        void getValue(String showText, String cid);
    }

    /**
     * 暴露的选择事件
     *
     * @param onSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }


    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
