/*
 * Lets the user pick hobby or availability tags, up to a limit of 8 or 5 chosen by the IS_HOBBY
 * extra, from options passed in the starting intent, and returns the choice as one comma-joined
 * string. initView builds one TextView per option, marks those found in the preselected list, and
 * shows ten randomly chosen options in one flow layout while selected tags sit in a second one.
 * Messages carrying a TextView reach the two Handlers set on the flow layouts, and both keep
 * tvList, selectTvList and the free-slot counter numberTag in step. Typed tags, split on ASCII or
 * full-width commas, also count against the limit.
 */
package com.drarinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.widget.XCFlowLayout;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 1、获取兴趣爱好、可约性数组以及已选集合：数组是用在标签的加载，而已选集合是用来在生成标签是作为标签选中的依据。（必要的判断）
 * 2、根据数组长度tvList添加到textview集合中，添加的同时将已选集合放到到已选的flowlayout中。同时对比加载到已选textview集合中。
 * 3、根据全局的随机数集合取出tvList中要显示的标签位置，然后逐个显示加载
 * 4、标签的可选限制：1>最多能选多少个；2>输入的标签个数也计入上限
 * 5、标签的输入逻辑：输入，取消、删除标签，在此过程都得操作两个标签集合的数据
 */
public class EditHoppyAndAppointmentActivity extends BaseActivity implements
		View.OnClickListener {

	private XCFlowLayout xcFlowLayout;
	private XCFlowLayout selectXcFlowLayout;
	private EditText editHobbyView;
	private ImageView backView;
	private ImageView commentView;
	private TextView changeDataView;
	/**
	 * Shows numberTag, the number of tag slots still free.
	 */
	private TextView numberView;
	private TextView view;
	private TextView selectView;
	private TextView titleView;
	// 用来存储展示的数据
	private ArrayList<TextView> tvList;
	// 用来存储已选择的数据
	private ArrayList<TextView> selectTvList;
	private ArrayList<String> arrayList;
	// 随机取出10个item
	private ArrayList<Integer> randomIntegerList;
	private ArrayList<String> selectedList;
	/**
	 * Margins shared by every tag added to either flow layout.
	 */
	private ViewGroup.MarginLayoutParams mlp;
	InputMethodManager imm;
	boolean isOpen;
	
	/**
	 * Intent extra keys: IS_HOBBY picks the mode, the others carry each mode's option list and
	 * preselected list, and EDIT_HOBBY_STRING or EDIT_APPOINTENT_STRING also name the extra
	 * holding the result string.
	 */
	public static String IS_HOBBY = "is_hobby";
	public static String EDIT_HOBBY_STRING = "hobby";
	public static String EDIT_SELECT_HOBBY_STRING = "select_hobby";
	public static String EDIT_APPOINTENT_STRING = "apporntent";
	public static String EDIT_SELECT_APPOINTMENT_STRING = "select_appointment";
	
	/**
	 * Result codes sent on finish, chosen by the IS_HOBBY extra of the starting intent.
	 */
	public static final int EDIT_HOBBY_CODE = 0x3db;
	public static final int EDIT_APPOINTENT_CODE = 0x3dc;
	
	/**
	 * Free slots; initView sets it to the mode's limit minus the preselected count, e.g. 8 - 3 = 5
	 * in hobby mode.
	 */
	private int numberTag = 8;
	/**
	 * The mode's limit, 8 for hobbies and 5 for availability; seleteHandler never raises numberTag
	 * above it.
	 */
	private int finalNumber = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int i, j;
			TextView tv = (TextView) msg.obj, tView;
			// 记录目前操作的是展示的哪个标签
			int currViewIndex = 0;
			selectView = new TextView(EditHoppyAndAppointmentActivity.this);
			selectView.setGravity(Gravity.CENTER);
			selectView.setTextColor(getResources().getColor(R.color.gray_findjob));
			selectView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hobby_appointment_n));
			// Finds the option with the same text; the last match wins, and index 0 is kept if
			// none matches.
			for (i = 0; i < tvList.size(); i++) {
				if (tvList.get(i).getText().equals(tv.getText())) {
					currViewIndex = i;
				}
			}
			// While slots are free a tap may select or deselect; with none left only deselecting
			// works, and any other tap shows a toast saying the limit is reached.
			if (numberTag > 0) {
				if ((boolean) tv.getTag() != true) {
					tv.setBackground(getResources().getDrawable(
							R.drawable.hobby_appointment_o));
					tv.setTextColor(0xffffffff);
					tv.setTag(true);
					selectView.setText(tv.getText());
					selectTvList.add(selectView);
					selectXcFlowLayout.addView(selectView, mlp);
					numberTag--;
				}else{
					tv.setBackground(getResources().getDrawable(
							R.drawable.hobby_appointment_n));
					tv.setTextColor(0xff000000);
					tv.setTag(false);
					for (j = 0; j < selectTvList.size(); j++) {
						tView = selectTvList.get(j);
						if (tView.getText()
								.equals(tv.getText())) {
							selectXcFlowLayout.removeView(selectTvList
									.get(j));
							selectTvList.remove(j);
							numberTag++;
						}
					}
				}
			} else {
				if ((boolean) tv.getTag() == true) {
					tv.setBackground(getResources().getDrawable(
							R.drawable.hobby_appointment_n));
					tv.setTextColor(0xff000000);
					tv.setTag(false);
					for (j = 0; j < selectTvList.size(); j++) {
						tView = selectTvList.get(j);
						if (tView.getText()
								.equals(tv.getText())) {
							selectXcFlowLayout.removeView(selectTvList
									.get(j));
							selectTvList.remove(j);
							numberTag++;
						}
					}
				} else {
					Toast.makeText(EditHoppyAndAppointmentActivity.this,
							"已经达到上限了，不能再加了呢", Toast.LENGTH_SHORT).show();
				}
			}
			
			/**
			 * 已达上限时禁止再输入
			 */
			if(numberTag == 0){
				// Once the last slot is taken the text field stops taking focus; a click on it
				// only unlocks it again while numberTag is positive.
				editHobbyView.setFocusable(false);
				editHobbyView.setFocusableInTouchMode(false);
			}
			
			tvList.set(currViewIndex, tv);
			numberView.setText(numberTag + "");
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler seleteHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int i, j;
			TextView tv = (TextView) msg.obj;
			selectXcFlowLayout.removeView(tv);
			for (i = 0; i < selectTvList.size(); i++) {
				if (tv.getText().toString()
						.equals(selectTvList.get(i).getText().toString())) {
					selectTvList.remove(i);
				}
			}

			// For an option with the same text, the released view is restyled as unselected and
			// stored in that slot of tvList, so the redraw below adds it to the option layout.
			for (i = 0; i < tvList.size(); i++) {
				if (tvList.get(i).getText().equals(tv.getText())) {
					tv.setBackground(getResources().getDrawable(
							R.drawable.hobby_appointment_n));
					tv.setTextColor(0xff000000);
					tv.setTag(false);
					tvList.set(i, tv);
				}
			}
			if (numberTag < finalNumber) {
				numberTag++;
			}
			numberView.setText(numberTag + "");
			// Redraws the same ten random indices, in arrayList order.
			xcFlowLayout.removeAllViews();
			for (i = 0; i < arrayList.size(); i++) {
				for (j = 0; j < randomIntegerList.size(); j++) {
					if (i == randomIntegerList.get(j)) {
						xcFlowLayout.addView(tvList.get(i), mlp);
					}
				}
			}
		}
	};

	public void setContent_view() {
		setContentView(R.layout.activity_edit_hobby);
	}

	public void initView() {
		imm = (InputMethodManager) EditHoppyAndAppointmentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		tvList = new ArrayList<TextView>();
		selectTvList = new ArrayList<TextView>();
		mlp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.leftMargin = 5;
		mlp.rightMargin = 10;
		mlp.topMargin = 15;
		mlp.bottomMargin = 5;

		backView = (ImageView) findViewById(R.id.edit_hobby_arrows);
		commentView = (ImageView) findViewById(R.id.edit_hobby_commenet);
		titleView = (TextView) findViewById(R.id.edit_hobby_title);
		changeDataView = (TextView) findViewById(R.id.eidt_hobby_change);
		numberView = (TextView) findViewById(R.id.edit_hobby_number);
		xcFlowLayout = (XCFlowLayout) findViewById(R.id.edit_hobby_xcflowlayout);
		selectXcFlowLayout = (XCFlowLayout) findViewById(R.id.edit_hobby_selected_xcflowlayout);
		editHobbyView = (EditText) findViewById(R.id.edit_hobby_edit);
		xcFlowLayout.setHandler(handler);
		selectXcFlowLayout.setHandler(seleteHandler);

		/*
		 * 获取intent传进来的值
		 */
		if (getIntent() != null) {
			/*
			 * 使用primitive类型的默认值传入
			 */
			boolean flag = getIntent().getBooleanExtra(IS_HOBBY, true);
			// 兴趣爱好
			if (flag) {
				titleView.setText(getResources().getString(R.string.edit_my_hobby));
				arrayList = getIntent().getStringArrayListExtra(
						EDIT_HOBBY_STRING);
				selectedList = getIntent().getStringArrayListExtra(
						EDIT_SELECT_HOBBY_STRING);
				// Both counters start at the mode's limit; the preselected count is subtracted
				// below.
				numberTag = 8;
				finalNumber = 8;
				// 可约性
			} else {
				titleView.setText(getResources().getString(R.string.edit_i_can_appointment));
				arrayList = getIntent().getStringArrayListExtra(
						EDIT_APPOINTENT_STRING);
				selectedList = getIntent().getStringArrayListExtra(
						EDIT_SELECT_APPOINTMENT_STRING);
				numberTag = 5;
				finalNumber = 5;
			}
		}

		/*
		 * 有选择的兴趣爱好则添加到已选择的流式布局
		 */
		int i, j;
		int size = 0;
		if (selectedList != null && selectedList.size() > 0) {
			// If more entries are preselected than the limit allows, numberTag goes below zero and
			// the option handler then only allows deselecting.
			numberTag = numberTag - selectedList.size();
			for (i = 0; i < selectedList.size(); i++) {
				view = new TextView(this);
				view.setGravity(Gravity.CENTER);
				view.setText(selectedList.get(i));
				view.setTextColor(getResources().getColor(R.color.gray_findjob));
				view.setBackgroundDrawable(getResources().getDrawable( R.drawable.hobby_appointment_n));
				// Preselected views carry no tag, unlike the option views built below.
				selectTvList.add(view);
				selectXcFlowLayout.addView(view, mlp);
			}
		}

		/*
		 * 将数据加载到展示textview集合
		 */
		size = arrayList.size();
		for (i = 0; i < size; i++) {
			view = new TextView(this);
			view.setGravity(Gravity.CENTER);
			view.setText(arrayList.get(i));
			view.setTextColor(0xff000000);
			// The Boolean tag records selection and is read by both handlers.
			view.setTag(false);
			view.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hobby_appointment_n));
			tvList.add(view);
		}

		/*
		 * 展示的标签对比已选标签集合，若一致Text属性需要改变
		 */
		if (selectedList != null && selectedList.size() > 0) {
			for (i = 0; i < tvList.size(); i++) {
				for (j = 0; j < selectedList.size(); j++) {
					if (tvList.get(i).getText().toString()
							.equals(selectedList.get(j))) {
						// Options whose text equals a preselected entry start selected: white
						// text, the selected background and tag true.
						view = tvList.get(i);
						view.setTextColor(0xffffffff);
						view.setTag(true);
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.hobby_appointment_o));
						tvList.set(i, view);
					}
				}

			}
		}
		size = arrayList.size();
		// Only options whose index is among the ten random ones are shown, in arrayList order.
		randomIntegerList = getRandom();
		for (i = 0; i < size; i++) {
			for (j = 0; j < randomIntegerList.size(); j++) {
				if (i == randomIntegerList.get(j)) {
					xcFlowLayout.addView(tvList.get(i), mlp);
				}

			}

		}
		numberView.setText(numberTag + "");
		
		// The text field starts unfocusable; onClick grants focus while slots remain.
		editHobbyView.setFocusable(false);
		editHobbyView.setFocusableInTouchMode(false);
	}

	public void setListener() {
		backView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		changeDataView.setOnClickListener(this);
		editHobbyView.setOnClickListener(this);
		
		editHobbyView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts typed tags: "golf,,chess，swim" splits into four pieces, one empty, so
				// three count; with two selected tags the total is 5, which in availability mode
				// locks the field, hides the keyboard and sets numberTag to 0.
				String str = editHobbyView.getText().toString();
				int size = 0;
				String[] sqlitList;
				sqlitList = str.split(",|，");
				for(int i = 0 ; i < sqlitList.length ; i++){
					if(!TextUtils.isEmpty(sqlitList[i])){
						size++;
					}
				}
				size = size + selectTvList.size();
				if(size >= finalNumber){
					editHobbyView.setFocusable(false);
					editHobbyView.setFocusableInTouchMode(false);
					isOpen = imm.isActive();
					if(isOpen){
						imm.hideSoftInputFromWindow(editHobbyView.getWindowToken(),0);
					}
				}
				// Typing recomputes numberTag from scratch rather than adjusting it, so text
				// beyond the limit makes it negative.
				numberTag = finalNumber - size;
				numberView.setText(numberTag+"");
			}
		});
	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.edit_hobby_arrows:
			boolean  flag = getIntent().getBooleanExtra(IS_HOBBY, true);
			if(flag){
				// Back returns only the result code, with no data.
				setResult(EDIT_HOBBY_CODE);
			}else{
				setResult(EDIT_APPOINTENT_CODE);
			}
			finish();
			break;
		case R.id.edit_hobby_commenet: {
			// Each selected tag is appended after a comma, so an empty field gives a result such
			// as ",golf,chess".
			String editString = editHobbyView.getText().toString();
			for(int i = 0  ; i < selectTvList.size() ; i++){
				editString = editString + ","+selectTvList.get(i).getText().toString();
			}
			intent = new Intent();
			if (getIntent().getBooleanExtra(IS_HOBBY, true)) {
				intent.putExtra(EDIT_HOBBY_STRING,
						editString);
				setResult(EDIT_HOBBY_CODE, intent);
			} else {
				intent.putExtra(EDIT_APPOINTENT_STRING,
						editString);
				setResult(EDIT_APPOINTENT_CODE, intent);
			}
			
			finish();
			break;
		}
		case R.id.eidt_hobby_change: {
			// Draws a new set of ten options; selection state lives in the views, so it carries
			// over.
			xcFlowLayout.removeAllViews();
			randomIntegerList = getRandom();
			for (int i = 0; i < arrayList.size(); i++) {
				for (int j = 0; j < randomIntegerList.size(); j++) {
					if (i == randomIntegerList.get(j)) {
						xcFlowLayout.addView(tvList.get(i), mlp);
					}
				}
			}
			break;
		}
		case R.id.edit_hobby_edit:{
			if(numberTag > 0){
				editHobbyView.setFocusable(true);
		        editHobbyView.setFocusableInTouchMode(true);			
		    }else{
		    	editHobbyView.setFocusable(false);
				editHobbyView.setFocusableInTouchMode(false);
		    }
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns 10 distinct indices into arrayList. The loop ends only if arrayList holds at least 10
	 * options.
	 */
	private ArrayList<Integer> getRandom() {
		int number;
		Random random = new Random();
		ArrayList<Integer> list = new ArrayList<Integer>();
		while (list.size() < 10) {
			// Each draw lies in 0 to size - 1 and may repeat an earlier one.
			number = random.nextInt(arrayList.size());
			int m;
			// m reaches list.size() only when the draw matches no kept index, so only new values
			// are added below.
			for (m = 0; m < list.size(); m++) {
				if (number == list.get(m)) {
					break;
				}
				continue;
			}
			if (m >= list.size()) {
				list.add(number);
			}
		}
		return list;
	}
}
