/*
 * Builds and submits a new post made of text plus optional photos, an optional video and an
 * optional picked place. Each picker is a child activity started for a result, and
 * onActivityResult folds its answer into the shared fields selectedPhoto, videoPath, cityString,
 * locationString, log and lat. One bottom popup serves both photos and videos: isSelectPicture,
 * set by the button that opened it, decides what its two buttons launch, and popString_1 and
 * popString_2 hold their labels. Submitting reads those fields on a background thread, posts them
 * with the stored token, and addPostHandler reports the outcome back on the main thread.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drarinor.adapter.AddPostPhotoGalleryAdapter;
import com.drarinor.browseimage.ImagePagerActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.LocationBean;
import com.drarinor.domain.LocationInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.Bimp;
import com.drarinor.untils.FileUtils;
import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.UploadUtil;
import com.drarinor.widget.SpaceItemDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPostActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the camera; the image pager opened from the gallery row also uses it, and
	 * it is matched in the RESULT_OK switch of onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private TextView locationText, addPostText;
	private EditText contextEdit;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private Button cameraPop, photoPop;
	private String popString_1, popString_2;
	private ImageView backImage, selectPhotoImage, selectVideoImage;
	private RecyclerView photoGallery;
	private VideoView videoView;
	private AddPostPhotoGalleryAdapter photoGalleryAdapter;
	/**
	 * Set by the photo or video button just before the popup opens; true makes the popup take or
	 * pick pictures, false makes it record or pick videos.
	 */
	private boolean isSelectPicture = true;
	private String locationString = "", contentString = "";
	/**
	 * Coordinates from a picked place; they are sent only when longitude is non-zero, so the
	 * default 0.00 means no coordinates are sent.
	 */
	private Double log = 0.00, lat = 0.00;
	/**
	 * Empty until a video is chosen; the tap handler and the upload both treat empty as no video.
	 */
	private String videoPath = "";
	/**
	 * Photos to upload, in the order shown in the gallery row; the adapter, the image pager and
	 * the album picker are all handed this list.
	 */
	private ArrayList<ImageItem> selectedPhoto = null;
	private String tokenString, cityString = "", headString;
	private Preferences preferences;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	String[] locationNumber;
	/**
	 * Touch-down position on the video, compared with the lift position to tell a tap from a drag.
	 */
	private float xInView, yInView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// videoView is only assigned in initView, so it is checked before suspending.
		if (videoView != null)
			videoView.suspend();
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(selectPhotoImage);
		ImageUtils.releaseImageView(selectVideoImage);
	}

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_addpost);
		// The window's own view is the anchor passed to showAtLocation.
		parentView = getWindow().getDecorView();
		preferences = Preferences.getInstance(this);
		// The token goes with the upload request; an empty default means none is stored.
		tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		headString = preferences.getStringPreference(Contant.HEAD, "");
		imageLoader = ImageLoader.getInstance();
		// Missing, failed and still-loading images all show the same icon; RGB_565 uses 2 bytes
		// per pixel instead of 4 for ARGB_8888, halving decoded bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_58)
				.showImageOnFail(R.drawable.icon_58)
				.showStubImage(R.drawable.icon_58).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// ImageLoader is a process-wide singleton, so it is configured only when not yet set up.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(this);
		}
	}

	@Override
	public void initView() {
		// The list is kept if initView runs again, so chosen photos survive and an existing
		// adapter just receives the same list through updata.
		if (selectedPhoto == null) {
			selectedPhoto = new ArrayList<ImageItem>();
		}
		backImage = (ImageView) findViewById(R.id.addpost_back);
		selectPhotoImage = (ImageView) findViewById(R.id.addpost_select_photo);
		selectVideoImage = (ImageView) findViewById(R.id.addpost_select_video);
		contextEdit = (EditText) findViewById(R.id.addpost_content);
		locationText = (TextView) findViewById(R.id.addpost_location);
		addPostText = (TextView) findViewById(R.id.addpost_add);
		photoGallery = (RecyclerView) findViewById(R.id.addpost_photogallery);
		videoView = (VideoView) findViewById(R.id.addpost_videoview);
		photoGallery.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		photoGallery.addItemDecoration(new SpaceItemDecoration(
				getResources().getDimensionPixelSize(
						R.dimen.recyclerview_item_space)));

		if (photoGalleryAdapter == null) {
			photoGalleryAdapter = new AddPostPhotoGalleryAdapter(this,
					selectedPhoto);
			photoGallery.setAdapter(photoGalleryAdapter);
		} else {
			photoGalleryAdapter.updata(selectedPhoto);
		}
		// The row stays hidden while empty; onActivityResult makes it visible once a photo is
		// added.
		if (selectedPhoto.size() == 0) {
			photoGallery.setVisibility(View.GONE);
		}

		// Default labels are the picture ones; each picker button sets its own labels again before
		// showing the popup.
		setPopString_1(getResources().getString(R.string.take_picture));
		setPopString_2(getResources().getString(R.string.from_album));
		// The popup must exist before onClick calls showPopupWindow or pop.dismiss.
		initPopupWindow();
	}

	@Override
	public void setListener() {
		// Must run after initView, because it attaches listeners to views and to the adapter
		// created there.
		backImage.setOnClickListener(this);
		addPostText.setOnClickListener(this);
		selectPhotoImage.setOnClickListener(this);
		selectVideoImage.setOnClickListener(this);
		locationText.setOnClickListener(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xInView = event.getX();
					yInView = event.getY();

					break;
				// Example: down at (100,100) and up at (115,108) moves 15 and 8 pixels, so it
				// counts as a tap and opens the full-screen player; up at (130,100) moves 30 and
				// is ignored.
				case MotionEvent.ACTION_UP:
					// Counts as a tap only if the finger moved at most 20px
					if (!(Math.abs(event.getX() - xInView) > 20 || Math
							.abs(event.getY() - yInView) > 20)) {
						// A tap does nothing until a video has been chosen.
						if (!TextUtils.isEmpty(videoPath)) {
							Intent intent = new Intent(AddPostActivity.this,
									BidVideoActivity.class);
							intent.putExtra(BidVideoActivity.BIG_VIDEO_STRING,
									videoPath);
							startActivityForResult(intent, 140);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what lets the view receive the
				// matching ACTION_UP.
				return true;
			}
		});
		photoGalleryAdapter
				.setmListener(new AddPostPhotoGalleryAdapter.MyItemClickListener() {

					@Override
					public void onItemClick(View view, int postion) {
						// Opens the pager on the tapped photo with the whole list and its index;
						// its result comes back under TAKE_PICTURE.
						Intent intent = new Intent(AddPostActivity.this,
								ImagePagerActivity.class);
						intent.setAction("Dynamic");
						intent.putExtra("image_urls", selectedPhoto);
						intent.putExtra("image_index", postion);
						intent.putExtra("isLoad", false);
						startActivityForResult(intent, TAKE_PICTURE);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Keyboard state is read up front; only the two picker buttons use it, to hide the
		// keyboard before the popup slides in.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		switch (view.getId()) {
		case R.id.addpost_back:
			finish();
			break;
		case R.id.addpost_add:
			// Nothing is sent without a connection or with empty text; place, photos and video are
			// all optional.
			if (HttpRequest.isConnectedInternet(this)) {
				if (TextUtils.isEmpty(contextEdit.getText().toString())) {
					Toast.makeText(this, R.string.addpost_content_null,
							Toast.LENGTH_SHORT).show();
				} else {
					// The text is copied into a field before the thread starts, because the thread
					// builds its request from fields.
					contentString = contextEdit.getText().toString();
					// The progress dialog stays up until addPostHandler dismisses it on any reply.
					ShowDialog.getInstance().showDialog(
							AddPostActivity.this,
							getResources().getString(
									R.string.addpost_dialog_message));
					// Network work runs off the main thread; parameters are built inside it from
					// the fields as they stand at that moment.
					new Thread() {
						public void run() {
							super.run();
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							// Coordinates go only as a pair and only with a non-zero longitude, so
							// a place chosen without coordinates sends neither.
							if (log != 0) {
								params.add(new BasicNameValuePair("log", ""
										+ String.valueOf(log)));
								params.add(new BasicNameValuePair("lat", ""
										+ String.valueOf(lat)));
							}
							if (!TextUtils.isEmpty(locationString)) {
								params.add(new BasicNameValuePair("location",
										locationString));
							}
							if (!TextUtils.isEmpty(cityString)) {
								params.add(new BasicNameValuePair("city",
										cityString));
							}
							params.add(new BasicNameValuePair("content",
									contentString));
							// One pair is added per photo, so two photos give two entries both
							// named picture, each holding that photo's image path.
							if (selectedPhoto != null && selectedPhoto.size() > 0) {
								for (int i = 0; i < selectedPhoto.size(); i++) {
									params.add(new BasicNameValuePair(
											"picture", selectedPhoto.get(i)
													.getImagePath()));
								}
							}
							if (!TextUtils.isEmpty(videoPath)) {
								params.add(new BasicNameValuePair("video",
										videoPath));
							}
							// The reply arrives through addPostHandler: msg.what 1 carries the
							// response body and 0 is reported as a timeout.
							UploadUtil.post(Contant.uri + Contant.addPost,
									params, tokenString, addPostHandler);
						};
					}.start();

				}

			} else {
				Toast.makeText(this, R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.addpost_select_photo:
			// The keyboard is hidden so it does not cover the popup that appears at the bottom.
			if (isOpen) {
				imm.hideSoftInputFromWindow(contextEdit.getWindowToken(), 0);
			}
			// Picture mode: the popup's buttons now mean camera photo and album.
			isSelectPicture = true;
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			setPopString_1(getResources().getString(R.string.take_picture));
			setPopString_2(getResources().getString(R.string.from_album));
			showPopupWindow();
			break;
		case R.id.addpost_select_video:
			if (isOpen) {
				imm.hideSoftInputFromWindow(contextEdit.getWindowToken(), 0);
			}
			// Video mode: the same buttons now mean video capture (request 205) and a video from
			// the phone (request 204).
			isSelectPicture = false;
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			setPopString_1(getResources().getString(R.string.take_video));
			setPopString_2(getResources().getString(R.string.from_phone));
			showPopupWindow();
			break;
		case R.id.addpost_location:
			// Request 801's result carries the chosen place; onActivityResult turns it into the
			// location fields.
			startActivityForResult(new Intent(this,
					VirtualLocationActivity.class), 801);
			break;
		case R.id.ll_popup:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera:
			// The camera button follows the mode set when the popup was opened.
			if (isSelectPicture) {
				photo();
			} else {
				startActivityForResult(new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE), 205);
			}
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			if (isSelectPicture) {
				try {
					Intent intent = new Intent(AddPostActivity.this,
							AlbumActivity.class);
					// The current selection is passed in so the album opens with those photos
					// already checked.
					intent.putExtra("selected", selectedPhoto);
					startActivityForResult(intent,
							AlbumActivity.SELECT_PHOTO_CODE);
					overridePendingTransition(
							R.anim.activity_translate_in,
							R.anim.activity_translate_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Intent ivideo = new Intent(
						Intent.ACTION_GET_CONTENT);
				ivideo.setType("video/*");
				// Request 204 returns a file or content URI, which getSelectVideoPath turns into a
				// path.
				startActivityForResult(Intent.createChooser(ivideo, null), 204);
			}
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_cancel:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it uses the main
	 * looper and handleMessage may touch views.
	 */
	Handler addPostHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first so the dialog closes on success, error and timeout alike.
			ShowDialog.getInstance().dismissDialog();
			switch (msg.what) {
			case 1:
				try {
					if (msg.obj.toString() != null) {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// errcode 200 shows the success toast and closes the screen; any other
						// code shows the server's msg text, and a body that is not JSON is only
						// logged, leaving the screen open.
						if (jsonObject.getInt("errcode") == 200) {
							Toast.makeText(AddPostActivity.this, "发布动态成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(
									AddPostActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(AddPostActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The place and album cases ignore resultCode and rely on data being non-null; backing out
		// of a picker normally gives null data, so nothing changes.
		if (data != null && requestCode == 801) {
			LocationInfo info = (LocationInfo) data
					.getSerializableExtra(VirtualLocationActivity.VIRTUAL_LOCATION_INFO);
			LocationBean bean = (LocationBean) data
					.getSerializableExtra(VirtualLocationActivity.VIRTUAL_LOCATION_ADDRESS);
			// A bean carries coordinates; an info alone sets only the text fields and leaves log
			// and lat as they were.
			if (bean != null) {
				cityString = bean.getCity();
				locationString = bean.getAddStr();
				log = bean.getLongitude();
				lat = bean.getLatitude();
			} else {
				cityString = info.getLocation();
				locationString = info.getAddress() + info.getLocationName();
			}
			// The label shows city and place joined with no separator.
			this.locationText.setText(cityString + locationString);
		}
		// AlbumActivity answers with result code SELECT_PHOTO_CODE rather than RESULT_OK, so this
		// block handles it and the RESULT_OK switch below skips it.
		if (data != null && requestCode == AlbumActivity.SELECT_PHOTO_CODE) {
			ArrayList<ImageItem> itemList = (ArrayList<ImageItem>) data
					.getSerializableExtra("selected");
			// Merges by image path: the inner loop reaches the end only when no match is found.
			// Example: current [a, b] and returned [b, c] give [a, b, c]. The merge only adds, so
			// photos unchecked in the album stay here.
			if (selectedPhoto.size() > 0) {
				int i;
				for (ImageItem item : itemList) {
					for (i = 0; i < selectedPhoto.size(); i++) {
						if (item.getImagePath().equals(
								selectedPhoto.get(i).getImagePath())) {
							break;
						}
					}
					if (i >= selectedPhoto.size()) {
						selectedPhoto.add(item);
					}
				}
			} else {
				selectedPhoto.addAll(itemList);
			}
			if (selectedPhoto.size() > 0) {
				photoGallery.setVisibility(View.VISIBLE);
			}
			photoGalleryAdapter.updata(selectedPhoto);
		}
		// Camera and video results are handled only with RESULT_OK.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// Without an output file, the image capture intent returns only a small bitmap
				// under data; saving it gives the photo a file path like album photos have.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				if (bm != null) {
					String photoPath = FileUtils.saveBitmap(bm);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(photoPath);
					selectedPhoto.add(takePhoto);
					if (selectedPhoto.size() > 0) {
						photoGallery.setVisibility(View.VISIBLE);
					}
					photoGalleryAdapter.updata(selectedPhoto);
				}
				break;
			case 204:
			case 205:
				// Picking (204) and recording (205) both end here; a null path, for example when
				// the MediaStore has no row, hides the video view.
				videoPath = getSelectVideoPath(data);
				Bimp.videoPath = videoPath;
				if (videoPath != null) {
					videoView.setVisibility(View.VISIBLE);
					videoView.setVideoPath(videoPath);
					if (!videoView.isPlaying()) {
						videoView.start();
					}
					// Once prepared, playback starts and loops, so the preview keeps repeating;
					// the completion listener reloads the path and restarts as a second way to
					// replay.
					videoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
									mp.setLooping(true);
								}
							});
					videoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									videoView.setVideoPath(videoPath);
									if (!videoView.isPlaying()) {
										videoView.start();
									}
								}
							});
				} else {
					videoView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	private void initPopupWindow() {
		// Built once from initView; the picture and video flows share it and only relabel its
		// buttons.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, together with focusable and outside-touchable, lets outside
		// touches and the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parentPop = (RelativeLayout) view
				.findViewById(R.id.parent);
		cameraPop = (Button) view.findViewById(R.id.item_popupwindows_camera);
		photoPop = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button cancelPop = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parentPop.setOnClickListener(this);
		cameraPop.setOnClickListener(this);
		photoPop.setOnClickListener(this);
		cancelPop.setOnClickListener(this);

	}

	private void showPopupWindow() {
		// Labels come from popString_1 and popString_2, which each caller sets first.
		cameraPop.setText(getPopString_1());
		photoPop.setText(getPopString_2());
		// Anchored to the window's decor view, full width and flush with the bottom edge.
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	private void photo() {
		// The result arrives as TAKE_PICTURE with a bitmap in the data extra.
		startActivityForResult(new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	/**
	 * Returns a filesystem path for a video URI, or null when data is null or the MediaStore has
	 * no row for it. File URIs give their decoded path; other URIs are looked up in the
	 * MediaStore DATA column.
	 */
	private String getSelectVideoPath(Intent data) {
		String path = null;
		if (data != null) {
			Uri uri = data.getData();
			if (uri.toString().contains("file:///")) {
				path = uri.getPath();
			} else {
				String[] filePathColumn = { MediaStore.Video.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn,
						null, null, null);
				// No cursor or no row leaves the path null.
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
					cursor.close();
				}
			}
		}
		return path;
	}

	public String getPopString_1() {
		return popString_1;
	}

	public void setPopString_1(String popString_1) {
		this.popString_1 = popString_1;
	}

	public String getPopString_2() {
		return popString_2;
	}

	public void setPopString_2(String popString_2) {
		this.popString_2 = popString_2;
	}
}
