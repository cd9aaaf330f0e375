/*
 * Lets a member ask for a refund of their balance to a bank card. On start it posts the nursery
 * and member ids to query the balance, and shows either the amount with a currency suffix or the
 * insufficient-balance text in the money view. Tapping the submit button checks cardholder, bank
 * and card number in turn, checks the card's Luhn check digit, and stops if the money view holds
 * the insufficient-balance text. Otherwise Reimburse posts the form and turns the server's reply
 * code into a toast. The money view is the state shared between the balance query and the refund
 * request.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class ReimburseActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	/**
	 * bank_card is sent as the cardholder name and bank_number as the card number; bank_ below is
	 * sent as the bank name.
	 */
	private EditText bank_card;
	private EditText bank_number;
	private TextView money;
	/**
	 * Comes from the "MemberId" intent extra and is sent with both the balance and the refund
	 * request; it is null if the extra is absent.
	 */
	private String MemberId;
	private EditText bank_;
	private Button tuimoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimburse);
		// Must be read before initView, because initView starts the balance query, which sends it.
		MemberId = getIntent().getStringExtra("MemberId");
		findViewById();
		initView();
	}
	public void onBackBtn(View v) {
		finish();
	}
	@Override
	protected void findViewById() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		bank_card = (EditText)findViewById(R.id.bank_card);
		bank_number = (EditText)findViewById(R.id.bank_number);
		money = (TextView)findViewById(R.id.money);
		bank_ = (EditText)findViewById(R.id.bank_);
		tuimoney = (Button)findViewById(R.id.tuimoney);
	}
	@Override
	protected void initView() {
		this.tvTitle.setText("申请退款");
		this.tuimoney .setOnClickListener(this);
		// The balance query starts at once; until it answers, money keeps whatever text the layout
		// gives it.
		balance();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tuimoney:
			 // The checks are nested, so only the first failing one is reported, in this order:
			 // cardholder, bank, card number, check digit, balance.
			 if(bank_card.getText().toString().length()>0){
				 if(bank_.getText().toString().length()>0){
					 if(bank_number.getText().toString().length()>0){
						 if(checkBankCard(bank_number.getText().toString())==true){
							 // This only matches because balance() writes exactly this text when
							 // the server reports an insufficient balance.
							 if(money.getText().toString().equals("余额不足")){
								 CommonTools.showShortToast(this,"余额不足");
							 }else{
								 Reimburse();
							 }
						 }else{
							 CommonTools.showShortToast(this,"请输入正确的银行卡号");
						 }
					 }else{
						 CommonTools.showShortToast(this,"银行卡号不能为空");
					 }
				 }else{
					 CommonTools.showShortToast(this,"开户银行不能为空");
				 }
			 }else{
				 CommonTools.showShortToast(this,"持卡人不能为空");
			 }
			break;
		}
	}
	//银行卡按4位分割
	protected void bankCardNumAddSpace(EditText mEditText) {

		// Regroups the digits in blocks of four, separated by single spaces, and keeps the cursor
		// next to the same digit.
		mEditText.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the length and space count from before the edit; afterTextChanged
				// compares these with the regrouped text to move the cursor.
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// The toggle stops the reformat from looping: setText in afterTextChanged fires
				// this watcher again, and that nested call finds isChanged already true and clears
				// it, so the nested afterTextChanged does nothing.
				if (onTextLength != beforeTextLength && onTextLength > 3 && isChanged == false) {
					isChanged = true;
				} else {
					isChanged = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEditText.getSelectionEnd();
					int index = 0;
					// Removes every space first, so the regrouping always starts from bare digits.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;
					// Because the buffer grows as spaces go in, the indices 4, 9, 14 and 19 fall
					// after each group of four. For example, "123456789" becomes "1234 5678 9",
					// while "12345678" gets no trailing space because the loop ends at length 9.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					// Example: typing a fifth digit turns "1234" (no spaces) into "1234 5", so the
					// cursor moves from 5 to 6.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Keeps the cursor within 0..length so setSelection gets a valid position.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}
	//银行卡校验
	public boolean checkBankCard(String cardId) {
        // The last character is the check digit; everything before it must be digits, or the
        // helper returns 'N' and the card is rejected.
        char bit = getBankCardCheckCode(cardId
                .substring(0, cardId.length() - 1));
        if (bit == 'N') {
            return false;
        }
        return cardId.charAt(cardId.length() - 1) == bit;
    }
	private char getBankCardCheckCode(String nonCheckCodeCardId) {
        if(nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            //如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // This is the Luhn sum: working from the rightmost digit, every other digit is doubled and
        // its two digits are added (8 becomes 16, then 1+6=7). Example: "12" gives 2*2 + 1 = 5.
        for(int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if(j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // The check digit brings the sum up to a multiple of ten: a sum of 5 gives '5', so "125"
        // passes checkBankCard, and a sum of 20 gives '0'.
        return (luhmSum % 10 == 0) ? '0' : (char)((10 - luhmSum % 10) + '0');
    }



	//申请退款
	public void Reimburse(){
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse  data) {
				// The raw reply is always shown first; only "1", "0" and "2" get a further
				// message, and only "1" closes the screen.
				CommonTools.showShortToast(ReimburseActivity.this, data.getDataContent());
				if(data.getDataContent().equals("1")){
					CommonTools.showShortToast(ReimburseActivity.this, "申请退款成功");
					ReimburseActivity.this.finish();
				}else if(data.getDataContent().equals("0")){
					CommonTools.showShortToast(ReimburseActivity.this, "申请退款失败");
				}else if(data.getDataContent().equals("2")){
					CommonTools.showShortToast(ReimburseActivity.this, "请返还借阅的图书或删除申请的图书");
				}
			}
			@Override
			public void onFailure(String Error, String Message) {
				CommonTools.showShortToast(ReimburseActivity.this, Message);
			}
		};
		RequestParams params = new RequestParams();
			params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
			params.add("memberid", MemberId);
			// The trade number is sent as an empty string.
			params.add("tradeno", "");
			// Takes the number before the suffix that balance() adds; for example, "120.50 元"
			// sends "120.50".
			params.add("amt", money.getText().toString().split(" ")[0]);
			params.add("bank", bank_.getText().toString());
			params.add("bankcard", bank_number.getText().toString());
			params.add("cardholder", bank_card.getText().toString());
		GenericResponseHandler rs = new GenericResponseHandler(this, handle, true);
		HttpClientUtil
				.asyncPost("http://www.app-server.example:8091/rest/book/save/feedtl", params, rs);
	}
	//查询余额
	public void balance(){
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse  data) {
				// Leaves the insufficient-balance text bare so that onClick can match it exactly.
				if(data.getDataContent().equals("余额不足")){
					ReimburseActivity.this.money.setText("余额不足");
				}else{
					ReimburseActivity.this.money.setText(data.getDataContent()+" 元");
				}
			}
			@Override
			public void onFailure(String Error, String Message) {
				CommonTools.showShortToast(ReimburseActivity.this, Message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("memberid", MemberId);
		GenericResponseHandler rs = new GenericResponseHandler(this, handle,
				true);
		HttpClientUtil
				.asyncPost("http://www.app-server.example:8091/rest/book/query/yue", params, rs);
	}
}
