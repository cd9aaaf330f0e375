/*
 * Shows a full-width popup menu with two action buttons and a cancel button over a translucent
 * dark background. Each action button passes the tapped view to the caller's itemsOnClick and then
 * dismisses, so the caller tells the buttons apart by the view it receives. Cancel dismisses
 * without calling itemsOnClick. A touch listener on the inflated root dismisses the popup when a
 * finger lifts above the menu panel.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maa.R;

/**
 * popuwindow 显示类
 *
 */
public class FriendCircleSaveImageView extends PopupWindow {
    private Button btn_cancel,btn_location,btn_grown;
    private View mMenuView;
    
    /**
     * itemsOnClick receives the tapped Button itself as its View argument, so the caller can
     * compare ids with btn_location or btn_grown.
     */
    public FriendCircleSaveImageView(Activity context,View.OnClickListener itemsOnClick){
    	super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.friendcircle_saveimg_select, null);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        btn_location = (Button) mMenuView.findViewById(R.id.btn_location);
        btn_grown = (Button) mMenuView.findViewById(R.id.btn_grown);
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        btn_location.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The callback runs before dismiss, so while it runs the popup is still showing.
        		itemsOnClick.onClick(v);
				dismiss();
			}
		});
        
        btn_grown.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		itemsOnClick.onClick(v);
				dismiss();
			}
		});
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
            
        		// Only an ACTION_UP whose y is smaller than the top of pop_layout dismisses the
        		// popup. For example, with a top of 600, a lift at y 200 dismisses and a lift at y
        		// 700 does not.
        		int height = mMenuView.findViewById(R.id.pop_layout).getTop();
        		int y=(int) event.getY();
        		if(event.getAction()==MotionEvent.ACTION_UP){
        			if(y<height){
        				dismiss();
        			}
        		}                 
        		// Returning true consumes every touch on the root, including down and move events
        		// that never dismiss.
        		return true;
        	}
        });
        
    }
    
}
