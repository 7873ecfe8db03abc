/*
 * Shows the user's stored profile from Preferences, lets the user change gender, sexuality,
 * birthday and avatar, and sends the changes to the server. initView looks up the views and fills
 * them from Preferences through setText, and setListener routes clicks and radio changes into the
 * gender, sexuality and horoscope fields. updataInformation posts those fields with the nickname
 * and birthday text through HttpRequest, and updataHandler writes them back to Preferences only
 * when the reply has errcode 200. An avatar comes from the camera or the gallery as a file path,
 * headGetHttpData uploads it on a worker thread, and updateHeadHandler stores the value the server
 * returns as the new HEAD. Birthday editing goes through EditBrithdayActivity and comes back in
 * onActivityResult under request code 150.
 */
package com.drarinor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.FileUtils;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.UploadUtil;
import com.drarinor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料编辑
 */
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded from the stored gender in setText, then changed through the sex radio listener.
     */
    private int gender = 0;  //  0:女 1:男
    /**
     * No listener ever sets 0, so it stays 0 and is sent as 0 unless the user checks one of the
     * sexuality radio buttons, which set it to 1 or 2.
     */
    private int sexuality = 0;  // 1:男 2:女
    /**
     * Read from the HOROSCOPE preference in setText and replaced by the birthday editor's result;
     * it is sent and stored as a plain int.
     */
    private int horoscope;
    /**
     * Read from the HEAD preference; an empty value or the text "null" means no avatar is loaded.
     */
    private String headString; // 头像路径

    private ImageView backBtn;
    private RadioGroup sexRadioGroup;
    private RadioGroup sexualityRadioGroup;
    private RadioButton  menRadioBtn,womenRadioBtn;
    private RadioButton likeMenRadioBtn,likeWomenRadioBtn;
    private CircleImageView avaterImage;
    private RelativeLayout brithdayRelativeLayout;
    private ImageView brithdayImage;
    private TextView brithdayText;
    private TextView nickNameText;
    private ImageView yesImage;
    private ImageView noImage;
    private Preferences preferences;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * The request codes for the camera and gallery results; the birthday editor uses the literal
     * 150, so these must keep different values for onActivityResult to tell the results apart.
     */
    public static final int REQUEST_TAKEPHOTO = 200;
    public static final int REQUEST_SELECTPHOTO = 201;

    /**
     * Built once in initPopupWindow and shared by the avatar click, which shows it, and the popup
     * buttons, which dismiss it.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private Button cameraPop,photoPop;

    /**
     * The anchor view that showAtLocation needs to place the popup at the bottom of the screen.
     */
    private View parentView; //父视图

    @Override
    public void setContent_view() {
        setContentView(R.layout.activity_user_information);
    }

    @Override
    protected void onDestroy() {
        // After the activity's own teardown, ImageUtils releases the images held by the three
        // ImageViews.
        super.onDestroy();
        ImageUtils.releaseImageView(yesImage);
        ImageUtils.releaseImageView(noImage);
        ImageUtils.releaseImageView(brithdayImage);
    }

    @Override
    public void initView() {
        // The image loader and preferences must be ready before setText runs, because setText
        // reads Preferences and may display the avatar with imageLoader and options.
        initImageLoader();
        initPopupWindow(); //初始化弹出菜单
        preferences = Preferences.getInstance(this);
        parentView = findViewById(R.id.user_information_parentview);
        backBtn = (ImageView) findViewById(R.id.user_information_arrows);
        sexRadioGroup = (RadioGroup) findViewById(R.id.user_information_sex_radiogroup);
        sexualityRadioGroup = (RadioGroup) findViewById(R.id.user_information_sex_orientation_radiogroup);
        womenRadioBtn = (RadioButton) findViewById(R.id.user_information_woman_radio);
        menRadioBtn = (RadioButton) findViewById(R.id.user_information_man_radio);
        likeMenRadioBtn = (RadioButton) findViewById(R.id.user_information_man_orientation_radio);
        likeWomenRadioBtn = (RadioButton) findViewById(R.id.user_information_woman_orientation_radio);
        brithdayRelativeLayout = (RelativeLayout) findViewById(R.id.user_information_brithday_linearlayout);
        brithdayText = (TextView) findViewById(R.id.user_information_brithday_text);
        brithdayImage = (ImageView) findViewById(R.id.user_information_brithday_image);
        nickNameText = (TextView) findViewById(R.id.user_information_nickname);
        yesImage = (ImageView) findViewById(R.id.user_information_yes);
        noImage = (ImageView) findViewById(R.id.user_information_no);
        avaterImage = (CircleImageView) findViewById(R.id.user_information_avatar);
        // Runs last because it writes into every view looked up above.
        setText();
    }

    /**
     * 设置显示的信息
     */
    @SuppressLint("NewApi")
    private void setText() {
        // Missing preferences fall back to an empty nickname, gender 0, an empty birthday and
        // horoscope 0.
        nickNameText.setText(preferences.getStringPreference(Contant.NICKNAME,""));
        gender = preferences.getIntPreference(Contant.GENDER, 0);
        brithdayText.setText(preferences.getStringPreference(Contant.BIRTHDAY, ""));
        horoscope = preferences.getIntPreference(Contant.HOROSCOPE, 0);
        // Gender 0 highlights the women button and any other value highlights the men button. Only
        // the backgrounds are swapped here; the checked button of the RadioGroup is not changed.
        if(gender==0){
            womenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_woman_onclick));
            menRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_man_normal));
        }else{
            womenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_woman_normal));
            menRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_man_onclick));
        }
        headString = preferences.getStringPreference(Contant.HEAD,"");
        if(!TextUtils.isEmpty(headString)&&!"null".equals(headString)){
            // The display options give the icon_58 placeholder while loading or on failure.
            imageLoader.displayImage(headString, avaterImage, options);
        }
    }

    @Override
    public void setListener() {
        // All five views share the activity's onClick, which also serves the popup buttons
        // registered in initPopupWindow.
        avaterImage.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        yesImage.setOnClickListener(this);
        noImage.setOnClickListener(this);
        brithdayRelativeLayout.setOnClickListener(this);
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
			@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The man radio id gives gender 1, and any other id gives 0. The backgrounds are
                // swapped in the same way as in setText, so the highlight and the field agree.
                if(checkedId==R.id.user_information_man_radio){
                    gender = 1;
                    menRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_man_onclick));
                    womenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_woman_normal));
                }else{
                    gender = 0;
                    menRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_man_normal));
                    womenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_woman_onclick));
                }
            }
        });
        sexualityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
			@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The man-orientation radio id gives sexuality 1 and any other id gives 2, each
                // with the matching highlight.
                if(checkedId==R.id.user_information_man_orientation_radio){
                    sexuality = 1;
                    likeMenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_man_onclick));
                    likeWomenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_woman_normal));
                }else{
                    sexuality = 2;
                    likeMenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_man_normal));
                    likeWomenRadioBtn.setBackground(getResources().getDrawable(R.drawable.edit_information_woman_onclick));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, so any view registered with this listener must have
        // its id handled here to do anything.
        switch (v.getId()){
            case R.id.user_information_avatar:
            	// The panel's slide-in animation is started before the popup is shown at the
            	// bottom of parentView.
            	ll_popup.startAnimation(AnimationUtils.loadAnimation(this,R.anim.activity_translate_in));
        		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.user_information_arrows:
                // Back returns to MainActivity and finishes without sending or storing anything.
                Intent  intent = new Intent(UserInformationActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.user_information_brithday_linearlayout:  //编辑生日和年龄
                Intent brithdayIntent = new Intent();
                // The current birthday text and the isUserInformation flag go to the editor, whose
                // answer comes back under request code 150.
                brithdayIntent.putExtra(EditBrithdayActivity.EDIT_BRITHDAY_AGE,brithdayText.getText().toString());
                brithdayIntent.putExtra("isUserInformation", true);
                brithdayIntent.setClass(UserInformationActivity.this,EditBrithdayActivity.class);
                startActivityForResult(brithdayIntent, 150);
                break;
            case R.id.user_information_yes:  //保存个人信息并进入系统编辑
                // Saving is refused with a toast while the nickname text is empty; nothing is
                // sent.
                if(TextUtils.isEmpty(nickNameText.getText().toString())){
                    Toast.makeText(UserInformationActivity.this,"昵称不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    // updataInformation returns once the request is started, so the activity moves
                    // on and finishes without waiting for updataHandler's reply.
                    updataInformation();
                    Intent  yesIntent = new Intent(UserInformationActivity.this,EditInformationActivity.class);
		            yesIntent.setAction("com.drarinor.activity.UserInformationActivity");
		            startActivity(yesIntent);
		            finish();
                }
                break;
            case R.id.user_information_no:  //不修改资料直接进入系统
                // Same empty-nickname check and save as the yes button, but it continues to
                // MainActivity instead of the editor.
                if(TextUtils.isEmpty(nickNameText.getText().toString())){
                    Toast.makeText(UserInformationActivity.this,"昵称不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    updataInformation();
                    Intent  noIntent = new Intent(UserInformationActivity.this,MainActivity.class);
                    startActivity(noIntent);
                    finish();
                }
                break;
            case R.id.ll_popup:
          		 	pop.dismiss();
      		 		ll_popup.clearAnimation();
                    break;
          	case R.id.item_popupwindows_camera:
          		 	// Without an output extra, the camera app returns only a small thumbnail
          		 	// bitmap in the "data" extra, which is read under REQUEST_TAKEPHOTO.
          		 	Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      				startActivityForResult(intent1, REQUEST_TAKEPHOTO);
      				// The popup is closed as soon as the picker starts, and clearing the animation
      				// resets the panel for the next time it is shown.
      				pop.dismiss();
      				ll_popup.clearAnimation();				
                    break;
          	case R.id.item_popupwindows_Photo:
          			// Asks for an image from the external media store; the chosen item's content
          			// Uri comes back as the result data.
          			Intent photointent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//相册选取
          			startActivityForResult(photointent, REQUEST_SELECTPHOTO);
          			pop.dismiss();
      				ll_popup.clearAnimation();	
                    break;
          	case R.id.item_popupwindows_cancel:
          			// Cancel only closes the popup.
          			pop.dismiss();
      				ll_popup.clearAnimation();	
                    break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 基本信息的修改
        if(data != null) {
            switch (requestCode) {
                case 150: //生日
                    brithdayText.setText(data.getStringExtra(EditBrithdayActivity.EDIT_BRITHDAY_AGE));
                    // The horoscope index defaults to 0 when the extra is missing, and the same
                    // index chooses the image next to the birthday.
                    horoscope = data.getIntExtra(EditBrithdayActivity.EDIT_BRITHDAY_HOROSCOPE, 0);
                    setHoroscopeImage(data.getIntExtra(EditBrithdayActivity.EDIT_BRITHDAY_HOROSCOPE, 0));
                    break;
            }
        }
        // Photo results are used only when the picker returned RESULT_OK with data; a cancelled
        // pick changes nothing.
        if (data != null && resultCode == Activity.RESULT_OK) {
            String picPath = null;
            switch (requestCode) {
                case REQUEST_TAKEPHOTO:
                    // This is the thumbnail that the camera app puts in the "data" extra.
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    if (bm != null) {
                        @SuppressWarnings("unused")
						String fileName  = String.valueOf(System.currentTimeMillis());  
                        // The bitmap is written to a file through FileUtils, and the path it
                        // returns is what gets uploaded.
                        picPath = FileUtils.saveBitmap(bm);
	                    avaterImage.setImageBitmap(bm);  //设置到头像上
                    } else {
                    	// Without a bitmap, the default avatar is shown and the empty path stops
                    	// any upload below.
                    	picPath = "";
	                    avaterImage.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                    }
                    // Uploading needs both a path and a connection; without a connection only a
                    // toast is shown, and the preview stays on screen.
                    if(!TextUtils.isEmpty(picPath)){
		                if(HttpRequest.isConnectedInternet(UserInformationActivity.this)){
		                	headGetHttpData(picPath);
		                }else{
		                	Toast.makeText(UserInformationActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		                } 
                    }
                    break;
                case REQUEST_SELECTPHOTO:
                    Uri selectUri = data.getData();
                    // The DATA column yields a file path on the device, which is then decoded scaled
                    // down for the preview and passed on for upload. A provider without one gives no
                    // path, and nothing is uploaded.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};//获取照片路径
                    Cursor cursor = getContentResolver().query(selectUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            picPath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    // The scaled-down bitmap is only a preview set on the avatar at once; the
                    // upload sends the file path, not this bitmap.
                    Bitmap bm_1 = ImageUtils.getSmallBitmap(picPath);
                    avaterImage.setImageBitmap(bm_1);
                    if(!TextUtils.isEmpty(picPath)){
		                if(HttpRequest.isConnectedInternet(UserInformationActivity.this)){
		            		headGetHttpData(picPath);
		                }else{
		                	Toast.makeText(UserInformationActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		                }
                    }
                    break;
            }
        }
    }

    //修改资料
    private void updataInformation(){
        // Builds the form fields from the current state. For example, gender 1, sexuality 2 and
        // horoscope 5 are sent as the strings "1", "2" and "5", next to the birthday and nickname
        // texts.
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair(Contant.GENDER, gender + ""));
        param.add(new BasicNameValuePair(Contant.SEXUALITY, sexuality + ""));
        // The birthday is sent as the text shown on screen: the stored one, or the one the birthday
        // editor returned.
        param.add(new BasicNameValuePair(Contant.BIRTHDAY, brithdayText.getText().toString()));
        param.add(new BasicNameValuePair(Contant.HOROSCOPE, horoscope+""));
        param.add(new BasicNameValuePair(Contant.NICKNAME,nickNameText.getText().toString()));
        // Without a connection only a toast is shown, and nothing is sent or stored.
        if (HttpRequest.isConnectedInternet(UserInformationActivity.this)) {
            // The loading dialog stays up until updataHandler dismisses it when the reply arrives.
            ShowDialog.getInstance().showDialog(UserInformationActivity.this, getResources().getString(R.string.Loading));
            // Type 1 is handed to HttpRequest, and updataHandler treats a message whose what is 1
            // as a reply to parse.
            updataInformationHttpData(Contant.updateMe, 1, param);
        } else {
            Toast.makeText(UserInformationActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the request that updates the user information
     * @param uri
     * @param type
     * @param param
     */
    private void updataInformationHttpData (String uri,int type,ArrayList<NameValuePair> param) {
        // The URL is the base Contant.uri plus the given path, the token comes from Preferences
        // with an empty default, and replies are delivered to updataHandler.
        HttpRequest asynHttp = new HttpRequest(Contant.uri + uri, param, updataHandler, type,
        		preferences.getStringPreference(Contant.TOKEN, ""));
        asynHttp.execute();
    }

    // 更改个人资料的handler
    private Handler updataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first, whatever the outcome.
            ShowDialog.getInstance().dismissDialog();
            if(msg.what==1){
                if(msg.obj.toString()!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only errcode 200 stores the profile, reading the fields and texts as
                        // they stand when the reply arrives. Any other code shows the server's
                        // msg, and a reply that is not valid JSON only prints a stack trace.
                        if(jsonObject.getInt("errcode")==200){
                        	preferences.setStringPreference(Contant.NICKNAME, nickNameText.getText().toString());
                        	preferences.setIntPreference(Contant.GENDER, gender);
                        	preferences.setIntPreference(Contant.SEXUALITY, sexuality);
                        	preferences.setStringPreference(Contant.BIRTHDAY, brithdayText.getText().toString());
                        	preferences.setIntPreference(Contant.HOROSCOPE, horoscope);
                        	Toast.makeText(UserInformationActivity.this, "上传资料成功", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(UserInformationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // Any message whose what is not 1 is reported to the user with a timeout toast.
                Toast.makeText(UserInformationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Follows updataHandler's pattern for the avatar upload. On errcode 200 the reply's msg value
     * becomes the new HEAD preference, which setText shows the next time this screen loads.
     */
    private Handler updateHeadHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ShowDialog.getInstance().dismissDialog();
    		if(msg.what==1){
    			if(msg.obj.toString()!=null){
    				try {
    					JSONObject jsonObject = new JSONObject(msg.obj.toString());
    					if(jsonObject.getInt("errcode")==200){
                    		preferences.setStringPreference(Contant.HEAD, jsonObject.getString("msg"));
                    		Toast.makeText(UserInformationActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
    					}else {
    						Toast.makeText(UserInformationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}     				
    			}
    		}else {
    			Toast.makeText(UserInformationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
    		}
    	}
    };

    /**
     * The dialog is shown on the UI thread before the upload runs on a new thread, which keeps the
     * network call off the main thread. UploadUtil.post gets updateHeadHandler, whose
     * handleMessage runs on the main thread and dismisses the dialog. headPath is final because
     * the anonymous thread reads it.
     */
    private void headGetHttpData(final String headPath){
    	if(HttpRequest.isConnectedInternet(UserInformationActivity.this)){
			ShowDialog.getInstance().showDialog(UserInformationActivity.this, getResources().getString(R.string.editinformation_head));
    		new Thread(){
    			@Override
    			public void run() {
    				super.run();
    				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    				// An empty path adds no "head" field, although both callers only pass a
    				// non-empty one.
    				if(!TextUtils.isEmpty(headPath)){
    					params.add(new BasicNameValuePair("head", headPath));
    				}
    				UploadUtil.post(Contant.uri+Contant.updateHead, params, preferences.getStringPreference(Contant.TOKEN, ""), updateHeadHandler);
    			};
    		}.start();
    	}else {
    		Toast.makeText(UserInformationActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
    	}
    }

    private void initImageLoader(){
        imageLoader = ImageLoader.getInstance();
        // icon_58 is shown while loading, for an empty URI and on failure, and images are cached
        // in memory and on disc. RGB_565 takes 2 bytes per pixel instead of 4, so a 200 by 200
        // avatar takes 80,000 bytes rather than 160,000.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_58)
                .showImageOnFail(R.drawable.icon_58)
                .showStubImage(R.drawable.icon_58)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The ImageLoader is a singleton that is set up only once, so a later visit to this screen
        // reuses the existing configuration.
        if(!imageLoader.isInited()){
            ImageUtils.initImageLoader(UserInformationActivity.this);
        }
    }
    
    /**
     * 初始化弹出菜单
     */
    private void initPopupWindow(){
    	// Builds the popup once from item_popupwindows, full width and as tall as its content.
    	// With an empty background drawable, focusable and outside-touchable set, a touch outside
    	// the popup or the back key closes it.
    	pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		RelativeLayout parentPop = (RelativeLayout) view.findViewById(R.id.parent);
		cameraPop = (Button) view.findViewById(R.id.item_popupwindows_camera);
		photoPop = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button cancelPop = (Button) view.findViewById(R.id.item_popupwindows_cancel);
    	// The root and the three buttons all use the activity's onClick, which dispatches on their
    	// ids.
    	parentPop.setOnClickListener(this);
    	cameraPop.setOnClickListener(this);
    	photoPop.setOnClickListener(this);
    	cancelPop.setOnClickListener(this);
    }

    /**
     * Codes 0 to 11 each pick their own drawable; any other code, such as -1 or 12, falls back to
     * the same drawable as code 8.
     */
    private void setHoroscopeImage(int horoscopeCode){
        if(horoscopeCode == 0){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_baiyangzuo));
        }else if (horoscopeCode == 1){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_jinniuzuo));
        }else if(horoscopeCode == 2){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_shuangzizuo));
        }else if(horoscopeCode == 3){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_juxiezuo));
        }else if(horoscopeCode == 4){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_shizizuo));
        }else if(horoscopeCode == 5){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_chunvzuo));
        }else if(horoscopeCode == 6){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_tianpingzuo));
        }else if(horoscopeCode == 7){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_tianxiezuo));
        }else if(horoscopeCode == 8){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_sheshouzuo));
        }else if(horoscopeCode == 9){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_mojiezuo));
        }else if(horoscopeCode == 10){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_shuipingzuo));
        }else if(horoscopeCode == 11){
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_shuangyuzuo));
        }else{
            brithdayImage.setImageDrawable(getResources().getDrawable(R.drawable.constellation_sheshouzuo));
        }
    }

}
