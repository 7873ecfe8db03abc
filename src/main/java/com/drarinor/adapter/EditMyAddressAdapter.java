/*
 * Lists shipping addresses in a ListView with address, recipient and phone, and marks the entry
 * whose selected flag is 1 with a highlighted icon. Tapping a row's icon stores that entry in the
 * shared info field, shows a progress dialog and sends its address id to the server. The reply
 * returns on addUserAddressHandler, which updates the flags, notifies the ChangeAddressListener
 * and stores the chosen address text in preferences. The adapter does not redraw itself after a
 * change, so the listener is where the screen learns of the new flags.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.AddressInfo;
import com.drarinor.http.HttpRequest;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑收货地址的数据适配器
 */
public class EditMyAddressAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AddressInfo> shopAddressList;
    private ChangeAddressListener changeAddressListener;
    /**
     * Holds the entry whose icon was tapped last. The reply handler reads it, so if a second tap
     * happens before the first reply arrives, both replies act on the second entry.
     */
    AddressInfo info = null;

    /**
     * Keeps the caller's list reference. The reply handler changes flags on its entries in place,
     * so the caller sees those changes too.
     */
    public EditMyAddressAdapter(Context context, ArrayList<AddressInfo> addresslist) {
        mContext = context;
        shopAddressList = addresslist;
    }

    /**
     * 改变Adapter的数据源
     */
    public void setUpdata(ArrayList<AddressInfo> nList) {
        // Replaces the list reference rather than copying it, so later flag changes made by the
        // handler land in the list passed here.
        this.shopAddressList = nList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shopAddressList != null ? shopAddressList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return shopAddressList != null ? shopAddressList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row view is inflated only when the ListView has none to recycle. Its child views
        // are found once and kept in a ViewHolder tag, and recycled views reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_edit_my_address_listview_item, null);
            viewHolder.address = (TextView) convertView
                    .findViewById(R.id.edit_my_address_item_address);
            viewHolder.getName = (TextView) convertView
                    .findViewById(R.id.edit_my_address_item_get_name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.edit_my_address_item_phone);
            viewHolder.defaultImage = (ImageView) convertView
                    .findViewById(R.id.edit_my_address_item_default);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.address.setText(shopAddressList.get(pos).getAddress());
        viewHolder.getName.setText(shopAddressList.get(pos).getPostName());
        viewHolder.phone.setText(shopAddressList.get(pos).getPhone());
        // Only a flag of exactly 1 shows the selected icon, and every other value shows the normal
        // one.
        if (shopAddressList.get(pos).getSelectedFlag() == 1) {
            viewHolder.defaultImage.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.edit_my_address_default_onclick));
        } else{
            viewHolder.defaultImage.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.edit_my_address_default_normal));
        }

        // The listener is replaced on every bind, so a recycled view always captures the position
        // of the row it now shows.
        viewHolder.defaultImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flags change only when the server accepts the new default.
                info = shopAddressList.get(pos);

                // With no connection nothing is sent and no dialog is shown, only a toast.
                if(HttpRequest.isConnectedInternet(mContext)){
                    ShowDialog.getInstance().showDialog(mContext,
                            mContext.getResources().getString(R.string.changedaddressing));
                    List<NameValuePair> updateParams = new ArrayList<NameValuePair>();
                    // The address id is sent as a string form field named user_address_id.
                    updateParams.add(new BasicNameValuePair("user_address_id",info.getAddressId()+""));
                    AddUserAddressHttpData(Contant.selectUserAddress, updateParams);
                }else{
                    Toast.makeText(mContext,R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
                }

            }
        });


        return convertView;
    }

    private void AddUserAddressHttpData(String uri, List<NameValuePair> params) {
        // The full URL is the base Contant.uri plus the given path. The stored token is sent with
        // the request, or an empty string if none was saved.
        HttpRequest asynHttp = new HttpRequest(Contant.uri + uri, params,
                addUserAddressHandler, 1, Preferences.getInstance(mContext).getStringPreference(
                Contant.TOKEN, ""));
        asynHttp.execute();
    }
    /**
     * Built with the default Handler constructor, so it runs on the looper of the thread that
     * created the adapter. In the replies handled here, what 1 means the request completed and obj
     * holds the JSON body as text, and any other what shows a timeout toast.
     */
    Handler addUserAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed before any branch, so every reply, success or not, removes it.
            ShowDialog.getInstance().dismissDialog();
            if (msg.what == 1) {// 请求成功
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // errcode 200 means the change was accepted. All flags are cleared, so exactly
                    // one entry holds 1, the listener then gets the whole list with the new flags,
                    // and the chosen address text is saved as the default. Any other code shows
                    // the server's msg.
                    if (jsonObject.getInt("errcode") == 200) {//修改成功
                        for (int i = 0; i < shopAddressList.size(); i++) {
                            shopAddressList.get(i).setSelectedFlag(0);
                        }
                        info.setSelectedFlag(1);
                        if (changeAddressListener != null) {
                            changeAddressListener.onChangeAddressListener(shopAddressList);
                        }
                        Preferences.getInstance(mContext).setStringPreference(Contant.DEFAULT_ADDRESS,
                                info.getAddress());
                        Toast.makeText(mContext,"更新收货地址成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(mContext,"网络连接超时",Toast.LENGTH_SHORT).show();
            }
        }
    };
    private class ViewHolder {
        /**
         * 地址
         */
        TextView address;
        /**
         * 收件人
         */
        TextView getName;
        /**
         * 电话
         */
        TextView phone;
        /**
         * 选中按钮
         */
        ImageView defaultImage;

    }

    /**
     * Receives the adapter's own list after a successful change, with the new flags already set.
     */
    public interface ChangeAddressListener {
        public void onChangeAddressListener(ArrayList<AddressInfo> list);
    }

    public ChangeAddressListener getChangeAddressListener() {
        return changeAddressListener;
    }

    public void setChangeAddressListener(ChangeAddressListener changeAddressListener) {
        this.changeAddressListener = changeAddressListener;
    }
}
