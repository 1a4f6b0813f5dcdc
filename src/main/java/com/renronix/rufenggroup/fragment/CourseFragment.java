/*
 * Shows a pull-to-refresh expandable list of classes and their lessons under an auto-advancing
 * banner carousel, and opens a playback, live-viewing or camera screen when a lesson is tapped.
 * onCreateView reads the stored uid and sign, which every request here posts, then initView wires
 * the views, fires the class-list and banner requests and starts the carousel timer. The
 * class-list reply fills parentList, parentListdate and dataset, which the inner adapter reads by
 * group position. A timer thread posts messages to handler, which moves the pager on one page, and
 * onDestroy stops both. Tapping a lesson sends one more request whose reply decides which activity
 * is launched.
 */
package com.renronix.rufenggroup.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronix.rufenggroup.CameraActivity;
import com.renronix.rufenggroup.MyAplication;
import com.renronix.rufenggroup.PublicCourseActivity;
import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.RecordPlayActivity;
import com.renronix.rufenggroup.TextureVideoActivity;
import com.renronix.rufenggroup.adapter.TuiJianViewPagerAdapter;
import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.customview.CusProgressDialog;
import com.renronix.rufenggroup.model.BannerImgModel;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All views, data and request results live in instance fields shared by the network callbacks, the
 * adapter and the pager listener, so each callback updates fields the others read later.
 */
public class CourseFragment extends Fragment {

    private View view;
    private Context context;
    /**
     * Class titles in response order; index i is group i and is also the key into dataset for that
     * group's lessons.
     */
    private String[] parentList;
    /**
     * Date range shown under group i: the formatted start and end times joined by a dash.
     */
    private String[] parentListdate;
    private ExpandableListView elistView;
    private MyExpandableListViewAdapter eadapter;
    /**
     * Maps class title to its lesson rows, each row holding ctitle, courseid, selfCourse,
     * isPublic, online and teacherid. Its size is the adapter's group count, so it has to stay in
     * step with parentList.
     */
    private Map<String, List<Map<String,Object>>> dataset=new HashMap<>();
    private ShareUtils share;
    private String uid;
    private String sign;
    private SwipeRefreshLayout refresh;
    private TextView fg_course_nodata;
    private ViewPager viewPager;
    private TuiJianViewPagerAdapter vpAdapter;
    private List<BannerImgModel> bList = new ArrayList<>();
    /**
     * Filled in getBanner with one entry per banner, in banner order; onPageSelected recolours
     * these to mark the current page.
     */
    private ImageView[] pointarr; //点数组
    /**
     * Banner image views handed to the pager adapter; getBanner appends one view per banner entry.
     */
    private List<View> viewlist;
    private ImageView imageView;
    private ViewGroup pointgroup;
    /**
     * Drives the carousel; replaced by playTimer and cancelled in onDestroy.
     */
    private Timer timer;

