/*
 * Lists the images that ImageUtils.getHttpImage returns, each row with a checkbox, and flips a
 * row's checked flag when it is tapped. The map is keyed by row position and shared with the
 * adapter, which redraws from it after each tap. Nothing is returned to a caller; the ticks live
 * only in httpImage.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ImgListViewCheckAdapter;
import com.valritia.productions.gardenworld.maa.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;

import java.util.HashMap;

public class ImgListViewCheckActivity extends Activity {
	private ListView listView;
	private ImgListViewCheckAdapter mAdapter;
	private HashMap<Integer, ImgCheckModel> httpImage;
	public ImgListViewCheckActivity() {
		super();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_listview_check_activity);
		init();
	}
	private void init() {
		listView = (ListView) this.findViewById(R.id.listView);
		httpImage =  ImageUtils.getHttpImage(this);
		mAdapter = new ImgListViewCheckAdapter(this,httpImage);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				CheckBox cBox = (CheckBox) view.findViewById(R.id.checkBox);
				// The new flag is the inverse of the checkbox as currently drawn, and a fresh
				// model replaces the old one under the same position, so a checked row becomes
				// unchecked and the other way round.
				httpImage.put(position,new ImgCheckModel(
						httpImage.get(position).url,
						httpImage.get(position).absolutePath, !cBox.isChecked()));
				mAdapter.notifyDataSetChanged();
				
			}
		});
	}


}
