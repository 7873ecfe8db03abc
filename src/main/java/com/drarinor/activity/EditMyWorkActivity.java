/*
 * Lets the user pick occupations from a grid of 26 icons and returns the chosen text to the
 * caller. The caller passes the current text and a mode flag as intent extras. In single-select
 * mode one item is chosen. In the other mode up to eight are chosen and kept in the text field as
 * a comma-separated string. The adapter draws whichever drawable id sits in nomalList at each
 * index, so the click handlers change selection by swapping ids in that array and then calling
 * notifyDataSetChanged. The last grid item stands for free text and unlocks the field for typing.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

public class EditMyWorkActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView backImage,completeImage;
	private EditText workEdit;
	private GridView workGridview;
	private WorkGridViewAdapter adapter;
	/**
	 * Selected icon for each of the 26 positions; index i here, in nomalList, in unselectedList
	 * and in workList refers to the same occupation, so the four arrays must keep the same length
	 * and order.
	 */
	private int[] onclickList = { R.drawable.edit_work_1_onclick,
			R.drawable.edit_work_2_onclick, R.drawable.edit_work_3_onclick,
			R.drawable.edit_work_4_onclick, R.drawable.edit_work_5_onclick,
			R.drawable.edit_work_6_onclick, R.drawable.edit_work_7_onclick,
			R.drawable.edit_work_8_onclick, R.drawable.edit_work_9_onclick,
			R.drawable.edit_work_10_onclick, R.drawable.edit_work_11_onclick,
			R.drawable.edit_work_12_onclick, R.drawable.edit_work_13_onclick,
			R.drawable.edit_work_14_onclick, R.drawable.edit_work_15_onclick,
			R.drawable.edit_work_16_onclick, R.drawable.edit_work_17_onclick,
			R.drawable.edit_work_18_onclick, R.drawable.edit_work_19_onclick,
			R.drawable.edit_work_20_onclick, R.drawable.edit_work_21_onclick,
			R.drawable.edit_work_22_onclick, R.drawable.edit_work_23_onclick,
			R.drawable.edit_work_24_onclick, R.drawable.edit_work_25_onclick,
			R.drawable.edit_work_26_onclick };
	/**
	 * Icons the grid currently shows. An entry equal to onclickList at the same index marks that
	 * item as selected; selection state is kept nowhere else, so code tests and changes selection
	 * by comparing and swapping resource ids here.
	 */
	private int[] nomalList = { R.drawable.edit_work_1_nomal,
			R.drawable.edit_work_2_nomal, R.drawable.edit_work_3_nomal,
			R.drawable.edit_work_4_nomal, R.drawable.edit_work_5_nomal,
			R.drawable.edit_work_6_nomal, R.drawable.edit_work_7_nomal,
			R.drawable.edit_work_8_nomal, R.drawable.edit_work_9_nomal,
			R.drawable.edit_work_10_nomal, R.drawable.edit_work_11_nomal,
			R.drawable.edit_work_12_nomal, R.drawable.edit_work_13_nomal,
			R.drawable.edit_work_14_nomal, R.drawable.edit_work_15_nomal,
			R.drawable.edit_work_16_nomal, R.drawable.edit_work_17_nomal,
			R.drawable.edit_work_18_nomal, R.drawable.edit_work_19_nomal,
			R.drawable.edit_work_20_nomal, R.drawable.edit_work_21_nomal,
			R.drawable.edit_work_22_nomal, R.drawable.edit_work_23_nomal,
			R.drawable.edit_work_24_nomal, R.drawable.edit_work_25_nomal,
			R.drawable.edit_work_26_nomal };
	/**
	 * Unchanging copy of the unselected icons, used to restore an entry of nomalList after it has
	 * been overwritten.
	 */
	private int[] unselectedList = { R.drawable.edit_work_1_nomal,
			R.drawable.edit_work_2_nomal, R.drawable.edit_work_3_nomal,
			R.drawable.edit_work_4_nomal, R.drawable.edit_work_5_nomal,
			R.drawable.edit_work_6_nomal, R.drawable.edit_work_7_nomal,
			R.drawable.edit_work_8_nomal, R.drawable.edit_work_9_nomal,
			R.drawable.edit_work_10_nomal, R.drawable.edit_work_11_nomal,
			R.drawable.edit_work_12_nomal, R.drawable.edit_work_13_nomal,
			R.drawable.edit_work_14_nomal, R.drawable.edit_work_15_nomal,
			R.drawable.edit_work_16_nomal, R.drawable.edit_work_17_nomal,
			R.drawable.edit_work_18_nomal, R.drawable.edit_work_19_nomal,
			R.drawable.edit_work_20_nomal, R.drawable.edit_work_21_nomal,
			R.drawable.edit_work_22_nomal, R.drawable.edit_work_23_nomal,
			R.drawable.edit_work_24_nomal, R.drawable.edit_work_25_nomal,
			R.drawable.edit_work_26_nomal };

	/**
	 * Names matched against the text field by exact string equality; the last position is handled
	 * as the free-text item.
	 */
	private String[] workList = new  String[]{"程序猿","设计师","产品经理","架构师","市场","产品运营","行政文职","人力资源","数据分析师","部门总监","学生","运动员","教练","医护","摄影师","媒体人","财会金融","美术","音乐","律师","政治公务","美容化妆师","CEO","投资人","学术","苦命搬砖"};
	private String workString;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Intent extra key for the occupation text, read as input and written again into the result.
	 */
	public static String EDIT_WORK_WORK = "edit_work";
	public static String EDIT_WORK_MY_WORK = "isMyWork";
	/**
	 * Sent on Back and Complete in single-select mode; 131 below is sent in the other mode.
	 */
	public static final int EDIT_WORK_RESULT_CODE = 121;
	public static final int EDIT_WORK_TA_RESULT_CODE = 131;
	/**判断是否进入的我的职业*/
	private boolean isMyWork = true;
	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_work);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the two toolbar images to ImageUtils after the base class has run its own
		// teardown.
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
		
	}
	@Override
	public void initView() {
		initLoader();
		backImage = (ImageView) findViewById(R.id.edit_work_arrows);
		completeImage = (ImageView) findViewById(R.id.edit_work_complete);
		workEdit = (EditText) findViewById(R.id.edit_work_edit_work);
		workGridview = (GridView) findViewById(R.id.edit_work_gridview);
		// The field starts read-only and becomes editable only when the last item is chosen.
		workEdit.setFocusable(false);
		workEdit.setFocusableInTouchMode(false);
		adapter = new  WorkGridViewAdapter();
		workGridview.setAdapter(adapter);
		if (getIntent()!=null) {
			workString = getIntent().getStringExtra(EDIT_WORK_WORK);
			// A missing extra leaves single-select mode on.
			isMyWork=getIntent().getBooleanExtra(EDIT_WORK_MY_WORK, true);
			workEdit.setText(workString);
			if (!TextUtils.isEmpty(workString)) {
				if (isMyWork) {
					int pos=0;
					//选择我的职业时，选中已有的职业，找不到则选中最后一项
					while(pos<workList.length){
						if (workString.equals(workList[pos])) {
							break;
						}else{
							pos++;
						}
					}
					// A linear search that finds no match stops at workList.length, so it falls
					// back to 25, the free-text item. For example, "学生" stops at 10, while any
					// unknown text runs to 26 and becomes 25.
					if (pos==workList.length) {
						pos=pos-1;
					}
					for (int i = 0; i < onclickList.length; i++) {
						if (i == pos) {
							nomalList[i] = onclickList[i];
						} else {
							nomalList[i] = unselectedList[i];
						}
					}
				}else{
					// In multi-select mode each comma-separated entry is looked up the same way
					// and marked selected without clearing the others, so all unknown entries mark
					// only the last item; "学生,abc" highlights 10 and 25.
					String[] string=workString.split(",");
					for (int i = 0; i < string.length; i++) {
						int pos=0;
						while(pos<workList.length){
							if (string[i].equals(workList[pos])) {
								break;
							}else{
								pos++;
							}
						}
						if(pos==workList.length){
							pos=pos-1;
						}
						for (int j = 0; j < onclickList.length; j++) {
							if (j == pos) {
								nomalList[j] = onclickList[j];
							}
						}
					}
				}
				// A redraw is needed only after selections were applied; an empty or null text
				// leaves every icon unselected.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeImage.setOnClickListener(this);
		workGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// In single-select mode, items before the last write their name into the locked
				// field, and the last item clears the field and unlocks it for typing.
				if (isMyWork) {
					if (position < onclickList.length - 1) {
						workEdit.setFocusable(false);
						workEdit.setFocusableInTouchMode(false);
						workEdit.setText(workList[position]);
					} else {
						workEdit.setFocusable(true);
						workEdit.setFocusableInTouchMode(true);
						workEdit.setText("");
					}
					
					// Leaves exactly one icon selected, the tapped one.
					for (int i = 0; i < onclickList.length; i++) {
						if (i == position) {
							nomalList[i] = onclickList[i];
						} else {
							nomalList[i] = unselectedList[i];
						}
					}
				}else{
					// In multi-select mode, focusability follows whether the last item was tapped,
					// before its selection is toggled below.
					if (position < onclickList.length - 1) {
						workEdit.setFocusable(false);
						workEdit.setFocusableInTouchMode(false);
					} else {
						workEdit.setFocusable(true);
						workEdit.setFocusableInTouchMode(true);
					}
					// Only index position is acted on. The else-if keeps an item just deselected
					// in the first branch from being reselected in the same pass, so each tap
					// toggles once.
					for (int i = 0; i < nomalList.length; i++) {
						if (i == position
								&& nomalList[i] == onclickList[i]) {
							// 点击已选择的工作
							nomalList[i] = unselectedList[i];
							// Rebuilds the text from its entries, leaving out the first one equal
							// to the tapped name and rejoining the rest with commas; "学生,美术,CEO"
							// after tapping 美术 becomes "学生,CEO".
							String[] string=workEdit.getText().toString().split(",");
							workEdit.setText("");
							int j=0;
							while(j<string.length){
								if (workList[position].equals(string[j])) {
									for (int z = 0; z < string.length; z++) {
										if (z!= j) {
											if (string.length>1&&workEdit.length()==0) {
												workEdit.append(string[z]);
												
											}else if(string.length>1&&workEdit.length()>0){
												workEdit.append(","+string[z]);
											}else{
												workEdit.append(string[z]);
											}
										}
									}
									break;
								}
								j++;
							}
							// The tapped name was not in the text, as with typed free text under
							// the last item. In that case, entries that match no name in workList
							// are dropped and the others kept.
							if (j>=string.length) {
								for (int m = 0; m < string.length; m++) {
									int n=0;
									while (n<workList.length) {
										
										if (string[m].equals(workList[n])) {
											break;
										}
										n++;
									}
									if (n<workList.length) {
										if (workEdit.length()==0) {
											workEdit.append(string[m]);
										}else{
											workEdit.append(","+string[m]);
										}
									}
								}
							}
						} else if (i == position
								&& nomalList[i] == unselectedList[i]) {
							// Counts the selected icons to enforce the limit of eight; a ninth tap
							// only shows a toast and changes neither icons nor text.
							int onClickNumber=0;
							for (int j = 0; j < nomalList.length; j++) {
								if (nomalList[j] == onclickList[j]) {
									onClickNumber++;
								}
							}
							if (onClickNumber<8) {
								nomalList[i] = onclickList[i];
								// 添加工作
								if (position < nomalList.length - 1) {
									if (TextUtils.isEmpty(workEdit.getText().toString())) {
										workEdit.append(workList[position]);
									}else{
										workEdit.append(","+workList[position]);
									}
									
								} else{
									// The free-text item unlocks the field and appends a trailing
									// comma after any existing text, so whatever the user types
									// becomes a separate entry.
									workEdit.setFocusable(true);
									workEdit.setFocusableInTouchMode(true);
									if (TextUtils.isEmpty(workEdit.getText().toString())) {
										workEdit.append("");
									}else{
										workEdit.append(",");
									}
								}
							}else{
								Toast.makeText(EditMyWorkActivity.this, "只能选8个工作哦~~~^_^~~~", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				// Redraws the grid so the icon ids swapped in nomalList are shown.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back returns the mode's result code with no data, so the caller gets no text.
		case R.id.edit_work_arrows:
			if (isMyWork) {
				setResult(EDIT_WORK_RESULT_CODE);
				finish();
			}else{
				setResult(EDIT_WORK_TA_RESULT_CODE);
				finish();
			}
			break;
		case R.id.edit_work_complete:
			//职业设置完成
			Intent in=new Intent();
			// Complete returns whatever the field holds, typed free text included, under the same
			// extra key used for input.
			in.putExtra(EDIT_WORK_WORK, workEdit.getText().toString());
			if (isMyWork) {
				setResult(EDIT_WORK_RESULT_CODE,in);
			}else{
				setResult(EDIT_WORK_TA_RESULT_CODE,in);
			}
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化图片加载器，一些图片的设置
	 */
	private void initLoader() {
		// Must run before the adapter's first getView, which uses imageLoader and options;
		// initView calls it before setting the adapter.
		imageLoader = ImageLoader.getInstance();
		// Shows the fallback icon for empty, failed and still-loading images, caches in memory and
		// on disk, and decodes as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_58)
				.showImageOnFail(R.drawable.icon_58)
				.showStubImage(R.drawable.icon_58).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared loader is configured through ImageUtils only when it has not already been
		// initialised.
		if (!imageLoader.isInited()) {
			ImageUtils
					.initImageLoader(EditMyWorkActivity.this);
		}
	}
	/**
	 * Sizes the grid from nomalList and reads its current ids on every getView, so changing that
	 * array and notifying is enough to update the icons.
	 */
	private class WorkGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nomalList.length;
		}

		@Override
		public Object getItem(int position) {
			return nomalList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated and its ImageView cached in the tag; recycled cells reuse the
			// cached holder instead of searching again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(EditMyWorkActivity.this)
						.inflate(R.layout.edit_work_gridview_item, null);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.edit_work_item_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage("drawable://" + nomalList[position],
					holder.iv, options);
			return convertView;
		}

	}
	private class ViewHolder {
		ImageView iv;
	}
}
