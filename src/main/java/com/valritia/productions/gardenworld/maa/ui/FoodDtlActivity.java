/*
 * Shows one day's meals for the current child's nursery in five grids: breakfast, extra breakfast,
 * lunch, extra lunch and supper. The user can step one day back or forward, pick a date, retry
 * after an error or share the day. Each date change calls updateTitle, which writes the date and
 * weekday into tvTd, and then getHttpResponce, which clears the lists and posts an asynchronous
 * request. The request callbacks only post Messages to mHandler, whose arg1 code either picks an
 * error image or, for 3, sorts the returned JSON array by tag into the lists and adapters. tvTd's
 * text is also the state that onPageUp, onPageDown and onError read the current date back from, so
 * it must start with the yyyy年MM月dd form.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.FoodAdapterB;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * imageLoader, headOptions, baseApplication and width are used but not declared here, so they are
 * inherited through BaseActivity.
 */
public class FoodDtlActivity extends BaseActivity {

	/**
	 * These two layouts wrap the extra breakfast and extra lunch sections; mHandler shows them
	 * only when their section received entries.
	 */
	private LinearLayout laybrackfastadd;
	private LinearLayout laylunchadd;

	private TextView tvTitle;
	private LinearLayout layMain, layError;
	private ImageView ivError;
	/**
	 * Shows the calendar icon; its click opens the date picker through MyOnClickListener.
	 */
	private ImageView mail_new;
	/**
	 * Holds the displayed date plus weekday; the paging and retry handlers parse the current date
	 * back out of this text.
	 */
	private TextView tvTd;

	/**
	 * 膳食列表相关
	 */
	private UnSlideGridView gvBrackfast, gvBrackfastadd, gvLunch, gvLunchadd, gvSuper;
	private FoodAdapterB adapterB,adapterBadd, adapterL,adapterLadd, adapterS;

	// 日期相关
	private Calendar c = Calendar.getInstance();

	// 界面数据相关
	List<HashMap<String, String>> dataBreakfast = new ArrayList<HashMap<String, String>>();// 早餐
	List<HashMap<String, String>> dataBreakfastadd = new ArrayList<HashMap<String, String>>();// 加早
	List<HashMap<String, String>> dataLunch = new ArrayList<HashMap<String, String>>();// 午餐
	List<HashMap<String, String>> dataLunchadd = new ArrayList<HashMap<String, String>>();// 加午
	List<HashMap<String, String>> dataSupper = new ArrayList<HashMap<String, String>>();// 晚餐

	/**
	 * Image URL lists kept index-parallel to the map lists: B for breakfast, C for extra
	 * breakfast, D for lunch, E for extra lunch and F for supper, each entry being
	 * UrlConstants.DOWNLOAD_IMG followed by the item's cbImg.
	 */
	ArrayList<String> dataBreakfastB = new ArrayList<String>();
	ArrayList<String> dataBreakfastC = new ArrayList<String>();
	ArrayList<String> dataBreakfastD = new ArrayList<String>();
	ArrayList<String> dataBreakfastE = new ArrayList<String>();
	ArrayList<String> dataBreakfastF = new ArrayList<String>();

	private DateWindow datepicker;

