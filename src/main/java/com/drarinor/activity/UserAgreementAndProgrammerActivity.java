/*
 * Shows one of two panels, chosen by the "isUserAgreement" extra, which defaults to true. The
 * agreement panel shows text read from a raw resource. The other panel holds a phone entry and a
 * web entry. initView hides whichever panel is not chosen. setListener wires the two entries to
 * onClick, which hands the phone number to the dialer and the web address to a browser chooser.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravonor.codemonkey.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 用户协议和程序员界面
 * 
 */
public class UserAgreementAndProgrammerActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView serviceAgreementText;
	private TextView phoneText;
	private TextView webText;
	private RelativeLayout aboutProgrommerLayout;
	private ScrollView serviceAgreementScrollView;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_service_progrommer);
	}

	@Override
	public void initView() {
		serviceAgreementScrollView = (ScrollView) findViewById(R.id.service_agreement_scrollView);
		aboutProgrommerLayout = (RelativeLayout) findViewById(R.id.about_progromance_layout);
		serviceAgreementText = (TextView) findViewById(R.id.service_agreement_text);
		phoneText = (TextView) findViewById(R.id.about_progromance_phone);
		webText = (TextView) findViewById(R.id.about_progromance_web);

		// 打开用户协议界面
		if (getIntent() != null) {// 如果未携带值则默认为打开用户协议界面
			// When the extra is missing, the default of true opens the agreement.
			if (getIntent().getBooleanExtra("isUserAgreement", true)) {
				// 打开用户协议文件
				OpenFileFromUtil();
				aboutProgrommerLayout.setVisibility(View.GONE);
			} else {// 打开关于程序员
				serviceAgreementScrollView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void setListener() {
		phoneText.setOnClickListener(this);
		webText.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// ACTION_DIAL only fills in the dialer, so the user still has to press call, and no call
		// permission is needed.
		case R.id.about_progromance_phone:
			// 打电话
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01000000000")));
			break;
		case R.id.about_progromance_web:
			// 打开网页
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.company.example/"));
			// Wrapping the Intent in a chooser with a null title makes the app picker appear each
			// time instead of using a saved default.
			intent = Intent.createChooser(intent, null);
			startActivity(intent);
			break;

		default:

			break;
		}

	}

	/**
	 * 打开用户协议文件
	 */
	private void OpenFileFromUtil() {
		InputStream inputStream = getResources().openRawResource(
				R.raw.progromance_service_agreement); // 获取原始资源输入流
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// If the encoding lookup failed, inputStreamReader is still null at this point.
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				// readLine strips line endings, so each one is added back. The resulting text ends
				// with one extra newline.
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		serviceAgreementText.setText(sb);
	}

}
