/*
 * Builds a popup that spans the full screen width and 40% of its height, with two choice buttons
 * and a cancel button. The constructor runs initView, which measures the screen, inflates the
 * layout, sets up touch handling and then wires the buttons through initEvent. The two choice
 * buttons forward to the callback stored by setOnClickListener, so that callback should be set
 * before the popup is shown. Cancel only dismisses the popup and does not notify the callback.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maa.R;

public class FriendCirclePopWindows extends PopupWindow{

	private View view;
	private int mHeight,mWidth;
	private Button btn_video,btn_livevideo,btn_cancel;
	
	public FriendCirclePopWindows(Context context){
		initView(context);
	}
	
	public void initView(Context context){
		// This must run before setHeight and setWidth below, because those read mHeight and
		// mWidth. On a 1080x1920 display the popup becomes 1080 wide and (int)(1920*0.4) = 768
		// tall.
		getHeightAndWidth(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.friendclice_popwindows, null);
		setContentView(view);
		setHeight(mHeight);
		setWidth(mWidth);
		
		btn_video = (Button) view.findViewById(R.id.btn_video);
		btn_livevideo = (Button) view.findViewById(R.id.btn_livevideo);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// A background drawable is set because PopupWindow relies on having one to handle outside
		// touches and back-key dismissal.
		setBackgroundDrawable(new BitmapDrawable());
		// An ACTION_OUTSIDE event dismisses the popup and is reported as consumed. Every other
		// event returns false, so normal dispatch continues.
		setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean flag = false;
				
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					dismiss();
					flag = true;
				}
				return flag;
			}
		});
		initEvent();
	}
	
	private void getHeightAndWidth(Context context){
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		mHeight = (int) (outMetrics.heightPixels*0.4);
		mWidth = outMetrics.widthPixels;
	}
	
	public void initEvent(){
		btn_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Listener.ClickBtn_video();
			}
		});
		
		btn_livevideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Listener.ClickbBtn_livevideo();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	/**
	 * Receives the video and live-video clicks. It stays null until setOnClickListener is called.
	 */
	private FriendsCirclePopwindos Listener;
	
	public void setOnClickListener(FriendsCirclePopwindos Listener){
		this.Listener = Listener;
	}
	
	 public interface FriendsCirclePopwindos{
	    	void ClickBtn_video();
	    	void ClickbBtn_livevideo();
	    	void ClickBtn_cancel();
	    }
}
