/*
 * Sets a friend's alias: the contact is looked up by the "userId" intent extra, and tapping
 * complete posts its t_friend_id with the typed text. On errcode 200 the alias is written to the
 * local contact through UserDao and the screen closes. The session token is read once in
 * setContent_view and reused for the request.
 */
package com.drarinor.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.User;
import com.drarinor.http.HttpRequest;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改别名的activity
 *
 */
public class ChangeDaliasActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView completeText;
    private EditText editText;
    /**
     * Read once in setContent_view; an empty string when no token is stored.
     */
    private String tokenString;
    private String userId;
    private UserDao userDao;
    /**
     * Stays null when the "userId" extra is missing or empty; ChangeDaliasHttpDate reads it, so a
     * request needs a resolved contact.
     */
    private User user;
    private Preferences preferences;

    @Override
    public void setContent_view() {
        setContentView(R.layout.activity_change_dalias);
        preferences = Preferences.getInstance(this);
        tokenString = preferences.getStringPreference(Contant.TOKEN, "");
    }

    @Override
    public void initView() {
        userDao = new UserDao(this);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userId");
            if (!TextUtils.isEmpty(userId)) {
                user = userDao.getContact(userId);
            }
        }
        backImage = (ImageView) findViewById(R.id.change_dalias_back);
        completeText = (TextView) findViewById(R.id.change_dalias_complete);
        editText = (EditText) findViewById(R.id.change_dalias_edit);
    }

    @Override
    public void setListener() {
        backImage.setOnClickListener(this);
        completeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_dalias_back:
                finish();
                break;
            case R.id.change_dalias_complete:
                // Empty text is rejected before the connection check, so no request or dialog
                // starts for a blank alias.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    if (HttpRequest.isConnectedInternet(this)) {
                        ShowDialog.getInstance().showDialog(this, "正在更改...");
                        ChangeDaliasHttpDate();
                    } else {
                        Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "备注不能为空...", Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    /**
     * Posts the stored contact's t_friend_id together with the alias exactly as typed; the reply
     * goes to changeDaliasHandler.
     */
    private void ChangeDaliasHttpDate() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("t_friend_id", user.getT_friend_id() + ""));
        params.add(new BasicNameValuePair("alias", editText.getText().toString()));
        HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.modifyFriendalias,
                params, this.changeDaliasHandler, HttpRequest.POST, tokenString);
        asynHttp.execute();
    }

    private Handler changeDaliasHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the "正在更改..." dialog opened in onClick, whatever the outcome.
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.getInt("errcode") == 200) {
                        user.setAlias(editText.getText().toString());
                        userDao.saveContact(user);
                        editText.setText("");
                        ChangeDaliasActivity.this.finish();
                    }
                    // Runs on both success and failure, so the server's "msg" text is always shown
                    // once the reply parses.
                    Toast.makeText(ChangeDaliasActivity.this, jsonObject.getString("msg"),
                            Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 0) {
                // what == 0 is treated as a timeout; other values produce no message.
                Toast.makeText(ChangeDaliasActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
