// Stand-in for the SMS SDK: makes a random 4-digit code per phone, "sends" it to OUTBOX (and the log), checks submitted codes against it, and answers every registered handler on a worker thread.
package cn.smssdk;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import android.util.Log;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/** The codes sent, by phone number. */
	public static final Map<String, String> OUTBOX = new ConcurrentHashMap<String, String>();

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Random random = new Random();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(final String country, final String phone) {
		new Thread(new Runnable() {
			public void run() {
				if (phone == null || !phone.matches("[0-9]+")) {
					answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("手机号码格式不正确"));
					return;
				}
				String code = String.format("%04d", random.nextInt(10000));
				OUTBOX.put(phone, code);
				Log.i("SMSSDK", "+" + country + " " + phone + " 验证码 " + code);
				answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
			}
		}).start();
	}

	/**
	 * The country argument is ignored and the code is checked locally against the last one stored
	 * for that phone, unlike the real SDK, which verifies the code through its server.
	 */
	public static void submitVerificationCode(final String country, final String phone, final String code) {
		new Thread(new Runnable() {
			public void run() {
				if (code != null && code.equals(OUTBOX.get(phone))) {
					answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
				} else {
					answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("验证码错误"));
				}
			}
		}).start();
	}

	private static void answer(int event, int result, Object data) {
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