    private String member_id;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_course, container, false);
        // The application context is used for inflating rows, building views and most toasts, so
        // none of them hold the activity.
        context = MyAplication.getContext();
        share = new ShareUtils(context);
        // uid and sign are read once per view creation from the User store and reused by every
        // request until the view is recreated.
        uid = share.getShared("uid_rfxs", "User");
        sign = share.getShared("sign_rfxs", "User");
        // initView looks everything up through view, so it must run after the inflate above.
        initView();
        return view;
    }

    private void initView() {
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.fg_course_refresh);
        refresh.setColorScheme(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying dataset and notifying first makes getGroupCount return 0, so the list
                // is blank while the reload runs instead of showing rows about to be replaced.
                dataset.clear();
                eadapter.notifyDataSetChanged();
                getContent();
            }
        });
        // The spinner is switched on by hand because the first load is not started by a pull
        // gesture.
        refresh.setRefreshing(true);
        fg_course_nodata = (TextView) view.findViewById(R.id.fg_course_nodata);
        viewPager = (ViewPager) view.findViewById(R.id.course_viewpager);
        pointgroup = (ViewGroup) view.findViewById(R.id.course_pointgroup);
        viewlist = new ArrayList<>();

        elistView = (ExpandableListView) view.findViewById(R.id.fg_course_cListView);
        // The adapter must exist before getContent, because the reply callback and the refresh
        // listener both call notifyDataSetChanged on it.
        eadapter= new MyExpandableListViewAdapter();//初始化BaseExpandableListAdapter
        elistView.setAdapter(eadapter);

        // The class list and banner requests run concurrently and neither waits for the other.
        getContent();

        getBanner();
        // The timer needs no banner data to start; its first tick comes 4000 ms later.
        playTimer();
    }

    private void getContent() {
        // The dialog and the refresh spinner are both cleared in either callback, success or
        // failure.
        final CusProgressDialog dia=new CusProgressDialog(getActivity(),"加载中...");
        dia.showDialog();
        refresh.setRefreshing(true);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        // The HttpUtils argument is a 10000 ms timeout for this request.
        HttpUtils utils = new HttpUtils(10000);
        utils.send(HttpRequest.HttpMethod.POST, HttpModel.PushList, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                dia.dismissDialog();
                refresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    dia.dismissDialog();
                    refresh.setRefreshing(false);
                    JSONObject obj = new JSONObject(responseInfo.result);
                    System.out.println("FGCourseList----------------" + obj.toString());
                    // Only status 1 rebuilds the list; any other status shows the no-data text and
                    // leaves the earlier list in place.
                    int status = obj.optInt("status");
                    if (status==1){
                        fg_course_nodata.setVisibility(View.GONE);
                        JSONArray result = obj.optJSONArray("result");
                        // A fresh map and fresh arrays sized to the result length replace the old
                        // ones wholesale, so classes absent from this reply disappear.
                        dataset=new HashMap<>();
                        parentList=new String[result.length()];
                        parentListdate=new String[result.length()];
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject ressultarr = (JSONObject) result.get(i);
                            String title = ressultarr.optString("title");//班级名称
                            parentList[i]=title;
                            String start_time = ressultarr.optString("start_time");//开始时间
                            //格式化时间
                            SimpleDateFormat formatter = new SimpleDateFormat("MM月-dd日");
                            // start_time arrives as a string of seconds; new Long parses it and
                            // multiplying by 1000 gives the milliseconds Date expects, e.g. "1000"
                            // becomes 1000000 ms.
                            String sTime=formatter.format(new Date(new Long(start_time)*1000));
                            String end_time = ressultarr.optString("end_time");//结束时间
                            //格式化时间
                            String eTime=formatter.format(new Date(new Long(end_time)*1000));
                            parentListdate[i]=sTime+"—"+eTime;
                            String teacherid = ressultarr.optString("uid");//老师id
                            // selfCourse and is_public belong to the class but are copied into
                            // each lesson row, so the click handler can route using only the row
                            // map.
                            int selfCourse=ressultarr.optInt("selfCourse");
                            int isPublic=ressultarr.optInt("is_public");//0是不公开课,1是公开课

                            List<Map<String,Object>> childrenList= new ArrayList<>();
                            // optString yields "null" when Content is JSON null, so such a class
                            // still becomes a group, with an empty lesson list.
                            if (!"null".equals(ressultarr.optString("Content").toString())){
                                JSONArray content = ressultarr.optJSONArray("Content");
                                for (int j=0; j<content.length(); j++){
                                    Map<String,Object> map= new HashMap<>();
                                    JSONObject contentarr = (JSONObject) content.get(j);
                                    String contenttitle = contentarr.optString("title");
                                    String courseid = contentarr.optString("id");
                                    String online = contentarr.optString("online");
                                    map.put("ctitle", contenttitle);
                                    map.put("courseid", courseid);
                                    map.put("selfCourse", selfCourse);
                                    map.put("isPublic", isPublic);
                                    map.put("online", online);
                                    map.put("teacherid", teacherid);
                                    childrenList.add(map);
                                    System.out.println("++++++"+map.toString());
                                }

                                // Groups are keyed by title, so two classes with the same title
                                // share one entry, the later lesson list replacing the earlier,
                                // and the group count drops by one.
                                dataset.put(parentList[i], childrenList);
                            }else {
                                dataset.put(parentList[i], childrenList);
                            }
                        }

                        eadapter.notifyDataSetChanged();
                        // Opens the first class after each successful load; getCount counts
                        // visible rows, so it is zero only when there are no groups.
                        if(elistView.getCount() > 0) elistView.expandGroup(0);
                    }else {
                        fg_course_nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds no data of its own: every call reads parentList and dataset by position, so any change
     * to those fields must be followed by notifyDataSetChanged.
     */
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int parentPos, int childPos) {
            // Lookups go through the title at parentPos, so parentPos must be below parentList's
            // length and that title must be a key in dataset.
            return dataset.get(parentList[parentPos]).get(childPos);
        }
        @Override
        public int getGroupCount() {
            return dataset.size();
        }
        @Override
        public int getChildrenCount(int parentPos) {
            return dataset.get(parentList[parentPos]).size();
        }
        @Override
        public Object getGroup(int parentPos) {
            return dataset.get(parentList[parentPos]);
        }
        @Override
        public long getGroupId(int parentPos) {
            // Ids are just positions, which is why hasStableIds reports false.
            return parentPos;
        }
        @Override
        public long getChildId(int parentPos, int childPos) {
            return childPos;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int parentPos, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Rows are inflated with no parent; a recycled view is reused as is and every
                // field is reset below.
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.parent_item, null);
            }
            // Tags keyed by layout resource ids record the row's group and child positions; -1 in
            // the child slot marks a group row.
            view.setTag(R.layout.parent_item, parentPos);
            view.setTag(R.layout.item_child, -1);
            TextView text = (TextView) view.findViewById(R.id.parent_title);
            text.setText(parentList[parentPos]);
            TextView fg_course_date = (TextView) view.findViewById(R.id.parent_date);
            fg_course_date.setText(parentListdate[parentPos]);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

        @Override
        public View getChildView(final int parentPos, final int childPos, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_child, null);
            }
            view.setTag(R.layout.parent_item, parentPos);
            view.setTag(R.layout.item_child, childPos);
            LinearLayout child_ll = (LinearLayout) view.findViewById(R.id.child_ll);
            TextView child_title = (TextView) view.findViewById(R.id.child_title);
            child_title.setText((String)dataset.get(parentList[parentPos]).get(childPos).get("ctitle"));

            // A new listener is set on every bind, so a recycled view always captures its current
            // positions rather than those of its earlier row.
            child_ll.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The row is looked up again at click time with the captured positions, so the
                    // values reflect whatever dataset holds when tapped.
                    String cid = (String)dataset.get(parentList[parentPos]).get(childPos).get("courseid");
                    String cname = (String)dataset.get(parentList[parentPos]).get(childPos).get("ctitle");
                    String tid = (String)dataset.get(parentList[parentPos]).get(childPos).get("teacherid");
                    int self = (int)dataset.get(parentList[parentPos]).get(childPos).get("selfCourse");
                    int pub = (int)dataset.get(parentList[parentPos]).get(childPos).get("isPublic");
                    // selfCourse wins over isPublic: a row with both set to 1 opens the camera
                    // screen, and only rows with neither set take the plain viewing path.
                    if (self==1){
                        //跳转老师上课
                        startShow(cid, cname, tid);
                    }else if (1==pub){
                        startPublicVideo(cid, cname);
                    }
                    else {
                        startVideo(cid, cname);
                    }
                }
            });
            // 根据直播状态显示图标
            ImageView statusimg = (ImageView) view.findViewById(R.id.statusimg);
            // online "0" hides the icon and "1" or "2" show one of two icons; any other value
            // leaves the visibility and icon the recycled view already had.
            String online = (String) dataset.get(parentList[parentPos]).get(childPos).get("online");
            if ("0".equals(online)){
                statusimg.setVisibility(View.GONE);
            }else if ("1".equals(online)){
                statusimg.setVisibility(View.VISIBLE);
                statusimg.setImageResource(R.drawable.iconboing);
            }else if ("2".equals(online)){
                statusimg.setVisibility(View.VISIBLE);
                statusimg.setImageResource(R.drawable.iconbo);
            }

            return view;
        }
    }
    /**
     * Created with no Looper argument while the fragment is constructed, so handleMessage runs on
     * that thread's looper and can touch the pager even though the timer thread sends the
     * messages.
     */
    final Handler handler= new Handler(){
        public void handleMessage(android.os.Message msg){
            switch (msg.what){
                case 1:
                    // Each what=1 message advances the carousel by exactly one page from wherever
                    // it currently is.
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    break;

            }
        };
    };

    private void playTimer(){
        // Cancelling any earlier timer first keeps repeated calls from stacking several tickers.
        if (timer != null) timer.cancel();
        timer =new Timer();
        timer.schedule(new TimerTask(){
            public void run() {
                android.os.Message message=new android.os.Message();
                message.what=1;
                // The timer thread only sends a message; the page change itself happens in
                // handler.
                handler.sendMessage(message);
            }
        }, 4000, 5000);
//第一个参数，执行的任务
//第二个参数，什么时候开始执行，这里表示4000毫秒后执行
//第三个参数，每过多少毫秒执行一次
    }


    private void getBanner() {
        RequestParams params = new RequestParams();
        HttpUtils utils = new HttpUtils(10000);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        // The banner request sends a fixed tid of "2" along with the user's uid and sign.
        params.addBodyParameter("tid", "2");
        utils.send(HttpRequest.HttpMethod.POST, HttpModel.Banner, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing first means each reply rebuilds the banner list rather than adding to
                // it.
                bList.clear();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    System.out.println("FGCourse----------------" + obj.toString());
                    String msg = obj.optString("msg");
                    int status = obj.optInt("status");
                    if(status==1){
                        JSONArray result = obj.optJSONArray("result");

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject arrItem = (JSONObject) result.opt(i);


                            // Each banner's image address is HttpModel.Url followed by the
                            // returned path; id, url and newcid are passed through as strings.
                            BannerImgModel bannerImgModel = new BannerImgModel(arrItem.optString("id"),
                                    HttpModel.Url+arrItem.optString("path"),
                                    arrItem.optString("url"), arrItem.optString("newcid"));
                            bList.add(bannerImgModel);
                        }
                    }else {
                        // A non-1 status shows the server message and then falls through to the
                        // built-in banners below.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If nothing was parsed (non-1 status, empty result or a JSON error) three
                // built-in banners are used; a network failure goes to the empty onFailure instead
                // and shows none.
                if(bList.size()==0){
                    bList.add(new BannerImgModel("2",
                            HttpModel.Url + "Public/Home/images/banner01.png",
                            "https://www.school.example", "0"));
                    bList.add(new BannerImgModel("1",
                            HttpModel.Url + "Public/Home/images/banner02.png",
                            "https://www.school.example", "0"));
                    bList.add(new BannerImgModel("4",
                            HttpModel.Url + "Public/Home/images/banner03.png", "", "0"));
                }
                // One ImageView per banner, filled by Glide with a centre crop, so viewlist and
                // bList line up index for index.
                for (int i = 0; i < bList.size(); i++) {
                    imageView = new ImageView(context);
                    Glide.with(getActivity()).load(bList.get(i).getBimg_url()).centerCrop().into(imageView);
                    viewlist.add(imageView);
                }
                vpAdapter = new TuiJianViewPagerAdapter(viewlist, getActivity(), bList);
                viewPager.setAdapter(vpAdapter);

                // One dot per banner; the first starts with the selected background and the rest
                // with the unselected one.
                pointarr=new ImageView[bList.size()];
                for (int i=0; i<bList.size(); i++) {
                    ImageView point=new ImageView(context);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    // Each dot gets 5 dp of margin on the left and right, converted to pixels by
                    // ScaleUtil.dip2px.
                    params.setMargins(ScaleUtil.dip2px(5), 0, ScaleUtil.dip2px(5),0);
                    point.setLayoutParams(params);
                    pointarr[i]=point;
                    System.out.println("+++++++++"+i);
                    if(i==0){
                        pointarr[i].setBackgroundResource(R.drawable.index4);
                    }else {
                        pointarr[i].setBackgroundResource(R.drawable.index5);
                    }
                    pointgroup.addView(pointarr[i]);
                }

                pointChangeListener pointListener = new pointChangeListener();
                viewPager.setOnPageChangeListener(pointListener);
                // Starts far from page 0 at a multiple of the banner count, e.g. 3 banners gives
                // 1500, and 1500 % 3 = 0 so the first dot matches.
                viewPager.setCurrentItem(bList.size() * 500);

            }
        });

    }

    //点切换监听器
    public class pointChangeListener implements ViewPager.OnPageChangeListener {

        //position是当前视图的下标，positionOffset偏移的百分比，
        // positionOffsetPixels偏移了多少像素
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        //选中新页面时调用
        @Override
        public void onPageSelected(int position) {
            // The selected page index is reduced to a dot index below.
            System.out.println(position+"-"+viewlist.size());

            // Positions 0 to 2 are used directly; higher ones wrap modulo the view count, e.g.
            // page 1501 with 3 views gives 1501 % 3 = 1, the second dot.
            if(position>2) {
                position = position % viewlist.size();
            }
            //循环判断哪个点被选中
            for (int i = 0; i < pointarr.length; i++) {
                //选中的点设置为选中背景
                pointarr[position].setBackgroundResource(R.drawable.index4);
                // Every dot other than the one at position is reset to the unselected background,
                // leaving exactly one selected.
                if (position != i) {
                    //否则就不是
                    pointarr[i].setBackgroundResource(R.drawable.index5);
                }
            }
        }

        //滑动状态改变时调用
        @Override
        public void onPageScrollStateChanged(int state) {
            //有三个状态0,1,2
            //state == 0时表示，什么都没做，就是停在那
            //state == 1时表示，正在滑动
            //state == 2时表示，正在滑向终点
            switch (state) {
                // All three states fall through to break, so scroll state changes trigger nothing.
                case ViewPager.SCROLL_STATE_IDLE:
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:

                    break;

            }

        }
    }


    //公开课直播
    private void startPublicVideo(String ctid, final String coursename) {
        // The connecting dialog stays up until one of the two callbacks dismisses it.
        final CusProgressDialog dia=new CusProgressDialog(getActivity(), "连接中...");
        dia.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("ctid", ctid);
        HttpUtils utils = new HttpUtils(10000);
        // Opens a public lesson: the reply decides between recorded playback and live viewing.
        utils.send(HttpRequest.HttpMethod.POST, HttpModel.PublicPlay, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                dia.dismissDialog();
                // On failure the toast shows the library's message and exception code.
                Toast.makeText(getActivity(), "onFailure---"+s+"-"+exception.getExceptionCode(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dia.dismissDialog();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    System.out.println("TuiJianFG-startVideo-------------" + obj.toString());
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");
                    JSONObject result = obj.optJSONObject("result");
                    if (status == 1) {
                        // record_status "1" means a recording exists; the same record_path is
                        // passed both as coursePath and as filePathNet.
                        String record_status = result.optString("record_status");
                        if ("1".equals(record_status)){
                            JSONObject recordInfo = result.optJSONObject("recordInfo");
                            String filepath = recordInfo.optString("record_path");
                            String filename = recordInfo.optString("record_name");
                            startActivity(new Intent(getActivity(), RecordPlayActivity.class)
                                    .putExtra("courseName", coursename)
                                    .putExtra("coursePath", filepath)
                                    .putExtra("filePathNet", filepath)
                                    .putExtra("fileName", filename)
                                    .putExtra("courseId", ctid));
                        }else{
                            // Any other record_status goes live: the pull stream address and chat
                            // room id go to PublicCourseActivity.
                            String pull_url=result.optString("pull_flow_addr");
                            String chatroomid=result.optString("hx_room_id");
                            // In the live branch start_time is still read from recordInfo, so the
                            // reply must include that object here too.
                            String start_time = result.optJSONObject("recordInfo").optString("start_time");
                            Intent intent=new Intent(getActivity(), PublicCourseActivity.class);
                            intent.putExtra("path", pull_url);
                            intent.putExtra("publicChatroomId", chatroomid);
                            intent.putExtra("courseName", coursename);
                            intent.putExtra("courseId", ctid);
                            intent.putExtra("start_time", start_time);
                            startActivity(intent);
                        }
                    }else {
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
     * Starts the camera screen for a lesson the user teaches; the DoPush reply supplies the push
     * stream address and room ids.
     */
    private void startShow(String ctid, final String coursename, final String teacherid){
        final CusProgressDialog dia=new CusProgressDialog(getActivity(), "连接中...");
        dia.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("ctid", ctid);
        // This request goes through XutilsPost and its NetCallBack, and the dialog is dismissed
        // only inside httpCallback.
        new XutilsPost(getActivity(), params, HttpModel.DoPush, new NetCallBack() {
            @Override
            public void httpCallback(String result) {
                dia.dismissDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    System.out.println("CourseFG-startShow-------------" + obj.toString());
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");
                    JSONObject results = obj.optJSONObject("result");
                    if (status==1){
                        String push_url = results.optString("push_flow_addr");//推流地址
                        final String roomid = results.optString("roomid");//视频聊天室ID
                        String chatroomid = results.optString("hx_room_id");//直播课聊天室ID

                        // The homework flag and text are passed straight through to the camera
                        // screen.
                        int is_homework = results.optInt("is_homework");
                        String homework = results.optString("homework");
                        // 视频帧率
                        final int FRAME_RATE = 15;
                        // 视频码率
                        final int VIDEO_BITRATE = 700;
                        // 音频码率
                        final int AUDIO_BITRATE = 32;
                        // 视频分辨率
                        final int VIDEO_RESOLUTION = 2;
                        // 编码方式
                        final int ENCODE_METHOD = 3;
                        // 编码场景
                        final int ENCODE_SCENE = 0;
                        //编码器配置
                        final int ENCODE_PROFILE = 2;
                        //横屏
                        final boolean HOME_ORIENTATION_DOWN = false;
                        //自动开始
                        final boolean START_AUTO = false;
                        //显示debug信息
                        final boolean SHOW_DEBUG_INFO = false;
                        //推流地址
                        String streamUrl=push_url;
                        // Every setting is passed by position, so the argument order must match
                        // CameraActivity.startActivity's parameter list exactly, including the 0
                        // passed after context.
                        CameraActivity.startActivity(context, 0, streamUrl,
                                FRAME_RATE, VIDEO_BITRATE, AUDIO_BITRATE,
                                VIDEO_RESOLUTION, HOME_ORIENTATION_DOWN,
                                ENCODE_METHOD, ENCODE_SCENE, ENCODE_PROFILE,
                                START_AUTO,SHOW_DEBUG_INFO,roomid,chatroomid,coursename,ctid, teacherid,is_homework,homework);
                    }else {
                        System.out.println("msg--------------" + msg);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens an ordinary lesson for viewing: recorded playback if the reply has a recording,
     * otherwise the live stream in TextureVideoActivity.
     */
    private void startVideo(String ctid,final String coursename){
        final CusProgressDialog dia=new CusProgressDialog(getActivity(), "连接中...");
        dia.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("ctid", ctid);
        HttpUtils utils = new HttpUtils(10000);
        // Same request and reply layout as startPublicVideo, but sent to HttpModel.DoPlay.
        utils.send(HttpRequest.HttpMethod.POST, HttpModel.DoPlay, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                dia.dismissDialog();
                Toast.makeText(context, "onFailure---"+s+"-"+exception.getExceptionCode(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dia.dismissDialog();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    System.out.println("CourseFG-startVideo-------------" + obj.toString());
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");
                    JSONObject result = obj.optJSONObject("result");
                    if (status == 1) {
                        String record_status = result.optString("record_status");
                        if ("1".equals(record_status)){
                            JSONObject recordInfo = result.optJSONObject("recordInfo");
                            String filepath = recordInfo.optString("record_path");
                            String filename = recordInfo.optString("record_name");
                            // The recorded branch starts RecordPlayActivity with the same extras
                            // as the public-lesson case.
                            startActivity(new Intent(context, RecordPlayActivity.class)
                                    .putExtra("courseName", coursename)
                                    .putExtra("coursePath", filepath)
                                    .putExtra("filePathNet", filepath)
                                    .putExtra("fileName", filename)
                                    .putExtra("courseId", ctid));
                        }else{
                            String pull_url=result.optString("pull_flow_addr");
                            String chatroomid=result.optString("hx_room_id");
                            // The live chat room id goes under videoChatroomId, and the lesson id
                            // under the lowercase key courseid, which TextureVideoActivity has to
                            // read with that exact spelling.
                            Intent intent=new Intent(context, TextureVideoActivity.class);
                            intent.putExtra("path", pull_url);
                            intent.putExtra("videoChatroomId", chatroomid);
                            intent.putExtra("courseName", coursename);
                            intent.putExtra("courseid", ctid);
                            startActivity(intent);
                        }
                    }else {
                        System.out.println("msg--------------" + msg);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; nothing is reloaded or restarted when the fragment resumes.
        System.out.println("------FGCourse----onResume");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("tag", "handler.removeCallbacksAndMessages");
        // timer was set by playTimer in initView; cancelling it stops new ticks, and removing the
        // handler's messages drops any already queued, so the pager is not moved after
        // destruction.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);


    }
}
