/*
 * Shows one forum post's details. initView reads the post id, content URI and caller tag from the
 * launching Intent, shows the user's avatar, requests the post detail over HTTP, and loads the
 * content URI into a WebView when it is an http address. Each response comes back through one of
 * three Handlers, which dismisses the shared loading dialog and parses a JSON body where errcode
 * 200 means success. favourState is set from the detail response and flipped by each successful
 * collect request, and it drives the collect icon. Replies are sent from the edit box's send
 * action, and coming back from the reply screen re-fetches the detail.
 */
package com.drarinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeFromatUtils;
import com.drarinor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示帖子详情
 */
public class BbsInformationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Header and body fields filled by bbsDetailHandler; postNumText holds the reply count.
	 */
	private TextView originalText, typeText, wordNumberText, readNumberText,
			timeText, titleText, contentText, postNumText;

	private ImageView backImage, shareImage, picImage, collectImage, postImage;

	private CircleImageView headImage;

	private EditText writeBbsCommentText;

	private WebView contextWebView;

	private Preferences preference;

	/**
	 * "N" means not favourited; both the detail handler and the collect handler treat any other
	 * value as favourited.
	 */
	private String favourState = "N";

	/**
	 * Defaults to 0 when the Intent lacks the extra; sent as bbs_id in all three requests.
	 */
	private int bbsId;

	/**
	 * Compared in onClick against BbsActivity.BBS_ACTIVITY_STRING to choose which result code the
	 * back arrow returns.
	 */
	private String actionString = "";

	/**
	 * When it starts with "http" it is loaded in the WebView and shared as a link; otherwise the
	 * WebView is hidden and the string is shared as plain text.
	 */
	private String contentUri = "";

	private ImageLoader imageLoader;

	/**
	 * Shows the default avatar for empty, failed and in-progress loads, caches in memory and on
	 * disc, and decodes as RGB_565.
	 */
	private DisplayImageOptions options;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_bbs_information);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each ImageView is passed to ImageUtils.releaseImageView after the superclass teardown.
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(shareImage);
		ImageUtils.releaseImageView(picImage);
		ImageUtils.releaseImageView(collectImage);
		ImageUtils.releaseImageView(postImage);
	}

	@Override
	public void initView() {
		// The Intent extras are read before setWebView runs, because it uses contentUri.
		preference = Preferences.getInstance(this);
		if (getIntent() != null) {
			bbsId = getIntent().getIntExtra("bbsId", 0);
			contentUri = getIntent().getStringExtra("bbsContent");
			actionString = getIntent().getStringExtra(BbsActivity.BBS_ACTIVITY_STRING);
		}
		// Must run before the avatar display below, which uses imageLoader and options.
		initImageLoader();

		contextWebView = (WebView)findViewById(R.id.bbs_information_webView);
		backImage = (ImageView)findViewById(R.id.bbs_information_arrows);
		shareImage = (ImageView)findViewById(R.id.bbs_information_share);

		originalText = (TextView)findViewById(R.id.bbs_information_original_text);
		typeText = (TextView)findViewById(R.id.bbs_information_type);
		wordNumberText = (TextView)findViewById(R.id.bbs_information_word_number);
		readNumberText = (TextView)findViewById(R.id.bbs_information_read_number);
		timeText = (TextView)findViewById(R.id.bbs_information_time);
		titleText = (TextView)findViewById(R.id.bbs_information_title);
		contentText = (TextView)findViewById(R.id.bbs_information_content);

		headImage = (CircleImageView)findViewById(R.id.bbs_information_head);
		picImage = (ImageView)findViewById(R.id.bbs_information_pic);
		writeBbsCommentText = (EditText)findViewById(R.id.bbs_information_edit);

		collectImage = (ImageView)findViewById(R.id.bbs_information_collect);
		postImage = (ImageView)findViewById(R.id.bbs_information_post_image);
		postNumText = (TextView)findViewById(R.id.bbs_information_post_number);

		// The avatar URL is stored under Contant.HEAD; when it is empty, headImage keeps its
		// layout image.
		if (!TextUtils.isEmpty(preference.getStringPreference(Contant.HEAD, ""))) {
			imageLoader.displayImage(preference.getStringPreference(Contant.HEAD, ""), headImage, options);
		}

		// The loading dialog is shown only when a request is actually sent; bbsDetailHandler
		// dismisses it.
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			getHttpData();
		} else {
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
		// Runs whether or not the device is online.
		setWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackDown = false;
		// Back first steps through the WebView's history. Only when there is none does the key go
		// to the default handling, which sets no result code, unlike the arrow image.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && contextWebView.canGoBack()) {
			contextWebView.goBack();
			isBackDown = true;
		} else {
			isBackDown = super.onKeyDown(keyCode, event);
		}
		return isBackDown;
	}

	/**
	 * 设置WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		// 启用javascript
		contextWebView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps followed links inside this WebView.
		contextWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前的webview中跳转到新的url
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 新页面加载结束
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 新页面开始加载
				super.onPageStarted(view, url, favicon);
			}

		});

		contextWebView.reload();
		// The "http" prefix also matches "https" addresses.
		if (contentUri.startsWith("http")) {
			contextWebView.loadUrl(contentUri);
			contextWebView.setVisibility(View.VISIBLE);
		} else {
			contextWebView.setVisibility(View.GONE);
		}

	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.showStubImage(R.drawable.default_avatar)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Configures the shared loader only once; displayImage calls need a configured loader.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(this);
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		writeBbsCommentText.setOnClickListener(this);
		postImage.setOnClickListener(this);
		collectImage.setOnClickListener(this);
		// Only IME_ACTION_SEND is acted on, but true is returned for every action, so all editor
		// actions are consumed.
		writeBbsCommentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// Empty text shows a toast and sends nothing.
					if (TextUtils.isEmpty(writeBbsCommentText.getText().toString())) {
						Toast.makeText(BbsInformationActivity.this, "评论内容不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// Hides the keyboard before the request starts.
						InputMethodManager imm =
								(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
									0);
						}

						if (HttpRequest.isConnectedInternet(BbsInformationActivity.this)) {
							ShowDialog.getInstance().showDialog(BbsInformationActivity.this,
									getResources().getString(R.string.Loading));
							getBbsReplyHttpData();
						} else {
							Toast.makeText(BbsInformationActivity.this, R.string.internet_not_connect,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bbs_information_arrows:
				// A caller tagged as BbsActivity gets BbsActivity.BBS_RESULT_CODE; any other
				// caller gets the collection screen's code.
				if (actionString.equals(BbsActivity.BBS_ACTIVITY_STRING)) {
					setResult(BbsActivity.BBS_RESULT_CODE);
				} else {
					setResult(CollectionBbsActivity.COLLECTION_BBS_RESULT_CODE);
				}
				finish();
				break;
			case R.id.bbs_information_share:
				showShare(this);
				break;
			case R.id.bbs_information_post_image:
				// onActivityResult re-fetches the detail when BbsReplyActivity returns this same
				// constant as its result code.
				Intent intent = new Intent(this, BbsReplyActivity.class);
				intent.putExtra("bbsId", bbsId);
				startActivityForResult(intent, BbsReplyActivity.BBSINFORMATION_RESULTCODE);
				break;
			case R.id.bbs_information_collect:
				// 收藏帖子
				if (HttpRequest.isConnectedInternet(this)) {
					ShowDialog.getInstance().showDialog(this,
							getResources().getString(R.string.Loading));
					getCollectHttpData();
				} else {
					Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 请求网络，获取帖子详情
	 */
	private void getHttpData() {
		// GET to the detail endpoint with the post id in the query, for example bbsId 42 gives
		// "?bbs_id=42", authorised with the stored token.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getBBSDetail
				+ "?" + "bbs_id=" + bbsId, null, bbsDetailHandler,
				HttpRequest.GET, preference.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	/**
	 * 收藏帖子
	 */
	private void getCollectHttpData() {
		// PUT with the post id; the response goes to addBbsCollectHandler.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.addBBSFavor + "?"
				+ "bbs_id=" + bbsId, null, addBbsCollectHandler,
				HttpRequest.PUT, preference.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	private void getBbsReplyHttpData() {
		// The comment is Uri.encode'd into the query string so that characters like '&' or spaces
		// don't split it; "a&b" becomes "a%26b".
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.addBBSReply + "?"
				+ "bbs_id=" + bbsId + "&content=" + Uri.encode(writeBbsCommentText.getText().toString()), null,
				addBbsReplyHandler, HttpRequest.POST, Preferences.getInstance(this).getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	/**
	 * 帖子详情信息的处理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler bbsDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before parsing, so the dialog closes on every outcome.
			ShowDialog.getInstance().dismissDialog();
			Log.e("---------BBsInformationActivity----------", msg.obj.toString());
			// what == 1 means the response body is in msg.obj; any other value is reported as a
			// network timeout.
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// On errcode 200, "msg" is an object holding the post; otherwise it is an
						// error string shown as a toast.
						if (jsonObject.getInt("errcode") == 200) {
							JSONObject msgObject = jsonObject.getJSONObject("msg");
							// bbs_create_time is read as an int and formatted by
							// TimeFromatUtils.IntToDate.
							timeText.setText(TimeFromatUtils.IntToDate(msgObject.getInt("bbs_create_time")));
							titleText.setText(msgObject.getString("title"));
							typeText.setText(msgObject.getString("subtype_name"));
							contentText.setText(msgObject.getString("content"));

							// The picture is hidden when "pic" is JSON null or an empty string.
							if (!msgObject.isNull("pic") && !TextUtils.isEmpty(msgObject.getString("pic"))) {
								imageLoader.displayImage(msgObject.getString("pic"), picImage, options);
							} else {
								picImage.setVisibility(View.GONE);
							}
							// A null reply_num shows "0".
							if (!msgObject.isNull("reply_num")) {
								postNumText.setText(msgObject.getInt("reply_num") + "");
							} else {
								postNumText.setText("0");
							}
							// Sets the toggle baseline that addBbsCollectHandler flips later.
							favourState = msgObject.getString("favor_state");
							if ("N".equals(favourState)) {
								collectImage.setImageDrawable(getResources().getDrawable(R.drawable.bbs_06));
							} else {
								collectImage.setImageDrawable(getResources().getDrawable(R.drawable.bbs_17));
							}

						} else {
							Toast.makeText(BbsInformationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A parse error is only printed; fields set before the failing key keep
						// their new values.
						e.printStackTrace();
					}

				}
			} else {
				Toast.makeText(BbsInformationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 收藏帖子结果的处理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler addBbsCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// what == 1 means a server reply arrived; other values show the timeout toast.
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						// The toggle relies on favourState matching the server. Each success flips
						// "N" to "Y" and any other value to "N", and swaps the icon to match.
						if ("N".equals(favourState)) {
							favourState = "Y";
							collectImage.setImageDrawable(getResources().getDrawable(R.drawable.bbs_17));
						} else {
							favourState = "N";
							collectImage.setImageDrawable(getResources().getDrawable(R.drawable.bbs_06));
						}
					} else {
						Toast.makeText(BbsInformationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(BbsInformationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}

		}

	};

	/**
	 * 回复帖子结果的处理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler addBbsReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// Only what == 1 is handled. An empty body there is reported as a timeout.
			if (msg.what == 1) {
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if (jsonObject.getInt("errcode") == 200) {
							// On success the input box is cleared. The reply count is not
							// re-fetched here.
							writeBbsCommentText.setText("");
							Toast.makeText(BbsInformationActivity.this, "发表成功(^o^)", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BbsInformationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(BbsInformationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	/**
	 * 一键分享
	 * 
	 * @param context
	 */
	private void showShare(Context context) {
		// The share SDK is initialised on every call before the share panel is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		// An http address fills the title link, the text (prefixed with the app tag), the URL and
		// the site fields. Any other content is shared only as text.
		if (contentUri.startsWith("http")) {
			oks.setTitleUrl(contentUri);
			oks.setText("程序缘" + contentUri);
			oks.setUrl(contentUri);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(contentUri);
		} else {
			oks.setText(contentUri);
		}

		// 启动分享GUI
		oks.show(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keyed on resultCode, not requestCode. A reply screen returning this code triggers a
		// fresh detail request, so the reply count and other fields update.
		if (resultCode == BbsReplyActivity.BBSINFORMATION_RESULTCODE) {
			if (HttpRequest.isConnectedInternet(this)) {
				ShowDialog.getInstance().showDialog(this,
						getResources().getString(R.string.Loading));
				getHttpData();
			} else {
				Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
