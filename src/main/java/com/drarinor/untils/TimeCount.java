/*
 * Countdown that disables a button and shows the remaining whole seconds on each tick, then
 * re-enables it with resend text when the time runs out.
 */
package com.drarinor.untils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer{

//	第一个参数表示总时间，第二个参数表示间隔时间。
//	意思就是每隔多少秒就会回调一次方法onTick
	private Button checking ;
	
	public TimeCount(long millisInFuture, long countDownInterval,Button checking) {
		super(millisInFuture, countDownInterval);
		this.checking = checking;
	}

	@Override
	public void onFinish() {
		checking.setText("重新发送");
		checking.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		checking.setClickable(false);
		// Integer division truncates, so 59,999 ms left shows as 59秒.
		checking.setText(millisUntilFinished / 1000 + "秒");
	}

}
