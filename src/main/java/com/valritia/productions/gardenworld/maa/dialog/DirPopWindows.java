/*
 * Shows a popup 80% of the screen wide and 70% high, holding one image that Glide loads from a URL
 * and rounds with GlideRoundTransform. The constructor stores the context and URL, then
 * initPopWindows builds everything in order: inflate the layout, size the window, set touch
 * handling, find the views, wire the events. The close button dismisses the popup. Tapping the
 * image forwards to a DirPopWindowsListener, which must be set with setImageOnClickListener before
 * the image is tapped.
 */
package com.valritia.productions.gardenworld.maa.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.utils.GlideRoundTransform;

public class DirPopWindows extends PopupWindow {

    private Context context;

    private int mWidth;//宽度
    private int mHeight;//高度

    private View view;

    private ImageView image;
    private ImageView btn_no;//隐藏

    private DirPopWindowsListener listener;
    private String url;

    public DirPopWindows(Context context,String url) {
        this.context = context;
        // url must be stored before initPopWindows runs, because initEvent starts the Glide load
        // with it during construction.
        this.url = url;
        initPopWindows(context);
    }

    /**
     *
     * 把一下的操作悄悄的在构造函数中调用了
     * @param context
     */
    public void initPopWindows(Context context){
        //初始化布局
        view = LayoutInflater.from(context).inflate(R.layout.item_dirpopwindows, null);
        this.setContentView(view);
        // Measures the display before setWidth and setHeight use the sizes. For example, a
        // 1080x1920 screen gives a width of 864 and a height of 1344.
        getHeightAndWidth(context);
        this.setWidth(mWidth);
        this.setHeight(mHeight);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A non-null background lets the popup react to outside touches and dismiss on them on
        // older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag=false;
                // Touches outside the window dismiss it and are consumed. Every other event
                // returns false, so the popup handles it as usual.
                if(MotionEvent.ACTION_OUTSIDE==event.getAction()){
                    dismiss();
                    flag=true;
                }
                return flag;
            }
        });

        initView();
        initEvent();
    }

    public void getHeightAndWidth(Context context){
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
            mHeight=(int)(metrics.heightPixels*0.7);
            mWidth=(int)(metrics.widthPixels*0.8);
    }

    //初始化控件
    public void initView(){

        image = (ImageView)view.findViewById(R.id.image);
        btn_no = (ImageView)view.findViewById(R.id.btn_no);
    }

    //初始化事件
    public void initEvent(){

        // Prepending an empty string turns a null url into the text "null" instead of passing null
        // to load.
        Glide.with(context)
        .load(""+url)
        .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 5)})
        .placeholder(R.color.white)
                .crossFade()
        .into(image);


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is only set by setImageOnClickListener, so it must be registered before
                // the image can be tapped.
                listener.imageOnclick();
            }
        });
    }

    public void setImageOnClickListener(DirPopWindowsListener listener){
        this.listener = listener;
    }

    public interface DirPopWindowsListener{
        void imageOnclick();
    }
}
