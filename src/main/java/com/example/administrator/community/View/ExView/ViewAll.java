/*
 * Multi-choice list of categories loaded from the server. The constructor inflates view_all, wires
 * the reset and confirm buttons, and starts a Volley GET for api/System/GetCategoryList. getData
 * parses the response into allInfoList and names. Both lists stay index-aligned with the list
 * rows, so confirm maps each checked row position back to its ViewAllInfo and passes them with
 * showText to the listener. show and hide do nothing, so choices persist between openings.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.app.utils.XlzxUtil;

/**
 * 咨询领域面板：多选领域（GetCategoryList），点 确定 回调所选的领域，点 重置 清空所选。
 */
public class ViewAll extends LinearLayout implements ViewBaseAction {
    private String showText;
    private ListView all_list;
    /**
     * Parsed entries, one per row; names holds their display names in the same order and is the
     * list the adapter shows.
     */
    private List<ViewAllInfo> allInfoList = new ArrayList<ViewAllInfo>();
    private List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private OnSelectListener mOnSelectListener;

    public ViewAll(Context context, String showText) {
        super(context);
        this.showText = showText;
        LayoutInflater.from(context).inflate(R.layout.view_all, this, true);
        all_list = (ListView) findViewById(R.id.all_list);
        // The adapter wraps the names list itself, so getData refills that list in place and then
        // notifies.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, names);
        all_list.setAdapter(adapter);
        findViewById(R.id.all_remove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing choices alone does not redraw the checkmarks; notifyDataSetChanged
                // refreshes the rows.
                all_list.clearChoices();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.all_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ViewAllInfo> checkList = new ArrayList<ViewAllInfo>();
                SparseBooleanArray checked = all_list.getCheckedItemPositions();
                // Only positions below allInfoList.size() are examined, so nothing is reported
                // before the data arrives; an empty selection still calls the listener, with an
                // empty list.
                for (int i = 0; i < allInfoList.size(); i++) {
                    if (checked.get(i)) {
                        checkList.add(allInfoList.get(i));
                    }
                }
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(ViewAll.this.showText, checkList);
                }
            }
        });
        StringRequest request = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetCategoryList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        getData(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // The list stays empty until the response arrives; a failed request is only printed.
        Volley.newRequestQueue(context).add(request);
    }

    private void getData(String s) {
        try {
            // Expects an object whose "result" array holds objects with "id" and "name". A missing
            // key or a wrong type throws JSONException, which is printed, and the adapter is not
            // notified.
            JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
            allInfoList.clear();
            names.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ViewAllInfo info = new ViewAllInfo();
                info.setId(object.getString("id"));
                info.setParentld("0");
                info.setName(object.getString("name"));
                allInfoList.add(info);
                names.add(info.getName());
            }
            // Old choices are dropped because row positions may now point to different entries.
            all_list.clearChoices();
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    public interface OnSelectListener {
        void getValue(String showText, List<ViewAllInfo> checkList);
    }
}
