/*
 * Lets the user pick a start and end date-time for a leave request, shows the time between them,
 * and checks the request before a confirmation toast. onCreate binds four text fields and sends
 * touches on the start and end fields to onTouch. onTouch opens a date-and-time dialog and writes
 * the chosen value back into the touched field as text. timesum and confirm take a View argument
 * and parse those same strings with the pattern yyyy-MM-dd HH:mm, so the text written by the
 * dialog is the state the steps share.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AskForOffActivity extends BaseActivity implements View.OnTouchListener{

	
	
	/**
	 * stime and etime hold the start and end as text written by the picker dialog. alltime shows
	 * the computed span. dtl holds the typed reason, and confirm requires it to be non-empty.
	 */
	private EditText stime = null;
	private EditText etime = null;
	private EditText alltime = null;
	private EditText dtl = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_askforoff);
		stime = (EditText)findViewById(R.id.s_time);
		    etime = (EditText)findViewById(R.id.e_time);
		    alltime = (EditText)findViewById(R.id.all_time);
		    dtl = (EditText)findViewById(R.id.dtl);
		    
		    //为每个时间编辑框设置监听器
		    stime.setOnTouchListener(this);
		    etime.setOnTouchListener(this);

		// findViewById and initView are empty overrides here, because all binding is done above.
		this.findViewById();
		this.initView();
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		//当手指按下时，弹出日期与时间选择器
		if(event.getAction()==MotionEvent.ACTION_DOWN){


	       // A new dialog is built on each touch down on either field. Other events in the same
	       // gesture skip this block and are consumed by the final return.
	       AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       final AlertDialog ad;
	       int inType;
	       //inflate the layout for date picker
	       final View view = View.inflate(this, R.layout.date_time_dialog,null);
	       //get the datepicker for date
	       final DatePicker datePicker = (DatePicker)view.findViewById(R.id.date_picker);
	       final TimePicker timePicker = (TimePicker)view.findViewById(R.id.time_picker);
	       
	       builder.setView(view);
	       

	       // Both pickers start at the current moment. The time picker runs in 24-hour mode, so
	       // the hour written back fits the HH field that timesum and confirm parse.
	       final Calendar cal = Calendar.getInstance();
	       cal.setTimeInMillis(System.currentTimeMillis());  //set the current time
	       datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
	       timePicker.setIs24HourView(true);
	       timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
	       timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	       
		       

			//根据触摸的控件判断是起始时间编辑框还是结束时间编辑框
       	    if(v.getId()==R.id.s_time)
       	    {
       	    	// The field gets the touch while its input type is TYPE_NULL, which keeps the soft
       	    	// keyboard from opening. The original type is then restored and the cursor is
       	    	// moved to the end of the text.
       	    	inType = stime.getInputType();
       	    	stime.setInputType(InputType.TYPE_NULL);
       	    	stime.onTouchEvent(event);
       	    	stime.setInputType(inType);
       	    	stime.setSelection(stime.getText().length());
       	    	builder.setTitle("选取起始时间");
      
					builder.setPositiveButton("确  定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuffer sb = new StringBuffer();
				       	    // DatePicker months are zero-based, hence the +1: month index 0 and
				       	    // day 7 give yyyy-01-07. Hour and minute are appended without padding,
				       	    // so 9:05 is written as 9:5.
				       	    sb.append(String.format("%d-%02d-%02d",    
					        datePicker.getYear(),   
					        datePicker.getMonth() + 1,   
					        datePicker.getDayOfMonth()));
				       	    sb.append("  ");
				       	    sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
				       	    // After the start value is written, focus moves to the end field so
				       	    // the user picks the end next.
				       	    stime.setText(sb);
				       	    //将焦点自动移至结束时间编辑框
				       	    etime.requestFocus();
				       	    dialog.cancel();
				       	    
						

						}
					});
       	  
       	    }
       	 else if(v.getId()==R.id.e_time)
       	    {
       	    	// Same handling as the start branch, except that the result goes to the end field
       	    	// and focus is not moved.
       	    	inType = etime.getInputType();
       	    	etime.setInputType(InputType.TYPE_NULL);
       	    	etime.onTouchEvent(event);
       	    	etime.setInputType(inType);
       	    	etime.setSelection(etime.getText().length());
       	    	builder.setTitle("选取结束时间");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
			       	    sb.append(String.format("%d-%02d-%02d",    
				        datePicker.getYear(),   
				        datePicker.getMonth() + 1,   
				        datePicker.getDayOfMonth()));
			       	    sb.append("  ");
			       	    sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute());
			       	    etime.setText(sb);
			       	    dialog.cancel();
					}
				});
			}
		    
   	    ad=builder.create();
		ad.show();
		}

       // Returning true consumes every touch on both fields, moves and releases included. Only the
       // forwarded down event reaches the EditText's own handling.
       return true;
		
	}


	//计算起始与结束时间差
	public void timesum(View v) throws ParseException{
		
		//如果起始与结束时间都不为空的话
	    if(!(etime.getText().toString().length() == 0||stime.getText().toString().length() == 0)){
	   	// Parse errors are not caught here and leave the method as ParseException.
	   	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	   	    long sMilliseconds = format.parse( etime.getText().toString()).getTime() - format
	   	     .parse(stime.getText().toString()).getTime();   
	   	    
	   	    // secondsAll holds whole days, minuteAll whole hours, hour the hours left after whole
	   	    // days, and second the minutes left after days and hours. For 90,000,000 ms this gives
	   	    // 1 day, 25 total hours, 1 hour and 1500 - 1440 - 60 = 0 minutes, shown as 1天1小时0分.
	   	    long secondsAll = sMilliseconds/86400000;
	   	    long minuteAll = sMilliseconds/(1000 * 60 * 60);
	   	    long hour = minuteAll - (24 * secondsAll);   //hour
	   	    long second = sMilliseconds/(1000 * 60) -(24 * secondsAll) * 60  - 60 * hour;
	   	    

	   	    
	   	    // A zero or negative span only shows a toast and leaves the previous duration text as
	   	    // it was.
	   	    if(sMilliseconds<=0){
	   	    	
	   	    	CommonTools.showShortToast(this, "请确认结束时间大于开始时间");
	   	    }
	   	    else{
	   	    //显示起始与结束时长
	   	    alltime.setText(new StringBuilder(String.valueOf(secondsAll)).append("天")
	   	            	.append(hour)
	   	                    .append("小时")
	   	                    .append(second)
	   	                    .append("分")
	   	            .toString());
	   	    }
	      }
	    //如果有任何一个为空，提示输入起始时间与结束时间
	    else{
	    	CommonTools.showShortToast(this, "请先选择开始与结束时间");
	    	}
   }
	
	
	/*判断提交的时间是否合理以及请假事由是否填写
	 */
	public void confirm(View v) throws ParseException{
		
	   	// Checks run in order: an empty start, end or reason field stops first, then the end must
	   	// be strictly later than the start. On success only a toast is shown.
	   	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		//获取提交时的起始与结束时间
		String stimes = stime.getText().toString().trim();
		String etimes = etime.getText().toString().trim();
		String alltimes = alltime.getText().toString().trim();
		String dtls = dtl.getText().toString().trim();
		
		//如果有任意一项为空，提示请先请选择开始与结束时间并填写请假事由
		if(stimes.length()==0||etimes.length()==0||dtls.length()==0){
			
			CommonTools.showShortToast(this, "请选择开始与结束时间，并填写请假事由");
		}
		else if(format.parse(etimes).getTime() <= format.parse(stimes).getTime()){
			CommonTools.showShortToast(this, "请确认结束时间大于开始时间");
		}
		else{
			//如果都不为空而且时间正确，提示提交成功
			CommonTools.showShortToast(this, "提交成功");

		}
	}
	
	
	/**
	 * 回退，结束当前Activity
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}
	
}
