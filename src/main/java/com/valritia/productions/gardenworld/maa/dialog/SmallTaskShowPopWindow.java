/*
 * Popup as wide as the screen and 40% of its height, with capture, album and cancel buttons. The
 * Context constructor measures the display, inflates the layout, sizes the window, finds the
 * buttons, sets touch handling, then wires the clicks. Capture and album taps are forwarded to a
 * SmallTaskShowPopWindows callback set through setOnClickListener. Cancel dismisses the popup.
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
 *  消息界面popwindos
 */
public class SmallTaskShowPopWindow extends PopupWindow {

    private View view;

    private Button smallBtn_video;//拍摄
    private Button smallBtn_livevideo;//相册
    private Button smallBtn_cancel;//取消

    private int mHeight;
    private int mWidth;
    private SmallTaskShowPopWindows listener;

    public SmallTaskShowPopWindow(Context context){
        initView(context);
    }

    public SmallTaskShowPopWindow(View.OnClickListener onClickListener) {
    }

    public void initView(Context context){

        // Sizes are measured before setHeight and setWidth use them.
        getHeightAndWidth(context);

        view = LayoutInflater.from(context).inflate(R.layout.smalltaskshow_popwindow, null);
        this.setContentView(view);
        this.setHeight(mHeight);
        // For example, a 1080x1920 display gives a height of 768 (1920*0.4) and a width of 1080.
        this.setWidth(mWidth);

        smallBtn_video = (Button)view.findViewById(R.id.small_btn_video);
        smallBtn_livevideo = (Button)view.findViewById(R.id.small_btn_livevideo);
        smallBtn_cancel = (Button)view.findViewById(R.id.small_btn_cancel);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean b = false;
                // Outside touches dismiss the popup and are consumed. Other events return false
                // and are handled normally.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    dismiss();
                  b = true;
                }

                return b;
            }
        });

        initEvent();
    }

    public void getHeightAndWidth(Context context){
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        mHeight=(int)(metrics.heightPixels*0.4);
        mWidth=metrics.widthPixels;
    }

    /**
     * 回掉控件的实现
     */
    public void initEvent(){

        smallBtn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is only assigned by setOnClickListener, so it must be set before the
                // capture or album button is tapped.
                listener.ClickBtn_video();
            }
        });

        smallBtn_livevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ClickbBtn_livevideo();
            }
        });

        smallBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Replaces any earlier callback; only the latest one receives clicks.
     */
    public void setOnClickListener(SmallTaskShowPopWindows Listener){
        listener = Listener;
    }

    public interface SmallTaskShowPopWindows{

        void ClickBtn_video();//拍摄
        void ClickbBtn_livevideo();//相册
        void ClickBtn_cancel();//取消
    }

}
