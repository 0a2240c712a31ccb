/*
 * Shows one question, chosen by the "id" extra of the starting intent, with a paged list of its
 * answers and their comments, and lets a logged-in user post an answer. Loading runs in two
 * chained steps: getProblemData fetches the question header, ProblemData fills the header views
 * and only then calls getListData for the current page, and ListData appends the parsed answers to
 * the list the adapter shows. The page field and that list are shared state: pull-down clears the
 * list and resets page to 1, and pull-up increments page. Posting goes answerDialog, then
 * AddAnswer, then a request helper whose reply reaches AddAnswerHandler, which reloads from page 1
 * on success.
 */
package com.example.administrator.community;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.community.Adapter.AskForDetailsAdapter;
import com.example.administrator.community.Bean.AskQuestionsInfo;
import com.example.administrator.community.Bean.AskforDatailsFragmentInfo;
import com.example.administrator.community.Utils.Utils;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.DemoContext;
import io.rong.app.ui.activity.LoginActivity;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.ActivityUtil;
import io.rong.app.utils.RequestTokenMore;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as click listener for the back image and the answer button, which onClick tells apart
 * by view id.
 */
public class AskForDetailsActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView ask_for_datails_return;
    private PullToRefreshScrollView ask_for_datails_pull;
    private MyListView ask_for_datails_myList;
    /**
     * Handed to the adapter in staRefresh and never reassigned; it is only cleared or appended to,
     * followed by notifyDataSetChanged.
     */
    private List<AskforDatailsFragmentInfo> askforDatailsFragmentInfoList = new ArrayList<>();
    private AskForDetailsAdapter askForDetailsAdapter;

    private RequestQueue mQueue;
    /**
     * The question id is appended directly to this path, as in getProblemData.
     */
    private String problemUrl = XlzxUtil.HTTP_MAIN_URL+"api/Problem/GetProblemInfoOutput/";
    /**
     * Gets the id plus a query such as "?pageindex=2&pagesize=10" in getListData.
     */
    private String listUrl = XlzxUtil.HTTP_MAIN_URL+"api/Problem/GetProblemInfo/";
    /**
     * A user id is appended in isUser to look up whose face was tapped.
     */
    private String url = XlzxUtil.HTTP_MAIN_URL+"api/Users/GetUserInfo/";
    private String id;
    /**
     * Becomes "0" in onCreate when not logged in; AddAnswer reloads it from preferences before
     * posting.
     */
    private String uid;
    /**
     * Taken from the question header and copied into every answer bean in ListData.
     */
    private String typeName;
    /**
     * Unlike the URLs above this path has no host prefix; it is passed as is to
     * RequestTokenMore.postResult.
     */
    private String addUrl = "api/Problem/AddAnswer";

    private Button ask_for_datails_add;
    private Dialog dialog;
    private TextView dialog_answer;
    private EditText dialog_content;

    private RoundImageView ask_for_datails_face;
    private TextView ask_for_datails_nickName;
    private TextView ask_for_datails_gradeName;
    private TextView ask_for_datails_createdDate;
    private TextView ask_for_datails_title;
    /**
     * Static, so it is shared by every instance of this activity and overwritten each time a
     * question header is parsed.
     */
    public static String userid;

    /**
     * One-based page index for the answer list; each page asks for 10 answers.
     */
    private int page = 1;


    /**
     * Created while the activity is constructed on the main thread, so its handleMessage runs
     * there and may touch views.
     */
    private Handler AddAnswerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what value 1 is handled, the same value AddAnswer passes as the last argument
            // of postResult.
            switch (msg.what){

                case 1:
                    // Re-enables the answer button that AddAnswer disabled, before the reply is
                    // even parsed, so a malformed reply still frees it.
                    ask_for_datails_add.setClickable(true);
                    String data = (String) msg.obj;
                    Log.e("========", "=====result-"+data);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        // success is read as a string and compared with "true" and "false"; any
                        // other value changes nothing.
                        String success = jsonObject.getString("success");
                        if(success.equals("true")){
                            // On success the list is cleared and reloaded from page 1, so the
                            // new answer shows up with the rest.
                            askforDatailsFragmentInfoList.clear();
                            page = 1;
                            getProblemData();
                            // Notifying right after the clear shows an empty list until ListData
                            // appends the reloaded rows.
                            askForDetailsAdapter.notifyDataSetChanged();
                        }else if(success.equals("false")){
                            WinToast.toast(AskForDetailsActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_details);

        id = getIntent().getStringExtra("id");
        // Only the exact preference value "true" counts as logged in; a missing key reads as ""
        // and falls into the first branch.
        if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")){
            uid = "0";
        }else {
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
        }
        mQueue = Volley.newRequestQueue(this);
        initView();
        // Volley delivers responses on the main thread, so this reply cannot arrive before
        // onCreate returns, and staRefresh has created the adapter by then.
        getProblemData();

        staRefresh();
    }

    private void staRefresh() {
        // BOTH enables pull-down (reload from page 1) and pull-up (next page) on the same scroll
        // view.
        ask_for_datails_pull.setMode(PullToRefreshBase.Mode.BOTH);

        Tools tools = new Tools();
        tools.inits(ask_for_datails_pull);
        askForDetailsAdapter = new AskForDetailsAdapter(AskForDetailsActivity.this,askforDatailsFragmentInfoList);
        ask_for_datails_myList.setAdapter(askForDetailsAdapter);

        ask_for_datails_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing before the request means the reloaded page 1 replaces the rows instead
                // of being added after them.
                askforDatailsFragmentInfoList.clear();
                page = 1;
                getProblemData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page is raised before loading and the header is fetched again; for example,
                // with 10 answers shown, page becomes 2 and answers 11 to 20 are appended.
                page+=1;
                getProblemData();

            }
        });
    }

    /**
     * Sleeps about one second off the main thread, then stops the pull indicator in onPostExecute
     * on the main thread; its result is always null.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            ask_for_datails_pull.onRefreshComplete();
            super.onPostExecute(result);
        }
    }


    private void initView() {
        ask_for_datails_return = (ImageView) findViewById(R.id.ask_for_datails_return);
        ask_for_datails_return.setOnClickListener(this);
        ask_for_datails_add = (Button) findViewById(R.id.ask_for_datails_add);
        ask_for_datails_add.setOnClickListener(this);

        ask_for_datails_pull = (PullToRefreshScrollView) findViewById(R.id.ask_for_datails_pull);
        ask_for_datails_myList = (MyListView) findViewById(R.id.ask_for_datails_myList);
        ask_for_datails_myList.setFocusable(false);


        ask_for_datails_face = (RoundImageView) findViewById(R.id.ask_for_datails_face);
        ask_for_datails_nickName = (TextView) findViewById(R.id.ask_for_datails_nickName);
        ask_for_datails_gradeName = (TextView) findViewById(R.id.ask_for_datails_gradeName);
        ask_for_datails_createdDate = (TextView) findViewById(R.id.ask_for_datails_createdDate);
        ask_for_datails_title = (TextView) findViewById(R.id.ask_for_datails_title);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.ask_for_datails_return:
                finish();
                break;
            case R.id.ask_for_datails_add://回复

                answerDialog();

                break;
        }
    }


    /**
     * Each call builds a new dialog and reassigns dialog, dialog_answer and dialog_content, so
     * AddAnswer reads the text of the dialog shown most recently.
     */
    private void answerDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_answer_item, null);
        dialog = new Dialog(this, R.style.dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.x = 0; // 新位置X坐标
        wl.y = 0; // 新位置Y坐标
        window.setAttributes(wl);
        // Bottom gravity with a zero offset anchors the dialog to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog_answer = (TextView) view.findViewById(R.id.dialog_answer);
        dialog_content = (EditText) view.findViewById(R.id.dialog_content);

        dialog_answer.setOnClickListener(new View.OnClickListener() {//回答
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to LoginActivity while the dialog stays open
                // with the text kept.
                if (!DemoContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("true")){
                    startActivity(new Intent(AskForDetailsActivity.this, LoginActivity.class));
                }else if (Utils.isEmpty(dialog_content.getText().toString())) {

                    // Text that Utils.isEmpty rejects just closes the dialog; no request is sent.
                    dialog.dismiss();

                } else {
                    // The dialog is dismissed first, but AddAnswer can still read dialog_content
                    // because the field keeps the view.
                    dialog.dismiss();
                    AddAnswer();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is set after show from the dialog's current attributes; for a display 1080 px wide
        // this gives (int) 1028.57, so 1028 px.
        lp.width = (int) (display.getWidth() / 1.05);
        dialog.getWindow().setAttributes(lp);

    }

    private void AddAnswer() {
        if (!ActivityUtil.isNetWorkAvailable(AskForDetailsActivity.this))
        {
            WinToast.toast(AskForDetailsActivity.this, R.string.network_error_info);
        }else {
            // Disabled until AddAnswerHandler receives the reply, so the same answer cannot be
            // started twice from this button meanwhile.
            ask_for_datails_add.setClickable(false);
            String Content = dialog_content.getText().toString();
            // Read again because onCreate may have stored "0" before the user logged in through
            // the dialog's login path.
            uid = DemoContext.getInstance().getSharedPreferences().getString("USERID", "");
            // Hashtable throws NullPointerException for a null value, so id must have come with
            // the intent for this to work.
            Map<String, String> map = new Hashtable<String, String>();
            map.put("uid", uid);
            map.put("problemId", id);
            map.put("answerContent", Content);

            // The helper is built with the handler, then postResult is called statically; the
            // reply comes back through AddAnswerHandler as what 1.
            new RequestTokenMore(AddAnswerHandler);
            RequestTokenMore.postResult(addUrl, this, null, map, 1);
        }

    }


    public void getProblemData() {
        // With no network, a toast is shown, no request is made, an ongoing pull refresh is
        // completed here and a pull-up's page is given back.
        if (!ActivityUtil.isNetWorkAvailable(AskForDetailsActivity.this))
        {
            WinToast.toast(AskForDetailsActivity.this, R.string.network_error_info);
            ask_for_datails_pull.onRefreshComplete();
            if (page > 1) page--;
        }else {
            // This two-listener StringRequest constructor issues a GET.
            StringRequest stringRequest = new StringRequest(problemUrl + id, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("=============", "==========s---" + s);
                    // Parses the header and, if it is filled, goes on to request the answer page.
                    ProblemData(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("=============", "==========volleyError---" + volleyError);
                    // A failed header request stops the indicator; no answer page is requested
                    // then.
                    ask_for_datails_pull.onRefreshComplete();
                }
            });
            mQueue.add(stringRequest);
        }
    }

    private void ProblemData(String s) {
        // Stays null if parsing throws before the user id is read or the result object is empty.
        String userId = null;
        try {
            JSONObject jsonObject = new JSONObject(s);

            JSONObject jsonObjectData = jsonObject.getJSONObject("result");
            // An empty result object leaves the header unchanged and requests no answers.
            if (jsonObjectData.length() != 0) {


                AskQuestionsInfo askQuestionsInfo = new AskQuestionsInfo();

                askQuestionsInfo.setId(jsonObjectData.getString("id"));

                userid = jsonObjectData.getString("userId");
                askQuestionsInfo.setUserId(jsonObjectData.getString("userId"));

                askQuestionsInfo.setFace(jsonObjectData.getString("face"));

                askQuestionsInfo.setNickName(jsonObjectData.getString("nickName"));

                askQuestionsInfo.setGradeName(jsonObjectData.getString("gradeName"));
                askQuestionsInfo.setCreatedDate(jsonObjectData.getString("createdDate"));
                askQuestionsInfo.setTitle(jsonObjectData.getString("title"));

                askQuestionsInfo.setTypeName(jsonObjectData.getString("typeName"));


                // An empty or missing face URL shows the bundled default head image instead.
                if (askQuestionsInfo.getFace() != null && !askQuestionsInfo.getFace().equals("")) {
                    String imageUrl = askQuestionsInfo.getFace();
                    Log.i("", "" + imageUrl);
                    ImageLoader.getInstance().displayImage(imageUrl, ask_for_datails_face);
                } else {
                    ask_for_datails_face.setImageResource(R.mipmap.default_head);
                }


                userId = askQuestionsInfo.getUserId();
                typeName = askQuestionsInfo.getTypeName();
                // The answer button becomes visible only once a question header has been parsed.
                ask_for_datails_add.setVisibility(View.VISIBLE);


                // org.json's getString turns a JSON null into the text "null", so that text is
                // shown as blank here and below.
                if(askQuestionsInfo.getNickName().equals("null")){
                    ask_for_datails_nickName.setText("");
                }else {
                    ask_for_datails_nickName.setText(askQuestionsInfo.getNickName());
                }
                if(askQuestionsInfo.getGradeName().equals("null")){
                    ask_for_datails_gradeName.setText("");
                }else {
                    ask_for_datails_gradeName.setText(askQuestionsInfo.getGradeName());
                }
                if(askQuestionsInfo.getCreatedDate().equals("null")){
                    ask_for_datails_createdDate.setText("");
                }else {
                    // Drops the last three characters, e.g. "12:30:45" becomes "12:30"; the value
                    // must be at least three characters long, or substring throws an exception the
                    // JSONException handler does not catch.
                    ask_for_datails_createdDate.setText(askQuestionsInfo.getCreatedDate().substring(0,askQuestionsInfo.getCreatedDate().length()-3));
                }
                if(askQuestionsInfo.getTitle().equals("null")){
                    ask_for_datails_title.setText("");
                }else {
                    ask_for_datails_title.setText(askQuestionsInfo.getTitle());
                }

                // Called only after typeName is set, so ListData can copy it into every answer.
                getListData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The copy is needed because userId is assigned twice and is therefore not effectively
        // final, which the anonymous listener requires.
        String finalUserId = userId;
        ask_for_datails_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUser(finalUserId);
            }
        });
    }

    /**
     * Looks up the tapped user and opens UserInformationActivity for userType "0" or
     * ConsultingInformationActivity with isFree for "1"; other types, empty results and request
     * errors do nothing.
     */
    private void isUser(String userId) {
        // This local queue hides the activity's mQueue, so each tap creates a separate queue.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(url + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("success").equals("false")){
                        WinToast.toast(AskForDetailsActivity.this,jsonObject.getString("msg"));
                    }else {

                        JSONObject jsonObjectData = jsonObject.getJSONObject("result");
                        if (jsonObjectData.length() != 0) {
                            String userType = jsonObjectData.getString("userType");
                            // This local id hides the question id field; it is the looked-up
                            // user's id passed to the next screen.
                            String id = jsonObjectData.getString("id");
                            String isFree = jsonObjectData.getString("isFree");
                            if (userType.equals("0")) {
                                startActivity(new Intent(AskForDetailsActivity.this,UserInformationActivity.class).putExtra("id",id));
                            } else if (userType.equals("1")) {
                                startActivity(new Intent(AskForDetailsActivity.this,ConsultingInformationActivity.class).putExtra("id", id).putExtra("isFree", isFree));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        mQueue.add(stringRequest);
    }




    public void getListData() {
        // Without network only a toast is shown; no answers are requested.
        if (!ActivityUtil.isNetWorkAvailable(AskForDetailsActivity.this))
        {
            WinToast.toast(AskForDetailsActivity.this, R.string.network_error_info);
        }else {
            // For page 3 the query is "?pageindex=3&pagesize=10".
            StringRequest stringRequest = new StringRequest(listUrl + id +"?pageindex="+page+"&pagesize=10", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("=============", "==========s---" + s);
                    ListData(s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("=============", "==========volleyError---" + volleyError);
                    ask_for_datails_pull.onRefreshComplete();
                }
            });
            mQueue.add(stringRequest);
        }
    }

    /**
     * Appends rather than replaces, so a reload from page 1 depends on the list being cleared
     * earlier.
     */
    private void ListData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);

            // A "false" reply shows the server message and adds no rows.
            if (jsonObject.getString("success").equals("false")){
                WinToast.toast(AskForDetailsActivity.this,jsonObject.getString("msg"));
            }else {
                JSONArray result = jsonObject.getJSONArray("result");

                // An empty array, as after paging past the last answer, adds nothing and skips the
                // adapter notify.
                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonObjectData = result.getJSONObject(i);
                        AskforDatailsFragmentInfo bean = new AskforDatailsFragmentInfo();
                        AskforDatailsFragmentInfo.AnswerBean answerBean = new AskforDatailsFragmentInfo.AnswerBean();
                        // Every element needs an answer object with all these keys; a missing key
                        // throws JSONException and ends the loop, leaving earlier rows in the list
                        // but skipping the notify at the end.
                        JSONObject answer = jsonObjectData.getJSONObject("answer");
                        answerBean.setId(answer.getInt("id"));
                        answerBean.setProblemId(answer.getInt("problemId"));
                        answerBean.setUserId(answer.getInt("userId"));
                        answerBean.setFace(answer.getString("face"));
                        answerBean.setNickName(answer.getString("nickName"));
                        answerBean.setGradeName(answer.getString("gradeName"));
                        answerBean.setLikeNumber(answer.getInt("likeNumber"));
                        answerBean.setAnswerContent(answer.getString("answerContent"));
                        answerBean.setIsExpert(answer.getBoolean("isExpert"));
                        answerBean.setIsAdoption(answer.getBoolean("isAdoption"));
                        answerBean.setCreatedDate(answer.getString("createdDate"));

                        answerBean.setTypeName(typeName);
                        bean.setAnswer(answerBean);

                        bean.setAnswerCommentNumber(jsonObjectData.getInt("answerCommentNumber"));

                        // answerCommentList is required; an empty array yields an empty list, not
                        // null.
                        JSONArray answerCommentList = jsonObjectData.getJSONArray("answerCommentList");

                        List<AskforDatailsFragmentInfo.AnswerCommentListBean> answerCommentListBeanList = new ArrayList<AskforDatailsFragmentInfo.AnswerCommentListBean>();

                        if (answerCommentList.length() > 0) {

                            for (int j = 0; j < answerCommentList.length(); j++) {
                                JSONObject object = answerCommentList.getJSONObject(j);

                                AskforDatailsFragmentInfo.AnswerCommentListBean commentBean = new AskforDatailsFragmentInfo.AnswerCommentListBean();

                                commentBean.setId(object.getInt("id"));
                                commentBean.setAnswerId(object.getInt("answerId"));
                                commentBean.setContent(object.getString("content"));
                                commentBean.setUserId(object.getInt("userId"));
                                commentBean.setNickName(object.getString("nickName"));
                                commentBean.setFace(object.getString("face"));
                                commentBean.setCreatedDate(object.getString("createdDate"));

                                answerCommentListBeanList.add(commentBean);
                            }

                        }
                        bean.setAnswerCommentList(answerCommentListBeanList);

                        askforDatailsFragmentInfoList.add(bean);
                    }
                    // The adapter is told once after all rows of the page are added.
                    askForDetailsAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs whether parsing succeeded or failed, so the pull indicator stops in both
        // cases. A failed network check or request stops it where it fails.
        ask_for_datails_pull.onRefreshComplete();
    }

}
