/*
 * Binds a list of HomePersonInfo records to rows of the home_listview_item layout for a ListView.
 * The constructor builds the image options, makes sure the shared ImageLoader is set up and
 * records the current year; setUpdate later swaps in a new list and mode and asks the list to
 * redraw. getView fills a recycled ViewHolder for each row, and the matchORnearby flag decides
 * whether a row shows a matching percentage or distance and time.
 */
package com.drarinor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.domain.HomePersonInfo;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

public class HomeListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; null is allowed and makes the adapter report zero rows.
	 */
	private ArrayList<HomePersonInfo> list;
	private Context mContext;
	/**
	 * True shows the matching percentage, false shows distance and time; it is read on every
	 * getView call, so changing it through setUpdate switches all rows on redraw.
	 */
	private boolean matchORnearby;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Time time;
	private int year;
	public HomeListViewAdapter(Context context,ArrayList<HomePersonInfo>list,boolean matchORnearby){
		this.list=list;
		this.mContext=context;
		this.matchORnearby=matchORnearby;
		imageLoader = ImageLoader.getInstance();
		// The same default head drawable stands in while loading, for an empty URI and on failure;
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.home_listivew_item_head)  //空uri时的显示
		.showImageOnFail(R.drawable.home_listivew_item_head) //加载失败时的显示
				.showStubImage(R.drawable.home_listivew_item_head)
		.cacheInMemory() //存储在内存里
		.cacheOnDisc()  //存储在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The ImageLoader singleton must be configured before displayImage is called, so it is set
		// up here if no other code did it first.
		if(!imageLoader.isInited()){
			ImageUtils.initImageLoader(mContext);
		}
		// The year is read once here, and every age in getView is computed against it rather than
		// against the time a row is drawn.
		time=new Time();
		time.setToNow();
		year=time.year;
	}
	public void setUpdate(ArrayList<HomePersonInfo>list,boolean matchORnearby){
		this.list=list;
		this.matchORnearby=matchORnearby;
		// Makes the attached list call getCount and getView again with the new data and mode.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return list!=null?list.get(arg0):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		ViewHolder holder;
		// With no recycled view, inflate the row and cache its child views in a ViewHolder stored
		// as the tag, so later reuse skips findViewById.
		if(view==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(mContext).inflate(R.layout.home_listview_item, null);
			holder.head=(ImageView)view.findViewById(R.id.home_listview_item_head);
			holder.nickName=(TextView)view.findViewById(R.id.home_listivew_item_nickname);
			holder.gender=(TextView)view.findViewById(R.id.home_listview_item_gender);
			holder.address=(TextView)view.findViewById(R.id.home_listview_item_address);
			holder.age=(TextView)view.findViewById(R.id.home_listview_item_age);
			holder.startSign=(TextView)view.findViewById(R.id.home_listview_item_sign);
			holder.distance=(TextView)view.findViewById(R.id.home_listview_item_distance);
			holder.time=(TextView)view.findViewById(R.id.home_listview_item_time);
			holder.myMarriageState=(TextView)view.findViewById(R.id.home_my_marriage_state);
			holder.TAcareer=(TextView)view.findViewById(R.id.home_i_hope_ha_career);
			holder.acceptAppointment=(TextView)view.findViewById(R.id.home_i_like_accept_appointment);
			holder.myCarceer=(TextView)view.findViewById(R.id.home_listview_item_my_carceer);
			holder.matching=(TextView)view.findViewById(R.id.home_listview_item_matching);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		// Recycled rows keep whatever the previous item set, so every field below is assigned on
		// each branch, including empty text.
		holder.nickName.setText(list.get(pos).getNickname());
		if(list.get(pos).getGender()==0){
			holder.gender.setText(R.string.home_women);
		}else if(list.get(pos).getGender()==1){
			holder.gender.setText(R.string.home_man);
		}else {
			holder.gender.setText("");
		}
		// Only an exact empty country name clears the address; otherwise the home_point prefix,
		// country and city are joined with no separator.
		if(!"".equals(list.get(pos).getCountry_name())){
			holder.address.setText(mContext.getResources().getString(R.string.home_point)+list.get(pos).getCountry_name()+list.get(pos).getCity_name());
		}else{
			holder.address.setText("");
		}
		// An empty or negative year clears the text; otherwise the age is the captured year minus
		// the stored year, placed between the home_point and home_age strings.
		if(TextUtils.isEmpty(list.get(pos).getYear())||Integer.parseInt(list.get(pos).getYear())<0){
			holder.age.setText("");
		}else{
			holder.age.setText(mContext.getResources().getString(R.string.home_point)+(year-Integer.parseInt(list.get(pos).getYear()))+mContext.getResources().getString(R.string.home_age));
		}
		setStartSign(holder.startSign,pos);
		holder.myMarriageState.setText(list.get(pos).getMaritalStatus());
		holder.TAcareer.setText(list.get(pos).getTaProfession());
		holder.acceptAppointment.setText(list.get(pos).getAcceptedDating());
		// Both branches set all three views' visibility because a recycled row may come from the
		// other mode.
		if(matchORnearby){
			holder.distance.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.matching.setVisibility(View.VISIBLE);
			// Scales the fraction to hundredths of a percent, rounds, then divides back: 0.12345
			// gives 1234.5, rounds to 1235 and shows as 12.35%; 0.5 shows as 50.0%.
			holder.matching.setText(Math.round(list.get(pos).getMatching()*10000.0)/100.0+"%");
		}else{
			holder.distance.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.matching.setVisibility(View.GONE);
			// Distance and long_ago values are shown as they are, with m and s appended.
			holder.distance.setText(list.get(pos).getDistance()+"m");
			holder.time.setText(list.get(pos).getLong_ago()+"s");
		}
		if(!"".equals(list.get(pos).getProfession())){
			holder.myCarceer.setText(list.get(pos).getProfession());
		}else{
			holder.myCarceer.setText("");
		}
		// An empty head URI hides the picture instead of showing the placeholder; otherwise the
		// loader fetches it asynchronously with the options above.
		if(!"".equals(list.get(pos).getHead())){
			holder.head.setVisibility(View.VISIBLE);
			imageLoader.displayImage(list.get(pos).getHead(), holder.head, options);
		}else {
			holder.head.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * Horoscope values 0 to 11 map to the twelve sign strings, each behind the home_point prefix.
	 * Anything else clears the text.
	 */
	private void setStartSign(TextView tv,int pos){
		if(list.get(pos).getHoroscope()==0){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.baiyang));
		}else if(list.get(pos).getHoroscope()==1){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.jinniu));
		}else if(list.get(pos).getHoroscope()==2){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.shuangzi));
		}else if(list.get(pos).getHoroscope()==3){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.jvxie));
		}else if(list.get(pos).getHoroscope()==4){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.shizi));
		}else if(list.get(pos).getHoroscope()==5){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.chunv));
		}else if(list.get(pos).getHoroscope()==6){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.tiancheng));
		}else if(list.get(pos).getHoroscope()==7){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.tianxie));
		}else if(list.get(pos).getHoroscope()==8){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.sheshou));
		}else if(list.get(pos).getHoroscope()==9){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.mojie));
		}else if(list.get(pos).getHoroscope()==10){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.shuiping));
		}else if(list.get(pos).getHoroscope()==11){
			tv.setText(mContext.getResources().getString(R.string.home_point)+mContext.getResources().getString(R.string.shuangyu));
		}else {
			tv.setText("");
		}
	}
	/**
	 * Caches one row's child views; kept as the row's tag so a recycled row is rebound without
	 * searching the view tree.
	 */
	class ViewHolder{
		TextView nickName;
		ImageView head;
		TextView gender;
		TextView address;
		TextView age;
		TextView startSign;
		TextView distance;
		TextView time;
		TextView myMarriageState;
		TextView TAcareer;
		TextView acceptAppointment;
		TextView myCarceer;
		TextView matching;
	}
}
