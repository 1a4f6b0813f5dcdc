/*
 * Shows a pull-to-refresh list of recommended courses, with a banner carousel added as the list
 * header once banner data arrives. The stored uid and sign are read first and posted with every
 * request here. initView wires list clicks and the refresh gesture, then getBanner builds the
 * pager, its dot indicators and the header, and playTimer starts auto-advancing the pager through
 * the handler. The list itself is loaded by getContent from onResume and from pull-to-refresh. A
 * tap either asks a play endpoint for a recording or live stream and opens a player, or opens a
 * course page.
 */
package com.renronix.rufenggroup.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renronix.rufenggroup.CourseActivity;
import com.renronix.rufenggroup.PublicCourseActivity;
import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.RecordPlayActivity;
import com.renronix.rufenggroup.TextureVideoActivity;
import com.renronix.rufenggroup.adapter.TuiJianAdapter;
import com.renronix.rufenggroup.adapter.TuiJianViewPagerAdapter;
import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.model.BannerImgModel;
import com.renronix.rufenggroup.model.CourseModel;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.ScaleUtil;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianFragment extends Fragment {

    /**
     * Root layout inflated in onCreateView; initView finds every child view inside it.
     */
    private View view;
    private ListView listView;
    /**
     * Shared with TuiJianAdapter and changed in place, so each change must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private List<CourseModel> list;
    private TuiJianAdapter adapter;
    private ViewPager viewPager;
    private View headView;
    private ImageView imageView;
    /**
     * Banner models; index i here matches the page view at viewlist index i and the dot at
     * pointarr index i.
     */
    private List<BannerImgModel> bList = new ArrayList<>();
    /**
     * One ImageView per banner, handed to the pager adapter; onPageSelected uses its size to map a
     * page number to a dot.
     */
    private List<View> viewlist;
    private TuiJianViewPagerAdapter vpAdapter;
    /**
     * Dot indicators, one per banner; stays null until the banner response has been handled.
     */
    private ImageView[] pointarr;
    private ViewGroup pointgroup;
    /**
     * Drives the carousel auto-scroll; replaced in playTimer and cancelled in onDestroy.
     */
    private Timer timer;
    private ShareUtils share;
    /**
     * Read from shared storage before initView, because all requests below send them as body
     * parameters.
     */
    private String uid, sign;
    private SwipeRefreshLayout refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_tuijian, container, false);
        share = new ShareUtils(getActivity());
        uid = share.getShared("uid_rfxs", "User");
        sign = share.getShared("sign_rfxs", "User");
        initView();
        return view;
    }

    private void initView() {
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.fg_tuijian_refresh);
        // All four refresh spinner colours are the same theme colour.
        refresh.setColorScheme(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old rows at once so they vanish while the new request runs;
                // getContent clears again when its response arrives.
                list.clear();
                adapter.notifyDataSetChanged();
                getContent();
            }
        });
        // The spinner stays on until a getContent response arrives, which first happens after
        // onResume starts the initial load.
        refresh.setRefreshing(true);
        viewlist = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.tuijian_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is only added after a successful banner response, so the header count
                // is 0 or 1. With the header, tapping position 3 gives 3 + 1 - 1 = 3 and the row
                // used is list index 2; without it, position 2 gives 3 and the same index 2.
                position += 1 - listView.getHeaderViewsCount(); // 轮播图未加载时列表没有头部
                // The public_ccid value is stored as isPublic; above 1 it is passed to startVideo
                // as the public course id.
                if (list.get(position - 1).getIsPublic() > 1) {//公开课
                    startVideo(list.get(position - 1).getIsPublic() + "", list.get(position - 1).getTitle());
                } else {//非公开课
                    // can_play equal to 1 opens the player through joinVideo with the course's
                    // ccid; any other value opens the course page instead.
                    if (list.get(position - 1).getCanPlay() == 1) {
                        joinVideo(list.get(position - 1).getCcid(), list.get(position - 1).getTitle());
                    } else {
                        String url;
                        // When cid is the string "0", newcid is used in the signup page URL
                        // instead.
                        if (!"0".equals(list.get(position - 1).getCid())) {
                            url = HttpModel.Url + "index.php?s=/Home/Public/bm/id/" + list.get(position - 1).getCid() + "/uid/" + uid + ".html";
                        } else {
                            url = HttpModel.Url + "index.php?s=/Home/Public/bm/id/" + list.get(position - 1).getNewcid() + "/uid/" + uid + ".html";
                        }
                        // CourseActivity gets both ids, the built URL and the is_zl flag.
                        startActivity(new Intent(getActivity(), CourseActivity.class).putExtra("id", list.get(position - 1).getId()).putExtra("cid", list.get(position - 1).getCid()).putExtra("newcid", list.get(position - 1).getNewcid()).putExtra("url", url).putExtra("is_zl", list.get(position - 1).getIszhuanLan()));
                    }
                }
            }

            // Posts ccid as ctid to DoPlay. On status 1 it opens RecordPlayActivity if
            // record_status is "1", otherwise TextureVideoActivity with the pull_flow_addr stream
            // and hx_room_id chat room.
            private void joinVideo(final String ccid, final String courseName) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("uid", uid);
                params.addBodyParameter("sign", sign);
                params.addBodyParameter("ctid", ccid);
                // The constructor argument is in milliseconds, so 10 * 1000 gives a 10,000 ms (10
                // second) timeout.
                HttpUtils utils = new HttpUtils(10 * 1000);
                utils.send(HttpRequest.HttpMethod.POST, HttpModel.DoPlay, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failures only show a toast with the error text and the exception code.
                        Toast.makeText(getActivity(), "onFailure---" + s + "-" + e.getExceptionCode(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            System.out.println("CourseFG-startVideo-------------" + obj.toString());
                            int status = obj.optInt("status");
                            String msg = obj.optString("msg");
                            // May be null when the response has no result object; it is only read
                            // when status is 1.
                            JSONObject result = obj.optJSONObject("result");
                            if (status == 1) {
                                //判断是否有录播，1-有
                                String record_status = result.optString("record_status");
                                if ("1".equals(record_status)) {
                                    JSONObject recordInfo = result.optJSONObject("recordInfo");
                                    String filepath = recordInfo.optString("record_path");
                                    String filename = recordInfo.optString("record_name");
                                    // The same record_path value is passed as both coursePath and
                                    // filePathNet.
                                    startActivity(new Intent(getActivity(), RecordPlayActivity.class).putExtra("courseName", courseName).putExtra("coursePath", filepath).putExtra("filePathNet", filepath).putExtra("fileName", filename).putExtra("courseId", ccid));
                                } else {
                                    String pull_url = result.optString("pull_flow_addr");
                                    String chatroomid = result.optString("hx_room_id");
                                    Intent intent = new Intent(getActivity(), TextureVideoActivity.class);
                                    intent.putExtra("path", pull_url);
                                    intent.putExtra("videoChatroomId", chatroomid);
                                    intent.putExtra("courseName", courseName);
                                    intent.putExtra("courseid", ccid);
                                    startActivity(intent);
                                }

                            } else {
                                // Any status other than 1 shows the server's msg to the user.
                                System.out.println("msg--------------" + msg);
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Unparseable responses are only logged; the user gets no message.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        list = new ArrayList<>();
        adapter = new TuiJianAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        headView = View.inflate(getActivity(), R.layout.bannerview, null);
        viewPager = (ViewPager) headView.findViewById(R.id.tuijian_viewpager);
        pointgroup = (ViewGroup) headView.findViewById(R.id.pointgroup);
        getBanner();
        playTimer();
    }

    private void getContent() {
        // Turned on here as well, because onResume calls this without the refresh gesture.
        refresh.setRefreshing(true);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        // XutilsPost posts uid and sign to TuiJianList and hands the raw response text to the
        // callback.
        new XutilsPost(getActivity(), params, HttpModel.TuiJianList, new NetCallBack() {
            @Override
            public void httpCallback(String result) {
                // Stopped before parsing, so a parse error does not leave the spinner running.
                refresh.setRefreshing(false);
                try {
                    JSONObject obj = new JSONObject(result);
                    System.out.println("TuiJianFG-------------" + obj.toString());
                    int status = obj.optInt("status");
                    if (status == 1) {
                        JSONArray resule = obj.optJSONArray("result");
                        // onResume and pull-to-refresh can both have requests in flight; clearing
                        // here makes each response replace the rows instead of appending
                        // duplicates.
                        list.clear(); // 只留最后一次加载的结果

                        // create_time must be a numeric string of seconds since the epoch; it is
                        // multiplied by 1000 into milliseconds before formatting.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String id, cid, imgUrl, title, create_time, date, looked, zan, ccid;
                        int canPlay;
                        String newcid;
                        for (int i = 0; i < resule.length(); i++) {
                            JSONObject arr = (JSONObject) resule.opt(i);
                            id = arr.optString("id");
                            cid = arr.optString("cid");
                            imgUrl = arr.optString("cover_pic");
                            title = arr.optString("title");
                            create_time = arr.optString("create_time");
                            date = format.format(new Date(new Long(create_time) * 1000));
                            looked = arr.optString("view");
                            zan = arr.optString("attach");
                            canPlay = arr.optInt("can_play");
                            ccid = arr.optString("ccid");
                            newcid = arr.optString("newcid");
                            // Read as an int, so a missing field becomes 0, which the click
                            // handler treats as not public.
                            int ispublic = arr.optInt("public_ccid");
                            int is_zl = arr.optInt("is_zl");
                            CourseModel model = new CourseModel();
                            model.setId(id);
                            model.setCid(cid);
                            model.setImgUrl(imgUrl);
                            model.setTitle(title);
                            model.setDate(date);
                            model.setLooked(looked);
                            model.setZan(zan);
                            model.setCanPlay(canPlay);
                            model.setCcid(ccid);
                            model.setNewcid(newcid);
                            model.setIsPublic(ispublic);
                            model.setIszhuanLan(is_zl);
                            list.add(model);
                        }
                        // A single notify after the whole loop redraws the list once with all
                        // parsed rows.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels any earlier timer so only one runs. The first tick comes after 4000 ms, then one
     * every 5000 ms; TimerTask runs on the timer's own thread, so it only posts a message and the
     * handler changes the page.
     */
    private void playTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = ViewPagerWhat;
                handler.sendMessage(message);
            }
        }, 4000, 5000);
    }

    /**
     * Created with the fragment, so messages are handled on the thread that built the fragment;
     * each ViewPagerWhat message moves the carousel forward one page.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ViewPagerWhat:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    break;
            }
        }
    };
    /**
     * Message code shared by the timer task and the handler.
     */
    private static final int ViewPagerWhat = 1;

    /**
     * Posts tid "2" with uid and sign to the Banner endpoint and builds the whole carousel from
     * the reply.
     */
    private void getBanner() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("tid", "2");
        HttpUtils utils = new HttpUtils(10 * 1000);
        utils.send(HttpRequest.HttpMethod.POST, HttpModel.Banner, params, new RequestCallBack<String>() {
            // Empty on failure: no pager is built and the header is never added, so the list stays
            // header-less.
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) return; // 页面已关闭
                // Cleared before refilling from the response.
                bList.clear();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    System.out.println("TuiJianFG-getBanner()---------------" + obj.toString());
                    String msg = obj.optString("msg");
                    if (obj.optInt("status") == 1) {
                        JSONArray result = obj.optJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject ress = (JSONObject) result.opt(i);
                            // The image path from the server is prefixed with HttpModel.Url to
                            // form the full image URL.
                            BannerImgModel bannerImgModel = new BannerImgModel(ress.optString("id"), HttpModel.Url + ress.optString("path"), ress.optString("url"), ress.optString("newcid"));
                            bList.add(bannerImgModel);
                        }
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Three built-in banners are used when the server gave none, returned a non-1
                // status, or sent JSON that failed to parse.
                if (bList.size() == 0) {
                    BannerImgModel bannerImgModel2 = new BannerImgModel("2", HttpModel.Url + "Public/Home/images/banner01.png", "https://www.sample-school.example", "0");
                    BannerImgModel bannerImgModel1 = new BannerImgModel("1", HttpModel.Url + "Public/Home/images/banner02.png", "https://www.sample-school.example", "0");
                    BannerImgModel bannerImgModel3 = new BannerImgModel("4", HttpModel.Url + "Public/Home/images/banner03.png", "", "0");
                    bList.add(bannerImgModel2);
                    bList.add(bannerImgModel1);
                    bList.add(bannerImgModel3);
                }
                // Glide loads each banner centre-cropped and shows icon_bg if loading fails.
                for (int i = 0; i < bList.size(); i++) {
                    imageView = new ImageView(getActivity());
                    Glide.with(getActivity()).load(bList.get(i).getBimg_url()).error(R.drawable.icon_bg).centerCrop().into(imageView);
                    viewlist.add(imageView);
                }
                // The adapter gets both the page views and the banner models, in matching order.
                vpAdapter = new TuiJianViewPagerAdapter(viewlist, getActivity(), bList);
                viewPager.setAdapter(vpAdapter);
                //添加圆点
                pointarr = new ImageView[bList.size()];
                // Each dot has 5 dp margins on both sides; dot 0 starts with the selected drawable
                // index4 and the rest with index5.
                for (int i = 0; i < bList.size(); i++) {
                    ImageView point = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(ScaleUtil.dip2px(5), 0, ScaleUtil.dip2px(5), 0);
                    point.setLayoutParams(params);
                    pointarr[i] = point;
                    if (i == 0) {
                        pointarr[i].setBackgroundResource(R.drawable.index4);
                    } else {
                        pointarr[i].setBackgroundResource(R.drawable.index5);
                    }
                    pointgroup.addView(pointarr[i]);
                }
                pointChangeListener pointListener = new pointChangeListener();
                viewPager.setOnPageChangeListener(pointListener);
                // Starts at page 500 * size, whose remainder by size is 0; with 3 banners that is
                // page 1500, which lines up with dot 0 set above.
                viewPager.setCurrentItem(500 * bList.size());
                //加上listview的头部
                listView.addHeaderView(headView);
            }
        });
    }

    /**
     * Shows a non-dismissable "connecting" dialog, posts ctid to PublicPlay, and opens
     * RecordPlayActivity for a recording or PublicCourseActivity for a live stream.
     */
    private void startVideo(final String ctid, final String coursename) {
        final ProgressDialog dia = new ProgressDialog(getActivity(), R.style.dialog);
        dia.setMessage("连接中");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("ctid", ctid);
        HttpUtils utils = new HttpUtils(10 * 1000);
        utils.send(HttpRequest.HttpMethod.POST, HttpModel.PublicPlay, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // The dialog is closed first in both callbacks so it never outlives the request.
                dia.cancel();
                Toast.makeText(getActivity(), "onFailure---" + s + "-" + e.getExceptionCode(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dia.cancel();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    System.out.println("TuiJianFG-startVideo-------------" + obj.toString());
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");
                    JSONObject result = obj.optJSONObject("result");
                    if (status == 1) {
                        //判断是否有录播，1-有
                        String record_status = result.optString("record_status");
                        if ("1".equals(record_status)) {
                            JSONObject recordInfo = result.optJSONObject("recordInfo");
                            String filepath = recordInfo.optString("record_path");
                            String filename = recordInfo.optString("record_name");
                            startActivity(new Intent(getActivity(), RecordPlayActivity.class).putExtra("courseName", coursename).putExtra("coursePath", filepath).putExtra("filePathNet", filepath).putExtra("fileName", filename).putExtra("courseId", ctid));
                        } else {
                            String pull_url = result.optString("pull_flow_addr");
                            String chatroomid = result.optString("hx_room_id");
                            // The live branch also reads start_time from the recordInfo object of
                            // the result.
                            String start_time = result.optJSONObject("recordInfo").optString("start_time");
                            // Uses the extra keys publicChatroomId and courseId, unlike
                            // TextureVideoActivity's videoChatroomId and courseid in joinVideo.
                            Intent intent = new Intent(getActivity(), PublicCourseActivity.class);
                            intent.putExtra("path", pull_url);
                            intent.putExtra("publicChatroomId", chatroomid);
                            intent.putExtra("courseName", coursename);
                            intent.putExtra("courseId", ctid);
                            intent.putExtra("start_time", start_time);
                            startActivity(intent);
                        }

                    } else {
                        System.out.println("msg--------------" + msg);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the dot indicators in step with the carousel page.
     */
    public class pointChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            System.out.println(position + "-" + viewlist.size());
            // Positions 0 to 2 are used as they are; larger ones are reduced by the number of page
            // views, e.g. page 1501 with 3 banners gives 1501 % 3 = 1, so dot 1 is lit.
            if (position > 2) {
                position = position % (viewlist.size());
            }
            // Each pass marks the selected dot with index4 and any other dot with index5.
            for (int i = 0; i < pointarr.length; i++) {
                pointarr[position].setBackgroundResource(R.drawable.index4);
                if (position != i) {
                    pointarr[i].setBackgroundResource(R.drawable.index5);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll state changes trigger no action.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// 什么都没做。
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// 开始滑动。
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 自动滑向目标页。
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("------FGTuiJian----onResume");
        list.clear();
        adapter.notifyDataSetChanged();
        getContent();
    }

    @Override
    public void onDestroy() {
        // playTimer in initView always creates the timer before this runs. Cancelling it and
        // removing queued messages stops any later page change on the destroyed views.
        super.onDestroy();
        Log.i("tag", "handler.removeCallbacksAndMessages");
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }
}
