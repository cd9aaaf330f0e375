/*
 * Shows the signed-in user's profile: the number, nickname, mail, phone, sex and a circular avatar
 * come from a session query, and the background comes from the app's stored background setting.
 * The screen opens editing screens under request codes 1 to 4: profile edit, avatar, background
 * card and phone. onActivityResult applies each result in place, except profile edit, which reruns
 * initView to fetch the whole profile again. headOptions is built in initView, which onCreate runs
 * before any result can arrive.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class PersonInfoActivity extends BaseActivity {
	
	private ImageView ivBackground;
	private ImageView ivHead;
	private ImageView ivSex;
	private TextView tvNickname;
	private TextView tvBaseInfo;
	private TextView tvNo;
	private TextView tvMail;
	private TextView tvPhone,userleavel;
	/**
	 * These display options are shared by the avatar load from the server and the avatar load from
	 * a local file after a pick.
	 */
	private DisplayImageOptions headOptions;
	private TextView tvchangephone;
	private LinearLayout layphone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        findViewById();
        initView();
    }

	@Override
    protected void findViewById() {
    	ivBackground = (ImageView) findViewById(R.id.ivBackground);
    	ivHead = (ImageView) findViewById(R.id.ivHead);
    	ivSex = (ImageView) findViewById(R.id.ivSex);
    	tvNickname = (TextView) findViewById(R.id.tvNickname);
    	tvBaseInfo = (TextView) findViewById(R.id.tvBaseInfo);
    	tvNo = (TextView) findViewById(R.id.tvNo);
    	tvMail = (TextView) findViewById(R.id.tvMail);
    	tvPhone = (TextView) findViewById(R.id.tvPhone);
    	userleavel = (TextView) findViewById(R.id.userleavel);
    	tvchangephone = (TextView) findViewById(R.id.tvchangephone);
    	layphone= (LinearLayout) findViewById(R.id.layphone);
    }

    @Override
    protected void initView() {
     	// The background is set only when the stored value maps to a known drawable; getAppbgId
     	// returns -1 for anything else.
     	if (!StringUtils.isEmpty(baseApplication.getAppBg())) {
			int appBgId_=getAppbgId(baseApplication.getAppBg());
     		if (appBgId_!=-1) {
				ivBackground.setBackgroundResource(appBgId_);
			}
		}
     	userleavel.setText(baseApplication.getUserLeavel());
        // The background fades from 10% to full opacity over 2000 ms; the same fade is used again
        // after a new background is chosen.
        Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);  
        myAnimation_Alpha.setDuration(2000);  
        ivBackground.setAnimation(myAnimation_Alpha); 
        ivHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(PersonInfoActivity.this,ImageHeadActivity.class);
				 // Request code 2 is the avatar picker; its local file path is handled in
				 // onActivityResult.
				 startActivityForResult(intent, 2);
			}
		});
        layphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(PersonInfoActivity.this,SetPhoneActivity.class);
				 startActivityForResult(intent, 4);
			}
		});
        // The default head shows until the network avatar finishes loading, and it stays if the
        // load fails or is cancelled.
        ivHead.setImageResource(R.drawable.defult_head);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888. Power-of-2 sampling
        // scales large images down while decoding.
        headOptions = new DisplayImageOptions.Builder() 
        .cacheInMemory(true) 
        .cacheOnDisk(true) 
        .considerExifParams(true) 
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) 
        .bitmapConfig(Bitmap.Config.RGB_565) 
        .build(); 
		LoadDatahandler datahandler = new LoadDatahandler() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onSuccess(PssGenericResponse data) {

				// The reply's data object is read as a map keyed "appnum", "NICKNAME", "MAIL",
				// "PHONE" and "SEX".
				Map<String,Object> map = (Map) data.getConcreteDataObject();
				tvNo.setText(CommonTools.getStringByMap(map, "appnum"));
				tvNickname.setText(CommonTools.getStringByMap(map, "NICKNAME"));
				tvMail.setText(CommonTools.getStringByMap(map, "MAIL"));
				tvPhone.setText(CommonTools.getStringByMap(map, "PHONE"));
				// The phone action label reads as "bind" when no phone is stored and as "change"
				// otherwise.
				if (StringUtils.isEmpty(CommonTools.getStringByMap(map, "PHONE"))) {
					tvchangephone.setText("绑定手机");

				}else{
					tvchangephone.setText("更换手机");
				}
				// Only "FEMALE" and "MALE" set a sex label and icon; any other value shows an
				// error label and leaves the icon as it was.
				if (CommonTools.getStringByMap(map, "SEX").equals("FEMALE")) {
					tvBaseInfo.setText("女");
					ivSex.setImageResource(R.drawable.sex_girl);
				} else if (CommonTools.getStringByMap(map, "SEX").equals("MALE")){
					tvBaseInfo.setText("男");
					ivSex.setImageResource(R.drawable.sex_boy);
				}else {
					tvBaseInfo.setText("信息错误");
				}
				// The avatar URL is the download prefix plus the user's stored image name. The
				// loaded bitmap is cropped to a circle before it is shown.
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+baseApplication.getUserImg(), ivHead, headOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						ivHead.setImageBitmap(ImageTool.transformCircle(arg2));

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(PersonInfoActivity.this, "获取个人信息失败！");
			}
		};
		RequestParams params = new RequestParams();
		// This request sends the session under the key "sid".
		params.add("sid", baseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/session/query", params, responseHandler);
    }
    /**
     * The edit screen receives the values currently on screen, including sex as its displayed
     * Chinese label, and returns under request code 1.
     */
    public void onEditInfo(View v) {
		Intent intent = new Intent(this,PersonalInfoActivity.class);
		intent.putExtra("no", tvNo.getText().toString());
		intent.putExtra("nickname", tvNickname.getText().toString());
		intent.putExtra("sex", tvBaseInfo.getText().toString());
		intent.putExtra("mail", tvMail.getText().toString());
		intent.putExtra("phone", tvPhone.getText().toString());
		startActivityForResult(intent, 1);
	}
    /**
     * Request code 3 is the background card chooser, which returns a drawable id.
     */
    public void onEditMyselfCar(View v){
		Intent intent = new Intent(this,MyselfCardActivity.class);
		startActivityForResult(intent, 3);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful profile edit reruns the whole setup: it refetches the profile, rebuilds the
		// options and re-registers the click listeners.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			initView();
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			 // The picker returns a local file path in "img"; the "file:" prefix makes it a file
			 // URI for the image loader.
			 imageLoader.displayImage("file:"+data.getStringExtra("img"), ivHead, headOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				                ivHead.setImageBitmap(ImageTool.transformCircle(arg2));
					
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// If the "img" extra is absent, gx_001 is used as the background.
			int img = data.getIntExtra("img", R.drawable.gx_001);
            ivBackground.setBackgroundResource(img);
            Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
            myAnimation_Alpha.setDuration(2000);
            ivBackground.setAnimation(myAnimation_Alpha);
		}
		if (requestCode == 4 && resultCode == RESULT_OK) {

			// A phone now exists, so the label changes to "change phone".
			tvPhone.setText(data.getStringExtra("phone"));
			tvchangephone.setText("更换手机");
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onPersonalButtonClick(View v) {
		// A logged-in user goes to the integral manager screen; anyone else is sent to login.
		if (isLogin()) {
			openActivity(IntergralManagerActivity.class, null);
		}else {
			openActivity(LoginActivity.class, null);
		}
	}
    @Override
    public boolean isLogin() {
    	// The user counts as logged in whenever the stored session id is non-empty.
    	return !StringUtils.isEmpty(baseApplication.getSessionId());
    }
     /**
      * Maps the stored values "1" to "5" onto drawables gx_001 to gx_005, so "3" gives gx_003. Any
      * other value, such as "6", leaves the result at -1, which the caller treats as "keep the
      * layout background".
      */
     public int getAppbgId(String appBg){
    	 int appBgId=-1;
    	if (appBg.equals("1")) {
    		appBgId=R.drawable.gx_001;
		}
    	if (appBg.equals("2")) {
    		appBgId=R.drawable.gx_002;
		}
    	if (appBg.equals("3")) {
    		appBgId=R.drawable.gx_003;
		} 
    	if (appBg.equals("4")) {
    		appBgId=R.drawable.gx_004;
		} 
    	if (appBg.equals("5")) {
    		appBgId=R.drawable.gx_005;
		}
    	return appBgId;
    }
}
