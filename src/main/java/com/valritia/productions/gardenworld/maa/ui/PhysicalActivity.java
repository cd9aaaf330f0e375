/*
 * Shows one child's physical examination record, fetched over HTTP, as an expandable list with
 * five fixed groups. initView binds the views, installs the adapter and then calls the no-argument
 * findViewById, which checks the network and starts an asynchronous GET. The response callbacks
 * never touch views directly: they post Messages whose arg1 code (3 data, 1 no result, 2 no
 * network, -1 connection error) mHandler turns into either filled lists or an error image. For
 * code 3 the handler splits the returned JSON object into five string lists, hands them to
 * ExpandableAdapter and refreshes the list once.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;

import java.util.ArrayList;

public class PhysicalActivity extends BaseActivity {

	private BaseApplication baseApplication;
	private TextView tvTitle;
	private ExpandableListView expandableListView;
	private LinearLayout layError;
	private ImageView ivError;
	private ExpandableAdapter eAdapter;

	/**
	 * setContentView must come before initView, because initView looks up the layout's views and
	 * immediately starts the load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical);

		initView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// 接收消息，接受数据源更新ListView
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// 数据源更新ListView
			case 3:
				layError.setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);

				// Only code 3 messages carry an object, and it is always a non-empty JSONObject.
				JSONObject jsonobj = (JSONObject) msg.obj;

				// Each group is built in its own try block, so an exception while reading one
				// group skips only that group's setter; that list keeps its previous value (null
				// at first, shown as zero children) while the other groups still fill.
				try {
					ArrayList<String> listItem = new ArrayList<String>();
					listItem.add("头围: " + jsonobj.getString("ctp_headcircle"));
					listItem.add("胸围: " + jsonobj.getString("ctp_chestcircle"));
					listItem.add("身高: " + jsonobj.getString("ctp_height"));
					listItem.add("身高评分: "
							+ jsonobj.getString("ctp_heightscore"));
					listItem.add("体重: " + jsonobj.getString("ctp_weight"));
					listItem.add("体重评分: "
							+ jsonobj.getString("ctp_weightscore"));
					listItem.add("身高体重评分: "
							+ jsonobj.getString("ctp_heightweightscore"));
					listItem.add("肥胖评价: " + jsonobj.getString("ctp_fatscore"));
					listItem.add("营养不良: "
							+ jsonobj.getString("ctp_malnutrition"));
					listItem.add("佝偻病: " + jsonobj.getString("ctp_rickets"));
					eAdapter.setDatasTg(listItem);
				} catch (Exception e) {

				}

				try {
					ArrayList<String> listItem = new ArrayList<String>();
					listItem.add("牙数: " + jsonobj.getString("ctp_teeth"));
					listItem.add("预防龋齿: "
							+ jsonobj.getString("ctp_preventiondentalcaries"));
					listItem.add("龋齿数: "
							+ jsonobj.getString("ctp_dentalcariesnumber"));
					listItem.add("矫正龋齿数: "
							+ jsonobj.getString("ctp_correctivedentalcaries"));

					// Flag fields are compared with the exact string "1"; any other value,
					// including a missing key, shows the negative label.
					if ("1".equals(jsonobj.getString("ctp_isdentalcaries"))) {
						listItem.add("是否龋齿: 是");
					} else {
						listItem.add("是否龋齿: 否");
					}

					eAdapter.setDatasKq(listItem);
				} catch (Exception e) {

				}

				try {
					ArrayList<String> listItem = new ArrayList<String>();
					listItem.add("视力左: " + jsonobj.getString("ctp_visionleft"));
					listItem.add("视力右: " + jsonobj.getString("ctp_visionright"));
					listItem.add("视力异常: " + jsonobj.getString("ctp_eyeunusual"));
					listItem.add("视力矫治: " + jsonobj.getString("ctp_eyeredress"));

					if ("1".equals(jsonobj.getString("ctp_ismyopia"))) {
						listItem.add("是否近视: 是");
					} else {
						listItem.add("是否近视: 否");
					}

					if ("1".equals(jsonobj.getString("ctp_redressmyopia"))) {
						listItem.add("矫正近视: 是");
					} else {
						listItem.add("矫正近视: 否");
					}

					if ("1".equals(jsonobj.getString("ctp_trachoma"))) {
						listItem.add("患沙眼: 是");
					} else {
						listItem.add("患沙眼: 否");
					}

					if ("1".equals(jsonobj.getString("ctp_redresstrachoma"))) {
						listItem.add("矫正沙眼: 是");
					} else {
						listItem.add("矫正沙眼: 否");
					}

					eAdapter.setDatasSl(listItem);
				} catch (Exception e) {

				}

				try {
					ArrayList<String> listItem = new ArrayList<String>();
					listItem.add("左耳听力: "
							+ jsonobj.getString("ctp_lefthearing"));
					listItem.add("右耳听力: "
							+ jsonobj.getString("ctp_righthearing"));

					if ("1".equals(jsonobj.getString("ctp_redresshearing"))) {
						listItem.add("矫正听力: 是");
					} else {
						listItem.add("矫正听力: 否");
					}

					listItem.add("听力评价: " + jsonobj.getString("ctp_hearscore"));

					eAdapter.setDatasTl(listItem);
				} catch (Exception e) {

				}

				try {
					ArrayList<String> listItem = new ArrayList<String>();
					listItem.add("铅: " + jsonobj.getString("ctp_lead"));
					listItem.add("镉: " + jsonobj.getString("ctp_cadmium"));
					listItem.add("肝功能: " + jsonobj.getString("ctp_liver"));
					listItem.add("微量元素: "
							+ jsonobj.getString("ctp_traceelements"));
					listItem.add("血色素: " + jsonobj.getString("ctp_hemoglobin"));
					listItem.add("乙肝表面抗体: "
							+ jsonobj.getString("ctp_liverantibody"));
					listItem.add("贫血成度: " + jsonobj.getString("ctp_anemia"));

					eAdapter.setDatasXy(listItem);
				} catch (Exception e) {

				}

				// One refresh after all five setters, so the list redraws once and every group
				// header picks up its new count.
				eAdapter.notifyDataSetChanged();

				break;
			// The refresh image set here is what onError checks before it allows a reload.
			case -1:
				// 连接错误
				expandableListView.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.refresh);
				break;

			case 2:
				// 没有接入网络
				layError.setVisibility(View.VISIBLE);
				expandableListView.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				break;

			case 1:
				// 没有找到结果
				expandableListView.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.nofind);
				break;

			}
		}
	};

	/**
	 * Despite its name, this override does no view lookup: it starts the data load, is called from
	 * initView and from onError, and hides both the error layout and the list until a result
	 * message arrives.
	 */
	@Override
	protected void findViewById() {

		layError.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the list's space in the layout while loading.
		expandableListView.setVisibility(View.INVISIBLE);

		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			LoadDatahandler datahandler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					// A null data object and an empty JSON object both end in code 1.
					if (data.getConcreteDataObject() != null) {
						JSONObject jsonobj = (JSONObject) data
								.getConcreteDataObject();
						if (jsonobj == null || jsonobj.size() == 0) {
							Message msg = new Message();
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.arg1 = 3;
							msg.obj = jsonobj;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(String error, String message) {
					Message msg = new Message();
					// Only the error code "E-6505" is treated as "no result" (1); every other
					// failure becomes -1, which shows the refresh image so the user can retry.
					if (error.equals("E-6505")) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = -1;
					}
					mHandler.sendMessage(msg);
				}
			};

			GenericResponseHandler responseHandler = new GenericResponseHandler(
					PhysicalActivity.this, datahandler, true);

			// The URL is built by replacing its placeholders with the session id, the current
			// child's id and the fixed term id "20002"; baseApplication must already be set, which
			// initView does before calling this method.
			HttpClientUtil.asyncGet(
					"http://www.api.example:8091/rest/document/physicalrecord/{s_id}/{child_id}/{term_id}"
							.replace("{s_id}", baseApplication
									.getSessionId()).replace(
									"{child_id}", BaseApplication.currentChild.getId())
							.replace("{term_id}", "20002"),
					null,
					responseHandler);
		}

	}

	/**
	 * Order matters: baseApplication and eAdapter must be assigned before findViewById runs,
	 * because the request uses the session id and the handler writes into the adapter.
	 */
	@Override
	protected void initView() {
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
		expandableListView = (ExpandableListView) findViewById(R.id.evPhysical);
		// Removes the default expand indicator; group rows show their own icon instead.
		expandableListView.setGroupIndicator(null);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("健康记录");
		baseApplication = (BaseApplication) getApplication();
		eAdapter = new ExpandableAdapter();
		expandableListView.setAdapter(eAdapter);
		findViewById();
	}

	// 返回键
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(PhysicalActivity.this);
	}

	// 重新加载
	public void onError(View v) {
		// Identifies which image the handler last set by comparing ConstantState objects:
		// drawables loaded from the same resource share one constant state, so equality means the
		// refresh image is showing. Only that case reloads.
		if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.refresh).getConstantState()) {
			layError.setVisibility(View.INVISIBLE);
			findViewById();
		} else if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.nowlan).getConstantState()) {
			
		}
	}

	/**
	 * Caches a child row's views in the row's tag so a recycled row skips the lookups.
	 */
	public static class ViewHolder {
		TextView title;
		TextView content;
		ImageView image;
	}

	/**
	 * Reassigned on every getChildView call.
	 */
	private LayoutInflater layoutInflater;

	/**
	 * Five fixed groups: position 0 to 4 maps, in the same order, to titiles, the five data lists
	 * and the icons in getGroupView, so any reordering must change all three together.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {

		private ArrayList<String> datasTg = null; // 体格
		private ArrayList<String> datasKq = null; // 口腔
		private ArrayList<String> datasSl = null; // 视力
		private ArrayList<String> datasTl = null; // 听力
		private ArrayList<String> datasXy = null; // 血液

		private String[] titiles = { "体格检查", "口腔检查", "视力检查", "听力检查", "血液检查" };

		public int getGroupCount() {

			return titiles.length;
		}

		/**
		 * A null list counts as zero children, so the five headers can show before any data
		 * arrives; positions outside 0 to 4 also give 0.
		 */
		public int getChildrenCount(int groupPosition) {
			int currentChildPosition = 0;
			switch (groupPosition) {
			case 0:
				if (datasTg == null) {
					currentChildPosition = 0;
				} else {
					currentChildPosition = datasTg.size();
				}
				break;
			case 1:
				if (datasKq == null) {
					currentChildPosition = 0;
				} else {
					currentChildPosition = datasKq.size();
				}
				break;
			case 2:
				if (datasSl == null) {
					currentChildPosition = 0;
				} else {
					currentChildPosition = datasSl.size();
				}
				break;
			case 3:
				if (datasTl == null) {
					currentChildPosition = 0;
				} else {
					currentChildPosition = datasTl.size();
				}
				break;
			case 4:
				if (datasXy == null) {
					currentChildPosition = 0;
				} else {
					currentChildPosition = datasXy.size();
				}
				break;
			default:
				break;
			}
			return currentChildPosition;
		}

		/**
		 * The views below read the lists directly, so the item and id accessors return fixed
		 * values.
		 */
		public Object getGroup(int groupPosition) {
			return null;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Inflates a new header on every call and ignores convertView.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(PhysicalActivity.this).inflate(
					R.layout.expandable_title_healthy, null);
			TextView tvAreaName = (TextView) view.findViewById(R.id.tvAreaname);

			ImageView imageView1 = (ImageView) view
					.findViewById(R.id.imageView1);

			switch (groupPosition) {
			case 0:
				imageView1.setImageResource(R.drawable.body_test);
				break;
			case 1:
				imageView1.setImageResource(R.drawable.tooth_test);
				break;
			case 2:
				imageView1.setImageResource(R.drawable.eyes_test);
				break;
			case 3:
				imageView1.setImageResource(R.drawable.hear_test);
				break;
			case 4:
				imageView1.setImageResource(R.drawable.blood_test);
				break;
			}

			// For example, once the body group holds its 10 entries, its header reads the first
			// title followed by "(10)".
			tvAreaName.setText(titiles[groupPosition] + "("
					+ getChildrenCount(groupPosition) + ")");

			return view;
		}

		/**
		 * getChildrenCount keeps childPosition below the list size, so the list for the asked
		 * group is non-null whenever a child row is requested.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(PhysicalActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.list_content);
				holder.image = (ImageView) convertView
						.findViewById(R.id.list_image);

				LinearLayout.LayoutParams tvNameParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels; with an inherited width of 1080 the title is indented
				// 1080 / 10 + 25 = 133 px.
				tvNameParams.leftMargin = width / 10 + 25;
				holder.title.setLayoutParams(tvNameParams);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (groupPosition) {
			case 0:
				holder.title.setText(datasTg.get(childPosition));
				break;
			case 1:
				holder.title.setText(datasKq.get(childPosition));
				break;
			case 2:
				holder.title.setText(datasSl.get(childPosition));
				break;
			case 3:
				holder.title.setText(datasTl.get(childPosition));
				break;
			case 4:
				holder.title.setText(datasXy.get(childPosition));
				break;
			}

			// Rows reuse a general list-item layout, and only the title is used here.
			holder.content.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);

			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public ArrayList<String> getDatasTg() {
			return datasTg;
		}

		/**
		 * The setters only replace the reference; the caller must call notifyDataSetChanged, as
		 * mHandler does after setting all five lists.
		 */
		public void setDatasTg(ArrayList<String> datasTg) {
			this.datasTg = datasTg;
		}

		public ArrayList<String> getDatasKq() {
			return datasKq;
		}

		public void setDatasKq(ArrayList<String> datasKq) {
			this.datasKq = datasKq;
		}

		public ArrayList<String> getDatasSl() {
			return datasSl;
		}

		public void setDatasSl(ArrayList<String> datasSl) {
			this.datasSl = datasSl;
		}

		public ArrayList<String> getDatasTl() {
			return datasTl;
		}

		public void setDatasTl(ArrayList<String> datasTl) {
			this.datasTl = datasTl;
		}

		public ArrayList<String> getDatasXy() {
			return datasXy;
		}

		public void setDatasXy(ArrayList<String> datasXy) {
			this.datasXy = datasXy;
		}

	}
}
