/*
 * Builds a filter panel for courses or activities from a JSON file in the app's assets rather than
 * from the network. Entries with parentId "0" become category rows in the first list. Tapping a
 * row swaps in a second list of that category's options, and picking an option records it in
 * checkList, dropping an earlier pick from the same category, then swaps back with the pick shown
 * beside its category. The clear button empties the picks, and the confirm button hands showText
 * and checkList to the OnSelectListener. titleInfoList, contentInfoList and checkList are shared
 * fields read by the inner adapter and by every click handler.
 */
package com.example.administrator.community.View.ExView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.community.Adapter.ViewAll_twoAdapter;
import com.example.administrator.community.Bean.ViewAllInfo;
import com.example.administrator.community.R;
import com.example.administrator.community.Utils.AllHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动课程的fifter
 */

public class ViewSelection extends RelativeLayout implements ViewBaseAction {

    /**
     * all_listView1 shows the categories and all_listView2 the options of one category; after a
     * tap only one of them is visible.
     */
    private ListView all_listView1, all_listView2;
    /**
     * allInfoList holds every entry from the asset, sorted by id; titleInfoList holds the
     * categories; contentInfoList holds the options of the tapped category, refilled in place.
     */
    private List<ViewAllInfo> allInfoList, titleInfoList, contentInfoList;
    private Context mContext;
    private ViewAllAdapter adapter;
    private ViewAll_twoAdapter adapterTwo;
    private String showText = "全部";
    /**
     * Chooses which asset file is read: true for the course file, false for the activity file.
     */
    private boolean isCourse = true;
    private LinearLayout linearLayout;
    /**
     * Confirm and clear buttons, hidden while the option list is showing.
     */
    private TextView all_confirmtwo, all_removetwo;
    private OnSelectListener mOnSelectListener;
    private OnItemClickListener onItemClickListener;
    private AllHolder mAllHolder;
    /**
     * Options picked so far across all categories; passed to the listener on confirm and emptied
     * by clear and by each init.
     */
    private List<ViewAllInfo> checkList = new ArrayList<ViewAllInfo>();
    /**
     * 0 makes init inflate the layout and look up the views; other values skip that step.
     */
    private int type;

    public ViewSelection(Context context, AttributeSet attrs) {
        // Uses the field defaults, course data and type 0, so the layout is inflated.
        super(context, attrs);
        init(context, isCourse, type);
    }

