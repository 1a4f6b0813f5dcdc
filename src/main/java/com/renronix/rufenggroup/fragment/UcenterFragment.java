/*
 * Shows the signed-in user's center screen: it inflates the layout, reads the stored uid and sign
 * from the "User" group of ShareUtils, and posts them to the server to fetch the current avatar
 * and nickname. Taps on the screen's rows either open another activity, open a share pop-up for
 * WeChat chat or Moments, or first ask the server for a page path and then open it in
 * CustomWebView. The share helper and the uid/sign pair are fields shared by every callback.
 * Logout clears the stored user data, signs out of the chat client and returns to the login
 * screen.
 */
package com.renronix.rufenggroup.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.renronix.rufenggroup.CustomWebView;
import com.renronix.rufenggroup.DownLoadListActivity;
import com.renronix.rufenggroup.GraduationActivity;
import com.renronix.rufenggroup.LoginActivity;
import com.renronix.rufenggroup.MainActivity;
import com.renronix.rufenggroup.MyHomeWorkActivity;
import com.renronix.rufenggroup.MyHonorActivity;
import com.renronix.rufenggroup.MyNoteActivity;
import com.renronix.rufenggroup.R;
import com.renronix.rufenggroup.RecordApply;
import com.renronix.rufenggroup.UcenterActivity;
import com.renronix.rufenggroup.callback.NetCallBack;
import com.renronix.rufenggroup.callback.shareResultCallBack;
import com.renronix.rufenggroup.customview.CircleImageView;
import com.renronix.rufenggroup.customview.ShareBottomPopWindow;
import com.renronix.rufenggroup.model.HttpModel;
import com.renronix.rufenggroup.utils.MobShareUtils;
import com.renronix.rufenggroup.utils.ScaleUtil;
import com.renronix.rufenggroup.utils.ShareUtils;
import com.renronix.rufenggroup.utils.XutilsPost;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every bound view. It also implements
 * shareResultCallBack, but the share actions below pass their own anonymous callbacks, so the
 * method at the end of the class is not used by them.
 */
public class UcenterFragment extends Fragment implements View.OnClickListener, shareResultCallBack {

    /**
     * Root of the inflated layout; initView looks up every child through it, so it must be
     * assigned before initView runs.
     */
    private View view;
    private Button ucenter_uinfo;
    private Button ucenter_tuijian;
    private RelativeLayout fg_ucenter_logout;
    /**
     * Wrapper over the "User" preference group; created in onCreateView and created again in the
     * logout confirm handler.
     */
    private ShareUtils share;
    private Platform plat;
    private CircleImageView ucenter_uphoto;
    private TextView ucenter_uname;
    private String uphoto;
    private String uname;
    /**
     * uid and sign are the credentials posted to the GetInfo request.
     */
    private String uid;
    private String sign;
    private TextView fg_ucenter_version;
    private RelativeLayout fg_ucenter_download;
    private RelativeLayout fg_ucenter_honor;

    private RelativeLayout fg_ucenter_bm_record;
    private RelativeLayout fg_ucenter_note;
    private RelativeLayout fg_ucenter_jieye;
    private RelativeLayout fg_ucenter_homework;
    private RelativeLayout fg_ucenter_kedaibiao;
    private RelativeLayout fg_ucenter_contact;

    // 分享数据
    private String ShareImageUrl = HttpModel.Url + "Public/Home/images/ic_launcher.png";

    private String ShareText = "儒风学社向您发出邀请";

    private String ShareTitle = "儒风学社";

    private String ShareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.renronix.rufenggroup";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fg_ucenter, container, false);
        share = new ShareUtils(getActivity());
        uid = share.getShared("uid_rfxs", "User");
        sign = share.getShared("sign_rfxs", "User");
        uphoto = share.getShared("uicon_rfxs", "User");
        uname = share.getShared("uname_rfxs", "User");

