/*
 * Shows a full-width popup listing UserEntity rows; each row shows the phone number or, when that
 * is empty, the app number. Tapping a row sends a Message to the caller's handler. Tapping a row's
 * remove icon deletes the entity through DBManager, removes it from dataList and refreshes the
 * list. dataList is the List reference the caller passed in, so removals are visible to the
 * caller. A touch that lifts above the list panel dismisses the popup.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.DBManager;
import com.valritia.productions.gardenworld.maa.entity.UserEntity;

import java.util.List;

public class UserListView extends PopupWindow {

	private View mMenuView;
	private ListView lvUserList;
	private MyAdapter myAdapter;
	private Activity context;
	private List<UserEntity> dataList;
	private Handler mHandler;

	public UserListView(Activity context, List<UserEntity> dataList, Handler mHandler) {
		super(context);
		this.mHandler = mHandler;
		this.context = context;
		this.dataList = dataList;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.userlist_dialog_from_settings,
				null);
		lvUserList = (ListView) mMenuView.findViewById(R.id.lvUserList);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_UP whose y is above the top of pop_layout dismisses the popup.
				// The listener returns true, so it consumes every touch on the root.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		myAdapter = new MyAdapter();
		lvUserList.setAdapter(myAdapter);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads dataList directly, so the count drops as soon as an entity is removed and
			// notifyDataSetChanged runs.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows are read from dataList by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder viewItemHolder;
			// Recycled rows reuse their Holder from the tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_useinfo_edit, null);
				viewItemHolder = new Holder();
				viewItemHolder.ivRemove = (ImageView) convertView
						.findViewById(R.id.ivRemove);
				viewItemHolder.tvUserno = (TextView) convertView
						.findViewById(R.id.tvUserno);
				convertView.setTag(viewItemHolder);
			} else {
				viewItemHolder = (Holder) convertView.getTag();
			}

			// Listeners are set again on every bind so that they capture this row's current
			// position, not the position a recycled view first had.
			viewItemHolder.ivRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion runs in this order: database row first, then the in-memory list,
					// then notifyDataSetChanged. dataList.remove(Object) drops the first element
					// equal to this entity, and the refresh rebinds the rows so later positions
					// shift down by one.
					DBManager dbManager = new DBManager(context);
					dbManager.deleteUserList(dataList.get(position));
					dbManager.closeDB();
					dataList.remove(dataList.get(position));
					MyAdapter.this.notifyDataSetChanged();
				}
			});
			
			// When StringUtils.isEmpty reports the phone as empty, the row shows getUserappnum
			// instead.
			if (!StringUtils.isEmpty(dataList.get(position).getUserphone())) {
				viewItemHolder.tvUserno.setText(dataList.get(position).getUserphone());
			}else{
				viewItemHolder.tvUserno.setText(dataList.get(position).getUserappnum());
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The handler receives arg1 1 and the tapped entity as obj. The popup is not
					// dismissed here.
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = dataList.get(position);
					mHandler.sendMessage(msg);
				}
			});

			return convertView;
		}

		class Holder {
			ImageView ivRemove;
			TextView tvUserno;

		}
	}
}