	/**
	 * Request format; dateFormat02 below is the display format and has no trailing 日, so parsing
	 * text that ends in 日 or a weekday still succeeds on its leading part.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat(
			"yyyy年MM月dd");


	/**
	 * Last requested date in yyyy-MM-dd form, used by the share link and title.
	 */
	private String currentDate = "";
	private LinearLayout layshare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fooddtl);
		// Must be set before initView, because the adapters created there take imageLoader.
		imageLoader = getImageLoader();
		// Views are looked up before initView because initView and bindData use them directly.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		laybrackfastadd = (LinearLayout) findViewById(R.id.laybrackfastadd);
		laylunchadd = (LinearLayout) findViewById(R.id.laylunchadd);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layMain = (LinearLayout) findViewById(R.id.layMain);
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
		mail_new = (ImageView) findViewById(R.id.mail_new);

		gvBrackfast = (UnSlideGridView) findViewById(R.id.gvBrackfast);
		gvBrackfastadd = (UnSlideGridView) findViewById(R.id.gvBrackfastadd);
		gvLunch = (UnSlideGridView) findViewById(R.id.gvLunch);
		gvLunchadd = (UnSlideGridView) findViewById(R.id.gvLunchadd);
		gvSuper = (UnSlideGridView) findViewById(R.id.gvSuper);

		tvTd = (TextView) findViewById(R.id.tvDate);
		layshare = (LinearLayout) findViewById(R.id.layshare);
	}

	@Override
	protected void initView() {

		tvTitle.setText("营养膳食");
		mail_new.setImageResource(R.drawable.calendar);

		// The last argument pairs the grids: 1 for both breakfast grids, 2 for both lunch grids
		// and 3 for supper.
		adapterB = new FoodAdapterB(this, imageLoader, headOptions, 1);
		adapterBadd = new FoodAdapterB(this, imageLoader, headOptions, 1);
		adapterL = new FoodAdapterB(this, imageLoader, headOptions, 2);
		adapterLadd = new FoodAdapterB(this, imageLoader, headOptions, 2);
		adapterS = new FoodAdapterB(this, imageLoader, headOptions, 3);

		gvBrackfast.setAdapter(adapterB);
		gvBrackfastadd.setAdapter(adapterBadd);
		gvLunch.setAdapter(adapterL);
		gvLunchadd.setAdapter(adapterLadd);
		gvSuper.setAdapter(adapterS);

		layshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs the network and at least one loaded meal.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication
						.getInstance())) {
					CommonTools.showShortToast(FoodDtlActivity.this,
							"请检查网络连接");
				} else {
					// getHttpResponce clears every list before it requests, so while a day is
					// loading, or after it failed, this reports that no meals were found.
					if ((dataBreakfast != null && dataBreakfast.size() != 0) || (dataBreakfastadd != null && dataBreakfastadd.size() != 0) || (dataLunch != null && dataLunch.size() != 0) || (dataLunchadd != null && dataLunchadd.size() != 0) || (dataSupper != null && dataSupper.size() != 0)) {

						ShareSDK.initSDK(FoodDtlActivity.this);
						// Title and link use currentDate, so they describe the day last requested.
						// The link points to a day page under the share_baseurl string, with the
						// nursery id and the date as query parameters.
						OnekeyShare oks = new OnekeyShare();
						// 分享时Notification的图标和文字
						oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
						// 标题
						oks.setTitle(currentDate+"日的营养膳食");
						// 标题链接
						oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"static/html/md/simplefood/foodDay.html?ouid="+BaseApplication.getCurrentChild().getNurseryId()+"&date="+currentDate);
						// 分享链接
						oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"static/html/md/simplefood/foodDay.html?ouid="+BaseApplication.getCurrentChild().getNurseryId()+"&date="+currentDate);
						// 分享文本
						oks.setText(BaseApplication.getCurrentChild().getNurseryName()+"分享");
						// 分享网络图片
						oks.setImageUrl((BaseApplication.getInstance().getString(R.string.share_defult_title_img)));
						// 启动分享GUI
						oks.show(FoodDtlActivity.this);
					}else{
						CommonTools.showShortToast(FoodDtlActivity.this,
								"暂未找到今天膳食信息");
					}
				}
			}
		});

		bindData();
	}

	/**
	 * 上一天
	 * 
	 * @param v
	 */
	public void onPageUp(View v) {
		try {
			// The title starts with yyyy年MM月dd, so indices 0–4 hold the year, 5–7 the month after
			// 年, and 8–10 the day after 月.
			String strDate = tvTd.getText().toString();
			String year_ = strDate.substring(0, 4);// 年
			String month_ = strDate.substring(5, 7);// 月
			String day_ = strDate.substring(8, 10);// 日

			// Calendar.add rolls months and years over, so stepping back from day 01 lands on the
			// last day of the previous month.
			Calendar c = Calendar.getInstance();
			c.setTime(dateFormat.parse(year_ + "-" + month_ + "-" + day_));
			c.add(Calendar.DAY_OF_MONTH, -1);

			updateTitle(dateFormat02.format(c.getTime()));
			getHttpResponce(dateFormat.format(c.getTime()));

		} catch (Exception e) {
			CommonTools.showShortToast(FoodDtlActivity.this, "错误，请重新进入该页面");
		}
	}

	/**
	 * 下一天
	 * 
	 * @param v
	 */
	public void onPageDown(View v) {
		try {
			String strDate = tvTd.getText().toString();
			String year_ = strDate.substring(0, 4);// 年
			String month_ = strDate.substring(5, 7);// 月
			String day_ = strDate.substring(8, 10);// 日

			Calendar c = Calendar.getInstance();
			c.setTime(dateFormat.parse(year_ + "-" + month_ + "-" + day_));
			c.add(Calendar.DAY_OF_MONTH, 1);

			updateTitle(dateFormat02.format(c.getTime()));
			getHttpResponce(dateFormat.format(c.getTime()));
		} catch (Exception e) {
			CommonTools.showShortToast(FoodDtlActivity.this, "错误，请重新进入该页面");
		}
	}

	private void bindData() {
		// Attaches the date-picker listener, then loads today's meals.
		mail_new.setOnClickListener(new MyOnClickListener());

		try {
			// DateFormat.format accepts a Number and treats it as epoch milliseconds, so this
			// formats the current time.
			updateTitle(dateFormat02.format(System.currentTimeMillis()));
			getHttpResponce(dateFormat.format(new Date()));
		} catch (ParseException e1) {
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	public void getHttpResponce(String date) throws ParseException {
		// Clearing first keeps the share check from seeing the previous day's data while the new
		// request is pending.
		dataBreakfast.clear();
		dataBreakfastadd.clear();
		dataLunch.clear();
		dataLunchadd.clear();
		dataSupper.clear();

		layError.setVisibility(View.GONE);
		// INVISIBLE keeps the layout's space while loading; mHandler later switches it to VISIBLE
		// or GONE.
		layMain.setVisibility(View.INVISIBLE);
		// Set before the network check, so a failed load still leaves currentDate at the requested
		// day.
		currentDate = date;
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// arg1 2 makes mHandler show the no-network image.
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			params.add("sid", baseApplication.getSessionId());
			params.add("ouId", BaseApplication.currentChild.getNurseryId());
			// Parsing and re-formatting throws ParseException to the caller when date does not fit
			// yyyy-MM-dd.
			params.add("date", dateFormat.format(dateFormat.parse(date)).toString());
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							// Callbacks only post Messages; mHandler applies them on the thread
							// whose Looper it was created with, which is the thread that built
							// this activity.
							Message msg = new Message();
							msg.arg1 = 3;
							msg.obj = data.getConcreteDataObject();
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {

							Message msg = new Message();
							msg.arg1 = -1;
							msg.obj = message;
							mHandler.sendMessage(msg);
						}
					});
			HttpClientUtil.asyncPost("http://www.food-server.example:8091/rest/food/query/day/maa",
					params, responseHandler);
		}
	}

	/**
	 * arg1 codes: -1 is a request failure and shows the refresh image that onError reacts to, 1
	 * shows the nofind image, 2 means no network, and 3 carries the day's data.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String data;
			switch (msg.arg1) {
			case -1:
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				
				ivError.setBackgroundResource(R.drawable.refresh);
				break;
			case 1:
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				
				ivError.setBackgroundResource(R.drawable.nofind);
				break;
			case 2:
				layError.setVisibility(View.VISIBLE);
				layMain.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				break;
			case 3:
				layError.setVisibility(View.GONE);
				layMain.setVisibility(View.VISIBLE);
				// A null payload empties all five grids but leaves the extra-section layouts as
				// they were.
				if (msg.obj == null) {
					adapterB.setDatas(null, null);
					adapterB.notifyDataSetChanged();

					adapterBadd.setDatas(null, null);
					adapterBadd.notifyDataSetChanged();

					adapterL.setDatas(null, null);
					adapterL.notifyDataSetChanged();

					adapterLadd.setDatas(null, null);
					adapterLadd.notifyDataSetChanged();

					adapterS.setDatas(null, null);
					adapterS.notifyDataSetChanged();
				} else {
					data = msg.obj.toString();
					JSONArray jsonArray  = JSONArray.parseArray(data);
					
					// The URL lists are cleared only here, not in getHttpResponce, so they always
					// match the map lists built below.
					dataBreakfast.clear();
					dataBreakfastadd.clear();
					dataLunch.clear();
					dataLunchadd.clear();
					dataSupper.clear();
					dataBreakfastB.clear();
					dataBreakfastC.clear();
					dataBreakfastD.clear();
					dataBreakfastE.clear();
					dataBreakfastF.clear();

					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject cookbook = jsonArray.getJSONObject(i);
						// Entries with no tag key or a null tag are dropped.
						if (cookbook.containsKey("tag")
								&& cookbook.getString("tag") != null) {
							if (cookbook.getString("tag").equals("zc")) {
								HashMap<String, String> mapData = new HashMap<String, String>();
								mapData.put("cb_name", cookbook.getString("cbName"));
								mapData.put("cb_img", cookbook.getString("cbImg"));
								dataBreakfast.add(mapData);
								dataBreakfastB
										.add(UrlConstants.DOWNLOAD_IMG
												+ cookbook.getString("cbImg"));
							} else if (cookbook.getString("tag").equals("zd")) {
								HashMap<String, String> mapData = new HashMap<String, String>();
								mapData.put("cb_name", cookbook.getString("cbName"));
								mapData.put("cb_img", cookbook.getString("cbImg"));
								dataBreakfastadd.add(mapData);
								dataBreakfastC
										.add(UrlConstants.DOWNLOAD_IMG
												+ cookbook.getString("cbImg"));
							} else if (cookbook.getString("tag").equals("wc")) {

								HashMap<String, String> mapData = new HashMap<String, String>();
								mapData.put("cb_name", cookbook.getString("cbName"));
								mapData.put("cb_img", cookbook.getString("cbImg"));
								dataLunch.add(mapData);
								dataBreakfastD
										.add(UrlConstants.DOWNLOAD_IMG
												+ cookbook.getString("cbImg"));

							}else if (cookbook.getString("tag").equals("wd")) {

								HashMap<String, String> mapData = new HashMap<String, String>();
								mapData.put("cb_name", cookbook.getString("cbName"));
								mapData.put("cb_img", cookbook.getString("cbImg"));
								dataLunchadd.add(mapData);
								dataBreakfastE
										.add(UrlConstants.DOWNLOAD_IMG
												+ cookbook.getString("cbImg"));

							}  else {
								HashMap<String, String> mapData = new HashMap<String, String>();
								mapData.put("cb_name", cookbook.getString("cbName"));
								mapData.put("cb_img", cookbook.getString("cbImg"));
								dataSupper.add(mapData);
								dataBreakfastF
										.add(UrlConstants.DOWNLOAD_IMG
												+ cookbook.getString("cbImg"));
							}
						}
					}
					
					// The main grids always get their lists, even when empty; only the extra
					// sections are hidden when they have nothing.
					adapterB.setDatas(dataBreakfast, dataBreakfastB);
					
					if(dataBreakfastadd != null && dataBreakfastadd.size() > 0){
						laybrackfastadd.setVisibility(View.VISIBLE);

						adapterBadd.setDatas(dataBreakfastadd, dataBreakfastC);
						adapterBadd.notifyDataSetChanged();
					}else{
						laybrackfastadd.setVisibility(View.GONE);
					}
					adapterL.setDatas(dataLunch, dataBreakfastD);

					if(dataLunchadd != null && dataLunchadd.size() > 0){
						laylunchadd.setVisibility(View.VISIBLE);

						adapterLadd.setDatas(dataLunchadd, dataBreakfastE);
						adapterLadd.notifyDataSetChanged();
					}else{
					laylunchadd.setVisibility(View.GONE);
				}
					adapterS.setDatas(dataSupper, dataBreakfastF);
					adapterB.notifyDataSetChanged();
					adapterL.notifyDataSetChanged();
					adapterS.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Reacts only to the calendar icon; any exception shows a toast and closes the activity.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {
				int id = v.getId();
				switch (id) {
				case R.id.mail_new:
					datepicker = new DateWindow(
							FoodDtlActivity.this,
							new IPickDate() {

								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										// The 日 suffix is ignored when dateFormat02 parses this
										// text, and the displayed text is re-formatted with
										// zero-padded fields.
										updateTitle(year + "年" + month + "月"
												+ day + "日");
										// Picker fields are not padded, so month 3 and day 5 give
										// "-3-5"; the parse and format below turn that into
										// "-03-05" for the request.
										String selectDate = year + "-" + month + "-"
												+ day;
										getHttpResponce(dateFormat
												.format(dateFormat
														.parse(selectDate))
												.toString());

									} catch (ParseException e) {
									}
								}

								@Override
								public void onCancelPickDate() {
								}
							});
					// 设置layout在PopupWindow中显示的位置
					datepicker.showAtLocation(
							FoodDtlActivity.this
									.findViewById(R.id.fooddtl),
							Gravity.CENTER, 0, 0);
					break;
	
				default:
					break;
				}
			} catch (Exception e) {
				CommonTools.showShortToast(FoodDtlActivity.this,
						"数据异常！");
				AppManager.getInstance().killActivity(FoodDtlActivity.this);
			}
		}
	}

	public static class ViewHolder{
		ImageView image;
		TextView title, content;
	}

	/**
	 * 自定义图片加载监听器
	 */
	class MyImageLoadingListener implements ImageLoadingListener {
		/**
		 * Sets a circular placeholder while loading and a circular result, or the food default on
		 * failure or error.
		 */
		ImageView imageView;
		/**
		 * Both bitmaps are decoded for each listener instance.
		 */
		Bitmap bitDfing = BitmapFactory.decodeResource(getResources(),
				R.drawable.defaulting);
		Bitmap bitDffal = BitmapFactory.decodeResource(getResources(),
				R.drawable.food_default);

		public MyImageLoadingListener(ImageView imageView) {
			this.imageView = imageView;
			// Square size is width/5 with a left margin of width/6 + 50; for a width of 1080 that
			// is 216 pixels and a margin of 230.
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					width / 5, width / 5);
			imgParams.leftMargin = width / 6 + 20 + 30;
			imageView.setLayoutParams(imgParams);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// If transforming the loaded image throws, the food default is shown instead.
			try {
				imageView.setImageBitmap(ImageTool
						.transformCircle(loadedImage));
			} catch (Exception e) {
				imageView.setImageBitmap(ImageTool.transformCircle(bitDffal));
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			imageView.setImageBitmap(ImageTool.transformCircle(bitDffal));
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			imageView.setImageBitmap(ImageTool.transformCircle(bitDfing));
		}

	}
	/**
	 * Parses strDate with dateFormat02, re-formats it with zero padding, and writes it plus two
	 * tabs and the weekday into tvTd, also updating the field c. A ParseException propagates to
	 * the caller.
	 */
	public void updateTitle(String strDate) throws ParseException {
		Date date_ = dateFormat02.parse(strDate);
		c.setTime(date_);
		String s = dateFormat02.format(date_);

		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 maps Sunday to case 0
		// and Saturday to case 6.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		switch (week) {
		case 0:
			tvTd.setText(s + "\t\t星期日");
			break;
		case 1:
			tvTd.setText(s + "\t\t星期一");
			break;
		case 2:
			tvTd.setText(s + "\t\t星期二");
			break;
		case 3:
			tvTd.setText(s + "\t\t星期三");
			break;
		case 4:
			tvTd.setText(s + "\t\t星期四");
			break;
		case 5:
			tvTd.setText(s + "\t\t星期五");
			break;
		case 6:
			tvTd.setText(s + "\t\t星期六");
			break;
		}

	}
	public void onError(View v) {
		// Identifies which error image is showing by comparing drawable constant states; only the
		// refresh image, set for a failed request, triggers a reload.
		if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.refresh)
				.getConstantState()) {
			layError.setVisibility(View.INVISIBLE);
			
			try {
				// dateFormat02 parses only the leading date, ignoring the tabs and weekday, before
				// re-formatting the date for the request.
				getHttpResponce(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
			}catch (ParseException e) {
			}

		} else if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.nowlan)
				.getConstantState()) {

		}
	}

}
