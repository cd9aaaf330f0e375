/*
 * Shows story entries held as HashMaps, each row with a cover image, name, update date, episode
 * count, author, type icon, suitable age and play count. The constructor takes the image loader
 * from the hosting BaseActivity and builds the display options used for every cover. setDataList
 * copies the entries of the given list into the adapter's own list and calls notifyDataSetChanged.
 * Later changes to the caller's list therefore do not change the rows, although the maps
 * themselves are shared.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事列表Adapter<br/>
 * 
 */
public class StoryListAdapter extends BaseAdapter {

	/**
	 * Update dates are shown as year, month and day only.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private BaseActivity activity;
	private List<HashMap<String, Object>> dataList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public StoryListAdapter(BaseActivity activity) {
		this.activity = activity;
		dataList = new ArrayList<HashMap<String, Object>>();
		this.imageLoader = activity.getImageLoader();
		// Shows a placeholder while loading or for an empty URI, an error drawable on failure,
		// caches in memory and on disk, and honours EXIF orientation. Images are decoded with
		// integer subsampling in RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.defaulting)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters, this returns the row's backing map.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_storylist, null);
			holder = new Holder();
			holder.imgStory = (ImageView) convertView.findViewById(R.id.imgStory);
			holder.tvStoryname = (TextView) convertView.findViewById(R.id.tvStoryname);
			holder.tvUpdatetime = (TextView) convertView.findViewById(R.id.tvUpdatetime);
			holder.tvSets = (TextView) convertView.findViewById(R.id.tvSets);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvWatchAge = (TextView) convertView.findViewById(R.id.tvWatchAge);
			holder.tvWatchtimes = (TextView) convertView.findViewById(R.id.tvWatchtimes);
			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+dataList.get(position).get("img"), holder.imgStory, options);
		holder.tvStoryname.setText((String) dataList.get(position).get("name"));
		// When present, the value goes to DateFormat.format(Object), which accepts a Date or a
		// Number of milliseconds.
		if (dataList.get(position).get("createtime") == null) {
			holder.tvUpdatetime.setText("");
		} else {
			holder.tvUpdatetime.setText("更新于:"
					+ dateFormat.format(dataList.get(position).get("createtime")));
		}
		holder.tvSets.setText("全"+dataList.get(position).get("number")+"集");
		// The author view is hidden when empty and made visible again otherwise, because a
		// recycled row may have been hidden.
		if(StringUtils.isEmpty((String) dataList.get(position).get("author"))){
			holder.tvAuthor.setVisibility(View.GONE);
		}else{
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthor.setText("作者:"+(String) dataList.get(position).get("author"));
		}
		// An "sp" type gets the video icon; every other type gets the music icon.
		if(dataList.get(position).get("type").equals("sp")){
			holder.imgType.setImageResource(R.drawable.story_video);
		}else{
			holder.imgType.setImageResource(R.drawable.story_music);
		}
		// Age and play count values are concatenated exactly as stored in the map.
		holder.tvWatchAge.setText("适合"+dataList.get(position).get("ages")+"岁宝宝观看");
		holder.tvWatchtimes.setText(dataList.get(position).get("playtimes")+"次播放");
		return convertView;
	}

	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<HashMap<String, Object>> dataList) {
		// Copies first so that passing the adapter's own list from getDataList still works;
		// clearing before iterating would otherwise empty the source.
		List<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>(dataList);
		// Clears only when there is something to remove, then refills the same list instance that
		// getDataList hands out.
		if (this.dataList != null && this.dataList.size() > 0) {
			this.dataList.clear();
		}
		for (HashMap<String, Object> object : source) {
			this.dataList.add(object);
		}
		notifyDataSetChanged();
	}

	class Holder {
		ImageView imgStory,imgType;
		TextView tvStoryname, tvUpdatetime, tvWatchAge, tvSets, tvAuthor,tvWatchtimes;
	}
}
