/*
 * Lets a parent invite another family member: it loads the relationship choices for the current
 * child into a grid, then collects the invitee's sex, phone, nickname and one chosen relationship,
 * and posts them together with every child of the session. Both network replies are wrapped in
 * Messages for mHandler and told apart by arg1, so widget updates happen inside handleMessage. A
 * successful invite hides the form section and shows the returned account number, which the share
 * button then puts into the invitation link. findViewById must run before initView, because
 * initView uses the widgets to wire listeners and starts the relationship request.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.RelationshipAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.loopj.android.http.RequestParams;

/**
 * 
 * 邀请家人（新增家长成员）
 * 
 * 
 */
public class AddOtherParentActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvTitle;

	private LinearLayout laySelectBoy;
	private LinearLayout laySelectGirl;
	private ImageView ivSelectBoy;
	private ImageView ivSelectGirl;
	private LinearLayout laySecond;
	private LinearLayout layThird;
	private EditText etName;
	private Button btnAddparent;
	private TextView tvUser;
	private TextView tvUserPassword;
	private Button btnShare;

	private UnSlideGridView gvRelation;

	/**
	 * Sent to the server as is: "1" after tapping the boy layout, "0" after the girl layout. It
	 * starts as "1" when neither has been tapped.
	 */
	private String sex = "1";
	private EditText etPhone;
	private TextView tvPhone;
	/**
	 * Account number returned by a successful invite. It stays empty until then, so a share made
	 * before an invite has no value after phone=.
	 */
	private String appnum = "";
	/**
	 * Id of the selected relationship item, or empty when nothing is selected. requestAddparent
	 * refuses to send while it is empty.
	 */
	private String relationship = "";
	private RelationshipAdapter adapterRel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addotherparent);
		findViewById();
		initView();
	}

	/**
	 * 实例化控件
	 */
	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		laySelectBoy = (LinearLayout) findViewById(R.id.laySelectBoy);
		laySelectGirl = (LinearLayout) findViewById(R.id.laySelectGirl);
		ivSelectBoy = (ImageView) findViewById(R.id.ivSelectBoy);
		ivSelectGirl = (ImageView) findViewById(R.id.ivSelectGirl);
		laySecond = (LinearLayout) findViewById(R.id.laySecond);
		layThird = (LinearLayout) findViewById(R.id.layThird);
		etName = (EditText) findViewById(R.id.etName);
		btnAddparent = (Button) findViewById(R.id.btnAddparent);
		tvUser = (TextView) findViewById(R.id.tvUser);
		tvUserPassword = (TextView) findViewById(R.id.tvUserPassword);
		btnShare = (Button) findViewById(R.id.btnShare);
		gvRelation = (UnSlideGridView) findViewById(R.id.gvRelation);
		etPhone = (EditText) findViewById(R.id.etPhone);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
	}

	/**
	 * 初始化控件内容
	 */
	@Override
	protected void initView() {
		tvTitle.setText("邀请家人");
		laySelectBoy.setOnClickListener(this);
		laySelectGirl.setOnClickListener(this);
		btnAddparent.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		adapterRel = new RelationshipAdapter(this);
		gvRelation.setAdapter(adapterRel);
		gvRelation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Negative index means no earlier tap, so the tapped item is simply marked. Items
				// are marked by an "isselect" key in their JSON object, presumably read by the
				// adapter when drawing.
				if (relationshipIndex < 0) {
					adapterRel.getDatas().getJSONObject(position)
							.put("isselect", "1");
					relationship = adapterRel.getDatas()
							.getJSONObject(position).getString("id");
				} else if (relationshipIndex == position) {
					// Tapping the same item toggles it: the first tap selects, the second removes
					// the mark and clears relationship, and a third selects again.
					if (!adapterRel.getDatas().getJSONObject(position)
							.containsKey("isselect")) {
						adapterRel.getDatas().getJSONObject(position)
								.put("isselect", "1");
						relationship = adapterRel.getDatas()
								.getJSONObject(position).getString("id");
					} else {
						adapterRel.getDatas().getJSONObject(position)
								.remove("isselect");
						relationship = "";
					}

				} else {
					// Tapping a different item moves the mark. For example, with item 2 selected,
					// tapping 4 removes the key from 2, marks 4 and stores 4's id, so at most one
					// item carries the mark.
					if (adapterRel.getDatas().getJSONObject(relationshipIndex)
							.containsKey("isselect")) {
						adapterRel.getDatas().getJSONObject(relationshipIndex)
								.remove("isselect");
					}
					adapterRel.getDatas().getJSONObject(position)
							.put("isselect", "1");
					relationship = adapterRel.getDatas()
							.getJSONObject(position).getString("id");
				}
				// Saved even after a deselect, so the next tap on the same position goes through
				// the toggle branch instead of the first-tap branch.
				relationshipIndex = position;
				adapterRel.notifyDataSetChanged();
			}
		});
		requestGetRela();
	}

	private int relationshipIndex = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.laySelectBoy:
			sex = "1";
			ivSelectBoy.setImageResource(R.drawable.rdbtn_1);
			ivSelectGirl.setImageResource(R.drawable.rdbtn_2);
			break;
		case R.id.laySelectGirl:
			sex = "0";
			ivSelectBoy.setImageResource(R.drawable.rdbtn_2);
			ivSelectGirl.setImageResource(R.drawable.rdbtn_1);
			break;
		case R.id.btnAddparent:
			// Builds one "nurseryId@childId" pair per child, each with a leading comma. For two
			// children (7,3) and (7,5) this gives ",7@3,7@5", and substring(1) drops the first
			// comma to send "7@3,7@5".
			String childids = "";
			for (Child child : baseApplication.getChildList()) {
				childids += "," + child.getNurseryId() + "@" + child.getId();
			}
			requestAddparent(childids.substring(1, childids.length()));
			break;
		case R.id.btnShare:
			// The share sheet is opened only with a network connection. Otherwise a toast is shown
			// and nothing is shared.
			if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
				CommonTools.showShortToast(this, "请检查网络连接");
			} else {
				ShareSDK.initSDK(this);
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
				oks.setTitle(getResources()
						.getString(R.string.app_name_info));
				// Title link and page link are the same URL: the share base string, a fixed page
				// path, and appnum as the phone query value.
				oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
						+ "static/html/md/invitefamily/share.html?phone="
						+ appnum);
				oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
						+ "static/html/md/invitefamily/share.html?phone="
						+ appnum);
				oks.setText("小苗苗邀请家人");
				oks.setImageUrl(BaseApplication.getInstance().getString(
						R.string.share_defult_title_img));
				oks.show(this);
			}
			break;
		default:
			break;
		}
	}

	public void requestAddparent(String childids) {
		// The phone number is only checked for being non-empty and exactly 11 characters after
		// trimming. Its content is not checked.
		final String phone_ = etPhone.getText().toString().trim();
		if (StringUtils.isEmpty(phone_)) {
			CommonTools.showShortToast(this, "请输入手机号！");
			return;
		} else {
			if (phone_.length() != 11) {
				CommonTools.showShortToast(this, "请填写正确的手机号！");
				return;
			}
		}
		String nickname_ = etName.getText().toString().trim();
		if (StringUtils.isEmpty(nickname_)) {
			CommonTools.showShortToast(this, "请输入昵称！");
			return;
		}
		// Checks run in order phone, nickname, relationship, and the first failure shows its toast
		// and stops before any request is built.
		if (StringUtils.isEmpty(relationship)) {
			CommonTools.showShortToast(this, "请选择和宝宝的关系！");
			return;
		}

		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("childids", childids);
		params.add("sex", sex);
		params.add("phone", phone_);
		params.add("nickname", nickname_);
		params.add("relationship", relationship);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AddOtherParentActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// Success needs non-empty data content, which becomes the account number.
						// An empty reply is reported with the fixed code E1002 and the form stays
						// as it is.
						if (!StringUtils.isEmpty(data.getDataContent())) {
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = data.getDataContent().toString();
							mHandler.sendMessage(msg);
						} else {
							CommonTools.showShortToast(AddOtherParentActivity.this,
									"邀请失败E1002");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(AddOtherParentActivity.this,
								"邀请失败," + message);
					}
				}, true);
		HttpClientUtil.asyncPost("http://www.nursery-server.example:8091/rest/session/add/otherparent2",
				params, responseHandler);
	}

	public void requestGetRela() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AddOtherParentActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// The data content is forwarded even when it is null. Case 1 in mHandler
						// skips a null object, so the grid keeps its current items.
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(AddOtherParentActivity.this,
								"获取关系列表失败，请重新进入");
					}
				}, true);
		HttpClientUtil.asyncPost("http://www.nursery-server.example:8091/rest/session/get/otherparent/relationship",
				params, responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 消息机制
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the action: 1 carries the relationship list as JSON array text, 4
			// carries the account number from a successful invite. Other values are ignored.
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					// Replaces the adapter's whole list. relationshipIndex is not reset, so it may
					// point at an item from the earlier list.
					adapterRel.setDatas(JSONArray.parseArray(msg.obj.toString()));
					adapterRel.notifyDataSetChanged();
				}
				break;
			case 4:
				// Swaps the form section for the result section, so the invite form cannot be sent
				// again from this screen.
				laySecond.setVisibility(View.GONE);
				layThird.setVisibility(View.VISIBLE);
				appnum = msg.obj.toString();
				tvUser.setText("账　　号:" + appnum);
				// The password text is fixed here and is not taken from the server reply.
				tvUserPassword.setText("密　　码:888888");
				// requestAddparent only sends with a non-empty phone, so after an invite the phone
				// row is normally filled. It is hidden only if the field has been cleared since.
				if (StringUtils.isEmpty(etPhone.getText().toString().trim())) {
					tvPhone.setVisibility(View.GONE);
				} else {
					tvPhone.setText("手　　机:"
							+ etPhone.getText().toString().trim());
				}
				break;
			}
		}
	};
}
