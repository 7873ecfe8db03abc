/*
 * Edits two profiles on one screen: the user's own profile, filled from Preferences, and the
 * wanted partner ("TA") profile, loaded from the server when the screen opens. setContent_view
 * must run before initView, because initView reads the Preferences instance and the selection
 * lists it creates. initView binds the views, builds the three grid adapters, fills the own fields
 * and requests the TA data, and setListener routes every click to onClick. Most fields are edited
 * in child activities started for a result, and onActivityResult writes their answers back into
 * the views and fields. The two submit buttons turn the visible values into name/value pairs and
 * post them, and the response handlers close the shared loading dialog and, for the own profile,
 * copy the returned user into Preferences.
 */
package com.drarinor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.MyShapeTypeGridViewAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.AddressInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.FileUtils;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.UploadUtil;
import com.drarinor.widget.ShapeTypeGridView;
import com.drarinor.widget.XCFlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 男女资料修改界面
 * 
 */
public class EditInformationActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Header controls: the back arrow, the two tab images that switch between the own and TA
	 * scroll views, and the avatar that opens the photo popup.
	 */
	private ImageView backImage;
	private ImageView editMyInformationLayout;
	private ImageView editTAInformationLayout;
	private ImageView avaterImage;
	/**
	 * Only one of these two scroll views is visible at a time; the tab clicks in onClick swap
	 * their visibility.
	 */
	private ScrollView myInformationScrollView;
	private ScrollView taInformationScrollView;
	/**
	 * Changing the checked sex swaps which image set the own shape grid shows, while the same
	 * selection flags are kept.
	 */
	private RadioGroup sexRadioGroup;
	private RadioButton manRadioBtn;
	private RadioButton womanRadioBtn;

	private EditText nickNameEdit;
	private TextView brithdayText;
	private ImageView brithdayImgae;
	private TextView bodyHeightText;
	private TextView bodyTypeText;
	private TextView nativePlaceText;
	private TextView shopAddressText;
	private TextView workText;
	private TextView workYearText;
	private TextView myIncomeText;
	private EditText specialSkillEdit;
	private EditText marriageEdit;
	/**
	 * Each flow layout holds one tag TextView per selected entry and is rebuilt whenever the
	 * matching select list is rebuilt.
	 */
	private XCFlowLayout myHobbyXcFlowLayout;
	private XCFlowLayout myAppointmentXcFlowLayout;
	private ShapeTypeGridView shapeTypeGridView;

	/**
	 * Rows that open a child editor when tapped; each one's id is a case in onClick.
	 */
	private RelativeLayout brithdayLinearlayout;
	private RelativeLayout bodyHeightLinearlayout;
	private RelativeLayout bodyTypeLinearlayout;
	private RelativeLayout nativePlaceLinearlayout;
	private RelativeLayout shopAddressLinearlayout;
	private RelativeLayout myHobbyRelativeLayout;
	private RelativeLayout myAppointmentRelativeLayout;
	private RelativeLayout myIncomeRelativeLayout;
	private RelativeLayout myWorkYearRelativeLayout;
	private RelativeLayout workRelativeLayout;

	/**
	 * Tapping this view submits the own profile through commentMyInformation.
	 */
	private ImageView myCommentView;

	/* TA的资料 */
	private RadioGroup taSexRadioGroup;
	/**
	 * TA controls mirror the own ones; their values are sent under "ta_" keys by
	 * commentTAInformation.
	 */
	private RadioButton taManRadioBtn;
	private RadioButton taWomanRadioBtn;
	private LinearLayout taAddressLinearLayout;
	private LinearLayout taWorkLinearLayout;
	private LinearLayout taBodyTypeLinearLayout;
	private LinearLayout taAgeLinearLayout;
	private LinearLayout taIncomeLinearLayout;
	private TextView taAddressText;
	private TextView taWorkText;
	private TextView taBodyTypeText;
	private TextView taIncomeText;
	private TextView taAgeText;
	private ShapeTypeGridView taHoroscopeGridView;
	private ShapeTypeGridView taShapeTypeGridView;
	private ImageView taCommentView;

	/**
	 * The own place parts come from the stored place names. The TA parts start as empty strings
	 * and change only when the server response or the place editor supplies them, so they are sent
	 * as "" until then.
	 */
	private String proviceString;
	private String cityString;
	private String countryString;
	private String taProviceString = "";
	private String taCityString = "";
	private String taCountryString = "";
	/**
	 * The action of the launching intent; it is compared with userInformationAction to decide
	 * whether leaving the screen also opens MainActivity.
	 */
	private String actionString;
	/**
	 * The last code given to setHoroscopeImage, sent unchanged as HOROSCOPE when the own profile
	 * is submitted.
	 */
	private int horoscope;

	/**
	 * The grid click handlers flip entries of the flag arrays passed to these adapters and then
	 * call notifyDataSetChanged so the grids redraw.
	 */
	private MyShapeTypeGridViewAdapter adapter;
	private MyShapeTypeGridViewAdapter taHoroscopeAdapter;
	private MyShapeTypeGridViewAdapter taShapeTypeAdapter;

	/**
	 * Full option lists built by initList and handed to the hobby and appointment editor as the
	 * choices on offer.
	 */
	private ArrayList<String> myAppointmentArrayList;
	private ArrayList<String> myHobbyArrayList;

	/**
	 * Entries currently selected; filled from Preferences and editor results, and joined with
	 * commas on submit.
	 */
	private ArrayList<String> myAppointmentSelectList;
	private ArrayList<String> myHobbySelectList;

	/**
	 * One margin object shared by every tag view; tv holds only the most recently created tag.
	 */
	private ViewGroup.MarginLayoutParams mlp;
	private TextView tv;

	private Preferences preferences;
	private View parentView;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;

	private Button cameraPop;
	private Button photoPop;

	private static final int TAKE_PICTURE = 0x000001;

	/**
	 * Created in initImageLoader; the options object is built once and reused for each avatar
	 * display.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * Nine images per sex, index-aligned with the name arrays below: flag i in a shape flag array
	 * marks name i of the list for the current sex as selected.
	 */
	private int[] womanShapeTypeList = new int[] {
			R.drawable.me_shape_type_1, R.drawable.me_shape_type_2,
			R.drawable.me_shape_type_3, R.drawable.me_shape_type_4,
			R.drawable.me_shape_type_5, R.drawable.me_shape_type_6,
			R.drawable.me_shape_type_7, R.drawable.me_shape_type_8,
			R.drawable.me_shape_type_9, };
	private int[] manShapeTypeList = new int[] { R.drawable.ta_shape_type_1,
			R.drawable.ta_shape_type_2, R.drawable.ta_shape_type_3,
			R.drawable.ta_shape_type_4, R.drawable.ta_shape_type_5,
			R.drawable.ta_shape_type_6, R.drawable.ta_shape_type_7,
			R.drawable.ta_shape_type_8, R.drawable.ta_shape_type_9, };
	/**
	 * These names are what is sent to the server and what stored appearance strings are matched
	 * against, so they must match exactly.
	 */
	private String[] womanShapeTypeStringList = new String[] { "温柔气质型",
			"清新萝莉型", "女汉子型", "成熟御姐型", "呆萌可爱型", "清纯运动型", "文艺清新型", "性感狂野型",
			"搞怪犯二型" };
	private String[] manShapeTypeStringList = new String[] { "搞怪犯二型", "美人型",
			"人傻钱多型", "正太型", "成熟稳重型", "运动阳光型", "技术宅男型", "绅士儒雅型", "肌肉健美型" };
	/**
	 * Twelve sign names, index-aligned with horoscopeList and taHoroscopeOnclickList; the name at
	 * a set flag's index is what is sent.
	 */
	private String[] taHoroscopeStringList = new String[] { "摩羯座", "水瓶座",
			"双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座" };
	private int[] horoscopeList = new int[] {
			R.drawable.constellation_mojiezuo_year,
			R.drawable.constellation_shuipingzuo_year,
			R.drawable.constellation_shuangyuzuo_year,
			R.drawable.constellation_baiyangzuo_year,
			R.drawable.constellation_jinniuzuo_year,
			R.drawable.constellation_shuangzizuo_year,
			R.drawable.constellation_juxiezuo_year,
			R.drawable.constellation_shizizuo_year,
			R.drawable.constellation_chunvzuo_year,
			R.drawable.constellation_tianpingzuo_year,
			R.drawable.constellation_tianxiezuo_year,
			R.drawable.constellation_sheshou_year };

	/**
	 * Selection flags sized to the lists above (9, 9, 12); the grid handlers allow at most three
	 * of each array to be true.
	 */
	private boolean[] shapeTypeOnclickList = new boolean[9];
	private boolean[] taShapeTypeOnclickList = new boolean[9];
	private boolean[] taHoroscopeOnclickList = new boolean[12];

	/**
	 * Set by the tab clicks. updataHandler serves both submits, and only when this is true does it
	 * store the returned user in Preferences.
	 */
	private boolean isUpdataMyInformation = true;

	/**
	 * Values compared with the launching intent's action; the request codes below mark camera and
	 * gallery results in onActivityResult.
	 */
	public static final String userInformationAction = "com.drarinor.activity.UserInformationActivity";
	public static final String myInformationAction = "com.drarinor.fragment.MyInformationFragment";
	public static final int REQUEST_TAKEPHOTO = 200;
	public static final int REQUEST_SELECTPHOTO = 201;

	@SuppressLint("NewApi")
	@Override
	public void setContent_view() {
		// parentView is the shown layout, so the avatar popup can use it as the parent for
		// showAtLocation.
		parentView = LayoutInflater.from(EditInformationActivity.this).inflate(
				R.layout.activity_edit_information, null);
		// parentView is later passed to showAtLocation as the popup's parent.
		setContentView(parentView);
		// Created here because initView and setEditText read stored values through it.
		preferences = Preferences.getInstance(EditInformationActivity.this);
		// Created before initView so setEditText can add the stored hobbies and appointments to
		// them.
		myHobbySelectList = new ArrayList<String>();
		myAppointmentSelectList = new ArrayList<String>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the images shown in the header and birthday row through ImageUtils once the
		// activity is destroyed.
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(editMyInformationLayout);
		ImageUtils.releaseImageView(editTAInformationLayout);
		ImageUtils.releaseImageView(avaterImage);
		ImageUtils.releaseImageView(brithdayImgae);
	}

	@Override
	public void initView() {
		// Built first so the option lists exist before any editor can be opened.
		initList();
		// The action is kept for the back arrow and back key, which both compare it with
		// userInformationAction.
		if (getIntent() != null) {
			actionString = getIntent().getAction();
		}

		backImage = (ImageView) findViewById(R.id.edit_information_arrows);
		avaterImage = (ImageView) findViewById(R.id.edit_information_avatar);
		editMyInformationLayout = (ImageView) findViewById(R.id.edit_information_my);
		editTAInformationLayout = (ImageView) findViewById(R.id.edit_information_ta);
		myInformationScrollView = (ScrollView) findViewById(R.id.edit_information_me_scrollview);
		taInformationScrollView = (ScrollView) findViewById(R.id.edit_information_ta_scrollview);

		sexRadioGroup = (RadioGroup) findViewById(R.id.edit_information_sex_radiogroup);
		manRadioBtn = (RadioButton) findViewById(R.id.edit_information_man_radio);
		womanRadioBtn = (RadioButton) findViewById(R.id.edit_information_woman_radio);

		nickNameEdit = (EditText) findViewById(R.id.edit_information_nickname);
		brithdayText = (TextView) findViewById(R.id.edit_information_brithday_text);
		brithdayImgae = (ImageView) findViewById(R.id.edit_information_brithday_image);
		bodyHeightText = (TextView) findViewById(R.id.edit_information_bodyheight_text);
		bodyTypeText = (TextView) findViewById(R.id.edit_information_bodytype_text);
		nativePlaceText = (TextView) findViewById(R.id.edit_information_native_place_text);
		shopAddressText = (TextView) findViewById(R.id.edit_information_shop_address_text);
		workText = (TextView) findViewById(R.id.edit_information_work_text);
		workYearText = (TextView) findViewById(R.id.edit_information_work_year);
		specialSkillEdit = (EditText) findViewById(R.id.edit_information_special_skill);
		myIncomeText = (TextView) findViewById(R.id.edit_information_my_income);
		myHobbyXcFlowLayout = (XCFlowLayout) findViewById(R.id.edit_information_my_hobby);
		shapeTypeGridView = (ShapeTypeGridView) findViewById(R.id.edit_information_shape_type_gridview);

		brithdayLinearlayout = (RelativeLayout) findViewById(R.id.edit_information_brithday_linearlayout);
		bodyHeightLinearlayout = (RelativeLayout) findViewById(R.id.edit_information_bodyhight_linearlayout);
		bodyTypeLinearlayout = (RelativeLayout) findViewById(R.id.edit_information_bodytype_linearlayout);
		nativePlaceLinearlayout = (RelativeLayout) findViewById(R.id.edit_information_native_place_linearlayout);
		shopAddressLinearlayout = (RelativeLayout) findViewById(R.id.edit_information_shop_address_linearlayout);
		myAppointmentRelativeLayout = (RelativeLayout) findViewById(R.id.edit_information_appointment_relativelayout);
		myIncomeRelativeLayout = (RelativeLayout) findViewById(R.id.edit_information_my_income_linearlayout);
		myHobbyRelativeLayout = (RelativeLayout) findViewById(R.id.edit_information_my_hobby_linearlayout);
		myWorkYearRelativeLayout = (RelativeLayout) findViewById(R.id.edit_information_work_year_linearlayout);
		workRelativeLayout = (RelativeLayout) findViewById(R.id.edit_information_work_linearlayout);

		marriageEdit = (EditText) findViewById(R.id.edit_information_marrage);
		myAppointmentXcFlowLayout = (XCFlowLayout) findViewById(R.id.edit_information_appointment);
		myCommentView = (ImageView) findViewById(R.id.edit_information_my_comment);

		taSexRadioGroup = (RadioGroup) findViewById(R.id.edit_information_ta_sex_radiogroup);
		taManRadioBtn = (RadioButton) findViewById(R.id.edit_information_ta_man_radio);
		taWomanRadioBtn = (RadioButton) findViewById(R.id.edit_information_ta_woman_radio);
		taAddressLinearLayout = (LinearLayout) findViewById(R.id.edit_information_ta_address_linearlayout);
		taWorkLinearLayout = (LinearLayout) findViewById(R.id.edit_information_ta_work_linearlayout);
		taBodyTypeLinearLayout = (LinearLayout) findViewById(R.id.edit_information_ta_bodytype_linearlayout);
		taAgeLinearLayout = (LinearLayout) findViewById(R.id.edit_information_ta_age_linearlayout);
		taIncomeLinearLayout = (LinearLayout) findViewById(R.id.edit_information_ta_income_linearlayout);

		taAddressText = (TextView) findViewById(R.id.edit_information_ta_address);
		taWorkText = (TextView) findViewById(R.id.edit_information_ta_wrok);
		taBodyTypeText = (TextView) findViewById(R.id.edit_information_ta_bodytype);
		taIncomeText = (TextView) findViewById(R.id.edit_information_ta_income);
		taAgeText = (TextView) findViewById(R.id.edit_information_ta_age);
		taHoroscopeGridView = (ShapeTypeGridView) findViewById(R.id.edit_information_ta_startsign);
		taShapeTypeGridView = (ShapeTypeGridView) findViewById(R.id.edit_information_ta_shape_type);
		taCommentView = (ImageView) findViewById(R.id.edit_information_ta_comment);

		// The own grid starts with the woman images; setEditText switches it to the man images
		// when the stored gender is 1.
		adapter = new MyShapeTypeGridViewAdapter(
				EditInformationActivity.this, womanShapeTypeList,
				shapeTypeOnclickList);
		shapeTypeGridView.setAdapter(adapter);

		taHoroscopeAdapter = new MyShapeTypeGridViewAdapter(
				EditInformationActivity.this, horoscopeList,
				taHoroscopeOnclickList);
		taHoroscopeGridView.setAdapter(taHoroscopeAdapter);

		// The TA grid also starts with the woman images; the TA response switches it according to
		// ta_gender.
		taShapeTypeAdapter = new MyShapeTypeGridViewAdapter(
				EditInformationActivity.this, womanShapeTypeList,
				taShapeTypeOnclickList);
		taShapeTypeGridView.setAdapter(taShapeTypeAdapter);

		// Order matters: setEditText displays the avatar with imageLoader and options and calls
		// setUpdata on the adapter, so both must exist before it runs.
		initImageLoader();
		initPopupWindow();
		setEditText();

		// The TA fetch is made only when a connection exists; its loading dialog is closed by
		// informationHandler whatever the outcome.
		if (HttpRequest.isConnectedInternet(EditInformationActivity.this)) {
			ShowDialog.getInstance().showDialog(EditInformationActivity.this,
					getResources().getString(R.string.Loading));
			getTAHttpData(Contant.getYoursTa);
		} else {
			Toast.makeText(EditInformationActivity.this,
					R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}

		// Both flow layouts get the same handler, which does nothing beyond the default message
		// handling.
		myAppointmentXcFlowLayout.setHandler(xcFlowLayoutHandler);
		myHobbyXcFlowLayout.setHandler(xcFlowLayoutHandler);
	}

	@SuppressLint("NewApi")
	private void setEditText() {
		// Margins are the raw values given here (left 5, right 10, top 15, bottom 5) and apply to
		// every tag added with this object.
		mlp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		mlp.leftMargin = 5;
		mlp.rightMargin = 10;
		mlp.topMargin = 15;
		mlp.bottomMargin = 5;

		// A stored HEAD value is loaded as the avatar URL; an empty value shows the default avatar
		// directly.
		if (!TextUtils.isEmpty(preferences.getStringPreference(Contant.HEAD, ""))) {
			imageLoader.displayImage(
					preferences.getStringPreference(Contant.HEAD, ""),
					avaterImage, options);
		}else{
			avaterImage.setImageDrawable(getResources().
					getDrawable(R.drawable.default_avatar));
		}
		// The stored appearance is a comma-separated list of names. For example "女汉子型,文艺清新型" with
		// a female gender sets flags 2 and 6; names not in the list are ignored.
		String[] appearList = preferences.getStringPreference(
				Contant.APPEARANCE, "").split(",");
		// Gender 1 selects the man radio and image set; any other value, including the default 0,
		// selects the woman ones.
		if (preferences.getIntPreference(Contant.GENDER, 0) == 1) {
			manRadioBtn.setChecked(true);
			womanRadioBtn.setChecked(false);
			manRadioBtn.setBackground(getResources().getDrawable(
					R.drawable.edit_information_man_onclick));
			adapter.setUpdata(manShapeTypeList, shapeTypeOnclickList);

			// Matching is exact string equality, so a name with surrounding spaces sets no flag.
			for (int i = 0; i < appearList.length; i++) {
				for (int j = 0; j < shapeTypeOnclickList.length; j++) {
					if (appearList[i].equals(manShapeTypeStringList[j])) {
						shapeTypeOnclickList[j] = true;
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			manRadioBtn.setChecked(false);
			womanRadioBtn.setChecked(true);
			womanRadioBtn.setBackground(getResources().getDrawable(
					R.drawable.edit_information_woman_onclick));
			adapter.setUpdata(womanShapeTypeList, shapeTypeOnclickList);
			for (int i = 0; i < appearList.length; i++) {
				for (int j = 0; j < shapeTypeOnclickList.length; j++) {
					if (appearList[i].equals(womanShapeTypeStringList[j])) {
						shapeTypeOnclickList[j] = true;
					}
				}
			}
		}

		nickNameEdit.setText(preferences.getStringPreference(Contant.NICKNAME,
				""));
		brithdayText.setText(preferences.getStringPreference(Contant.BIRTHDAY,
				""));
		// Besides showing the sign image, this stores the code in horoscope, so an unedited
		// birthday still submits the stored code.
		setHoroscopeImage(preferences.getIntPreference(Contant.HOROSCOPE, 0));
		bodyHeightText.setText(preferences.getStringPreference(Contant.HEIGHT,
				""));
		bodyTypeText
				.setText(preferences.getStringPreference(Contant.SHAPE, ""));
		countryString = preferences.getStringPreference(Contant.COUNTRY_NAME,
				"");
		proviceString = preferences.getStringPreference(Contant.PROVINCE_NAME,
				"");
		cityString = preferences.getStringPreference(Contant.CITY_NAME, "");
		// The three parts are shown joined with no separator.
		nativePlaceText.setText(countryString + proviceString + cityString);
		workText.setText(preferences.getStringPreference(Contant.PROFESSION,
				""));
		workYearText.setText(preferences.getStringPreference(
				Contant.WORKING_LIFE, ""));

		// Hobbies are split on either an ASCII or a fullwidth comma, and empty pieces such as the
		// middle of "读书,,健身" are skipped. Each kept piece becomes a white centred tag and is added
		// to myHobbySelectList, keeping the views and the list in step.
		if (!TextUtils.isEmpty(preferences.getStringPreference(Contant.HOBBY,
				""))) {
			String[] hobbySplit = preferences.getStringPreference(
					Contant.HOBBY, "").split(",|，");
			for (int i = 0; i < hobbySplit.length; i++) {
				if (!TextUtils.isEmpty(hobbySplit[i])) {
					tv = new TextView(EditInformationActivity.this);
					tv.setText(hobbySplit[i]);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.hobby_appointment_o));
					myHobbyXcFlowLayout.addView(tv, mlp);
					myHobbySelectList.add(hobbySplit[i]);
				}
			}
		}

		// Accepted dating is stored under the literal key "accepted_dating", the same key
		// updataHandler writes.
		if (!TextUtils.isEmpty(preferences.getStringPreference(
				"accepted_dating", ""))) {
			String[] acceptedySplit = preferences.getStringPreference(
					"accepted_dating", "").split(",|，");
			for (int i = 0; i < acceptedySplit.length; i++) {
				if (!TextUtils.isEmpty(acceptedySplit[i])) {
					tv = new TextView(EditInformationActivity.this);
					tv.setGravity(Gravity.CENTER);
					tv.setText(acceptedySplit[i]);
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.hobby_appointment_o));
					myAppointmentXcFlowLayout.addView(tv, mlp);
					myAppointmentSelectList.add(acceptedySplit[i]);
				}
			}
		}

		specialSkillEdit.setText(preferences.getStringPreference(
				Contant.SPECIALITY, ""));
		marriageEdit.setText(preferences.getStringPreference(
				Contant.MARITAL_STATUS, ""));
		myIncomeText
				.setText(preferences.getStringPreference(Contant.INCOME, ""));
		shopAddressText.setText(preferences.getStringPreference(
				Contant.DEFAULT_ADDRESS, ""));

	}

	/** 初始化头像工具类 **/
	private void initImageLoader() {
		// The loader is a shared instance; options are only built while still null, so repeated
		// calls reuse them.
		imageLoader = ImageLoader.getInstance();
		if (options == null) {
			// Empty, failing and in-progress loads all show the default avatar; RGB_565 uses two
			// bytes per pixel instead of four for ARGB_8888.
			options = new DisplayImageOptions.Builder()
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.default_avatar)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.default_avatar)
					// 设置图片在下载期间显示的图片，下载的图片缓存在内存中
					.showStubImage(R.drawable.default_avatar).cacheInMemory()
					// 设置下载的图片缓存在SD卡中
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		// The loader is configured through ImageUtils only on first use, before setEditText asks
		// it to display the avatar.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(this);
		}
	}

	@Override
	public void setListener() {
		// Every row, tab and button here uses this activity's onClick, which dispatches on the
		// view id.
		taAgeLinearLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		editMyInformationLayout.setOnClickListener(this);
		editTAInformationLayout.setOnClickListener(this);
		avaterImage.setOnClickListener(this);
		brithdayLinearlayout.setOnClickListener(this);
		bodyHeightLinearlayout.setOnClickListener(this);
		bodyTypeLinearlayout.setOnClickListener(this);
		myAppointmentRelativeLayout.setOnClickListener(this);
		myIncomeRelativeLayout.setOnClickListener(this);
		myHobbyRelativeLayout.setOnClickListener(this);
		myWorkYearRelativeLayout.setOnClickListener(this);

		nativePlaceLinearlayout.setOnClickListener(this);
		shopAddressLinearlayout.setOnClickListener(this);

		workRelativeLayout.setOnClickListener(this);
		myCommentView.setOnClickListener(this);

		taAddressLinearLayout.setOnClickListener(this);
		taBodyTypeLinearLayout.setOnClickListener(this);
		taIncomeLinearLayout.setOnClickListener(this);
		taWorkLinearLayout.setOnClickListener(this);
		taCommentView.setOnClickListener(this);
		// Tapping a selected cell clears it. Tapping an unselected cell counts the current
		// selections and sets it only if fewer than three. For example, with cells 0, 2 and 5
		// selected, tapping 7 shows the toast, while tapping 2 leaves two selected.
		shapeTypeGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loop acts only at i == position, so one tap changes at most one flag.
				for (int i = 0; i < shapeTypeOnclickList.length; i++) {
					if (i == position && shapeTypeOnclickList[i]) {
						shapeTypeOnclickList[i] = false;
					} else if (i == position && !shapeTypeOnclickList[i]) {
						int index = 0;
						for (int j = 0; j < shapeTypeOnclickList.length; j++) {
							if (shapeTypeOnclickList[j]) {
								index++;
							}
						}
						if (index < 3) {
							shapeTypeOnclickList[i] = true;
						} else {
							Toast.makeText(EditInformationActivity.this,
									"只能选3个外形类型哦~~~^_^~~~",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// The same three-item limit and toggle rule, applied to the twelve TA signs.
		taHoroscopeGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < taHoroscopeOnclickList.length; i++) {
					if (i == position && taHoroscopeOnclickList[i]) {
						taHoroscopeOnclickList[i] = false;
					} else if (i == position && !taHoroscopeOnclickList[i]) {
						int index = 0;
						for (int j = 0; j < taHoroscopeOnclickList.length; j++) {
							if (taHoroscopeOnclickList[j]) {
								index++;
							}
						}
						if (index < 3) {
							taHoroscopeOnclickList[i] = true;
						} else {
							Toast.makeText(EditInformationActivity.this,
									"只能选3个星座哦~~~^_^~~~", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				taHoroscopeAdapter.notifyDataSetChanged();
			}
		});

		// The same toggle rule for the TA shape grid, whose image set follows the TA sex radio.
		taShapeTypeGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < taShapeTypeOnclickList.length; i++) {
					if (i == position && taShapeTypeOnclickList[i]) {
						taShapeTypeOnclickList[i] = false;
					} else if (i == position && !taShapeTypeOnclickList[i]) {
						int index = 0;
						for (int j = 0; j < taShapeTypeOnclickList.length; j++) {
							if (taShapeTypeOnclickList[j]) {
								index++;
							}
						}
						if (index < 3) {
							taShapeTypeOnclickList[i] = true;
						} else {
							Toast.makeText(EditInformationActivity.this,
									"只能选3个外形类型哦~~~^_^~~~",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				taShapeTypeAdapter.notifyDataSetChanged();
			}
		});

		// Switching sex swaps the image set but keeps the flags, so a selected index then names
		// the other list's entry; index 1 is "清新萝莉型" for woman and "美人型" for man.
		sexRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.edit_information_man_radio) {
							manRadioBtn.setChecked(true);
							womanRadioBtn.setChecked(false);
							manRadioBtn.setBackground(getResources()
									.getDrawable(
											R.drawable.edit_information_man_onclick));
							womanRadioBtn
									.setBackground(getResources().getDrawable(
											R.drawable.edit_information_woman_normal));
							adapter.setUpdata(manShapeTypeList,
									shapeTypeOnclickList);
						} else {
							manRadioBtn.setChecked(false);
							womanRadioBtn.setChecked(true);
							manRadioBtn.setBackground(getResources()
									.getDrawable(
											R.drawable.edit_information_man_normal));
							womanRadioBtn
									.setBackground(getResources().getDrawable(
											R.drawable.edit_information_woman_onclick));
							adapter.setUpdata(womanShapeTypeList,
									shapeTypeOnclickList);
						}
					}
				});

		// The TA sex radio works the same way on the TA shape adapter and its flags.
		taSexRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.edit_information_ta_man_radio) {
							taManRadioBtn.setChecked(true);
							taWomanRadioBtn.setChecked(false);
							taManRadioBtn.setBackground(getResources()
									.getDrawable(
											R.drawable.edit_information_man_onclick));
							taWomanRadioBtn
									.setBackground(getResources()
											.getDrawable(
													R.drawable.edit_information_woman_normal));
							taShapeTypeAdapter.setUpdata(manShapeTypeList,
									taShapeTypeOnclickList);
						} else {
							taManRadioBtn.setChecked(false);
							taWomanRadioBtn.setChecked(true);
							taManRadioBtn.setBackground(getResources()
									.getDrawable(
											R.drawable.edit_information_man_normal));
							taWomanRadioBtn
									.setBackground(getResources()
											.getDrawable(
													R.drawable.edit_information_woman_onclick));
							taShapeTypeAdapter.setUpdata(womanShapeTypeList,
									taShapeTypeOnclickList);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// One intent is reused by every case. Each editor launch adds its extras and a request
		// code, and that code picks the matching case in onActivityResult.
		Intent intent = new Intent();
		switch (v.getId()) {
		// When opened with userInformationAction, MainActivity is started before this screen
		// finishes; otherwise the screen just finishes.
		case R.id.edit_information_arrows:
			if (actionString.equals(userInformationAction)) {
				intent.setClass(EditInformationActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.edit_information_my:
			// Selecting a tab sets isUpdataMyInformation, swaps the tab images and shows only that
			// tab's scroll view.
			isUpdataMyInformation = true;
			editMyInformationLayout.setImageDrawable(getResources()
					.getDrawable(R.drawable.edit_my_infromation_onclick));
			editTAInformationLayout
					.setImageDrawable(getResources().getDrawable(
							R.drawable.eddit_ta_information_normal));
			myInformationScrollView.setVisibility(View.VISIBLE);
			taInformationScrollView.setVisibility(View.GONE);
			break;
		case R.id.edit_information_ta:
			isUpdataMyInformation = false;
			editMyInformationLayout
					.setImageDrawable(getResources().getDrawable(
							R.drawable.edit_my_information_normal));
			editTAInformationLayout.setImageDrawable(getResources()
					.getDrawable(R.drawable.edit_ta_information_onclick));
			myInformationScrollView.setVisibility(View.GONE);
			taInformationScrollView.setVisibility(View.VISIBLE);
			break;
		// The popup content slides in with the translate animation and is shown at the bottom of
		// the layout.
		case R.id.edit_information_avatar:
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					EditInformationActivity.this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		// Birthday edits return on code 100, which updates both the birthday text and the sign
		// image.
		case R.id.edit_information_brithday_linearlayout:
			intent.putExtra(EditBrithdayActivity.EDIT_BRITHDAY_AGE,
					brithdayText.getText().toString());
			intent.setClass(EditInformationActivity.this,
					EditBrithdayActivity.class);
			startActivityForResult(intent, 100);
			break;
		// The unit is stripped before sending, so "170cm" is passed as "170"; the case for code
		// 101 adds "cm" back.
		case R.id.edit_information_bodyhight_linearlayout:
			intent.putExtra(EditBodyHeightActivity.EDIT_BODYHEIGHT_HEIGHT,
					bodyHeightText.getText().toString().replace("cm", ""));
			intent.setClass(EditInformationActivity.this,
					EditBodyHeightActivity.class);
			startActivityForResult(intent, 101);
			break;
		// The same body type editor serves both profiles, told apart by EDIT_BODYTYPE_MY_TYPE; own
		// results return on 102 and TA results on 132.
		case R.id.edit_information_bodytype_linearlayout:
			intent.putExtra(EditBodyTypeActivity.EDIT_BODYTYPE_MY_TYPE, true);
			intent.putExtra(EditBodyTypeActivity.EDIT_BODYTYPE_TYPE,
					bodyTypeText.getText().toString());
			intent.setClass(EditInformationActivity.this,
					EditBodyTypeActivity.class);
			startActivityForResult(intent, 102);
			break;
		// The three place parts are passed separately, and the result on 105 replaces all three.
		case R.id.edit_information_native_place_linearlayout:
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY,
					countryString);
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_PROVICE,
					proviceString);
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_CITY,
					cityString);
			intent.putExtra(EditNativePlaceActivity.EDIT_MY_NATIVE_PLACE, true);
			intent.setClass(EditInformationActivity.this,
					EditNativePlaceActivity.class);
			startActivityForResult(intent, 105);
			break;
		// No extras are sent; the result on 110 carries an AddressInfo whose address is shown.
		case R.id.edit_information_shop_address_linearlayout:
			intent.setClass(EditInformationActivity.this,
					EditMyAddressActivity.class);
			startActivityForResult(intent, 110);
			break;
		case R.id.edit_information_work_linearlayout:
			intent.setClass(EditInformationActivity.this,
					EditMyWorkActivity.class);
			intent.putExtra(EditMyWorkActivity.EDIT_WORK_MY_WORK, true);
			intent.putExtra(EditMyWorkActivity.EDIT_WORK_WORK,
					workText.getText().toString());
			startActivityForResult(intent, 121);
			break;
		case R.id.edit_information_work_year_linearlayout:
			intent.putExtra(EditWorkYear.EDIT_WORKYEAR_YEAR,
					workYearText.getText().toString());
			intent.setClass(EditInformationActivity.this, EditWorkYear.class);
			startActivityForResult(intent, 103);
			break;
		// Both the current selection and the full option list are passed, with IS_HOBBY false; the
		// result returns on 988.
		case R.id.edit_information_appointment_relativelayout:
			intent.putExtra(
					EditHoppyAndAppointmentActivity.EDIT_SELECT_APPOINTMENT_STRING,
					myAppointmentSelectList);
			intent.putExtra(
					EditHoppyAndAppointmentActivity.EDIT_APPOINTENT_STRING,
					myAppointmentArrayList);
			intent.putExtra(EditHoppyAndAppointmentActivity.IS_HOBBY, false);
			intent.setClass(EditInformationActivity.this,
					EditHoppyAndAppointmentActivity.class);
			startActivityForResult(intent, 988);
			break;
		case R.id.edit_information_my_income_linearlayout:
			intent.putExtra(EditIncomeActivity.EDIT_INCOME_MY_INCOME, true);
			intent.putExtra(EditIncomeActivity.EDIT_INCOME_INCOME,
					myIncomeText.getText().toString());
			intent.setClass(EditInformationActivity.this,
					EditIncomeActivity.class);
			startActivityForResult(intent, 104);
			break;
		// Same editor with IS_HOBBY true; the hobby result returns on 987.
		case R.id.edit_information_my_hobby_linearlayout:
			intent.putExtra(
					EditHoppyAndAppointmentActivity.EDIT_SELECT_HOBBY_STRING,
					myHobbySelectList);
			intent.putExtra(EditHoppyAndAppointmentActivity.EDIT_HOBBY_STRING,
					myHobbyArrayList);
			intent.putExtra(EditHoppyAndAppointmentActivity.IS_HOBBY, true);
			intent.setClass(EditInformationActivity.this,
					EditHoppyAndAppointmentActivity.class);
			startActivityForResult(intent, 987);
			break;
		case R.id.edit_information_my_comment:
			commentMyInformation();
			break;
		// The TA place uses the same editor with EDIT_MY_NATIVE_PLACE false and returns on 136.
		case R.id.edit_information_ta_address_linearlayout:
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY,
					taCountryString);
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_PROVICE,
					taProviceString);
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_CITY,
					taCityString);
			intent.putExtra(EditNativePlaceActivity.EDIT_MY_NATIVE_PLACE, false);
			intent.setClass(EditInformationActivity.this,
					EditNativePlaceActivity.class);
			startActivityForResult(intent, 136);
			break;
		case R.id.edit_information_ta_work_linearlayout:
			intent.setClass(EditInformationActivity.this,
					EditMyWorkActivity.class);
			intent.putExtra(EditMyWorkActivity.EDIT_WORK_MY_WORK, false);
			intent.putExtra(EditMyWorkActivity.EDIT_WORK_WORK, taWorkText
					.getText().toString());
			startActivityForResult(intent, 131);
			break;
		case R.id.edit_information_ta_bodytype_linearlayout:
			intent.putExtra(EditBodyTypeActivity.EDIT_BODYTYPE_MY_TYPE, false);
			intent.putExtra(EditBodyTypeActivity.EDIT_BODYTYPE_TYPE,
					taBodyTypeText.getText().toString());
			intent.setClass(EditInformationActivity.this,
					EditBodyTypeActivity.class);
			startActivityForResult(intent, 132);
			break;
		// TA age edits return on code 190.
		case R.id.edit_information_ta_age_linearlayout:
			intent.putExtra(EditAgeActvity.EDIT_TA_AGE, taAgeText.getText()
					.toString());
			intent.setClass(EditInformationActivity.this, EditAgeActvity.class);
			startActivityForResult(intent, 190);
			break;
		case R.id.edit_information_ta_income_linearlayout:
			intent.putExtra(EditIncomeActivity.EDIT_INCOME_MY_INCOME, false);
			intent.putExtra(EditIncomeActivity.EDIT_INCOME_INCOME, taIncomeText
					.getText().toString());
			intent.setClass(EditInformationActivity.this,
					EditIncomeActivity.class);
			startActivityForResult(intent, 130);
			break;

		case R.id.edit_information_ta_comment:
			commentTAInformation();
			break;

		// Popup actions: each one dismisses the popup and clears the slide animation.
		case R.id.ll_popup:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera:
			// The camera is launched before the popup closes; its bitmap returns on
			// REQUEST_TAKEPHOTO.
			photo();
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			// The picker queries external images, and the picked Uri returns on
			// REQUEST_SELECTPHOTO.
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, REQUEST_SELECTPHOTO);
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

	/** 提交自己配置的信息到服务器 **/
	private void commentMyInformation() {
		// Values are taken from the views and fields on screen, not from Preferences, so unsaved
		// editor results are included.
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		// Gender is sent as "1" for man and "0" otherwise, the same coding setEditText reads.
		if (manRadioBtn.isChecked()) {
			param.add(new BasicNameValuePair(Contant.GENDER, "1"));
		} else {
			param.add(new BasicNameValuePair(Contant.GENDER, "0"));
		}
		param.add(new BasicNameValuePair(Contant.BIRTHDAY, brithdayText
				.getText().toString()));
		// The horoscope sent is the one shown: the stored preference, or the sign of a birthday
		// picked in this session.
		param.add(new BasicNameValuePair(Contant.HOROSCOPE, "" + horoscope));
		param.add(new BasicNameValuePair(Contant.HEIGHT, bodyHeightText
				.getText().toString()));
		param.add(new BasicNameValuePair(Contant.SHAPE, bodyTypeText.getText()
				.toString()));
		param.add(new BasicNameValuePair(Contant.PROFESSION, workText.getText()
				.toString()));
		param.add(new BasicNameValuePair(Contant.WORKING_LIFE, workYearText
				.getText().toString()));
		param.add(new BasicNameValuePair(Contant.SPECIALITY, specialSkillEdit
				.getText().toString()));
		// Items are joined with commas and no trailing comma: ["读书","健身"] gives "读书,健身", and an
		// empty list gives "".
		String hobbyString = "";
		for (int i = 0; i < myHobbySelectList.size(); i++) {
			if (i == myHobbySelectList.size() - 1) {
				hobbyString = hobbyString + myHobbySelectList.get(i);
			} else {
				hobbyString = hobbyString + myHobbySelectList.get(i) + ",";
			}
		}
		param.add(new BasicNameValuePair(Contant.HOBBY, hobbyString));
		param.add(new BasicNameValuePair(Contant.NICKNAME, nickNameEdit
				.getText().toString()));
		param.add(new BasicNameValuePair(Contant.INCOME, myIncomeText.getText()
				.toString()));
		// The place strings are sent under the country_id, province_id and city_id keys as held,
		// whether they came from the stored place names or from the place editor.
		param.add(new BasicNameValuePair("country_id", countryString));
		param.add(new BasicNameValuePair("province_id", proviceString));
		param.add(new BasicNameValuePair("city_id", cityString));
		param.add(new BasicNameValuePair("marital_status", marriageEdit
				.getText().toString()));
		String acceptedString = "";
		for (int i = 0; i < myAppointmentSelectList.size(); i++) {
			if (i == myAppointmentSelectList.size() - 1) {
				acceptedString = acceptedString + myAppointmentSelectList.get(i);
			} else {
				acceptedString = acceptedString
						+ myAppointmentSelectList.get(i) + ",";
			}
		}
		param.add(new BasicNameValuePair("accepted_dating", acceptedString));
		// Shape names are joined with a trailing comma: flags 0 and 4 under woman give
		// "温柔气质型,呆萌可爱型,". split(",") drops the trailing empty piece when setEditText reads the
		// value back.
		String shapeTypeString = "";
		if (manRadioBtn.isChecked()) {
			for (int i = 0; i < shapeTypeOnclickList.length; i++) {
				if (shapeTypeOnclickList[i]) {
					shapeTypeString = shapeTypeString
							+ manShapeTypeStringList[i] + ",";
				}
			}
		} else {
			for (int i = 0; i < shapeTypeOnclickList.length; i++) {
				if (shapeTypeOnclickList[i]) {
					shapeTypeString = shapeTypeString
							+ womanShapeTypeStringList[i] + ",";
				}
			}
		}
		param.add(new BasicNameValuePair(Contant.APPEARANCE, shapeTypeString));
		// The loading dialog shown here is closed by updataHandler.
		if (HttpRequest.isConnectedInternet(EditInformationActivity.this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			updataInformationHttpData(Contant.updateMe, 1, param);
		} else {
			Toast.makeText(EditInformationActivity.this,
					R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	/** 提交TA的信息到服务器 **/
	private void commentTAInformation() {
		// TA values use "ta_" keys and the same "1"/"0" gender coding as the own profile.
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		if (taManRadioBtn.isChecked()) {
			param.add(new BasicNameValuePair("ta_gender", "1"));
		} else {
			param.add(new BasicNameValuePair("ta_gender", "0"));
		}
		param.add(new BasicNameValuePair("ta_income", taIncomeText.getText()
				.toString()));
		param.add(new BasicNameValuePair("ta_age", taAgeText.getText()
				.toString()));
		param.add(new BasicNameValuePair("ta_shape",
				taBodyTypeText.getText().toString()));
		param.add(new BasicNameValuePair("ta_country_id", taCountryString));
		param.add(new BasicNameValuePair("ta_province_id", taProviceString));
		param.add(new BasicNameValuePair("ta_city_id", taCityString));
		param.add(new BasicNameValuePair("ta_profession", taWorkText.getText()
				.toString()));

		// The shape names come from the list matching the TA sex radio, while the sign names
		// always come from the single sign list.
		String tashapeTypeString = "";
		String taHoroscope = "";
		if (taManRadioBtn.isChecked()) {
			for (int i = 0; i < taShapeTypeOnclickList.length; i++) {
				if (taShapeTypeOnclickList[i]) {
					tashapeTypeString = tashapeTypeString
							+ manShapeTypeStringList[i] + ",";
				}
			}
		} else {
			for (int i = 0; i < taShapeTypeOnclickList.length; i++) {
				if (taShapeTypeOnclickList[i]) {
					tashapeTypeString = tashapeTypeString
							+ womanShapeTypeStringList[i] + ",";
				}
			}
		}

		// Signs are joined with a trailing comma; flags 0 and 3 give "摩羯座,白羊座,".
		for (int i = 0; i < taHoroscopeOnclickList.length; i++) {
			if (taHoroscopeOnclickList[i]) {
				taHoroscope = taHoroscope + taHoroscopeStringList[i] + ",";
			}
		}

		param.add(new BasicNameValuePair("ta_appearance", tashapeTypeString));
		param.add(new BasicNameValuePair("ta_horoscope", taHoroscope));
		if (HttpRequest.isConnectedInternet(EditInformationActivity.this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			// The response goes to updataHandler; the TA tab has set isUpdataMyInformation to
			// false, so nothing is written to Preferences.
			updataInformationHttpData(Contant.updateYoursTa, 1, param);
		} else {
			Toast.makeText(EditInformationActivity.this,
					R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// When opened with userInformationAction, MainActivity is started and the screen finished,
		// and the default back handling still runs afterwards.
		if (actionString.equals(userInformationAction)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled in two passes. The first switch covers editor results whenever data
		// is non-null, without checking resultCode; the second covers photo results only with
		// RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			switch (requestCode) {
			// The horoscope code defaults to 0 when the extra is absent.
			case 100:
				brithdayText
						.setText(data
								.getStringExtra(EditBrithdayActivity.EDIT_BRITHDAY_AGE));
				setHoroscopeImage(data.getIntExtra(
						EditBrithdayActivity.EDIT_BRITHDAY_HOROSCOPE, 0));
				break;
			case 101:
				// 要带cm结尾的
				bodyHeightText
						.setText(data
								.getStringExtra(EditBodyHeightActivity.EDIT_BODYHEIGHT_HEIGHT)
								+ "cm");
				break;
			case 102:
				bodyTypeText
						.setText(data
								.getStringExtra(EditBodyTypeActivity.EDIT_BODYTYPE_TYPE));
				break;
			case 103:
				workYearText
						.setText(data
								.getStringExtra(EditWorkYear.EDIT_WORKYEAR_YEAR));
				break;
			case 104:
				myIncomeText
						.setText(data
								.getStringExtra(EditIncomeActivity.EDIT_INCOME_INCOME));
				break;
			case 105:
				// All three place parts are replaced together and shown joined with no separator,
				// for example "中国" + "广东" + "深圳" gives "中国广东深圳".
				countryString = data
						.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY);
				proviceString = data
						.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_PROVICE);
				cityString = data
						.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_CITY);
				nativePlaceText.setText(countryString + proviceString
						+ cityString);
				break;
			// A missing AddressInfo leaves the shown address unchanged.
			case 110:
				AddressInfo info = (AddressInfo) data
						.getSerializableExtra(EditMyAddressActivity.EDIT_MY_ADDRESS_DEFAULT_ADDRESS);
				if (info != null) {
					shopAddressText.setText(info.getAddress());
				}
				break;
			case 121:
				workText.setText(data
						.getStringExtra(EditMyWorkActivity.EDIT_WORK_WORK));
				break;
			case 130:
				taIncomeText
						.setText(data
								.getStringExtra(EditIncomeActivity.EDIT_INCOME_INCOME));
				break;
			case 131:
				taWorkText.setText(data
						.getStringExtra(EditMyWorkActivity.EDIT_WORK_WORK));
				break;
			case 132:
				taBodyTypeText
						.setText(data
								.getStringExtra(EditBodyTypeActivity.EDIT_BODYTYPE_TYPE));
				break;
			// The TA place parts are stored for the next submit and shown joined, the same way as
			// the own place.
			case 136:
				taCountryString = data
						.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY);
				taProviceString = data
						.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_PROVICE);
				taCityString = data
						.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_CITY);
				taAddressText
						.setText(taCountryString + taProviceString
								+ taCityString);
				break;
			case 190:
				taAgeText
						.setText(data.getStringExtra(EditAgeActvity.EDIT_TA_AGE));
				break;
			// The views and the list are cleared before rebuilding, so the result replaces the
			// selection rather than adding to it; an empty result leaves both empty.
			case 987:
				String hobbyString = data
						.getStringExtra(EditHoppyAndAppointmentActivity.EDIT_HOBBY_STRING);
				myHobbyXcFlowLayout.removeAllViews();
				myHobbySelectList.clear();
				if (!TextUtils.isEmpty(hobbyString)) {
					String[] hobbySplit = hobbyString.split(",|，");
					for (int i = 0; i < hobbySplit.length; i++) {
						if (!TextUtils.isEmpty(hobbySplit[i])) {
							tv = new TextView(EditInformationActivity.this);
							tv.setGravity(Gravity.CENTER);
							tv.setText(hobbySplit[i]);
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.hobby_appointment_o));
							myHobbyXcFlowLayout.addView(tv, mlp);
							myHobbySelectList.add(hobbySplit[i]);
						}
					}
				}

				break;
			// Unlike hobbies, appointment results are split on the ASCII comma only.
			case 988:
				String appString = data
						.getStringExtra(EditHoppyAndAppointmentActivity.EDIT_APPOINTENT_STRING);
				myAppointmentXcFlowLayout.removeAllViews();
				myAppointmentSelectList.clear();
				if (!TextUtils.isEmpty(appString)) {
					String[] appSplit = appString.split(",");
					for (int i = 0; i < appSplit.length; i++) {
						if (!TextUtils.isEmpty(appSplit[i])) {
							tv = new TextView(EditInformationActivity.this);
							tv.setGravity(Gravity.CENTER);
							tv.setText(appSplit[i]);
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.hobby_appointment_o));
							myAppointmentXcFlowLayout.addView(tv, mlp);
							myAppointmentSelectList.add(appSplit[i]);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		// The photo cases below need both data and RESULT_OK.
		if (data == null || resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_TAKEPHOTO:
			// The camera returns its picture in the "data" extra. FileUtils.saveBitmap writes it
			// and gives the path that is uploaded; a null bitmap shows the default avatar and
			// uploads nothing, since picString stays "".
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			String picString = "";
			if (bm != null) {
				@SuppressWarnings("unused")
				String picFileName = String.valueOf(System.currentTimeMillis());
				picString = FileUtils.saveBitmap(bm);
				avaterImage.setImageBitmap(bm);
			}else{
				avaterImage.setImageDrawable(getResources().
						getDrawable(R.drawable.default_avatar));
			}

			if (!TextUtils.isEmpty(picString)) {
				if (HttpRequest.isConnectedInternet(EditInformationActivity.this)) {
					headGetHttpData(picString);
				} else {
					Toast.makeText(EditInformationActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case REQUEST_SELECTPHOTO:
			Uri selectUri = data.getData();
			// 抽取图片的地址
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The DATA column gives the file path behind the picked Uri; a provider without one
			// gives no path, and nothing is uploaded. The file is decoded scaled down for
			// display, and its path is what gets uploaded.
			Cursor cursor = this.getContentResolver().query(selectUri,
					filePathColumn, null, null, null);
			String picPath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// Only the first row is read, and a missing column (index -1) leaves picPath null.
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picPath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			Bitmap picBitmap = ImageUtils.getSmallBitmap(picPath);
			avaterImage.setImageBitmap(picBitmap);
			if (!TextUtils.isEmpty(picPath)) {
				if (HttpRequest.isConnectedInternet(EditInformationActivity.this)) {
					headGetHttpData(picPath);
				} else {
					Toast.makeText(EditInformationActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	/**
	 * Passed to both flow layouts in initView; it adds no handling of its own.
	 */
	@SuppressLint("HandlerLeak")
	private Handler xcFlowLayoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取服务器有关TA的信息
	 * 
	 * @param uri
	 */
	private void getTAHttpData(String uri) {
		// The URL is Contant.uri plus the path, sent with no parameters and the stored token; the
		// reply arrives on informationHandler.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + uri, null,
				informationHandler, 2, preferences.getStringPreference(
						Contant.TOKEN, ""));
		asynHttp.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler informationHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed first, so success, error and failure all close the dialog shown
			// in initView.
			ShowDialog.getInstance().dismissDialog();
			// what == 1 carries the reply text; any other value shows the timeout toast.
			if (msg.what == 1) {
				if (msg.obj.toString() != null) {
					Log.e("--------EditInformationActivity getTA---------",
							msg.obj.toString());
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// errcode 200 means the "ta" object under "msg" is read; any other code
						// shows the string under "msg" as a toast.
						if (jsonObject.getInt("errcode") == 200) {
							JSONObject taObject = jsonObject
									.getJSONObject("msg").getJSONObject("ta");
							// Each place part is kept for the TA place editor and appended only when
							// it is present and not JSON null. The result may be partial or "" when
							// all three are missing.
							String addressString = "";
							if (!taObject.isNull("ta_country_id")) {
								taCountryString = taObject.getString("ta_country_id");
								addressString = addressString
										+ taObject.getString("ta_country_id");
							}
							if (!taObject.isNull("ta_province_id")) {
								taProviceString = taObject.getString("ta_province_id");
								addressString = addressString
										+ taObject.getString("ta_province_id");
							}
							if (!taObject.isNull("ta_city_id")) {
								taCityString = taObject.getString("ta_city_id");
								addressString = addressString
										+ taObject.getString("ta_city_id");
							}
							taAddressText.setText(addressString);
							// JSON null fields are shown as empty text rather than the string
							// "null".
							if (taObject.isNull("ta_profession")) {
								taWorkText.setText("");
							} else {
								taWorkText.setText(taObject
										.getString("ta_profession"));
							}
							if (taObject.isNull("ta_age")) {
								taAgeText.setText("");
							} else {
								taAgeText.setText(taObject.getString("ta_age"));
							}
							if (taObject.isNull("ta_income")) {
								taIncomeText.setText("");
							} else {
								taIncomeText.setText(taObject
										.getString("ta_income"));
							}
							if (taObject.isNull("ta_shape")) {
								taBodyTypeText.setText("");
							} else {
								taBodyTypeText.setText(taObject
										.getString("ta_shape"));
							}
							// The comma-separated sign names set matching flags, for example
							// "双鱼座,天秤座" sets indexes 2 and 9; unknown names are ignored.
							if (!taObject.isNull("ta_horoscope")) {
								String[] taHoroscopeList = taObject.getString(
										"ta_horoscope").split(",");
								for (int i = 0; i < taHoroscopeList.length; i++) {
									for (int j = 0; j < taHoroscopeOnclickList.length; j++) {
										if (taHoroscopeList[i]
												.equals(taHoroscopeStringList[j])) {
											taHoroscopeOnclickList[j] = true;
										}
									}
								}
								taHoroscopeAdapter.notifyDataSetChanged();
							}
							// ta_gender 0 selects the woman radio and images; any other value
							// selects the man ones, and a null ta_gender just shows the man
							// images.
							if (!taObject.isNull("ta_gender")) {
								String[] taappearList = taObject.getString(
										"ta_appearance").split(",");
								if (taObject.getInt("ta_gender") == 0) {
									if (!taObject.isNull("ta_appearance")) {
										for (int i = 0; i < taappearList.length; i++) {
											for (int j = 0; j < taShapeTypeOnclickList.length; j++) {
												if (taappearList[i]
														.equals(womanShapeTypeStringList[j])) {
													taShapeTypeOnclickList[j] = true;
												}
											}
										}
									}
									taShapeTypeAdapter.notifyDataSetChanged();

									taManRadioBtn.setChecked(false);
									taWomanRadioBtn.setChecked(true);
									taManRadioBtn
											.setBackground(getResources()
													.getDrawable(
															R.drawable.edit_information_man_normal));
									taWomanRadioBtn
											.setBackground(getResources()
													.getDrawable(
															R.drawable.edit_information_woman_onclick));
									taShapeTypeAdapter.setUpdata(
											womanShapeTypeList,
											taShapeTypeOnclickList);
								} else {
									if (!taObject.isNull("ta_appearance")) {
										for (int i = 0; i < taappearList.length; i++) {
											for (int j = 0; j < taShapeTypeOnclickList.length; j++) {
												if (taappearList[i]
														.equals(manShapeTypeStringList[j])) {
													taShapeTypeOnclickList[j] = true;
												}
											}
										}
									}
									taManRadioBtn.setChecked(true);
									taWomanRadioBtn.setChecked(false);
									taManRadioBtn
											.setBackground(getResources()
													.getDrawable(
															R.drawable.edit_information_man_onclick));
									taWomanRadioBtn
											.setBackground(getResources()
													.getDrawable(
															R.drawable.edit_information_woman_normal));
									taShapeTypeAdapter.setUpdata(
											manShapeTypeList,
											taShapeTypeOnclickList);
								}
							} else {
								taShapeTypeAdapter.setUpdata(manShapeTypeList,
										taShapeTypeOnclickList);
							}
						} else {
							Toast.makeText(EditInformationActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(EditInformationActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 提交资料信息到服务器
	 * 
	 * @param uri
	 */
	private void updataInformationHttpData(String uri, int type,
			ArrayList<NameValuePair> param) {
		// Shared by both submits; the type is passed through to HttpRequest, and the reply goes to
		// updataHandler.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + uri, param,
				updataHandler, type, preferences.getStringPreference(
						Contant.TOKEN, ""));
		asynHttp.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler updataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				if (msg.obj.toString() != null) {
					try {
						Log.e("------EditInformationActivity---updataHandler--------",
								msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// On errcode 200 the success toast is shown for either profile, and user
						// fields are stored only for the own profile.
						if (jsonObject.getInt("errcode") == 200) {
							if (isUpdataMyInformation) {
								JSONObject userJson = jsonObject.getJSONObject(
										"msg").getJSONObject("user");

								// Each field follows one pattern: JSON null stores "" (or 0 for
								// integer fields), otherwise the value is stored. The isNull
								// checks use literal keys while reads use Contant constants, so
								// each constant must equal its key.
								if (userJson.isNull("birthday")) {
									preferences
											.setStringPreference(
													Contant.BIRTHDAY, "");
								} else {
									preferences.setStringPreference(
											Contant.BIRTHDAY,
											userJson.getString(Contant.BIRTHDAY));
								}

								if (userJson.isNull("city_name")) {
									preferences.setStringPreference(
											Contant.CITY_NAME, "");
								} else {
									preferences.setStringPreference(
											Contant.CITY_NAME,
											userJson.getString(Contant.CITY_NAME));
								}

								if (userJson.isNull("appearance")) {
									preferences.setStringPreference(
											Contant.APPEARANCE, "");
								} else {
									preferences.setStringPreference(
											Contant.APPEARANCE,
											userJson.getString(Contant.APPEARANCE));
								}

								// updatetime, horoscope and gender are stored as integers and
								// default to 0 when null.
								if (userJson.isNull("updatetime")) {
									preferences.setIntPreference(
											Contant.UPDATETIME, 0);
								} else {
									preferences.setIntPreference(
											Contant.UPDATETIME,
											userJson.getInt(Contant.UPDATETIME));
								}

								if (userJson.isNull("speciality")) {
									preferences.setStringPreference(
											Contant.SPECIALITY, "");
								} else {
									preferences
											.setStringPreference(
													Contant.SPECIALITY,
													userJson.getString(Contant.SPECIALITY));
								}

								if (userJson.isNull("nickname")) {
									preferences.setStringPreference(
											Contant.NICKNAME, "");
								} else {
									preferences.setStringPreference(
											Contant.NICKNAME,
											userJson.getString(Contant.NICKNAME));
								}

								if (userJson.isNull("province_id")) {
									preferences.setStringPreference(
											Contant.PROVINCE_ID, "");
								} else {
									preferences.setStringPreference(
											Contant.PROVINCE_ID,
											userJson.getString(Contant.PROVINCE_ID));
								}

								if (userJson.isNull("profession")) {
									preferences.setStringPreference(
											Contant.PROFESSION, "");
								} else {
									preferences.setStringPreference(
											Contant.PROFESSION,
											userJson.getString(Contant.PROFESSION));
								}

								if (userJson.isNull("country_id")) {
									preferences.setStringPreference(
											Contant.COUNTRY_ID, "");
								} else {
									preferences.setStringPreference(
											Contant.COUNTRY_ID,
											userJson.getString(Contant.COUNTRY_ID));
								}

								if (userJson.isNull("hobby")) {
									preferences.setStringPreference(
											Contant.HOBBY, "");
								} else {
									preferences.setStringPreference(
											Contant.HOBBY,
											userJson.getString(Contant.HOBBY));
								}

								// Stored under the literal "accepted_dating" key that setEditText
								// reads.
								if (userJson.isNull("accepted_dating")) {
									preferences.setStringPreference(
											"accepted_dating", "");
								} else {
									preferences.setStringPreference(
											"accepted_dating",
											userJson.getString("accepted_dating"));
								}

								if (userJson.isNull("shape")) {
									preferences.setStringPreference(
											Contant.SHAPE, "");
								} else {
									preferences.setStringPreference(
											Contant.SHAPE,
											userJson.getString(Contant.SHAPE));
								}

								if (userJson.isNull("country_name")) {
									preferences.setStringPreference(
											Contant.COUNTRY_NAME, "");
								} else {
									preferences
											.setStringPreference(
													Contant.COUNTRY_NAME,
													userJson.getString(Contant.COUNTRY_NAME));
								}

								if (userJson.isNull("city_id")) {
									preferences.setStringPreference(
											Contant.CITY_ID, "");
								} else {
									preferences.setStringPreference(
											Contant.CITY_ID,
											userJson.getString(Contant.CITY_ID));
								}

								if (userJson.isNull("emid")) {
									preferences
											.setStringPreference(Contant.EMID,
													"");
								} else {
									preferences.setStringPreference(
											Contant.EMID,
											userJson.getString(Contant.EMID));
								}

								if (userJson.isNull("province_name")) {
									preferences.setStringPreference(
											Contant.PROVINCE_NAME, "");
								} else {
									preferences
											.setStringPreference(
													Contant.PROVINCE_NAME,
													userJson.getString(Contant.PROVINCE_NAME));
								}

								if (userJson.isNull("height")) {
									preferences.setStringPreference(
											Contant.HEIGHT, "");
								} else {
									preferences.setStringPreference(
											Contant.HEIGHT,
											userJson.getString(Contant.HEIGHT));
								}

								if (userJson.isNull("income")) {
									preferences.setStringPreference(
											Contant.INCOME, "");
								} else {
									preferences.setStringPreference(
											Contant.INCOME,
											userJson.getString(Contant.INCOME));
								}

								if (userJson.isNull("year")) {
									preferences.setStringPreference(
											Contant.YEAR, "");
								} else {
									preferences.setStringPreference(
											Contant.YEAR,
											userJson.getString(Contant.YEAR));
								}

								if (userJson.isNull("working_life")) {
									preferences.setStringPreference(
											Contant.WORKING_LIFE, "");
								} else {
									preferences
											.setStringPreference(
													Contant.WORKING_LIFE,
													userJson.getString(Contant.WORKING_LIFE));
								}

								if (userJson.isNull("horoscope")) {
									preferences.setIntPreference(
											Contant.HOROSCOPE, 0);
								} else {
									preferences.setIntPreference(
											Contant.HOROSCOPE,
											userJson.getInt(Contant.HOROSCOPE));
								}

								// The stored gender is what setEditText reads next time, where 1
								// means man.
								if (userJson.isNull("gender")) {
									preferences
											.setIntPreference(Contant.GENDER, 0);
								} else {
									preferences.setIntPreference(Contant.GENDER,
											userJson.getInt(Contant.GENDER));
								}

								if (userJson.isNull("marital_status")) {
									preferences.setStringPreference(
											Contant.MARITAL_STATUS, "");
								} else {
									preferences.setStringPreference(
											Contant.MARITAL_STATUS,
											userJson.getString(Contant.MARITAL_STATUS));
								}
							}
							Toast.makeText(EditInformationActivity.this,
									"上传资料成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditInformationActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(EditInformationActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shows the one waiting dialog of an upload, with the head-upload message.
	 */
	private void headGetHttpData(final String headPath) {
		// The head-upload message is shown only when connected, and updateHeadHandler closes it.
		if (HttpRequest.isConnectedInternet(EditInformationActivity.this)) {
			ShowDialog.getInstance().showDialog(
					this,
					getResources().getString(
							R.string.editinformation_head));
			// The upload runs on a new thread, and its result is delivered through
			// updateHeadHandler, which handles messages on the main thread where it was created.
			new Thread() {
				@Override
				public void run() {
					super.run();
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					// An empty path sends no "head" parameter.
					if (!TextUtils.isEmpty(headPath)) {
						params.add(new BasicNameValuePair("head", headPath));
						Log.e("--------EditInformationActivity------------",
								"headPath=" + headPath);
					}
					UploadUtil.post(
							Contant.uri + Contant.updateHead,
							params,
							preferences.getStringPreference(Contant.TOKEN, ""),
							updateHeadHandler);
				}
			}.start();
		} else {
			Toast.makeText(EditInformationActivity.this,
					R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler updateHeadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				if (msg.obj.toString() != null) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// On success the returned "msg" is stored as HEAD, the URL setEditText
						// loads as the avatar next time; the new image is already on screen.
						if (jsonObject.getInt("errcode") == 200) {
							preferences.setStringPreference(Contant.HEAD,
									jsonObject.getString("msg"));
							Toast.makeText(EditInformationActivity.this, "上传成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditInformationActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(EditInformationActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initPopupWindow() {
		// Built once from initView and reused each time the avatar is tapped.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background with outside touch enabled lets a tap outside close the popup, and
		// focus lets the back key close it.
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
		// All four popup views send their clicks to this activity's onClick.
		parentPop.setOnClickListener(this);
		cameraPop.setOnClickListener(this);
		photoPop.setOnClickListener(this);
		cancelPop.setOnClickListener(this);
	}

	private void photo() {
		// No output file is given, so the camera returns a small bitmap in the "data" extra, which
		// the REQUEST_TAKEPHOTO case reads.
		Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(captureIntent, REQUEST_TAKEPHOTO);
	}

	private void setHoroscopeImage(int horoscopeCode) {
		// The code is stored before the image is chosen, so a value outside 0 to 11 is still
		// submitted as given, while its image is the same as for code 8.
		horoscope = horoscopeCode;
		// Code 0 shows constellation_baiyangzuo, and codes run in the order below; this order
		// differs from horoscopeList, which starts with the mojiezuo image.
		if (horoscopeCode == 0) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_baiyangzuo));
		} else if (horoscopeCode == 1) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_jinniuzuo));
		} else if (horoscopeCode == 2) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_shuangzizuo));
		} else if (horoscopeCode == 3) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_juxiezuo));
		} else if (horoscopeCode == 4) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_shizizuo));
		} else if (horoscopeCode == 5) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_chunvzuo));
		} else if (horoscopeCode == 6) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_tianpingzuo));
		} else if (horoscopeCode == 7) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_tianxiezuo));
		} else if (horoscopeCode == 8) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_sheshouzuo));
		} else if (horoscopeCode == 9) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_mojiezuo));
		} else if (horoscopeCode == 10) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_shuipingzuo));
		} else if (horoscopeCode == 11) {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_shuangyuzuo));
		} else {
			brithdayImgae.setImageDrawable(getResources().getDrawable(
					R.drawable.constellation_sheshouzuo));
		}
	}

	private void initList() {
		// Fixed choices offered by the hobby editor; the list is rebuilt each time initView runs.
		myHobbyArrayList = new ArrayList<String>();
		myHobbyArrayList.add("吃饭");
		myHobbyArrayList.add("扯闲篇/唠闲嗑");
		myHobbyArrayList.add("弹钢琴");
		myHobbyArrayList.add("读书");
		myHobbyArrayList.add("健身");
		myHobbyArrayList.add("徒步");
		myHobbyArrayList.add("茶道");
		myHobbyArrayList.add("花道");
		myHobbyArrayList.add("学习");
		myHobbyArrayList.add("摄影");
		myHobbyArrayList.add("数码设备");
		myHobbyArrayList.add("篮球");
		myHobbyArrayList.add("足球");
		myHobbyArrayList.add("科技");
		myHobbyArrayList.add("听音乐");
		myHobbyArrayList.add("旅游");
		myHobbyArrayList.add("网球");
		myHobbyArrayList.add("网球");
		myHobbyArrayList.add("羽毛球");
		myHobbyArrayList.add("玩游戏");
		myHobbyArrayList.add("lol");
		myHobbyArrayList.add("看电影");
		myHobbyArrayList.add("编程");
		myHobbyArrayList.add("追剧");
		myHobbyArrayList.add("游泳");
		myHobbyArrayList.add("泡吧");
		myHobbyArrayList.add("唱歌");
		myHobbyArrayList.add("小提琴");

		// Fixed choices offered by the appointment editor, passed alongside the current
		// appointment selection.
		myAppointmentArrayList = new ArrayList<String>();
		myAppointmentArrayList.add("国内三日游");
		myAppointmentArrayList.add("看电影");
		myAppointmentArrayList.add("约会");
		myAppointmentArrayList.add("跑步健身");
		myAppointmentArrayList.add("喝咖啡");
		myAppointmentArrayList.add("喝茶");
		myAppointmentArrayList.add("逛街");
		myAppointmentArrayList.add("去游乐园");
		myAppointmentArrayList.add("摄影");
		myAppointmentArrayList.add("一起复习功课");
		myAppointmentArrayList.add("单纯找人聊聊天");
		myAppointmentArrayList.add("爬山");
		myAppointmentArrayList.add("泡温泉");
		myAppointmentArrayList.add("穿越沙漠");
		myAppointmentArrayList.add("烧烤");
		myAppointmentArrayList.add("泡吧");
		myAppointmentArrayList.add("夜店");
		myAppointmentArrayList.add("KTV");
		myAppointmentArrayList.add("买买买");
		myAppointmentArrayList.add("密室逃脱");
		myAppointmentArrayList.add("徒步穿越");
		myAppointmentArrayList.add("散步");
		myAppointmentArrayList.add("去海边");
		myAppointmentArrayList.add("游泳");
		myAppointmentArrayList.add("踏青");
		myAppointmentArrayList.add("遛狗");
		myAppointmentArrayList.add("自驾游");
		myAppointmentArrayList.add("看歌剧");
		myAppointmentArrayList.add("听音乐会");
		myAppointmentArrayList.add("演唱会");
		myAppointmentArrayList.add("去看球");
		myAppointmentArrayList.add("玩游戏");

	}
}
