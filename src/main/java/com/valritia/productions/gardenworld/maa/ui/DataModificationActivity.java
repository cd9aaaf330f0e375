/*
 * Edits a child's name, birthday and sex. initView fills the form from intent extras and wires up
 * the date picker and the save button. save checks the three fields, posts them and finishes with
 * RESULT_OK on success. The birthday is kept in two forms: birthday holds the yyyy-MM-dd text sent
 * to the server, and tvBirthday shows the yyyy年MM月dd日 form, both set from the same parsed Date.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 修改孩子资料：姓名、生日、性别
 * 参数 "child_id"、"childName"、"childBirthday"（yyyy年MM月dd日）、"sex"（男/女/空）；保存成功返回 RESULT_OK。
 */
public class DataModificationActivity extends BaseActivity {

	private TextView tvTitle;
	private EditText etName;
	private TextView tvBirthday;
	private RadioGroup rgSex;
	private Button btnSave;

	private String childId;
	/**
	 * Stays empty until a date is parsed from the extra or picked, and save will not post while it
	 * is empty.
	 */
	private String birthday = ""; // yyyy-MM-dd
	/**
	 * SimpleDateFormat is lenient by default, so out-of-range parts roll over; e.g. 2019-2-30
	 * parses as 2019-03-02.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormatShow = new SimpleDateFormat("yyyy年MM月dd日");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datamodification);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etName = (EditText) findViewById(R.id.etName);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		rgSex = (RadioGroup) findViewById(R.id.rgSex);
		btnSave = (Button) findViewById(R.id.btnSave);
	}

	@Override
	protected void initView() {
		tvTitle.setText("修改资料");
		childId = getIntent().getStringExtra("child_id");
		etName.setText(getIntent().getStringExtra("childName"));
		String showBirthday = getIntent().getStringExtra("childBirthday");
		if (!StringUtils.isEmpty(showBirthday)) {
			try {
				// A malformed extra throws ParseException, which is ignored, so birthday stays
				// empty and the label is left unchanged.
				Date date = dateFormatShow.parse(showBirthday);
				birthday = dateFormat.format(date);
				tvBirthday.setText(dateFormatShow.format(date));
			} catch (ParseException e) {
			}
		}
		String sex = getIntent().getStringExtra("sex");
		// Any other sex value, including null, leaves no button checked, so save asks the user to
		// choose one.
		if ("男".equals(sex)) {
			rgSex.check(R.id.rbBoy);
		} else if ("女".equals(sex)) {
			rgSex.check(R.id.rbGirl);
		}

		tvBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateWindow datepicker = new DateWindow(DataModificationActivity.this, new IPickDate() {
					@Override
					public void onPickDate(int year, int month, int day) {
						try {
							// Builds a yyyy-MM-dd string and reformats it, so unpadded parts are
							// normalised; e.g. 2019, 3, 7 gives 2019-03-07 and 2019年03月07日. month
							// is used as given, so it must arrive as 1 to 12.
							Date date = dateFormat.parse(year + "-" + month + "-" + day);
							birthday = dateFormat.format(date);
							tvBirthday.setText(dateFormatShow.format(date));
						} catch (ParseException e) {
						}
					}

					@Override
					public void onCancelPickDate() {
					}
				});
				datepicker.showAtLocation(findViewById(R.id.laydatamodification), Gravity.CENTER, 0, 0);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = etName.getText().toString().trim();
		// The name is trimmed first, so a name made only of spaces is rejected.
		if (name.length() == 0) {
			CommonTools.showShortToast(this, "请输入孩子姓名");
			return;
		}
		if (StringUtils.isEmpty(birthday)) {
			CommonTools.showShortToast(this, "请选择孩子生日");
			return;
		}
		int checkedId = rgSex.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when no button is selected.
		if (checkedId == -1) {
			CommonTools.showShortToast(this, "请选择孩子性别");
			return;
		}
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("child_id", childId);
		params.add("child_name", name);
		params.add("child_birthday", birthday);
		// rbBoy sends 1; any other checked button sends 0.
		params.add("child_sex", checkedId == R.id.rbBoy ? "1" : "0");
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				CommonTools.showShortToast(DataModificationActivity.this, "修改成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(DataModificationActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost("http://api.kindergarten.example:8091/rest/session/update/child", params, responseHandler);
	}

	public void onBackBtn(View v) {
		// Back reports RESULT_CANCELED, so the caller can tell it apart from a successful save.
		setResult(RESULT_CANCELED);
		finish();
	}
}
