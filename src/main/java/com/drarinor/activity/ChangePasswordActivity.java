/*
 * Runs two password flows chosen by the IS_ONCLICK_FORGET extra. In forgot mode the user proves
 * ownership of a phone number, through the SMSSDK verification code, or of an email address,
 * through server check-word requests; once verified the new-password panel appears and an
 * updateUserPassword GET sets the password. In change mode the verification panel is skipped and
 * old, new and confirmation passwords are posted as MD5 hashes. Email and reset requests share
 * updateUserPasswordhandler, which reads isOnclickNext and the panel visibility to tell which step
 * a reply answers. SMS callbacks are forwarded to smsHandler; the callback is registered in
 * initView and removed in onDestroy.
 */
package com.drarinor.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.PasswordChangeDialog;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.md5.MD5Util;
import com.drarinor.untils.TimeCount;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的activity
 *
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /** 修改密码返回activity去的代码 */
    public static final int CHANGE_PASSWORD_CODE = 0xCB;
    private Button nextBtn, completeBtn, getCodeBtn;// 下一步。完成。获取验证码按钮
    private ImageView backImage;// 返回按钮
    private EditText inputPhone, inputCode, inputPassword, againInputPassword;
    /**
     * phoneLinearlayout holds the contact-and-code step and nextLinearlayout holds the
     * new-password step; the flows switch from the first to the second.
     */
    private LinearLayout phoneLinearlayout, nextLinearlayout;// 手机输入框的布局。验证成功后要进行密码的布局
    /**
     * Set to true just before the email verify-code request and to false before the send-code and
     * reset requests, so the shared handler knows which reply it is reading.
     */
    private boolean isOnclickNext = false;// 表示要点击下一步了
    private TimeCount time;// 验证码获取时间计时器
    /**
     * False when the extra is absent, which selects change mode.
     */
    private boolean isOnclickForget = false;// 当忘记密码
    /**
     * Kept as plain text and hashed only when changePasswordHttpData builds its parameters.
     */
    private String originalPassword = "";// 传过来的原密码
    /**
     * Set to "phone" or "email" from isNumeric just before the reset request.
     */
    private String changeType = "";// 忘记密码或者修改密码的类型

    @Override
    public void setContent_view() {
        setContentView(R.layout.activity_changepassword);
    }

    @Override
    public void initView() {

        // 注册短信回调
        SMSSDK.registerEventHandler(smsEventHandler);

        backImage = (ImageView) findViewById(R.id.change_password_arrows);
        nextBtn = (Button) findViewById(R.id.change_password_nextbtn);
        completeBtn = (Button) findViewById(R.id.change_password_complete);
        getCodeBtn = (Button) findViewById(R.id.change_password_get_verification_code);
        inputPhone = (EditText) findViewById(R.id.change_password_input_phone);
        inputCode = (EditText) findViewById(R.id.change_password_input_verification_code);
        inputPassword = (EditText) findViewById(R.id.change_password_input_new_password);
        againInputPassword = (EditText) findViewById(R.id.change_password_confirm_new_password);
        phoneLinearlayout = (LinearLayout) findViewById(R.id.change_password_linearlayout);
        nextLinearlayout = (LinearLayout) findViewById(R.id.change_password_nextbtn_linearlayout);

        // 接值
        if (getIntent() != null) {
            isOnclickForget = getIntent().getBooleanExtra(
                    PasswordChangeDialog.IS_ONCLICK_FORGET, false);
            // In change mode the verification step is hidden and the new-password panel is shown
            // straight away.
            if (!isOnclickForget) {// 这里点击的是修改密码
                originalPassword = getIntent().getStringExtra(
                        PasswordChangeDialog.ORIGINAL_PASSWORD);
                phoneLinearlayout.setVisibility(View.GONE);
                nextLinearlayout.setVisibility(View.VISIBLE);
            }
        }

        // Built with a 60000 ms total and a 1000 ms tick, bound to the get-code button.
        time = new TimeCount(60000, 1000, getCodeBtn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SDK callbacks from reaching handlers of an activity that has been destroyed.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @Override
    public void setListener() {

        backImage.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.change_password_arrows:
                setResult(CHANGE_PASSWORD_CODE);
                finish();
                break;

            case R.id.change_password_get_verification_code:// 获取验证码
                if (!TextUtils.isEmpty(inputPhone.getText().toString())) {// 判断手机号码或者邮箱不可以为空
                    // The countdown starts before either kind of request; the email branch cancels
                    // it when offline.
                    time.start();
                    if (!inputPhone.getText().toString().contains("@")) {// 查找手机号码
                        SMSSDK.getVerificationCode("86", inputPhone.getText().toString());
                    } else {// 查找邮箱的密码
                        if (HttpRequest.isConnectedInternet(this)) {
                            isOnclickNext = false;
                            // Uri.encode escapes "@" and other reserved characters so the address
                            // survives in the query string.
                            getUpdateUserPasswordHttpData(Contant.uri + Contant.sendEmailCheckWords + "?client="
                                    + Uri.encode(inputPhone.getText().toString()));
                        } else {
                            if (time != null) {
                                // cancel stops the countdown and the direct onFinish call runs the
                                // timer's finish step at once.
                                time.cancel();
                                time.onFinish();
                            }
                            Toast.makeText(this, R.string.internet_not_connect,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                } else {
                    Toast.makeText(this, R.string.registered_phone_can_not_null,
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.change_password_nextbtn:// 下一步
                if (!TextUtils.isEmpty(inputPhone.getText().toString())
                        && !TextUtils.isEmpty(inputCode.getText().toString())) {
                    if (!inputPhone.getText().toString().contains("@")) {// 查找手机号码
                        // The SMS result arrives asynchronously through smsEventHandler; a
                        // successful submit switches panels in smsHandler.
                        SMSSDK.submitVerificationCode("86", inputPhone.getText().toString(),
                                inputCode.getText().toString());
                    } else {// 查找邮箱的密码
                        if (HttpRequest.isConnectedInternet(this)) {
                            // True so that a successful reply switches to the new-password panel
                            // instead of only showing a message.
                            isOnclickNext = true;
                            ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.find_password_emailing));

                            // The code is appended as typed while the address is encoded.
                            getUpdateUserPasswordHttpData(Contant.uri + Contant.verifyCode + "?code="
                                    + inputCode.getText().toString() + "&client="
                                    + Uri.encode(inputPhone.getText().toString()));

                        } else {
                            Toast.makeText(this, R.string.internet_not_connect,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(this, R.string.registered_vercode_phone_can_not_null,
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.change_password_complete:// 完成

                if (!TextUtils.isEmpty(inputPassword.getText().toString())
                        && !TextUtils.isEmpty(againInputPassword.getText().toString())) {
                    // Both fields must be non-empty and equal before any request is sent.
                    if (!inputPassword.getText().toString().equals(
                            againInputPassword.getText().toString())) {
                        Toast.makeText(this, R.string.registered_two_password_diffierence,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (HttpRequest.isConnectedInternet(this)) {
                            // Reset so that updateUserPasswordhandler treats the reply as the
                            // final password change.
                            isOnclickNext = false;
                            ShowDialog.getInstance().showDialog(this,
                                    getResources().getString(R.string.find_password_changeing));
                            if (isOnclickForget) {// 当忘记密码时，更改密码
                                if (isNumeric(inputPhone.getText().toString())) {
                                    changeType = "phone";
                                } else {
                                    changeType = "email";
                                }
                                // The new password travels MD5-hashed in the query string together
                                // with the encoded contact and type; no token is sent.
                                getUpdateUserPasswordHttpData(Contant.uri + Contant.updateUserPassword
                                        + "?password=" + MD5Util.getMD5Str(inputPassword.getText().toString())
                                        + "&client=" + Uri.encode(inputPhone.getText().toString()) + "&queryType=" + changeType);
                            } else {// 当不是忘记密码时，修改密码
                                // Change mode posts to the changePassword endpoint through
                                // changeHandler.
                                changePasswordHttpData();
                            }
                        } else {
                            Toast.makeText(this, R.string.internet_not_connect,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(this, R.string.registered_two_password_can_not_null,
                            Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    /**
     * 修改密码
     */
    private void changePasswordHttpData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Every password field is hashed with MD5Util before sending, and the plain
        // originalPassword is never sent.
        params.add(new BasicNameValuePair("oldPassword", MD5Util.getMD5Str(originalPassword)));
        params.add(new BasicNameValuePair("newPassword", MD5Util.getMD5Str(inputPassword.getText()
                .toString())));
        params.add(new BasicNameValuePair("confirmPassword", MD5Util.getMD5Str(againInputPassword.getText()
                .toString())));
        // Unlike the forgot-mode requests, this POST carries the stored session token.
        HttpRequest asyHttp = new HttpRequest(Contant.uri + Contant.changePassword, params,
                this.changeHandler, HttpRequest.POST, Preferences.getInstance(this)
                .getStringPreference(Contant.TOKEN, ""));
        asyHttp.execute();
    }

    /**
     * 获取修改密码的数据
     */
    private Handler changeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.getInt("errcode") == 200) {

                        // After a confirmed change the plain new password is stored under
                        // lOGIN_PASSWORD.
                        Preferences.getInstance(ChangePasswordActivity.this).setStringPreference(
                                Contant.lOGIN_PASSWORD, inputPassword.getText().toString());
                        Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT)
                                .show();
                        ChangePasswordActivity.this.finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any what other than 1 is reported as a timeout here.
                Toast.makeText(ChangePasswordActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * url网络请求
     */
    private void getUpdateUserPasswordHttpData(String uri) {
        // One GET helper serves send-code, verify-code and reset calls; it sends no parameters and
        // no token, and every reply goes to updateUserPasswordhandler.
        HttpRequest asyHttp = new HttpRequest(uri, null,
                this.updateUserPasswordhandler, HttpRequest.GET, null);
        asyHttp.execute();
    }

    private Handler updateUserPasswordhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.getInt("errcode") == 200) {
                        // When isOnclickNext is false the reply answers either the send-code
                        // request or the final reset.
                        if (!isOnclickNext) {// 当忘记密码时，更改密码
                            // The new-password panel being visible marks the reply as the reset,
                            // so only then is the typed password saved locally.
                            if (nextLinearlayout.getVisibility() == View.VISIBLE)
                                Preferences.getInstance(ChangePasswordActivity.this).setStringPreference(
                                        Contant.lOGIN_PASSWORD, inputPassword.getText().toString());
                            Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // A verified email code moves the user to the new-password panel.
                            phoneLinearlayout.setVisibility(View.GONE);
                            nextLinearlayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Toast.makeText(ChangePasswordActivity.this, jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ChangePasswordActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Copies the event, result and data into a Message so smsHandler processes them on the thread
     * that owns it.
     */
    EventHandler smsEventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            // 转到主线程处理
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            smsHandler.sendMessage(msg);
        }
    };

    Handler smsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // On success a submit event reveals the new-password panel and a send event confirms
            // the code was sent.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    phoneLinearlayout.setVisibility(View.GONE);
                    nextLinearlayout.setVisibility(View.VISIBLE);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(ChangePasswordActivity.this, "验证码已经发送,请耐心等待", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                ((Throwable) data).printStackTrace();
                // Any non-complete result is shown as a wrong-code message, whichever SMS step
                // failed.
                Toast.makeText(ChangePasswordActivity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * 判断字符串是否全为数字
     *
     * @param str 要判断的字符串
     */
    public boolean isNumeric(String str) {
        // matches() requires the whole string to be digits, so "138a" fails; a zero-length string
        // also matches "[0-9]*".
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
