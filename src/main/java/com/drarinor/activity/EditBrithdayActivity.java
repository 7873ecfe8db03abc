/*
 * Lets the user pick a birth date on three wheels (year, month, day) and returns the chosen text
 * and a zodiac code to the calling activity. initView fills the wheel lists through setTime and
 * reads the incoming date text and entry flag. When that text splits into year, month and day, it
 * positions the wheels and computes the sign. Every wheel turn goes through one shared listener,
 * which rebuilds the date text and, through getStarResult, updates horoscopeCode and the sign
 * image. The complete button returns ageText's text and horoscopeCode under one of two result
 * codes, chosen by the entry flag.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.untils.ImageUtils;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EditBrithdayActivity extends BaseActivity implements View.OnClickListener {
	// 将生日传给userinformation时所带的RESULTCODE常量
	public static final int USER_INFORMATION_RESULTCODE = 150;
	// 生日所带的RESULTCODE常量
	public static final int EDIT_BRITHDAY_RESULTCODE = 100;
	// 生日从usrinformation传来的EXTRA
	public static String EDIT_BRITHDAY_AGE = "age";
	// 星座所带返回的星座EXTRA
	public static String EDIT_BRITHDAY_HOROSCOPE = "horoscope";
	// 返回的星座码值
	private int horoscopeCode = 0;
	// 为yes代表是从userinformation进来的
	private boolean isUserInformation = false;
	// 年月日滑轮
	private WheelView yearWV, monthWV, dayWV;
	// 返回的箭头
	private ImageView backImage;
	// 完成
	private ImageView completeImage;
	// 星座
	private ImageView startSignImage;
	// 年所带的数据的集合
	private ArrayList<String> year_data;
	// 月所带的数据的集合
	private ArrayList<String> month_data;
	// 日所带的数据的集合
	private ArrayList<String> day_data;
	// 时间
	private Time time;
	// 年月日
	private int year_int, month_int, day_int;
	// 年龄
	private TextView ageText;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_brithday);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each of the three ImageViews found in initView is handed to ImageUtils.releaseImageView
		// after the superclass teardown.
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
		ImageUtils.releaseImageView(startSignImage);
	}
	@Override
	public void initView() {
		// setTime has to run first, because the three ArrayWheelAdapters below are built from the
		// lists it fills and the indexOf lookups at the end search them.
		setTime();

		ageText = (TextView) findViewById(R.id.edit_brithday_age);
		startSignImage = (ImageView) findViewById(R.id.edit_brithday_startsign);
		completeImage = (ImageView) findViewById(R.id.edit_brithday_complete);
		backImage = (ImageView) findViewById(R.id.edit_brithday_arrows);
		yearWV = (WheelView) findViewById(R.id.brithday_year);
		monthWV = (WheelView) findViewById(R.id.brithday_month);
		dayWV = (WheelView) findViewById(R.id.brithday_day);

		// 得到传过来的数据
		if (getIntent() != null) {
			// This is the text shown, and returned on completion, until a wheel is turned. The
			// wheels and horoscopeCode start at this date when it is one (see below).
			ageText.setText(getIntent().getStringExtra(EDIT_BRITHDAY_AGE));
			// A missing extra reads as false, so unless the caller sets it, completion returns
			// EDIT_BRITHDAY_RESULTCODE.
			isUserInformation = getIntent().getBooleanExtra("isUserInformation", false);
		}
		// 添加数据
		yearWV.setViewAdapter(new ArrayWheelAdapter<String>(this, year_data));
		// Cyclic wheels wrap, so scrolling past 2100年 lands on 1900年 and past 12月 lands on 01月;
		// seven rows show at once.
		yearWV.setCyclic(true);
		yearWV.setVisibleItems(7);
		monthWV.setViewAdapter(new ArrayWheelAdapter<String>(this, month_data));
		monthWV.setCyclic(true);
		monthWV.setVisibleItems(7);
		dayWV.setViewAdapter(new ArrayWheelAdapter<String>(this, day_data));
		dayWV.setCyclic(true);
		dayWV.setVisibleItems(7);
		// 滑轮从传来的日期开始，如 "1992年08月15日"
		String[] date = ageText.getText().toString().split("年|月|日");
		if (date.length == 3) {
			// The suffix is added back so the lookup matches the list entries exactly; month and
			// day must be two-digit, as the lists hold "08月", not "8月".
			yearWV.setCurrentItem(year_data.indexOf(date[0] + "年"));
			monthWV.setCurrentItem(month_data.indexOf(date[1] + "月"));
			dayWV.setCurrentItem(day_data.indexOf(date[2] + "日"));
			// parseInt drops the leading zero, so "08" and "15" become month 8 and day 15, which
			// falls below August's cutoff of 23 and gives code 4.
			getStarResult(Integer.parseInt(date[1]), Integer.parseInt(date[2]));
		}
	}

	@Override
	public void setListener() {
		completeImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
		// One listener serves all three wheels because each change rebuilds the whole date from
		// the current positions of every wheel, not from the changed wheel's values.
		yearWV.addChangingListener(wheelChangedListener);
		monthWV.addChangingListener(wheelChangedListener);
		dayWV.addChangingListener(wheelChangedListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_brithday_complete:// 完成
			Intent intent = new Intent();
			// The returned text is whatever ageText holds: the incoming extra if no wheel has
			// moved, otherwise the date built by the wheel listener.
			intent.putExtra(EDIT_BRITHDAY_AGE, ageText.getText().toString());
			intent.putExtra(EDIT_BRITHDAY_HOROSCOPE, horoscopeCode);
			if (isUserInformation) {
				setResult(USER_INFORMATION_RESULTCODE, intent);
			} else {
				setResult(EDIT_BRITHDAY_RESULTCODE, intent);
			}
			finish();
			break;
		case R.id.edit_brithday_arrows:// 退出
			// Back sets only the code, so the caller receives a null data Intent under the same
			// code the default completion path uses.
			setResult(EDIT_BRITHDAY_RESULTCODE);
			finish();
			break;
		default:
			break;
		}
	}

	// 为滑轮添加数据
	public void setTime() {
		// Builds 201 years (1900 to 2100), 12 months and 31 days, each with its suffix. Values
		// below 10 are zero-padded, so list index i holds value i+1 for months and days (index 7
		// is "08月") and year index i holds 1900+i.
		year_data = new ArrayList<String>();
		month_data = new ArrayList<String>();
		day_data = new ArrayList<String>();

		for (int i = 1900; i < 2101; i++) {
			year_data.add(String.valueOf(i) + "年");
		}
		for (int i = 1; i < 13; i++) {
			if (i < 10) {
				month_data.add("0" + i + "月");
			} else {
				month_data.add(String.valueOf(i) + "月");
			}
		}
		for (int i = 1; i < 32; i++) {
			if (i < 10) {
				day_data.add("0" + i + "日");
			} else {
				day_data.add(String.valueOf(i) + "日");
			}
		}
	}

	// 滑轮改变监听
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// 得到月和日
			String monthString = month_data.get(monthWV.getCurrentItem()).substring(0, month_data.get(monthWV.getCurrentItem()).length() - 1);
			// Cuts off the one-character suffix, so "08月" becomes "08", which parses to 8 below.
			String dayString = day_data.get(dayWV.getCurrentItem()).substring(0, day_data.get(dayWV.getCurrentItem()).length() - 1);
			// The sign depends only on month and day, so turning the year wheel recomputes the
			// same code and image.
			getStarResult(Integer.parseInt(monthString), Integer.parseInt(dayString));
			// 滑轮数据已带有年月日后缀
			ageText.setText(year_data.get(yearWV.getCurrentItem()) + month_data.get(monthWV.getCurrentItem()) + day_data.get(dayWV.getCurrentItem()));
		}
	};

	// 当前的年减当前滑轮的年
	private void getAgeResult(int currentYear, int currentMonth, int currentDay) {
		// 得到当前年月日
		year_int = time.year;
		// Time.month is zero-based, so adding 1 makes it comparable with birth months 1 to 12.
		month_int = time.month + 1;
		day_int = time.monthDay;

		// The age is the year difference, minus one if this year's birthday has not come yet. If
		// the current year is 40 after the birth year, a birth month later than the current month
		// gives 39, and the same month and day gives 40, since a birthday falling today counts as
		// reached.
		if (year_int - currentYear >= 0) {
			// 比较月份
			if (month_int - currentMonth > 0) {// 在当前月份之前
				ageText.setText((year_int - currentYear) + "岁");
			} else if (month_int - currentMonth == 0) {// 在当前月份
				// 比较天
				if (day_int - currentDay >= 0) {
					ageText.setText((year_int - currentYear) + "岁");
				} else {
					ageText.setText((year_int - currentYear - 1) + "岁");
				}
			} else {
				ageText.setText((year_int - currentYear - 1) + "岁");
			}
		} else {
			// A birth year later than the current year yields "0岁" rather than a negative age.
			ageText.setText("0岁");
		}
	}

	// 得到星座
	public void getStarResult(int monthInt, int dayInt) {
		// Each month splits at a cutoff day: days below it keep the previous sign's code and
		// image, and days from the cutoff on get the next sign. Codes run from 0 (starting 3月21日)
		// up to 11 and wrap to 0. A month outside 1 to 12 leaves both horoscopeCode and the image
		// unchanged.
		switch (monthInt) {
		case 1:
			if (dayInt < 20) {
				horoscopeCode = 9;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_14));
			} else {
				horoscopeCode = 10;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_15));
			}
			break;
		case 2:
			if (dayInt < 19) {
				horoscopeCode = 10;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_15));
			} else {
				horoscopeCode = 11;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_16));
			}
			break;
		case 3:
			if (dayInt < 21) {
				horoscopeCode = 11;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_16));
			} else {
				// Code 0 begins here; 0 is also the field's starting value when no date is parsed
				// and no wheel moves.
				horoscopeCode = 0;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_17));
			}
			break;
		case 4:
			if (dayInt < 20) {
				horoscopeCode = 0;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_17));
			} else {
				horoscopeCode = 1;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_18));
			}
			break;
		case 5:
			if (dayInt < 21) {
				horoscopeCode = 1;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_18));
			} else {
				horoscopeCode = 2;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_19));
			}
			break;
		case 6:
			if (dayInt < 22) {
				horoscopeCode = 2;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_19));
			} else {
				horoscopeCode = 3;
				// From June through September, the drawable numbers do not rise with the code:
				// code 3 uses _22, code 4 uses _21 and code 5 uses _20.
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_22));
			}
			break;
		case 7:
			if (dayInt < 23) {
				horoscopeCode = 3;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_22));
			} else {
				horoscopeCode = 4;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_21));
			}
			break;
		case 8:
			if (dayInt < 23) {
				horoscopeCode = 4;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_21));
			} else {
				horoscopeCode = 5;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_20));
			}
			break;
		case 9:
			if (dayInt < 23) {
				horoscopeCode = 5;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_20));
			} else {
				horoscopeCode = 6;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_23));
			}
			break;
		case 10:
			if (dayInt < 24) {
				horoscopeCode = 6;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_23));
			} else {
				horoscopeCode = 7;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_24));
			}
			break;
		case 11:
			if (dayInt < 22) {
				horoscopeCode = 7;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_24));
			} else {
				horoscopeCode = 8;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_25));
			}
			break;
		case 12:
			if (dayInt < 22) {
				horoscopeCode = 8;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_25));
			} else {
				// Late December wraps back to code 9 and the same image as early January, so one
				// sign spans the year boundary.
				horoscopeCode = 9;
				startSignImage.setImageDrawable(this.getResources().getDrawable(R.drawable.cmwodebianji_14));
			}
			break;
		}
	}
}
