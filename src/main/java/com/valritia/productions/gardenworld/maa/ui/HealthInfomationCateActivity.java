/*
 * Shows the information categories in a grid, but only when the application has a session id;
 * otherwise it just shows a not-logged-in toast. On start it posts the session id to a category
 * query, refills four parallel lists (image name, name, id, tag) from the "informContent" entries,
 * and refreshes the grid. The adapter shares three of these lists by reference and looks up each
 * image name as a drawable bundled in the app. Tapping a cell opens the article list with the
 * cell's category fields and the tag at the same position.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInfomationCateActivity extends BaseActivity {

	private GridView gridviewCate;

	/**
	 * The lists are parallel: index i is one category. tags is not given to the adapter; the click
	 * handler reads it by position.
	 */
	private List<String> imgs = new ArrayList<String>();
	private List<String> cateNames = new ArrayList<String>();
	private List<String> cateIds = new ArrayList<String>();
	private List<String> tags = new ArrayList<String>();

	private ListHealthAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthinfomation_cate);
		// Without a session, findViewById and initView never run, so no request is sent and the
		// grid gets no adapter.
		if (StringUtils.isEmpty(baseApplication.getSessionId())) {
			CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
		} else {
			findViewById();
			initView();
		}
	}

	protected void findViewById() {
		gridviewCate = (GridView) findViewById(R.id.informa_cate);
		// The adapter holds these same list objects, which initView clears and refills.
		listAdapter = new ListHealthAdapter(this, imgs, cateIds, cateNames);

		gridviewCate.setAdapter(listAdapter);
		gridviewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the map built by the adapter's getItem, so only its keys cateID,
				// cateName and img are available here.
				Map<String, Object> map = (Map<String, Object>) gridviewCate.getItemAtPosition(position);

				Intent intent = new Intent(HealthInfomationCateActivity.this, HealthInfomationActivity.class);
				intent.putExtra("cateID", CommonTools.getStringByMap(map, "cateID"));
				intent.putExtra("cateName", CommonTools.getStringByMap(map, "cateName"));
				intent.putExtra("cateNote", CommonTools.getStringByMap(map, "cateNote"));
				// the item map holds the image name, which the detail screen reads as a string extra
				intent.putExtra("img", CommonTools.getStringByMap(map, "img"));
				// the list screen picks its title and its articles by the category's tag (yezs / bbsw)
				intent.putExtra("tag", tags.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * Draws the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 unless the
	 * drawable is opaque, in which case the cheaper RGB_565 (no alpha) is used. The width and
	 * height must be positive for createBitmap to succeed.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must cover the bitmap, because draw paints only inside the drawable's bounds.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	protected void initView() {
		LoadDatahandler datahandler = new LoadDatahandler() {

			@SuppressWarnings("unchecked")
			public void onSuccess(PssGenericResponse data) {
				if (data != null && data.getConcreteDataObject() != null) {
					// The category list is read from the "informContent" entry of the response's
					// data object, as maps with img, name, id and tag.
					Map<String, Object> contentMap = (Map<String, Object>) data.getConcreteDataObject();
					List<Map<String, String>> contents = (List<Map<String, String>>) contentMap.get("informContent");
					// All four lists are cleared first, so a repeated success replaces the
					// categories instead of adding to them.
					imgs.clear();
					cateNames.clear();
					cateIds.clear();
					tags.clear();
					for (int i = 0; i < contents.size(); i++) {
						imgs.add(contents.get(i).get("img"));
						cateNames.add(contents.get(i).get("name"));
						cateIds.add(contents.get(i).get("id"));
						tags.add(contents.get(i).get("tag"));

					}
					listAdapter.notifyDataSetChanged();
				}
			}

			// On failure the server's message is shown and the current grid is left unchanged.
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInfomationCateActivity.this, message);
			}
		};

		RequestParams params = new RequestParams();
		// Only the session id is sent for the category list.
		params.add("s_id", baseApplication.getSessionId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost("http://www.api-service.example:8091/rest/infomation/query/catelist2", params,
				responseHandler);
	}

	public class ListHealthAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private int resource = R.layout.list_item_infomationcate;
		private List<String> imgs;
		private List<String> cateIds;
		private List<String> cateNames;
		private Context context;

		public ListHealthAdapter(Context context, List<String> imgs, List<String> cateIds, List<String> cateNames) {
			this.imgs = imgs;
			this.cateIds = cateIds;
			this.cateNames = cateNames;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The cell count is the number of image names, which equals the size of each parallel
			// list.
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads the cateID, cateName and img keys from this map.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cateID", cateIds.get(position));
			map.put("cateName", cateNames.get(position));
			map.put("img", imgs.get(position));
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(context);

			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);

				holder.img = (ImageView) convertView.findViewById(R.id.img_cate);
				holder.cateName = (TextView) convertView.findViewById(R.id.cate_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Looks up the image name as a drawable resource in this app's package; for example,
			// the name "x" resolves to R.drawable.x. getIdentifier returns 0 when no such drawable
			// exists.
			int drawable = getResources().getIdentifier(imgs.get(position), "drawable", getPackageName());  

			holder.img.setImageResource(drawable);
			holder.cateName.setText(cateNames.get(position));
			return convertView;
		}

	}

	/**
	 * Caches a grid cell's views on the cell's tag so recycled cells skip findViewById.
	 */
	public static class ViewHolder {
		ImageView img;
		TextView cateName;
		TextView cateNote;
	}
}
