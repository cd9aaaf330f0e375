/*
 * Supplies a fixed three-page ViewPager from a caller-given view list and keeps one reminder map
 * per page, keyed by function id, whose inner maps hold a "viewid" and counters. Building a page
 * toggles each entry's badge TextView by its "total". Callers load maps with initRemindermap and
 * change counters with setinitRemindermap (overwrite) or setRemindermap (add). Because
 * getItemPosition returns POSITION_NONE, a data-set change rebuilds the pages and the badges
 * refresh.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	private int msgCounts=0;
	/**
	 * Map 1 serves position 0, map 2 position 1 and map 3 position 2; all start empty, so pages
	 * show no badges until data is loaded.
	 */
	private HashMap<String, HashMap<String, Object>> remindermap1=new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, HashMap<String, Object>> remindermap2=new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, HashMap<String, Object>> remindermap3=new HashMap<String, HashMap<String, Object>>();
	// 构造方法，参数是页面视图列表
	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	// 销毁arg1位置的界面
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	// 获得当前界面数
	@Override
	public int getCount() {
		// Fixed at three to match the three maps, so views must hold at least three pages or
		// views.get throws.
		return 3;
	}

	// 初始化arg1位置的界面
	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		arg0.addView(views.get(arg1));
		HashMap<String,HashMap<String, Object>> selectedMap=null;
		switch (arg1) {
		case 0:
			selectedMap=remindermap1;
			break;
		case 1:
			selectedMap=remindermap2;
			break;
		case 2:
			selectedMap=remindermap3;
			break;
		default:
			break;
		}
		// An entry whose viewid is not on this page is skipped; total 2 shows the badge, while
		// total 0 or null hides it.
		for (Map.Entry<String, HashMap<String, Object>> en : selectedMap.entrySet()) {
			HashMap<String, Object> item=en.getValue();
			TextView tvFlag=(TextView) views.get(arg1).findViewById((Integer) item.get("viewid"));
			if(tvFlag!=null){
				Integer count=(Integer) item.get("total");
				if(count!=null&&count>0){
					tvFlag.setVisibility(View.VISIBLE);
				}
				else{
					tvFlag.setVisibility(View.GONE);	
				}
			}
		}
		// The page view is returned as its own key, which isViewFromObject matches by identity.
		return views.get(arg1);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
	
	@Override  
	public int getItemPosition(Object object) {  
		// Every page is treated as changed, so instantiateItem runs again and badges follow the
		// latest counters.
		return POSITION_NONE;  
	}
	
	/**
	 * A null argument keeps that page's current map; non-null maps are stored by reference, so
	 * later caller edits show up here.
	 */
	public void initRemindermap(HashMap<String, HashMap<String, Object>> data1,HashMap<String, HashMap<String, Object>> data2,HashMap<String, HashMap<String, Object>> data3){
		if(data1!=null){
			remindermap1=data1;
		}
		if(data2!=null){
			remindermap2=data2;
		}
		if(data3!=null){
			remindermap3=data3;
		}
	}
	
	/**
	 * Overwrites the counters in the first map holding funcid, checked page 1, then 2, then 3; an
	 * unknown funcid changes nothing.
	 */
	public void setinitRemindermap(String funcid,Integer newcount,Integer updatecount,Integer total){
		if(remindermap1.containsKey(funcid)){
			remindermap1.get(funcid).put("total", total);
			remindermap1.get(funcid).put("newcount", newcount);
			remindermap1.get(funcid).put("updatecount", updatecount);
		}
		else if(remindermap2.containsKey(funcid)){
			remindermap2.get(funcid).put("total", total);
			remindermap2.get(funcid).put("newcount", newcount);
			remindermap2.get(funcid).put("updatecount", updatecount);
		}
		else if(remindermap3.containsKey(funcid)){
			remindermap3.get(funcid).put("total", total);
			remindermap3.get(funcid).put("newcount", newcount);
			remindermap3.get(funcid).put("updatecount", updatecount);
		}
	}
	
	/**
	 * Values are maps of numeric strings; a failed cast, a missing key or a non-number throws
	 * inside the try, and only that funcid is skipped.
	 */
	public void setinitRemindermap(HashMap<String, Object> remindermap){
		for (String funcid : remindermap.keySet()) {
			try{
				HashMap<String, String> map = (HashMap<String, String>) remindermap.get(funcid);
				
				this.setinitRemindermap(funcid, Integer.parseInt(map.get("newcount")), Integer.parseInt(map.get("updatecount")), Integer.parseInt(map.get("total")));
			}
			catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Adds to the stored counters, e.g. stored total 3 plus total 2 stores 5; the stored values
	 * are unboxed, so they must already be set.
	 */
	public void setRemindermap(String funcid,Integer newcount,Integer updatecount,Integer total){

		if(remindermap1.containsKey(funcid)){
			Integer oldtotal=(Integer) remindermap1.get(funcid).get("total");
			Integer oldnewcount=(Integer) remindermap1.get(funcid).get("newcount");
			Integer oldupdatecount=(Integer) remindermap1.get(funcid).get("updatecount");
			
			remindermap1.get(funcid).put("total", total+oldtotal);
			remindermap1.get(funcid).put("newcount", newcount+oldnewcount);
			remindermap1.get(funcid).put("updatecount", updatecount+oldupdatecount);
		}
		else if(remindermap2.containsKey(funcid)){
			Integer oldtotal=(Integer) remindermap2.get(funcid).get("total");
			Integer oldnewcount=(Integer) remindermap2.get(funcid).get("newcount");
			Integer oldupdatecount=(Integer) remindermap2.get(funcid).get("updatecount");
			
			remindermap2.get(funcid).put("total", total+oldtotal);
			remindermap2.get(funcid).put("newcount", newcount+oldnewcount);
			remindermap2.get(funcid).put("updatecount", updatecount+oldupdatecount);
		}
		else if(remindermap3.containsKey(funcid)){
			Integer oldtotal=(Integer) remindermap3.get(funcid).get("total");
			Integer oldnewcount=(Integer) remindermap3.get(funcid).get("newcount");
			Integer oldupdatecount=(Integer) remindermap3.get(funcid).get("updatecount");
			
			remindermap3.get(funcid).put("total", total+oldtotal);
			remindermap3.get(funcid).put("newcount", newcount+oldnewcount);
			remindermap3.get(funcid).put("updatecount", updatecount+oldupdatecount);
		}
	}
	
	public HashMap<String, HashMap<String, Object>> getRemindermap1() {
		return remindermap1;
	}

	public HashMap<String, HashMap<String, Object>> getRemindermap2() {
		return remindermap2;
	}

	public HashMap<String, HashMap<String, Object>> getRemindermap3() {
		return remindermap3;
	}
}
