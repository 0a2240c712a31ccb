/*
 * Builds and runs the app's home screen: a header carousel, a six-entry module grid, a rotating
 * notice strip, and sections for the latest articles, a recommended test, four advert slots, a
 * featured course and a featured question. The view is inflated once and cached in a field, and
 * later onCreateView calls return it again. First creation binds the widgets, wires the click
 * handlers, fills the grid and fires three Volley requests: the home output, the notices and the
 * carousel adverts. Pull-to-refresh repeats only the home and notice requests. Each response is
 * parsed into shared fields (homeOutPutVO, bean1 to bean4, noticeList, adVO), and the click
 * handlers later read those fields to choose which screen to open and which id to pass.
 */
package com.example.administrator.community.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.administrator.community.Adapter.LatestArticleAdapter;
import com.example.administrator.community.Adapter.PhotoGridAdapter;
import com.example.administrator.community.ArroundActivity;
import com.example.administrator.community.AskForDetailsActivity;
import com.example.administrator.community.AskQuestionsActivity;
import com.example.administrator.community.Bean.AdVO;
import com.example.administrator.community.Bean.HomeOutPutVO;
import com.example.administrator.community.Bean.NoticeVO;
import com.example.administrator.community.ConsultingInformationActivity;
import com.example.administrator.community.FreeConsultationActivity;
import com.example.administrator.community.NavbarActivity;
import com.example.administrator.community.PsyTestDetailActivity;
import com.example.administrator.community.PsychologicalTestActivity;
import com.example.administrator.community.R;
import com.example.administrator.community.RecommendDetailActivity;
import com.example.administrator.community.RecommendReadActivity;
import com.example.administrator.community.SeniorConsultantActivity;
import com.example.administrator.community.TopicActivity;
import com.example.administrator.community.Utils.ConversionTime;
import com.example.administrator.community.Utils.ImageCycleView;
import com.example.administrator.community.View.MyGridView;
import com.example.administrator.community.View.MyListView;
import com.example.administrator.community.View.PullToRefreshListView.Tools;
import com.example.administrator.community.View.RoundImageView;
import com.example.administrator.community.WebViewActivity;
import com.example.administrator.community.activity.CourseActivity;
import com.example.administrator.community.activity.CourseDetailActivity;
import com.example.administrator.community.activity.EnterpriseServiceActivity;
import com.example.administrator.community.activity.TrainingActivitiesActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.rong.app.ui.widget.LoadingDialog;
import io.rong.app.ui.widget.WinToast;
import io.rong.app.utils.XlzxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {


    /**
     * Rows of this list are read by index into homeOutPutVO's article list, so the adapter must
     * always be built from that same list.
     */
    private MyListView mLvLatestArticle;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RelativeLayout mRlTest;
    private RelativeLayout mRlAdvertise1;
    private ImageView mIvAdvertise1;
    private RelativeLayout mRlAdvertise2;

    private ImageView mIvAdvertise2;
    private RelativeLayout mRlAdvertise3;
    private ImageView mIvAdvertise3;
    private RelativeLayout mRlCourse;
    private RelativeLayout mRlAdvertise4;
    private ImageView mIvAdvertise4;
    private RelativeLayout mRlProblem;
    private RelativeLayout mRlLatestArticle;
    private ImageView mIvTestPhoto;
    private TextView mTvTestTitle, mTvTestContent;
    private ImageCycleView ad_view;
    private MyGridView mGvModular;

    /**
     * Advert entries whose sequence is 1, 2, 3 or 4 in the latest home response; onClick reads
     * them for the four advert slots. A slot's bean is only assigned when an entry with that
     * sequence arrives, so a refresh without it leaves the earlier bean in place.
     */
    private HomeOutPutVO.AdvertiseInfoBean bean1, bean2, bean3, bean4;

    private Gson gson = new Gson();
    /**
     * typeList and typeImgList are parallel: index i gives the grid label and icon at position i,
     * and the same index picks the target activity in the grid click switch.
     */
    private List<String> typeList = new ArrayList<String>();
    private List<Integer> typeImgList = new ArrayList<Integer>();
    /**
     * Cached root view; keeping it means a recreated view hierarchy reuses the same widgets and
     * does not reinitialise or refetch.
     */
    private View view;
    private LinearLayout mLlTest;

    private LinearLayout mLlCourse;
    private ImageView mIvCoursePhoto;
    private TextView mTvCourseTitle, mTvCourseContent, mTvCourseBrowseNumber;
    private LinearLayout mLlProblem;
    private RoundImageView mIvProblemPhoto;
    private TextView mTvProblemName, mTvProblemGradeName, mTvProblemTypeName, mTvProblemTime, mTvProblemTitle,
            mTvAnswerNumber, mTvAnswerContent;//问题库
    /**
     * Starts empty and is replaced by each successful home parse; the article list and the
     * ll_test, ll_course and ll_problem handlers read whatever it holds at tap time.
     */
    private HomeOutPutVO homeOutPutVO = new HomeOutPutVO();

    private LatestArticleAdapter latestArticleAdapter;
    /**
     * Latest advert response; the carousel click listener indexes adVO.result by position, which
     * lines up with urls because both are filled in the same order.
     */
    private AdVO adVO;
    private ArrayList<String> urls;
    /**
     * Assigned in initRollNotice to the host activity; moveNext and setView use it to load
     * animations and inflate notice rows.
     */
    private Context context;
    private ViewFlipper mNoticeVf;
    private LinearLayout mNoticeLl;
    /**
     * Drives the notice rotation; replaced on every notice load and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Cleared and refilled only when a notice response has at least one entry; setView wraps
     * indexes inside its size.
     */
    private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
    private NoticeVO noticeVO;
    /**
     * Index of the notice currently shown. It starts at 0, so the first tick shows index 1 when
     * there are two or more notices, and index 0 when there is just one.
     */
    private int mCurrPos;
    private LoadingDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate, bind, wire and load only on the first call; afterwards the same view and the
        // data already loaded into it are returned.
        if (view == null) {
            view = inflater.inflate(R.layout.home_item, container, false);
            intiView(view);
            initListener();
            initData();
            implementList();
        }
        // The cached view can still be attached to the container from an earlier onCreateView, in
        // which case getParent is non-null.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            //此fragment的布局如果关联到activity，必须先在activity里面移除
            parent.removeView(view);
        }
        return view;
    }


    //初始化
    private void intiView(View view) {
        // Created once with the host activity; onDestroy dismisses it.
        dialog = new LoadingDialog(getActivity());
        // Carousel images and their click routing are supplied later by AdverString.
        ad_view = (ImageCycleView) view.findViewById(R.id.ad_view);
        ad_view.setFocusable(true);
        mGvModular = (MyGridView) view.findViewById(R.id.gv_modular);
        mRlLatestArticle = (RelativeLayout) view.findViewById(R.id.rl_latest_article);
        mLvLatestArticle = (MyListView) view.findViewById(R.id.lv_latest_article);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        mRlTest = (RelativeLayout) view.findViewById(R.id.rl_test);
        mLlTest = (LinearLayout) view.findViewById(R.id.ll_test);
        mIvTestPhoto = (ImageView) view.findViewById(R.id.iv_test_photo);
        mTvTestTitle = (TextView) view.findViewById(R.id.tv_test_title);
        mTvTestContent = (TextView) view.findViewById(R.id.tv_test_content);
        mRlAdvertise1 = (RelativeLayout) view.findViewById(R.id.rl_advertise1);
        mIvAdvertise1 = (ImageView) view.findViewById(R.id.iv_advertise1);
        mRlAdvertise2 = (RelativeLayout) view.findViewById(R.id.rl_advertise2);
        mIvAdvertise2 = (ImageView) view.findViewById(R.id.iv_advertise2);
        mRlAdvertise3 = (RelativeLayout) view.findViewById(R.id.rl_advertise3);
        mIvAdvertise3 = (ImageView) view.findViewById(R.id.iv_advertise3);
        mRlAdvertise4 = (RelativeLayout) view.findViewById(R.id.rl_advertise4);
        mIvAdvertise4 = (ImageView) view.findViewById(R.id.iv_advertise4);
        mRlCourse = (RelativeLayout) view.findViewById(R.id.rl_course);
        mLlCourse = (LinearLayout) view.findViewById(R.id.ll_course);
        mIvCoursePhoto = (ImageView) view.findViewById(R.id.iv_course_photo);
        mTvCourseTitle = (TextView) view.findViewById(R.id.tv_course_title);
        mTvCourseContent = (TextView) view.findViewById(R.id.tv_course_content);
        mTvCourseBrowseNumber = (TextView) view.findViewById(R.id.tv_course_browseNumber);
        mRlProblem = (RelativeLayout) view.findViewById(R.id.rl_problem);
        mLlProblem = (LinearLayout) view.findViewById(R.id.ll_problem);
        mIvProblemPhoto = (RoundImageView) view.findViewById(R.id.iv_problem_photo);
        mTvProblemName = (TextView) view.findViewById(R.id.tv_problem_name);
        mTvProblemGradeName = (TextView) view.findViewById(R.id.tv_problem_gradeName);
        mTvProblemTypeName = (TextView) view.findViewById(R.id.tv_problem_typeName);
        mTvProblemTime = (TextView) view.findViewById(R.id.tv_problem_time);
        mTvProblemTitle = (TextView) view.findViewById(R.id.tv_problem_title);
        mTvAnswerNumber = (TextView) view.findViewById(R.id.tv_answerNumber);
        mTvAnswerContent = (TextView) view.findViewById(R.id.tv_answerContent);
        //公告
        mNoticeLl = (LinearLayout) view.findViewById(R.id.homepage_notice_ll);
        mNoticeVf = (ViewFlipper) view.findViewById(R.id.homepage_notice_vf);
        // This row is not kept in a field; only its click matters, and onClick starts the
        // enterprise screen with request code 1.
        view.findViewById(R.id.rl_enterprise_service).setOnClickListener(this);
    }

    private void initListener() {
        //六个导航页跳转
        mGvModular.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        startActivity(new Intent(getActivity(), FreeConsultationActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), SeniorConsultantActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), AskQuestionsActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), PsychologicalTestActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), CourseActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(), ArroundActivity.class));
                        break;
                }
            }
        });

        mLvLatestArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Row i is taken straight from the article list given to the adapter in
                // homeOutPut, so the two must stay the same list.
                HomeOutPutVO.ArticleListBean articleListBean = homeOutPutVO.getArticleList().get(i);
                // The id is turned into text by concatenation, e.g. 42 becomes "42", and the
                // article image url is passed along with it.
                startActivity(new Intent(getActivity(), RecommendDetailActivity.class).putExtra("id", articleListBean.getId() + "").putExtra
                        ("imageUrl", articleListBean.getUrl()));
            }
        });
        // Every one of these views is handled by onClick(View), which branches on the view id.
        mRlLatestArticle.setOnClickListener(this);
        mRlTest.setOnClickListener(this);
        mLlTest.setOnClickListener(this);
        mRlAdvertise1.setOnClickListener(this);
        mRlAdvertise2.setOnClickListener(this);
        mRlAdvertise3.setOnClickListener(this);
        mRlAdvertise4.setOnClickListener(this);
        mRlCourse.setOnClickListener(this);
        mLlCourse.setOnClickListener(this);
        mRlProblem.setOnClickListener(this);
        mLlProblem.setOnClickListener(this);
    }


    private void initData() {
        // Clearing first keeps both lists at exactly six entries should this run again.
        typeList.clear();
        typeList.add(getResources().getString(R.string.the_tilt));
        typeList.add(getResources().getString(R.string.senior_consultant));
        typeList.add(getResources().getString(R.string.quiz_kokology));
        typeList.add(getResources().getString(R.string.psychological));
        typeList.add(getResources().getString(R.string.course_activity));
        typeList.add(getResources().getString(R.string.worry_map));

        typeImgList.clear();
        typeImgList.add(R.mipmap.talk);
        typeImgList.add(R.mipmap.senior);
        typeImgList.add(R.mipmap.answer);
        typeImgList.add(R.mipmap.text);
        typeImgList.add(R.mipmap.book);
        typeImgList.add(R.mipmap.map);

        // The adapter pairs typeList entry i with typeImgList entry i for each grid cell.
        PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(getActivity(), typeList, typeImgList);
        mGvModular.setAdapter(photoGridAdapter);

        // getData fires the home and notice requests; the advert request below runs only here, so
        // pull-to-refresh never reloads the carousel.
        getData();
        // A new request queue is created for the advert request rather than sharing the one built
        // in getData.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest adRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetAdvertiseList", new Response.Listener<String>
                () {
            @Override
            public void onResponse(String s) {
                AdverString(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the carousel is left as it was and only a toast is shown.
                WinToast.toast(getActivity(), "网络错误...");
            }
        });
        mQueue.add(adRequest);

    }


    private void implementList() {
        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        new Tools().inits(pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Pull-down repeats getData; the spinner is stopped by onRefreshComplete in
                // homeOutPut or in the home request's error listener, while the notice request
                // never touches it.
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    private void getData() {
        // Both requests share this new queue but run independently, so the home and notice
        // responses can arrive in either order.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetHomeOutput", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                homeOutPut(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                WinToast.toast(getActivity(), "网络错误...");
                // Without this the pull-to-refresh spinner would keep spinning after a failed home
                // request.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
        mQueue.add(stringRequest);
        //公告
        StringRequest noticeRequest = new StringRequest(XlzxUtil.HTTP_MAIN_URL + "api/System/GetNotice", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                jsonNotice(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                WinToast.toast(getActivity(), "网络错误...");
            }
        });
        mQueue.add(noticeRequest);

    }

    private void initRollNotice() {
        // The strip is made visible before the activity check, so it shows even when the method
        // returns early.
        mNoticeLl.setVisibility(View.VISIBLE);
        // A response can arrive after the fragment is detached, when getActivity is null; no timer
        // is started in that case.
        if (getActivity() == null) {
            return;
        } else {
            context = getActivity();
        }

        // TimerTask.run executes on the Timer's background thread, so the flip is posted to the UI
        // thread because views may only change there.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        moveNext();
                        Log.d("Task", "下一个");
                    }
                });
            }
        };
        // Cancelling the old timer stops a second task from being stacked on each reload, which
        // would otherwise flip the notices twice per period.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first flip happens immediately (delay 0) and then every 5000 ms.
        timer.schedule(task, 0, 5000);

    }

    private void moveNext() {
        // setView must run before showNext so the flipper already holds the new row that showNext
        // moves to.
        setView(mCurrPos, mCurrPos + 1);
        // The in and out animations are set again on every tick, using the context saved in
        // initRollNotice.
        mNoticeVf.setInAnimation(context, R.anim.in_bottomtop);
        mNoticeVf.setOutAnimation(context, R.anim.out_bottomtop);
        mNoticeVf.showNext();
    }

    private void setView(int curr, int next) {
        // A fresh row is inflated on every tick; older rows are removed below, so the flipper
        // holds no more than two.
        View noticeView = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
        LinearLayout item = (LinearLayout) noticeView.findViewById(R.id.item);
        TextView notice_tv = (TextView) noticeView.findViewById(R.id.notice_tv);
        TextView tv_time = (TextView) noticeView.findViewById(R.id.tv_time);
        // Indexes wrap: moving forward past the last notice goes to 0, moving back below 0 goes to
        // the last. With 3 notices, curr 2 and next 3 gives next 0. moveNext always passes curr +
        // 1, so only the forward branch is reached here.
        if (curr < next) {
            if (next > noticeList.size() - 1) {
                next = 0;
            }
        } else if (curr > next) {
            if (next < 0) {
                next = noticeList.size() - 1;
            }
        }
        // noticeList is non-empty here because jsonNotice only starts the timer after adding at
        // least one notice.
        notice_tv.setText(noticeList.get(next).getContent());
        //时间处理
        tv_time.setText(ConversionTime.getConversionTime(noticeList.get(next).getCreatedDate()));

        // next is reassigned above, so a final copy is needed for the anonymous listener to
        // capture it.
        final int finalNext = next;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The notice type picks the destination and the url field carries its argument:
                // types 2 and 6 parse it as an Integer id, types 0 and 4 pass it as a String id,
                // type 3 passes it as topicId and type 5 as a web address. Any other type does
                // nothing.
                if (noticeList.get(finalNext).getType() == 0) {
                    Intent intent = new Intent(getActivity(), ConsultingInformationActivity.class);
                    intent.putExtra("id", noticeList.get(finalNext).getUrl());
                    startActivity(intent);
                } else if (noticeList.get(finalNext).getType() == 2) {
                    startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf(noticeList.get(finalNext).getUrl())));
                } else if (noticeList.get(finalNext).getType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    intent.putExtra("topicId", noticeList.get(finalNext).getUrl());
                    startActivity(intent);
                } else if (noticeList.get(finalNext).getType() == 4) {
                    startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", noticeList.get(finalNext).getUrl()));
                } else if (noticeList.get(finalNext).getType() == 6) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(noticeList.get(finalNext).getUrl()));
                    startActivity(intent);
                } else if (noticeList.get(finalNext).getType() == 5) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", noticeList.get(finalNext).getUrl()));
                }
            }
        });


        // Once two rows are present the oldest is dropped before the new one is appended, keeping
        // the flipper at two children however many ticks run.
        if (mNoticeVf.getChildCount() > 1) {
            mNoticeVf.removeViewAt(0);
        }
        mNoticeVf.addView(noticeView, mNoticeVf.getChildCount());
        // Record the shown index so the next tick advances from it.
        mCurrPos = next;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel cycles only between onResume and onStop, so it does not run while the
        // fragment is hidden.
        ad_view.startImageCycle();
    }

    @Override
    public void onStop() {
        super.onStop();
        ad_view.stopImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from posting flips to the activity after the fragment is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //首页数据
    private void homeOutPut(String json) {
        // Skips parsing when the fragment has been detached before the response arrived.
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The body is expected to hold a boolean success, a result object on success and a msg
            // string otherwise; a missing key throws JSONException, which is caught below.
            if (jsonObject.getBoolean("success")) {
                // result is read back as a JSON string and handed to Gson, which maps it onto
                // HomeOutPutVO.
                homeOutPutVO = gson.fromJson(jsonObject.getString("result"), HomeOutPutVO.class);
                // With articles the adapter is rebuilt from the new list; with none both the
                // section header and the list are hidden.
                if (homeOutPutVO.getArticleList().size() > 0) {
                    //最新推荐文章
                    latestArticleAdapter = new LatestArticleAdapter(getActivity(), homeOutPutVO.getArticleList());
                    mLvLatestArticle.setAdapter(latestArticleAdapter);
                    mLvLatestArticle.setFocusable(false);
                } else {
                    mRlLatestArticle.setVisibility(View.GONE);
                    mLvLatestArticle.setVisibility(View.GONE);
                }

                //今日推荐测试
                if (homeOutPutVO.getTestInfo() != null) {
                    mLlTest.setVisibility(View.VISIBLE);
                    // The first three characters of the image path are dropped before appending it
                    // to HTTP_IMAGE_URL; the same drawable is used for the placeholder and for a
                    // failed load.
                    Glide.with(getActivity()).load(XlzxUtil.HTTP_IMAGE_URL + homeOutPutVO.getTestInfo().getImageUrl().substring(3))
                            .placeholder(R.mipmap.humag_b).error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL).into
                            (mIvTestPhoto);
                    mTvTestTitle.setText(homeOutPutVO.getTestInfo().getName());
                    mTvTestContent.setText(homeOutPutVO.getTestInfo().getSummary());
                } else {
                    mRlTest.setVisibility(View.GONE);
                    mLlTest.setVisibility(View.GONE);
                }

                //广告位
                if (homeOutPutVO.getAdvertiseInfo().size() > 0) {
                    for (int i = 0; i < homeOutPutVO.getAdvertiseInfo().size(); i++) {
                        HomeOutPutVO.AdvertiseInfoBean bean = homeOutPutVO.getAdvertiseInfo().get(i);
                        if (bean.getSequence() == 1) {

                            Glide.with(getActivity()).load(XlzxUtil.HTTP_IMAGE_URL + homeOutPutVO.getAdvertiseInfo().get(i).getImageUrl().substring
                                    (3)).placeholder(R.mipmap.humag_b).error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mIvAdvertise1);
                            mRlAdvertise1.setVisibility(View.VISIBLE);
                            bean1 = homeOutPutVO.getAdvertiseInfo().get(i);
                        } else if (bean.getSequence() == 2) {
                            Glide.with(getActivity()).load(XlzxUtil.HTTP_IMAGE_URL + homeOutPutVO.getAdvertiseInfo().get(i).getImageUrl().substring
                                    (3)).placeholder(R.mipmap.humag_b).error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mIvAdvertise2);
                            mRlAdvertise2.setVisibility(View.VISIBLE);
                            bean2 = homeOutPutVO.getAdvertiseInfo().get(i);
                        } else if (bean.getSequence() == 3) {
                            Glide.with(getActivity()).load(XlzxUtil.HTTP_IMAGE_URL + homeOutPutVO.getAdvertiseInfo().get(i).getImageUrl().substring
                                    (3)).placeholder(R.mipmap.humag_b).error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mIvAdvertise3);
                            mRlAdvertise3.setVisibility(View.VISIBLE);
                            bean3 = homeOutPutVO.getAdvertiseInfo().get(i);
                        } else if (bean.getSequence() == 4) {
                            Glide.with(getActivity()).load(XlzxUtil.HTTP_IMAGE_URL + homeOutPutVO.getAdvertiseInfo().get(i).getImageUrl().substring
                                    (3)).placeholder(R.mipmap.humag_b).error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mIvAdvertise4);
                            mRlAdvertise4.setVisibility(View.VISIBLE);
                            bean4 = homeOutPutVO.getAdvertiseInfo().get(i);
                        }
                    }
                } else {
                    // An empty advert list hides all four slots.
                    mRlAdvertise1.setVisibility(View.GONE);
                    mRlAdvertise2.setVisibility(View.GONE);
                    mRlAdvertise3.setVisibility(View.GONE);
                    mRlAdvertise4.setVisibility(View.GONE);
                }

                //课程推荐正在热播
                if (homeOutPutVO.getCourseInfo() != null) {
                    mLlCourse.setVisibility(View.VISIBLE);
                    // The background is only loaded when the url is non-empty; otherwise the
                    // ImageView keeps what it already showed.
                    if (!TextUtils.isEmpty(homeOutPutVO.getCourseInfo().getBackgroundUrl())) {
                        Glide.with(getActivity()).load(XlzxUtil.HTTP_IMAGE_URL + homeOutPutVO.getCourseInfo().getBackgroundUrl().substring(3))
                                .placeholder(R.mipmap.humag_b)
                                .error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL).into(mIvCoursePhoto);
                    }

                    mTvCourseTitle.setText(homeOutPutVO.getCourseInfo().getName());
                    mTvCourseContent.setText(homeOutPutVO.getCourseInfo().getSummary());
                    // Concatenating with "" turns the browse count into a String before it is set
                    // as text.
                    mTvCourseBrowseNumber.setText(homeOutPutVO.getCourseInfo().getBrowseNumber() + "");
                } else {
                    mLlCourse.setVisibility(View.GONE);
                }
                //问题库
                if (homeOutPutVO.getProblemInfo() != null) {
                    mLlProblem.setVisibility(View.VISIBLE);
                    // The avatar url is loaded as given, without the HTTP_IMAGE_URL prefix or the
                    // three-character trim applied to the other images.
                    Glide.with(getActivity()).load(homeOutPutVO.getProblemInfo().getFace()).placeholder(R.mipmap.humag_b)
                            .error(R.mipmap.humag_b).diskCacheStrategy(DiskCacheStrategy.ALL).into(mIvProblemPhoto);
                    mTvProblemName.setText(homeOutPutVO.getProblemInfo().getNickName());
                    mTvProblemGradeName.setText(homeOutPutVO.getProblemInfo().getGradeName());
                    mTvProblemTypeName.setText(homeOutPutVO.getProblemInfo().getTypeName());
                    // The raw creation date is formatted for display by ConversionTime.
                    mTvProblemTime.setText(ConversionTime.getConversionTime(homeOutPutVO.getProblemInfo().getCreatedDate()));
                    mTvProblemTitle.setText(homeOutPutVO.getProblemInfo().getTitle());
                    mTvAnswerNumber.setText(homeOutPutVO.getProblemInfo().getAnswerNumber());
                    mTvAnswerContent.setText(homeOutPutVO.getProblemInfo().getAnswerContent());
                } else {
                    // Without a featured question both the section header and its card are hidden.
                    mRlProblem.setVisibility(View.GONE);
                    mLlProblem.setVisibility(View.GONE);
                }
            } else {
                WinToast.toast(getActivity(), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after any parsed outcome: success, a server message, or a JSONException; a
        // request that fails completes the refresh in its error listener.
        pullToRefreshScrollView.onRefreshComplete();
    }

    //公告数据
    private void jsonNotice(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The raw notice response is printed to standard output on every call.
            System.out.println("公告" + json);
            if (jsonObject.getBoolean("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // An empty result array leaves the previous noticeList and the running timer
                // untouched.
                if (jsonArray.length() > 0) {
                    noticeList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String object = jsonArray.getString(i);

                        Gson gson = new Gson();
                        // Each array element is read back as a JSON string and mapped onto a
                        // NoticeVO by Gson.
                        noticeVO = gson.fromJson(object, NoticeVO.class);
                        noticeList.add(noticeVO);
                    }
                    // The rotation is restarted so it runs over the freshly loaded list.
                    initRollNotice();
                }
            } else {
                WinToast.toast(getActivity(), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void AdverString(String result) {
        // Unlike the other responses, the whole body is mapped directly by Gson and no success
        // flag is checked.
        adVO = gson.fromJson(result, AdVO.class);
        urls = new ArrayList<>();
        if (adVO.result.size() != 0) {
            for (int i = 0; i < adVO.result.size(); i++) {
                // Paths shorter than three characters are used whole, since substring(0) returns
                // the same text, e.g. "ab" gives HTTP_IMAGE_URL + "ab"; longer paths lose their
                // first three characters, as elsewhere in this class.
                if (adVO.result.get(i).imageUrl.length() < 3) {
                    urls.add(XlzxUtil.HTTP_IMAGE_URL + adVO.result.get(i).imageUrl
                            .substring(0));
                } else {
                    urls.add(XlzxUtil.HTTP_IMAGE_URL + adVO.result.get(i).imageUrl
                            .substring(3));
                }
            }
            // urls is built in the same order as adVO.result, so the position passed to
            // onImageClick indexes both.
            ad_view.setImageResources(urls, new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void onImageClick(int position, View imageView) {
                    // Here the type is compared as a String, while notices and home adverts
                    // compare an int. "1" opens the question detail with an empty typeName, "2"
                    // and "6" parse url as an Integer, and an unmatched type does nothing.
                    if (adVO.result.get(position).type.equals("0")) {
                        Intent intent = new Intent(getActivity(), ConsultingInformationActivity.class);
                        intent.putExtra("id", adVO.result.get(position) .url);
                        startActivity(intent);

                    } else if (adVO.result.get(position).type.equals("1")) {
                        startActivity(new Intent(getActivity(), AskForDetailsActivity.class).putExtra("id", adVO.result.get
                                (position) .url).putExtra("typeName", ""));

                    } else if (adVO.result.get(position).type.equals("2")) {
                        startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf
                                (adVO.result
                                        .get(position) .url)));

                    } else if (adVO.result.get(position).type.equals("3")) {

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TopicActivity.class);
                        intent.putExtra("topicId", adVO.result.get(position) .url);
                        startActivity(intent);
                    } else if (adVO.result.get(position).type.equals("4")) {
                        startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", adVO.result.get
                                (position) .url));

                    } else if (adVO.result.get(position).type.equals("6")) {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("id", Integer.valueOf(adVO.result.get(position) .url));
                        startActivity(intent);

                    } else if (adVO.result.get(position).type.equals("5")) {
                        startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", adVO
                                .result.get
                                        (position) .url));
                    }

                }
            }, 1);

        } else {
            // An empty advert list is reported with the same network-error toast as a failed
            // request.
            WinToast.toast(getActivity(), "网络错误...");
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_latest_article:
                //更多推荐阅读
                startActivity(new Intent(getActivity(), RecommendReadActivity.class));
                break;
            case R.id.rl_test:
                //小测试
                startActivity(new Intent(getActivity(), PsychologicalTestActivity.class));
                break;
            case R.id.ll_test:
                //今日推荐测试跳转
                startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", homeOutPutVO.getTestInfo().getId()
                        + ""));
                break;
            case R.id.rl_advertise1:
                // Slot 1 routes by bean1's type with the same mapping as the notices, plus type 1,
                // which opens the question detail with url as its id.
                if (bean1.getType() == 0) {
                    Intent intent = new Intent(getActivity(), ConsultingInformationActivity.class);
                    intent.putExtra("id", bean1.getUrl());
                    startActivity(intent);
                } else if (bean1.getType() == 1) {
                    startActivity(new Intent(getActivity(), AskForDetailsActivity.class).putExtra("id", bean1.getUrl()));
                } else if (bean1.getType() == 2) {
                    startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf(bean1.getUrl
                            ())));
                } else if (bean1.getType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    intent.putExtra("topicId", bean1.getUrl());
                    startActivity(intent);
                } else if (bean1.getType() == 4) {
                    startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", bean1.getUrl()));

                } else if (bean1.getType() == 6) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(bean1.getUrl()));
                    startActivity(intent);
                } else if (bean1.getType() == 5) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", bean1.getUrl()));
                }
                break;
            case R.id.rl_advertise2:
                // Same routing as slot 1, using the advert stored for sequence 2.
                if (bean2.getType() == 0) {
                    Intent intent = new Intent(getActivity(), ConsultingInformationActivity.class);
                    intent.putExtra("id", bean2.getUrl());
                    startActivity(intent);
                } else if (bean2.getType() == 1) {
                    startActivity(new Intent(getActivity(), AskForDetailsActivity.class).putExtra("id", bean2.getUrl()));
                } else if (bean2.getType() == 2) {
                    startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf(bean2.getUrl
                            ())));
                } else if (bean2.getType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    intent.putExtra("topicId", bean2.getUrl());
                    startActivity(intent);
                } else if (bean2.getType() == 4) {
                    startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", bean2.getUrl()));

                } else if (bean2.getType() == 6) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(bean2.getUrl()));
                    startActivity(intent);
                } else if (bean2.getType() == 5) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", bean2.getUrl()));
                }
                break;
            case R.id.rl_advertise3:
                // Same routing as slot 1, using the advert stored for sequence 3.
                if (bean3.getType() == 0) {
                    Intent intent = new Intent(getActivity(), ConsultingInformationActivity.class);
                    intent.putExtra("id", bean3.getUrl());
                    startActivity(intent);
                } else if (bean3.getType() == 1) {
                    startActivity(new Intent(getActivity(), AskForDetailsActivity.class).putExtra("id", bean3.getUrl()));
                } else if (bean3.getType() == 2) {
                    startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf(bean3.getUrl
                            ())));
                } else if (bean3.getType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    intent.putExtra("topicId", bean3.getUrl());
                    startActivity(intent);
                } else if (bean3.getType() == 4) {
                    startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", bean3.getUrl()));

                } else if (bean3.getType() == 6) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(bean3.getUrl()));
                    startActivity(intent);
                } else if (bean3.getType() == 5) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", bean3.getUrl()));
                }
                break;
            case R.id.rl_advertise4:
                // Same routing as slot 1, using the advert stored for sequence 4.
                if (bean4.getType() == 0) {
                    Intent intent = new Intent(getActivity(), ConsultingInformationActivity.class);
                    intent.putExtra("id", bean4.getUrl());
                    startActivity(intent);
                } else if (bean4.getType() == 1) {
                    startActivity(new Intent(getActivity(), AskForDetailsActivity.class).putExtra("id", bean4.getUrl()));
                } else if (bean4.getType() == 2) {
                    startActivity(new Intent(getActivity(), TrainingActivitiesActivity.class).putExtra("id", Integer.valueOf(bean4.getUrl
                            ())));
                } else if (bean4.getType() == 3) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    intent.putExtra("topicId", bean4.getUrl());
                    startActivity(intent);
                } else if (bean4.getType() == 4) {
                    startActivity(new Intent(getActivity(), PsyTestDetailActivity.class).putExtra("id", bean4.getUrl()));

                } else if (bean4.getType() == 6) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(bean4.getUrl()));
                    startActivity(intent);
                } else if (bean4.getType() == 5) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("loadUrl", bean4.getUrl()));
                }
                break;
            case R.id.rl_course:
                //我要学习
                startActivity(new Intent(getActivity(), CourseActivity.class));
                break;
            case R.id.ll_course:
                //今日热播课程跳转
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                // The course id is passed as returned by getId, without the String conversion used
                // for the test and question ids.
                intent.putExtra("id", homeOutPutVO.getCourseInfo().getId());
                startActivity(intent);
                break;
            case R.id.rl_problem:
                //我要倾诉
                startActivity(new Intent(getActivity(), AskQuestionsActivity.class));
                break;
            case R.id.ll_problem:
                //问题库跳转
                startActivity(new Intent(getActivity(), AskForDetailsActivity.class).putExtra("id", homeOutPutVO.getProblemInfo().getId() +
                        "").putExtra("typeName", homeOutPutVO.getProblemInfo().getTypeName()));
                break;
            case R.id.rl_enterprise_service:
                //企业服务，点客服返回 1
                startActivityForResult(new Intent(getActivity(), EnterpriseServiceActivity.class), 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EnterpriseServiceActivity (started above with request 1) answers 1 from its customer-service
        // button; the host NavbarActivity then switches to the contacts tab.
        if (requestCode == 1 && resultCode == 1) {
            // This cast requires the fragment to be hosted by NavbarActivity.
            NavbarActivity navbarActivity = (NavbarActivity) getActivity();
            navbarActivity.setFriends();
        }
    }
}