        // Credentials are read first because initView ends by calling getInfo, which posts uid and
        // sign.
        initView();
        return view;
    }

    /**
     * Binds the views and registers this fragment as click listener on eleven of them: the two
     * buttons and nine rows. The avatar and the name label are only bound for display, not made
     * clickable.
     */
    private void initView() {
        ucenter_uinfo = (Button) view.findViewById(R.id.ucenter_uinfo);
        ucenter_uinfo.setOnClickListener(this);
        ucenter_tuijian = (Button) view.findViewById(R.id.ucenter_tuijian);
        ucenter_tuijian.setOnClickListener(this);
        fg_ucenter_logout = (RelativeLayout) view.findViewById(R.id.fg_ucenter_logout);
        fg_ucenter_download = (RelativeLayout) view.findViewById(R.id.fg_ucenter_download);
        fg_ucenter_honor = (RelativeLayout) view.findViewById(R.id.fg_ucenter_honor);

        fg_ucenter_homework = (RelativeLayout) view.findViewById(R.id.fg_ucenter_homework);
        fg_ucenter_bm_record = (RelativeLayout) view.findViewById(R.id.fg_ucenter_bm_record);
        fg_ucenter_note = (RelativeLayout) view.findViewById(R.id.fg_ucenter_note);
        fg_ucenter_jieye = (RelativeLayout) view.findViewById(R.id.fg_ucenter_jieye);
        fg_ucenter_kedaibiao = (RelativeLayout) view.findViewById(R.id.fg_ucenter_kedaibiao);
        fg_ucenter_contact = (RelativeLayout) view.findViewById(R.id.fg_ucenter_contact);


        fg_ucenter_logout.setOnClickListener(this);
        fg_ucenter_download.setOnClickListener(this);
        fg_ucenter_honor.setOnClickListener(this);
        fg_ucenter_homework.setOnClickListener(this);
        fg_ucenter_bm_record.setOnClickListener(this);
        fg_ucenter_note.setOnClickListener(this);
        fg_ucenter_jieye.setOnClickListener(this);
        fg_ucenter_kedaibiao.setOnClickListener(this);
        fg_ucenter_contact.setOnClickListener(this);

        ucenter_uphoto = (CircleImageView) view.findViewById(R.id.ucenter_uphoto);
        ucenter_uname = (TextView) view.findViewById(R.id.ucenter_uname);
        fg_ucenter_version = (TextView) view.findViewById(R.id.fg_ucenter_version);
        // Label text is the fixed prefix followed by whatever ScaleUtil.getVersion returns for the
        // host activity.
        fg_ucenter_version.setText("当前版本：" + ScaleUtil.getVersion(getActivity()));
        // Called last, because its callback writes into ucenter_uphoto and ucenter_uname, which
        // are bound just above.
        getInfo();
    }


    /**
     * Posts uid and sign to HttpModel.GetInfo. When status is 1 it saves headimgurl into the
     * store, loads it into the avatar and shows wx_nickname. For any other status it toasts the
     * server's msg. A JSONException is only printed.
     */
    private void getInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("sign", sign);
        new XutilsPost(getActivity(), params, HttpModel.GetInfo, new NetCallBack() {
            @Override
            public void httpCallback(String result) {
                // The response can arrive after the fragment has left its activity; without this
                // check Glide.with and Toast would receive a null context.
                if (getActivity() == null) return; // 页面已关闭
                try {
                    JSONObject obj = new JSONObject(result);
                    System.out.println("UcenterActivity-------------" + obj.toString());
                    // optInt yields 0 when "status" is absent, so a reply without that field takes
                    // the error branch.
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");
                    if (status == 1) {
                        JSONObject results = obj.optJSONObject("result");
                        String headimgurl = results.optString("headimgurl");
                        // Writes the fresh URL back under uicon_rfxs so that later readers of that
                        // key see the server's current value.
                        share.addShared("uicon_rfxs", headimgurl, "User");
                        // If the image fails to load, ic_launcher is shown instead.
                        Glide.with(getActivity()).load(headimgurl).fitCenter().error(R.drawable.ic_launcher).into(ucenter_uphoto);
                        String wx_nickname = results.optString("wx_nickname");
                        ucenter_uname.setText(wx_nickname);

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
     * Builds a bottom pop-up; each item click fills a ShareParams with the shared title, image,
     * text and URL as a web-page share and hands it to MobShareUtils. The first row sends it to a
     * WeChat chat, the second to WeChat Moments. Any other id falls through the switch and leaves
     * the pop-up open.
     */
    private void showShare() {
        final ShareBottomPopWindow shareBottomPopWindow = new ShareBottomPopWindow(getActivity());
        shareBottomPopWindow.initPopWindow();
        shareBottomPopWindow.setItemClickListener(new ShareBottomPopWindow.onPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case R.id.dialog_share_rl1:

                        // 微信分享
                        Platform.ShareParams shareParams = new Platform.ShareParams();

                        shareParams.setTitle(ShareTitle);

                        shareParams.setImageUrl(ShareImageUrl);

                        shareParams.setText(ShareText);

                        shareParams.setUrl(ShareUrl);

                        // Web-page type means the link in ShareUrl is what gets shared, with the
                        // title, text and image describing it.
                        shareParams.setShareType(Platform.SHARE_WEBPAGE); //设置分享类型
                        MobShareUtils mob = new MobShareUtils(getActivity(), shareParams, new shareResultCallBack() {
                            @Override
                            public void callBackResult(String result) {
                                System.out.println("UcenterFG-showShare------" + result);
                                // The suffix "-" here and "--" in the Moments branch tells apart
                                // which target produced the result toast.
                                Toast.makeText(getActivity(), result + "-", Toast.LENGTH_SHORT).show();
                            }
                        });
                        mob.ShareToWeixin();
                        // The pop-up is dismissed right after the share is started, without
                        // waiting for its result.
                        shareBottomPopWindow.dissPopWindow();
                        break;
                    case R.id.dialog_share_rl2:

                        // 微信朋友圈分享
                        Platform.ShareParams shareParams2 = new Platform.ShareParams();

                        shareParams2.setTitle(ShareTitle);

                        shareParams2.setImageUrl(ShareImageUrl);

                        shareParams2.setText(ShareText);

                        shareParams2.setUrl(ShareUrl);

                        shareParams2.setShareType(Platform.SHARE_WEBPAGE); //设置分享类型


                        // Same parameters as the chat share; only the MobShareUtils method called
                        // differs.
                        MobShareUtils mob2 = new MobShareUtils(getActivity(), shareParams2, new shareResultCallBack() {
                            @Override
                            public void callBackResult(String result) {
                                Toast.makeText(getActivity(), result + "--", Toast.LENGTH_SHORT).show();
                            }
                        });
                        mob2.ShareToWeinxinFriend();

                        shareBottomPopWindow.dissPopWindow();

                        break;

                }
            }
        });


    }

    /**
     * Dispatches on view id. Most rows open an activity directly; the class-representative and
     * contact rows go through getWebUrl, and logout asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ucenter_uinfo:
                {
                    Intent intent = new Intent(getActivity(), UcenterActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ucenter_tuijian:// 推荐分享
                showShare();
                break;
            case R.id.fg_ucenter_download:
                startActivity(new Intent(getActivity(), DownLoadListActivity.class));
                break;
            case R.id.fg_ucenter_honor:
                startActivity(new Intent(getActivity(), MyHonorActivity.class));
                break;
            case R.id.fg_ucenter_homework:
                startActivity(new Intent(getActivity(), MyHomeWorkActivity.class));
                break;
            case R.id.fg_ucenter_note:
                startActivity(new Intent(getActivity(), MyNoteActivity.class));
                break;
            case R.id.fg_ucenter_bm_record:
                startActivity(new Intent(getActivity(), RecordApply.class));
                break;
            case R.id.fg_ucenter_jieye:
                startActivity(new Intent(getActivity(), GraduationActivity.class));
                break;
            case R.id.fg_ucenter_kedaibiao:
                // Type 4 selects the class-representative page in getWebUrl; the contact row below
                // uses type 3.
                getWebUrl(4);
                break;
            case R.id.fg_ucenter_contact:
                getWebUrl(3);
                break;
            case R.id.fg_ucenter_logout:// 退出登录
                // The dialog can be cancelled. The negative button has an empty handler, so
                // cancelling simply closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle("退出当前用户？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // clearShared("User") removes the whole group, so uid, sign, the
                                // icon URL and the name are all gone for the next screen.
                                share = new ShareUtils(getActivity());// 清空用户信息
                                share.clearShared("User");
                                // 环信退出
                                EMClient.getInstance().logout(true, new EMCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        Log.e("main", "退出聊天服务器成功！");

                                    }

                                    @Override
                                    public void onProgress(int arg0, String arg1) {
                                    }

                                    @Override
                                    public void onError(int arg0, String arg1) {
                                    }
                                });
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                // Finishes the main activity through its static reference, so
                                // pressing back from the login screen does not return to the
                                // signed-in UI.
                                MainActivity._MainActivity.finish();
                            }
                        }).show();
                break;
        }

    }


    // 区分课代表，联系我们的url
    private void getWebUrl(final int id) {
        // Posts the page type as tid to HttpModel.getWebUrl. On status 1 it takes "path" from the
        // first element of the result array and opens CustomWebView with a title chosen by the
        // type. Other statuses, and JSON errors apart from a stack trace, produce no visible
        // effect.
        RequestParams params = new RequestParams();
        // The int is sent as its decimal string, for example 3 becomes "3".
        params.addBodyParameter("tid", id + "");

        new XutilsPost(getActivity(), params, HttpModel.getWebUrl, new NetCallBack() {
            @Override
            public void httpCallback(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    System.out.println("获取webUrl----------" + obj.toString());
                    int status = obj.optInt("status");
                    if (1 == status) {
                        JSONArray array = obj.optJSONArray("result");
                        // Only index 0 is read. The path is appended directly to HttpModel.Url
                        // with no separator added, so for example a path "x/y.html" yields
                        // HttpModel.Url + "x/y.html".
                        JSONObject ret = (JSONObject) array.opt(0);
                        String path = ret.optString("path");
                        // The captured id decides the page title. Any id other than 3 or 4 fetches
                        // a path but opens nothing.
                        if (3 == id) {//联系我们
                            startActivity(new Intent(getActivity(), CustomWebView.class).putExtra("title", "联系我们").putExtra("webUrl", HttpModel.Url + path));
                        } else if (4 == id) {//课代表
                            startActivity(new Intent(getActivity(), CustomWebView.class).putExtra("title", "课代表").putExtra("webUrl", HttpModel.Url + path));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty, so share results routed to the fragment itself are ignored.
     */
    @Override
    public void callBackResult(String result) {

    }
}
