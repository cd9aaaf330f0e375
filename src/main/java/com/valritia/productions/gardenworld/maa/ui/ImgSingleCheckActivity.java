/*
 * Shows the same album grid as the multi-pick screen, but a pick made by tapping is capped at one
 * image, and the chosen path goes back to the caller. init reads the position-keyed media map,
 * pre-ticks paths from the "selectedList" extra, and attaches the grid adapter and click listener.
 * onItemClick keeps filelist and the map's checked flags in step and redraws. sendfiles returns
 * the list under "files" with RESULT_OK, while the back button and back key cancel with no data.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ImgGridViewCheckAdapter;
import com.valritia.productions.gardenworld.maa.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgSingleCheckActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private TextView tvTitle;
	private GridView gridView;
	private ImgGridViewCheckAdapter adapter;
	/**
	 * Image models keyed by the int that onItemClick receives as the cell position.
	 */
	private HashMap<Integer, ImgCheckModel> mediaImage;
	/**
	 * Paths currently picked; sendfiles hands this list back.
	 */
	private ArrayList<String> filelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_gridview_check_activity);
		init();
	}
	private void init() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("相册");
		this.gridView = (GridView) this.findViewById(R.id.gridview);
		filelist = new ArrayList<String>();
		mediaImage = ImageUtils.getMediaImage(this);
		ArrayList<ImgCheckModel> values = new ArrayList<ImgCheckModel>();
		// Earlier picks from the caller enter filelist first, so one passed-in path already fills
		// the single slot.
		if(getIntent().getStringArrayListExtra("selectedList") != null){
			List<String> selecteditem = getIntent().getStringArrayListExtra("selectedList");
			for (String oldPath : selecteditem) {	
				filelist.add(oldPath);
				// Matches ignore case and flag the model in place before the adapter exists; an
				// empty path is still stored but stops the scan without ticking anything.
				for(ImgCheckModel imgCheckModel:mediaImage.values()){
					if(!StringUtils.isEmpty(oldPath)){
						if (oldPath.equalsIgnoreCase((imgCheckModel.absolutePath))) {
							imgCheckModel.isChecked= true;
						}
					}else{
						break;
					}
				}
			}
		}
		adapter = new ImgGridViewCheckAdapter(this,mediaImage);
		gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	@Override
	protected void findViewById() {

	}
	@Override
	protected void initView() {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			ImageView img = (ImageView) view.findViewById(R.id.image2);
				// An image2 overlay that is GONE marks an unticked cell, so this branch ticks; a
				// visible overlay means untick.
				if (img.getVisibility() == View.GONE) {
					// Example: with one path held, tapping a second unticked cell only shows the
					// toast, so the user must untick the first cell to change the choice.
					if(filelist.size() == 1){
						CommonTools.showShortToast(ImgSingleCheckActivity.this,"最多只能选择1张图片");
					}else{
						filelist.add(mediaImage.get(position).absolutePath);
						// Swaps in a new model with the flag set, keeping url and path, so the
						// adapter shows the overlay after notifyDataSetChanged.
						mediaImage.put(position,new ImgCheckModel(
								mediaImage.get(position).url,
								mediaImage.get(position).absolutePath, true));
					}
				} else {
					// Drops the path, which frees the single slot again.
					filelist.remove(mediaImage.get(position).absolutePath);
					mediaImage.put(position,new ImgCheckModel(
						mediaImage.get(position).url,
						mediaImage.get(position).absolutePath, false));
				}
				adapter.notifyDataSetChanged();
		} catch (Exception e) {
			CommonTools.showShortToast(ImgSingleCheckActivity.this,"图片加载错误!");
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		try {
			CheckBox cbBox = (CheckBox) view.findViewById(R.id.cBox);
				mediaImage.put(position,new ImgCheckModel(
					mediaImage.get(position).url,
					mediaImage.get(position).absolutePath, !cbBox.isChecked()));
				if (!cbBox.isChecked()) {
					if(filelist.size() == 9){
						CommonTools.showShortToast(ImgSingleCheckActivity.this,"最多只能选择9张图片");
						cbBox.setChecked(false);
					}else{
						filelist.add(mediaImage.get(position).absolutePath);
					}
				}else{
					filelist.remove(mediaImage.get(position).absolutePath);
				}
				adapter.notifyDataSetChanged();
		} catch (Exception e) {
			CommonTools.showShortToast(ImgSingleCheckActivity.this,"图片加载错误！");
			e.printStackTrace();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	public void sendfiles(View view) {
		// The launching intent is sent back, so the caller gets its own extras plus files.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", filelist);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void onBackBtn(View view){
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels and discards the pick; the event then still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
				
		}
		return super.onKeyDown(keyCode, event);
	}

}
