/*
 * Shows the replies to one forum post, identified by the bbsId extra, in a list that can be pulled
 * in both directions, and lets the user post a new reply from a popup at the bottom of the screen.
 * Every request goes through HttpRequest and reports back on a Handler: bbsReplyHandler serves the
 * first load and both refresh directions, and addBbsReplyHandler serves posting. bbsReplyList
 * backs the adapter, so each handler changes it and then notifies the adapter. A pull-down moves
 * the current replies into temporaryList and sets isPullDownToRefresh, so the shared handler knows
 * to append them after the newer replies it receives.
 */
package com.drarinor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.BbsReplyAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.BbsInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.drarinor.widget.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛评论
 */
public class BbsReplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to setResult when the back arrow closes the screen, so the calling screen can tell
     * this exit apart.
     */
    public static int BBSINFORMATION_RESULTCODE = 1;
    private View parentView;
    private TextView replyText; // 评论
    private ImageView backImage; // 返回键
    private CircleImageView headImage; // 头像
    private TextView titleText; // 标题
    private BbsReplyAdapter adapter;
    private ArrayList<BbsInfo> bbsReplyList;
    private PullToRefreshListView pullToRefershListView;
    /**
     * Read by bbsReplyHandler to decide whether temporaryList is appended after the fetched
     * replies; it starts true, so the first load takes the same path with an empty temporaryList.
     */
    private boolean isPullDownToRefresh = true; // 是否是下拉刷新
    /**
     * Holds the replies that were on screen when a pull-down started, until bbsReplyHandler puts
     * them back behind the newer ones.
     */
    private ArrayList<BbsInfo> temporaryList = new ArrayList<>();
    private Preferences preferences;
    private PopupWindow pop = null;
    private EditText contentPop;//pop里传递的信息
    private TextView sendPop;//pop里的发送按钮
    private TextView cancelPop;//pop里的取消按钮
    private int bbsId;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private RelativeLayout ll_popup;

    @Override
    public void setContent_view() {
        // The shown layout itself is the anchor passed to pop.showAtLocation.
        parentView = LayoutInflater.from(this).inflate(R.layout.activity_bbs_reply, null);
        setContentView(parentView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageUtils.releaseImageView(backImage);
    }

    @Override
    public void initView() {
        // The loader and options must exist before the saved head image is displayed a few lines
        // below.
        initImageLoader();
        if (getIntent() != null) {
            // Without the extra, bbsId stays 0 and that value goes into every request URL.
            bbsId = getIntent().getIntExtra("bbsId", 0);
        }
        preferences = Preferences.getInstance(this);

        replyText = (TextView) findViewById(R.id.bbs_reply_edit);
        backImage = (ImageView) findViewById(R.id.bbs_reply_arrows);
        headImage = (CircleImageView) findViewById(R.id.bbs_reply_head);

        titleText = (TextView) findViewById(R.id.bbs_reply_title);

        pullToRefershListView = (PullToRefreshListView) findViewById(R.id.bbs_reply_listView);

        bbsReplyList = new ArrayList<BbsInfo>();
        adapter = new BbsReplyAdapter(this, bbsReplyList);
        pullToRefershListView.setAdapter(adapter);
        // BOTH turns on the pull-down listener, which asks for newer replies, and the pull-up
        // listener, which asks for older ones.
        pullToRefershListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The avatar URL saved under Contant.HEAD is loaded only when it is non-empty; otherwise
        // the header keeps the image from the layout.
        if (!TextUtils.isEmpty(Preferences.getInstance(this).getStringPreference(Contant.HEAD, ""))) {
            imageLoader.displayImage(Preferences.getInstance(this).getStringPreference(Contant.HEAD, ""), headImage, options);
        }
        // 初始化弹出框
        initPopupWindow();

        // The popup was built just above because onClick and addBbsReplyHandler use pop,
        // contentPop and ll_popup; without a connection nothing is requested and the list stays
        // empty until the user pulls.
        if (HttpRequest.isConnectedInternet(this)) {
            ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
            getHttpData();
        } else {
            Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setListener() {
        replyText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        pullToRefershListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cleared first so replies saved by an earlier pull-down are not added twice.
                temporaryList.clear();
                isPullDownToRefresh = true;
                BbsInfo bbsInfo = null;
                // The first entry anchors the request for anything newer, because fetched newer
                // replies and newly posted ones are both placed at the front.
                if (bbsReplyList.size() > 0) {
                    bbsInfo = bbsReplyList.get(0);
                }
                // Example: with [A, B] on screen, the list is emptied and [A, B] kept aside; if
                // the server returns [C], bbsReplyHandler rebuilds the list as [C, A, B].
                temporaryList.addAll(bbsReplyList);
                bbsReplyList.clear();
                if (HttpRequest.isConnectedInternet(BbsReplyActivity.this)) {
                    // An empty list gives no anchor id, so the refresh just closes; nothing was
                    // moved aside, so nothing is lost.
                    if (bbsInfo != null) {
                        ShowDialog.getInstance().showDialog(BbsReplyActivity.this, getResources().getString(R.string.Loading));
                        getRefreshHttpData(Contant.getLastestBBSReply, bbsInfo.getBbsReplyId());
                    } else {
                        // 刷新完成
                        pullToRefershListView.onRefreshComplete();
                    }
                } else {
                    // Offline, the saved replies go back as they were.
                    bbsReplyList.addAll(temporaryList);
                    pullToRefershListView.onRefreshComplete();
                    Toast.makeText(BbsReplyActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }
            }

            // 上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cleared so the shared handler does not re-add temporaryList, which may still
                // hold replies from the last pull-down.
                isPullDownToRefresh = false;
                BbsInfo bbsInfo = null;
                if (bbsReplyList.size() > 0) {
                    // The last entry anchors the request for older replies, which bbsReplyHandler
                    // appends at the end: [A, B] plus a response [D, E] gives [A, B, D, E].
                    bbsInfo = bbsReplyList.get(bbsReplyList.size() - 1);
                }
                if (HttpRequest.isConnectedInternet(BbsReplyActivity.this)) {
                    if (bbsInfo != null) {
                        ShowDialog.getInstance().showDialog(BbsReplyActivity.this, getResources().getString(R.string.Loading));
                        getRefreshHttpData(Contant.getPreBBSReply, bbsInfo.getBbsReplyId());
                    } else {
                        pullToRefershListView.onRefreshComplete();
                    }
                } else {
                    pullToRefershListView.onRefreshComplete();
                    Toast.makeText(BbsReplyActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bbs_reply_arrows://返回按钮
                setResult(BBSINFORMATION_RESULTCODE);
                this.finish();
                break;
            case R.id.bbs_reply_edit://编辑文本框
                // The slide-in animation runs on the popup's inner layout as the popup opens at
                // the bottom of the activity's root view.
                ll_popup.startAnimation(AnimationUtils
                        .loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_popup:
                //编辑框
                contentPop.setText("");
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            // Cancelling empties the draft so the next opening starts blank, and stops the slide
            // animation.
            case R.id.bbs_send_comment_cancel:
                //取消按钮
                contentPop.setText("");
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            // An empty draft is rejected with a toast before any network check, and the return
            // leaves the popup open.
            case R.id.bbs_send_comment_send:
                //发送按钮
                if (TextUtils.isEmpty(contentPop.getText().toString())) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (HttpRequest.isConnectedInternet(this)) {
                    ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
                    // The popup stays open until addBbsReplyHandler reports success.
                    getBbsReplyHttpData();
                } else {
                    Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // 填充popwindow里面的内容
    private void initPopupWindow() {
        pop = new PopupWindow(BbsReplyActivity.this);
        View view = getLayoutInflater().inflate(R.layout.pop_bbs_comment, null);
        ll_popup = (RelativeLayout) view.findViewById(R.id.bbs_send_comment_editsend_layout);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // Full width and content height; the empty BitmapDrawable background, together with
        // focusable and outside-touchable, lets a touch outside the popup or the back key dismiss
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // 自动获取焦点，出现键盘
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 推送输入法
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示的View里的内容
        // 获取POP里的内容
        contentPop = (EditText) view.findViewById(R.id.bbs_send_comment_edit);
        sendPop = (TextView) view.findViewById(R.id.bbs_send_comment_send);
        cancelPop = (TextView) view.findViewById(R.id.bbs_send_comment_cancel);
        // 设置点击事件
        ll_popup.setOnClickListener(this);
        sendPop.setOnClickListener(this);
        cancelPop.setOnClickListener(this);
    }

    /**
     * 发表评论
     */
    private void getBbsReplyHttpData() {
        // The comment text is encoded into the query string of the request URL.
        HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.addBBSReply + "?bbs_id=" + bbsId
                + "&content=" + Uri.encode(contentPop.getText().toString()), null, addBbsReplyHandler, HttpRequest.POST,
                preferences.getStringPreference(Contant.TOKEN, ""));
        // The result goes to addBbsReplyHandler; the token saved under Contant.TOKEN, or an empty
        // string, is handed to HttpRequest with the request.
        asynHttp.execute();
    }

    private void getHttpData() {
        // Initial load with only the post id; bbsReplyHandler treats its reply like a pull-down
        // with nothing saved.
        HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getBBSReply + "?bbs_id=" + bbsId, null, bbsReplyHandler, HttpRequest.GET,
                preferences.getStringPreference(Contant.TOKEN, ""));
        asynHttp.execute();
    }

    /**
     * 上拉/下拉刷新评论列表
     */
    private void getRefreshHttpData(String uri, int bbsReplyId) {
        // uri picks the direction (getLastestBBSReply from the pull-down, getPreBBSReply from the
        // pull-up), and bbsReplyId is the first or last reply on screen.
        HttpRequest asynHttp = new HttpRequest(Contant.uri + uri + "?bbs_id=" + bbsId
                + "&bbs_reply_id=" + bbsReplyId, null, bbsReplyHandler, HttpRequest.GET,
                preferences.getStringPreference(Contant.TOKEN, ""));
        asynHttp.execute();
    }

    // 添加论坛评论的Handler
    private Handler addBbsReplyHandler = new Handler() {
        // The loading dialog is closed for every message; only what == 1 is parsed, and any other
        // value leaves the popup and draft as they were.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {
                // An empty body is reported as a timeout.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // errcode 200 means success; otherwise the server's msg string is shown
                        // and the list is unchanged.
                        if (jsonObject.getInt("errcode") == 200) {
                            JSONObject msgObject = jsonObject.getJSONObject("msg");
                            BbsInfo bbsInfo = new BbsInfo();
                            bbsInfo.setContent(msgObject.getString("content"));
                            bbsInfo.setTime(msgObject.getInt("time"));
                            bbsInfo.setNickName(msgObject.getString("nickname"));
                            bbsInfo.setBbsReplyId(msgObject.getInt("bbs_reply_id"));
                            // isNull is true both for a missing head key and for a JSON null, and
                            // either one becomes an empty string.
                            if (msgObject.isNull("head")) {
                                bbsInfo.setHead("");
                            } else {
                                bbsInfo.setHead(msgObject.getString("head"));
                            }
                            // The new reply goes first, and the title becomes the title string
                            // followed by the list size, so 20 replies plus this one shows 21.
                            bbsReplyList.add(0, bbsInfo);
                            titleText.setText(getResources().getString(R.string.bbs_reply_title)
                                    + bbsReplyList.size());
                            adapter.notifyDataSetChanged();
                            // The draft is cleared and the popup closed only after success, so a
                            // failed send keeps the text for another try.
                            contentPop.setText("");
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        } else {
                            Toast.makeText(BbsReplyActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the dialog was already closed above.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BbsReplyActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // BbsReplyActivity的Handler
    private Handler bbsReplyHandler = new Handler() {
        // Serves the first load, pull-down and pull-up alike; isPullDownToRefresh tells them
        // apart.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("errcode") == 200) {
                            JSONObject msgObject = jsonObject.getJSONObject("msg");
                            // Each element must carry content, time, nickname and bbs_reply_id; a
                            // missing one throws JSONException, which is caught below.
                            JSONArray bbsReplyListArray = msgObject.getJSONArray("bbs_reply_list");
                            for (int i = 0; i < bbsReplyListArray.length(); i++) {
                                JSONObject obj = bbsReplyListArray.getJSONObject(i);
                                BbsInfo bbsInfo = new BbsInfo();
                                bbsInfo.setContent(obj.getString("content"));
                                bbsInfo.setTime(obj.getInt("time"));
                                bbsInfo.setNickName(obj.getString("nickname"));
                                bbsInfo.setBbsReplyId(obj.getInt("bbs_reply_id"));
                                if (obj.isNull("head")) {
                                    bbsInfo.setHead("");
                                } else {
                                    bbsInfo.setHead(obj.getString("head"));
                                }
                                bbsReplyList.add(bbsInfo);
                            }
                            // The saved replies go after the newer ones; after a pull-up the flag
                            // is false and nothing is appended.
                            if (isPullDownToRefresh) {
                                bbsReplyList.addAll(temporaryList);
                            }
                            // The count in the title includes replies restored from temporaryList.
                            titleText.setText(getResources().getString(R.string.bbs_reply_title)
                                    + bbsReplyList.size());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(BbsReplyActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On a server error the saved replies still come back, so a failed
                            // pull-down does not leave the list empty.
                            if (isPullDownToRefresh) {
                                bbsReplyList.addAll(temporaryList);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(BbsReplyActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                }
                // Closes the pull indicator for every what == 1 outcome, including an empty body
                // or bad JSON.
                pullToRefershListView.onRefreshComplete();
            } else {
                // A timed-out pull-down puts back the saved replies; the indicator closes too.
                if (isPullDownToRefresh) {
                    bbsReplyList.addAll(temporaryList);
                }
                adapter.notifyDataSetChanged();
                pullToRefershListView.onRefreshComplete();
            }
        }
    };

    /**
     * 初始化图片
     */
    private void initImageLoader() {
        // 获取图片加载对象
        imageLoader = ImageLoader.getInstance();
        // 选项配置
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .showStubImage(R.drawable.default_avatar)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // 初始化默认图片
        if (!imageLoader.isInited()) {
            // ImageLoader is one shared instance configured once, so later screens skip this step
            // because isInited is then true; RGB_565 in the options above uses half the memory per
            // pixel of ARGB_8888.
            ImageUtils.initImageLoader(this);
        }
    }
}