    public ViewSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, isCourse, type);
    }

    public ViewSelection(Context context, String showtext, boolean iscourse, int type) {
        super(context);
        // The fields are set before init because init reads them; showtext becomes the text
        // reported on confirm.
        showText = showtext;
        isCourse = iscourse;
        this.type = type;
        init(context, isCourse, type);
    }

    public String getShowText() {
        return showText;
    }

    /**
     * 设置值
     *
     * @param context
     * @param iscourse
     */
    public void setViewSelection(Context context, boolean iscourse, int type) {
        // Reloads the data for the given kind; with a non-zero type the view fields found by an
        // earlier init on this instance are reused.
        isCourse = iscourse;
        this.type = type;
        init(context, isCourse, type);
    }

    /**
     * Resets the picks, inflates the layout when type is 0, then reads the chosen asset as UTF-8
     * and hands the whole text to getData. Lines are joined without separators, which the JSON
     * parser accepts between tokens. A failure to open or read the asset is only logged, and
     * getData is then not called.
     */
    private void init(final Context context, final boolean isCourse, int type) {
        checkList.clear();
        mContext = context;
        if (type == 0) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.view_selection, this, true);
            all_listView1 = (ListView) findViewById(R.id.all_listView1);
            all_listView2 = (ListView) findViewById(R.id.all_listView2);
            linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            all_confirmtwo = (TextView) findViewById(R.id.all_confirmtwo);
            all_removetwo = (TextView) findViewById(R.id.all_removetwo);
        }

        try {
            String fileName = isCourse ? "courses_selecttion" : "activity_selection";

            InputStreamReader isr = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();

            getData(builder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses and sorts the entries, derives the categories and wires the clear and confirm
     * buttons; the adapter reads titleInfoList directly, so that list must exist before the
     * adapter is attached.
     */
    private void getData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            if (jsonArray.length() != 0) {
                allInfoList = new ArrayList<ViewAllInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ViewAllInfo resultInfo = new ViewAllInfo();
                    resultInfo.setId(jsonObject1.getString("id"));
                    resultInfo.setParentld(jsonObject1.getString("parentId"));
                    resultInfo.setName(jsonObject1.getString("name"));
                    allInfoList.add(resultInfo);
                }

//              排序
                Collections.sort(allInfoList, new Comparator<ViewAllInfo>() {
                    @Override
                    public int compare(ViewAllInfo lhs, ViewAllInfo rhs) {
                        return lhs.getId().compareTo(rhs.getId());
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Categories are the entries with parentId "0", kept in id order.
        titleInfoList = new ArrayList<ViewAllInfo>();
        for (int i = 0; i < allInfoList.size(); i++) {
            if (allInfoList.get(i).getParentld().equals("0"))
                titleInfoList.add(allInfoList.get(i));
        }
        adapter = new ViewAllAdapter(mContext);
        all_listView1.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        contentInfoList = new ArrayList<ViewAllInfo>();

        // Clear blanks each category's shown pick, empties checkList and rebuilds the category
        // adapter so the rows redraw without pick text.
        all_removetwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < titleInfoList.size(); i++) {
                    titleInfoList.get(i).setContent("");
                }
                checkList.clear();
                adapter = new ViewAllAdapter(mContext);
                all_listView1.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        all_confirmtwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the checkList object itself, which later taps and clears keep
                // changing.
                mOnSelectListener.getValue(showText, checkList);
            }
        });
    }


    /**
     * Holds the views of one category row; getView fills a new one for every row.
     */
    static class Holder {
        LinearLayout ll_all;
        TextView tv_all;
        ImageView iv_all;
        TextView tv_content;
    }

    /**
     * Adapter over titleInfoList for the category list; each row shows the category name and,
     * beside it, the name of its current pick.
     */
    public class ViewAllAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public ViewAllAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return titleInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return titleInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so every row gets its own
            // click handler bound to its position.
            Holder mHolder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_all_item, null);
            mHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            mHolder.tv_all = (TextView) convertView.findViewById(R.id.tv_all);
            mHolder.iv_all = (ImageView) convertView.findViewById(R.id.iv_all);
            mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            mHolder.tv_all.setText(titleInfoList.get(position).getName());
            mHolder.tv_content.setText(titleInfoList.get(position).getContent());
            mHolder.ll_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentInfoList.clear();
                    // Options are the entries whose parentId, read as a number, equals the row
                    // position plus one: tapping row 0 collects the entries with parentId "1".
                    for (int i = 0; i < allInfoList.size(); i++) {
                        if (position + 1 == Integer.parseInt((allInfoList.get(i).getParentld())))
                            contentInfoList.add(allInfoList.get(i));
                    }
                    // Swaps to the option list, hiding the category list and both buttons until an
                    // option is tapped.
                    all_listView2.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    all_removetwo.setVisibility(View.GONE);
                    all_confirmtwo.setVisibility(View.GONE);

                    // A new option adapter is built on each category tap over the shared
                    // contentInfoList and checkList.
                    adapterTwo = new ViewAll_twoAdapter(mContext, contentInfoList, checkList);
                    all_listView2.setAdapter(adapterTwo);
                    all_listView1.setVisibility(View.INVISIBLE);
                    adapterTwo.setOnItemClickListener(new ViewAll_twoAdapter.OnItemClickListener() {
                        @Override
                        public void OnItemClickListener(View v, int position) {
                            // The tapped row's views come from its tag; its checked state is
                            // toggled and stored in the adapter's shared isSelected map under the
                            // row position.
                            mAllHolder = (AllHolder) v.getTag();
                            mAllHolder.tv_tow_all.toggle();
                            ViewAll_twoAdapter.isSelected.put(position, mAllHolder.tv_tow_all.isChecked());
                            if (mAllHolder.tv_tow_all.isChecked()) {
                                for (int i = 0; i < checkList.size(); i++) {
//                                    同一级别的只能有一个
                                    if (contentInfoList.get(position).getParentld().equals(checkList.get(i).getParentld())
                                            && !contentInfoList.get(position).getId().equals(checkList.get(i).getId())) {
                                        checkList.remove(checkList.get(i));
                                    }
                                }
                                // Earlier picks with the same parent and a different id were
                                // removed above, so the new pick replaces the earlier one of its
                                // category.
                                checkList.add(contentInfoList.get(position));
                                mAllHolder.ll_tow_all.setBackgroundColor(getResources().getColor(R.color.background));
                                mAllHolder.tv_tow_all.setTextColor(getResources().getColor(R.color.wire));
                                mAllHolder.iv_tow_all.setVisibility(View.VISIBLE);
                            } else {
                                // Unchecking removes the option from checkList and restores the
                                // row's unselected colours.
                                checkList.remove(contentInfoList.get(position));
                                mAllHolder.ll_tow_all.setBackgroundColor(getResources().getColor(R.color.panelC));
                                mAllHolder.tv_tow_all.setTextColor(getResources().getColor(R.color.NavbarFont));
                                mAllHolder.iv_tow_all.setVisibility(View.GONE);
                            }

                            // Recomputes each category's label from checkList. A category with id
                            // "3" shows the name of a pick whose parentId is "3", or an empty
                            // string if there is none; with several matches, the last one in
                            // checkList wins.
                            for (int i = 0; i < titleInfoList.size(); i++) {
                                String iD = titleInfoList.get(i).getId();
                                titleInfoList.get(i).setContent("");
                                for (int j = 0; j < checkList.size(); j++) {
                                    String pId = checkList.get(j).getParentld();
                                    if (iD.equals(pId)) {
                                        titleInfoList.get(i).setContent(checkList.get(j).getName());
                                    }
                                }
                            }

                            // Rebuilds the category adapter so the new labels show, then swaps
                            // back to the category view with both buttons visible.
                            adapter = new ViewAllAdapter(mContext);
                            all_listView1.setAdapter(adapter);
                            all_listView2.setVisibility(View.INVISIBLE);
                            all_listView1.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.VISIBLE);
                            all_removetwo.setVisibility(View.VISIBLE);
                            all_confirmtwo.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Receives showText and the picked options when confirm is tapped.
     */
    public interface OnSelectListener {
        void getValue(String showText, List<ViewAllInfo> checkList);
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

    public interface OnItemClickListener {
        void OnItemClickListener(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
