/*
 * Full-screen popup with video, live video and cancel buttons. The constructor measures the
 * display, inflates the layout and sizes the window to the whole screen. It then finds the three
 * buttons and sets touch handling, and wires the clicks last, so the buttons already exist when
 * initEvent uses them. Video and live-video taps are forwarded to a FriendsCirclePopwindos
 * callback registered through setOnClickListener. Cancel only dismisses the popup.
 */
package com.valritia.productions.gardenworld.maa.dialog;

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

/**
 *
 *  家校互联popwindos
 */
public class ParentChildPopWindows extends PopupWindow {
    private View view;

    private Button btn_video;//视频
    private Button btn_livevideo;//直播
    private Button btn_cancel;//取消

    private int mHeight;
    private int mWidth;

    private FriendsCirclePopwindos Listener;//监听

    public ParentChildPopWindows(Context context){
        initView(context);
    }

    public void initView(Context context){

        // Must run before setHeight and setWidth so they receive the measured sizes: here the full
        // heightPixels and widthPixels.
        getHeightAndWidth(context);

        view = LayoutInflater.from(context).inflate(R.layout.parentchild_popwindows, null);
        this.setContentView(view);
        this.setHeight(mHeight);
        this.setWidth(mWidth);

        btn_video = (Button)view.findViewById(R.id.btn_video);
        btn_livevideo = (Button)view.findViewById(R.id.btn_livevideo);
        btn_cancel = (Button)view.findViewById(R.id.btn_cancel);

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A non-null background lets outside touches and dismissal work on older platform
        // versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean flag = false;
                // Outside touches dismiss the popup and are consumed. Other events return false
                // and pass through.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    dismiss();
                    flag = true;
                }

                return flag;
            }
        });

        initEvent();
    }

    private void getHeightAndWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mHeight = dm.heightPixels ;
        mWidth = dm.widthPixels;

    }

    /**
     * 回掉控件的实现
     */
    public void initEvent(){

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener is only assigned in setOnClickListener, so it must be registered before
                // either forwarding button is tapped.
                Listener.ClickBtn_video();

            }
        });

        btn_livevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener.ClickbBtn_livevideo();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Replaces any earlier callback; only the most recently set one receives clicks.
     */
    public void setOnClickListener(FriendsCirclePopwindos Listener){
        this.Listener = Listener;
    }

    public interface FriendsCirclePopwindos{

          void ClickBtn_video();//视频
          void ClickbBtn_livevideo();//直播
          void ClickBtn_cancel();//取消
    }

}
