/*
 * Shows the detail of one information article in one of two modes, chosen by the "flag" intent
 * extra. In "huayuan" mode the title and date come from the intent, getHttpResponse2 fetches only
 * the body by id, and addReadnum is called at once. Otherwise getHttpResponse fetches the article
 * at position startpage, and each tap on the next area asks for startpage + 1, rolling back on
 * failure. Both loaders write titleId, titleName and imgPath, which the share button later reads
 * to build its ShareSDK link, so sharing does nothing until titleId is set.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表详情
 */
public class HealthInfomationContentActivity extends BaseActivity {
	private TextView tvTopTitle;
	private TextView tvTitle;
	private TextView textContent;
	private ImageView imgview;
	private TextView textTime;
	private ImageView ivNext;
	private LinearLayout layNewmail;
	private LinearLayout layShare;
	private String imgPath;
	List<Drawable> drawables = new ArrayList<Drawable>();
	private String titleId;
	/**
	 * Page position as a decimal string, taken from the intent and raised by one on each
	 * successful "next" tap.
	 */
	private String startpage;
	/**
	 * Holds startpage as it was before an increment, so a failed request can restore it; both
	 * callbacks of getHttpResponse clear it.
	 */
	private String prevStartpage;
	private String tag;
	private String cateID;
	private String type;
	private String labelIds;
	private String title;
	private String titleName;
	/**
	 * Set from the server's "lastPage" value after each load; while true, "next" taps only show a
	 * toast.
	 */
	private boolean isLastPage = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");// 设置日期格式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_content);
		Intent intent = getIntent();
		startpage = intent.getStringExtra("startpage");
		tag = intent.getStringExtra("tag");
		cateID = intent.getStringExtra("cate_id");
		type = intent.getStringExtra("type");
		labelIds = intent.getStringExtra("labelIds");
		title = intent.getStringExtra("title");
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTopTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle = (TextView) findViewById(R.id.inform_title);
		textContent = (TextView) findViewById(R.id.inform_content);
		imgview = (ImageView) findViewById(R.id.content_imgs);
		textTime = (TextView) findViewById(R.id.inform_updateTime);
		ivNext = (ImageView) findViewById(R.id.mail_new);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		layShare = (LinearLayout) findViewById(R.id.layShare);
	}

	@Override
	protected void initView() {
		tvTopTitle.setText("资讯详情");
		String flag = getIntent().getStringExtra("flag");
		// Any flag other than "huayuan", including a missing one, takes the paged mode in the else
		// branch.
		if (!StringUtils.isEmpty(flag) && flag.equals("huayuan")) {
			ivNext.setVisibility(View.INVISIBLE);
			textTime.setText(getIntent().getStringExtra("date"));
			titleName = getIntent().getStringExtra("title_name");
			tvTitle.setText(titleName);
			getHttpResponse2();
			// In this mode the "title" extra is the article id: it is also sent as title_id by
			// getHttpResponse2.
			titleId = title;
			addReadnum(titleId);
		} else {
			ivNext.setVisibility(View.VISIBLE);
			ivNext.setImageResource(R.drawable.next_one);
			titleName = title;
			layNewmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an empty startpage, taps do nothing. Otherwise, for example, "3"
					// becomes "4", with prevStartpage = "3".
					if (!StringUtils.isEmpty(startpage)) {
						if (isLastPage){
							CommonTools.showShortToast(HealthInfomationContentActivity.this, "已经是最后一条");
						}else {
							prevStartpage = startpage;
							startpage = (Integer.parseInt(startpage) + 1) + "";
							getHttpResponse();
						}
					}
				}
			});
			getHttpResponse();
		}
		layShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(BaseApplication
						.getInstance())) {
					CommonTools.showShortToast(HealthInfomationContentActivity.this,
							"请检查网络连接");
				} else {
					// titleId is empty until a load fills it, or until the "huayuan" branch copies
					// it from the intent.
					if (!StringUtils.isEmpty(titleId)) {
						ShareSDK.initSDK(HealthInfomationContentActivity.this);
						OnekeyShare oks = new OnekeyShare();
						oks.setNotification(R.drawable.push_24,
								HealthInfomationContentActivity.this.getString(R.string.app_name));
						// Falls back to a fixed site name when no title name is known.
						oks.setTitle(StringUtils.isEmpty(titleName) ? "www.kindergarten-share.example" : titleName);
						// The share page URL is share_baseurl plus the content page path, with
						// titleId and the current child's nursery id as query values; setUrl below
						// receives the same string.
						oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
								+ "static/html/md/informationCate/content.html?titleid=" + titleId
								+ "&ouid=" + BaseApplication.getCurrentChild().getNurseryId());
						oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
								+ "static/html/md/informationCate/content.html?titleid=" + titleId
								+ "&ouid=" + BaseApplication.getCurrentChild().getNurseryId());
						oks.setText(BaseApplication.getCurrentChild().getNurseryName() + "分享");
						// Uses the article image when the last load found one, otherwise the
						// default share image from resources.
						if (!StringUtils.isEmpty(imgPath)) {
							oks.setImageUrl(UrlConstants.DOWNLOAD_IMG + imgPath);
						} else {
							oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
						}
						oks.show(HealthInfomationContentActivity.this);
					}
				}
			}
		});
	}

	// 获取健康列表详情
	public void getHttpResponse() {
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Cleared on every success, even when data is empty, so an advanced startpage is
				// kept.
				prevStartpage = null;
				if (data == null || data.getConcreteDataObject() == null) {
					return;
				}
				// Resets the shared fields and views first, so an article without text or image
				// does not keep the previous article's content.
				titleId = "";
				imgPath = "";
				imgview.setImageDrawable(null);
				textContent.setText("");
				Map<String, Object> dataObj = (Map<String, Object>) data
						.getConcreteDataObject(); // 得到元数据
				List<Map<String, String>> contents = (List<Map<String, String>>) dataObj
						.get("InformContent");
				// The response is expected to carry "lastPage" as a Boolean.
				isLastPage = (Boolean) dataObj
						.get("lastPage");
				// Each item overwrites the time, title, titleId and titleName, so the last item's
				// values win. A "txt" item sets the body text, and an "img" item sets imgPath and
				// loads the picture.
				for (int i = 0; i < contents.size(); i++) {
					textTime.setText(contents.get(i).get("updateTime"));
					tvTitle.setText(contents.get(i).get("title_name"));
					titleId = contents.get(i).get("titleId");
					titleName = contents.get(i).get("title_name");
					if (contents.get(i).get("type").equals("txt")) {
						textContent.setText(contents.get(i).get("content"));
					} else if (contents.get(i).get("type").equals("img")) { // 图片
						imgPath = contents.get(i).get("content") == null ? ""
								: contents.get(i).get("content").toString();
						// The placeholder stays in place until the image loader reports
						// completion.
						imgview.setImageResource(R.drawable.defaulting);
						if (!imgPath.equals("")) {
							ImageLoader.getInstance().displayImage(UrlConstants.DOWNLOAD_IMG + imgPath, imgview, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                	// The loaded bitmap is scaled to the activity's width before
                                	// it is shown.
                                	imgview.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, width));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
							
						}

					}
				}
				// The read count is raised once per successful load, for the final titleId.
				if (!StringUtils.isEmpty(titleId)) {
					addReadnum(titleId);
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// Restores the page after a failed "next" request. For example, with startpage "4"
				// and prevStartpage "3", startpage returns to "3", so the next tap asks for 4
				// again.
				if (prevStartpage != null) {
					startpage = prevStartpage;
					prevStartpage = null;
				}
				CommonTools.showShortToast(HealthInfomationContentActivity.this, message);
			}

		};
		RequestParams params = new RequestParams();
		// The filter values from the intent are sent unchanged with each request; only startpage
		// changes between calls.
		params.add("startpage", startpage);
		params.add("tag", tag);
		params.add("cate_id", cateID);
		params.add("type", type);
		params.add("title", title);
		params.add("labelIds", labelIds);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				HealthInfomationContentActivity.this, datahandler);
		String url = "http://www.kindergarten-share.example:8091/rest/infomation/query/infomation2";
		HttpClientUtil.asyncPost(url, params, responseHandler);
	}

	// 花园资讯，获取健康列表详情
	public void getHttpResponse2() {
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				if (data == null || data.getDataContent() == null) {
					return;
				}
				// Unlike getHttpResponse, this handler reads a JSON array string from
				// getDataContent and does not reset the shared fields or views first.
				JSONArray contents = JSONArray.parseArray(data.getDataContent());
				for (int i = 0; i < contents.size(); i++) {
					JSONObject jsonObject = contents.getJSONObject(i);
					if (jsonObject.getString("type").equals("txt")) {
						textContent.setText(jsonObject.getString("content"));
					} else if (jsonObject.getString("type").equals("img")) { // 图片
						imgPath = jsonObject.getString("content") == null ? ""
								: jsonObject.getString("content").toString();
						imgview.setImageResource(R.drawable.defaulting);// 设置默认图片
						if (!imgPath.equals("")) {
							ImageLoader.getInstance().displayImage(UrlConstants.DOWNLOAD_IMG + imgPath, imgview, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                	imgview.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, width));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
						}
					}
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInfomationContentActivity.this, message);
			}

		};
		RequestParams params = new RequestParams();
		// Only the id is sent. The title and date were already shown from intent extras.
		params.add("title_id", title);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				HealthInfomationContentActivity.this, datahandler);
		String url = "http://www.kindergarten-share.example:8091/rest/information/query/content/byid";
		HttpClientUtil.asyncPost(url, params, responseHandler);
	}

	// 添加阅读数
	public void addReadnum(String titleId) {
		// Both outcomes are ignored: a failure to count a read is not shown to the user.
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {

			}

			@Override
			public void onFailure(String error, String message) {
			}

		};
		RequestParams params = new RequestParams();
		// The session id comes from the inherited baseApplication instance.
		params.add("s_id", baseApplication.getSessionId());
		params.add("title_id", titleId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				HealthInfomationContentActivity.this, datahandler, false);
		String url = "http://www.kindergarten-share.example:8091/rest/infomation/add/readnum";
		HttpClientUtil.asyncPost(url, params, responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killTopActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removes the activity through AppManager and still passes the event on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().killTopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
