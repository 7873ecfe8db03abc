/*
 * Lists job posts in a ListView with title, highlight text and formatted time, and shows a chat
 * button and a delete button on each row depending on who posted it. The current user id and token
 * are read from preferences once, in the constructor, and compared with each post's user id. Chat
 * opens ChatActivity for the poster. Delete sends the post's job id to the server, and
 * deleteJobHandler passes the outcome to the Handler the caller supplied.
 */
package com.drarinor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.activity.ChatActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.domain.FindJobsInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.TimeFromatUtils;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求职listview数据适配器
 */
public class FindJobListViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FindJobsInfo> list;
    /**
     * A mode value set by the caller; when it is 2, the chat icon is hidden on every row.
     */
    private int getJobIndex;
    private ProgressDialog pd;
    /**
     * Position of the row whose delete was tapped last. It is forwarded as the what of the success
     * message, so a second tap before the first reply arrives overwrites it.
     */
    private int currOnclickPos = 0;
    private int user_id;
    private Handler deleteHandler;
    private String tokenString;

    public FindJobListViewAdapter(ArrayList<FindJobsInfo> mlist, Context context, int getJobindex, Handler handler) {
        list = mlist;
        mContext = context;
        getJobIndex = getJobindex;
        deleteHandler = handler;
        // Both values are read only here, so the adapter keeps using the user id and token present
        // when it was built. 0 and an empty string are used when nothing is saved.
        user_id = Preferences.getInstance(mContext).getIntPreference(Contant.USER_ID, 0);
        tokenString = Preferences.getInstance(mContext).getStringPreference(Contant.TOKEN, "");
    }

    /**
     * 改变Adapter的数据源
     */
    public void setUpdata(ArrayList<FindJobsInfo> nList, int getJobindex) {
        this.list = nList;
        getJobIndex = getJobindex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.findjobs_listview_item,
                    null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.findjobs_item_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.findjobs_item_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.findjobs_item_time);
            viewHolder.chatImage = (ImageView) convertView.findViewById(R.id.findjobs_item_chat);
            viewHolder.cancel = (TextView) convertView.findViewById(R.id.findjobs_item_cancel);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(list.get(position).getTitle());
        viewHolder.content.setText(list.get(position).getHighlight());
        viewHolder.time.setText(TimeFromatUtils.IntToDate(list.get(position).getTime()));
        // Only the poster of an entry sees its delete button.
        if(list.get(position).getUser_id() == user_id){
            viewHolder.cancel.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cancel.setVisibility(View.GONE);
        }
        // The chat icon is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // layout. Example: with getJobIndex 1, a post by user 7 and current user 5, the icon is
        // visible; with getJobIndex 2 it is hidden.
        if (getJobIndex == 2) {
            viewHolder.chatImage.setVisibility(View.INVISIBLE);
        } else {
            if(list.get(position).getUser_id() == user_id){
                viewHolder.chatImage.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.chatImage.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.chatImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The poster's user id is sent as a String extra, made by appending an empty
                // string to the int.
                intent.putExtra("userId", list.get(position).getUser_id() + "");// 需要的userId
                intent.putExtra("nickName", list.get(position).getNickname());// 需要的nickName
                mContext.startActivity(intent);
            }
        });
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(HttpRequest.isConnectedInternet(mContext)){
                    // The position is saved before the request so the handler can report which row
                    // was deleted.
                    currOnclickPos = position;
                    String st1 = mContext.getResources().getString(R.string.deleting);
                    // A new dialog is made on every tap and stored in pd, and the handler closes
                    // only the one stored last. Tapping outside cannot dismiss it.
                    pd = new ProgressDialog(mContext);
                    pd.setMessage(st1);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("job_id",list.get(position).getJob_id() + ""));
                    // The URL is the base Contant.uri plus Contant.deleteJob, sent with
                    // HttpRequest.POST and the token read in the constructor.
                    HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.deleteJob, params,
                            deleteJobHandler, HttpRequest.POST, tokenString);
                    asynHttp.execute();
                }else{
                    Toast.makeText(mContext,R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Runs on the looper of the thread that built the adapter. A what of 1 means a reply arrived
     * with its body as text in obj, 0 means the network failed, and any other value only closes
     * the dialog.
     */
    Handler deleteJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(pd != null){
                pd.dismiss();
            }
            if (msg.what == 1) {// 请求成功
                try {
                    JSONObject jsonObj = new JSONObject(msg.obj.toString());
                    // On errcode 200 the caller's handler gets a message whose what is the saved
                    // row position and whose obj is the raw reply. For example, deleting the third
                    // row sends what 2. Any other code shows the server's msg and tells the caller
                    // nothing.
                    if (jsonObj.getInt("errcode") == 200) {// 成功的回调
                        Message getJobMessage = deleteHandler.obtainMessage();
                        getJobMessage.obj = msg.obj;
                        getJobMessage.what = currOnclickPos;
                        deleteHandler.sendMessage(getJobMessage);
                    } else {
                        Toast.makeText(mContext, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what == 0){//网络连接异常
                // A network failure is passed on as an empty message with what 0, which carries no
                // obj.
                deleteHandler.sendEmptyMessage(0);
            }
        }
    };

    private class ViewHolder {
        /**
         * 标题
         */
        TextView title;
        /**
         * 时间
         */
        TextView time;
        /**
         * 聊天
         */
        ImageView chatImage;
        /**
         * 取消
         */
        TextView cancel;
        /**
         * 内容
         */
        TextView content;
    }

}
