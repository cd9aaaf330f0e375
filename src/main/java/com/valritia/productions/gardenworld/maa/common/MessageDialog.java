/*
 * Builds the app's pop-up dialogs: plain confirmations, order summaries, a time picker, audio
 * record and play dialogs, a child picker, an SMS captcha flow and watch device setup, and for
 * some of them sends the entered data to the server. Most static helpers create a new Dialog,
 * store it in the shared static dialogDel, fill its views, show it and wire its buttons, so that
 * field points at whichever of these dialogs was built last. Network helpers post through
 * HttpClientUtil with a LoadDatahandler and pass results on as Message objects whose arg1 code
 * tells the receiving Handler what arrived. Static fields also hold the recording loop flag, the
 * captcha guard and countdown, and the single active MediaPlayer.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.AudioPlayerListAdapter;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.PersonInfoActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Silences the lint warning about the SimpleDateFormat instances in infoDialog, which are built
 * without a Locale and so follow the device default.
 */
@SuppressLint("SimpleDateFormat")
public class MessageDialog {

	/**
	 * Keeps the recording dialog's pulse thread running: set true after audioRecorderDialog shows
	 * its dialog, set false by that dialog's dismiss listener, and read once per loop pass.
	 */
	private static boolean flag = false;
	/**
	 * Guards the captcha request button in smsCheck: a click goes ahead only while this is true
	 * and clears it, and it returns to true on a failed request, on an error reply, when the
	 * countdown reaches zero, or when a code is submitted.
	 */
	static boolean smsFlag=true;
	/**
	 * Confirm only runs the caller's listener and does not dismiss; Cancel dismisses. The Cancel
	 * handler reads the static dialogDel when clicked, not the dialog built here, so it closes
	 * whichever dialog last replaced that field.
	 */
	public static void confirmDialog(final Context self, String title,
			String message, OnClickListener listener) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText(title);
		tvContent.setText(message);
		// Views can be looked up after show() because setContentView has already inflated the
		// layout into the dialog's window.
		dialogDel.show();

		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(listener);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}
	/**
	 * Kept apart from dialogDel so other helpers reassigning that field don't touch this dialog,
	 * and public static so code outside confirmDialog2 can reach the size text and progress bar
	 * after it returns.
	 */
	public static Dialog dialogDel2;
	public static TextView tvSize;
	public static ProgressBar progressBar1;

	/**
	 * type 1 gives a normal prompt with the button row and divider shown and the warning hidden;
	 * any other type hides the row and divider (INVISIBLE, so they keep their space), shows the
	 * warning and blocks closing by an outside touch.
	 */
	public static void confirmDialog2(final Context self,String content, final int type,
			OnClickListener installOnclick) {

		dialogDel2 = new Dialog(self, R.style.dialog);
		// TYPE_SYSTEM_ALERT puts the window above other apps' windows, which needs the
		// SYSTEM_ALERT_WINDOW permission; without it show() throws.
		dialogDel2.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialogDel2.setContentView(R.layout.item_dialog_notitlte_2);
		tvSize = (TextView) dialogDel2.findViewById(R.id.tvSize);
		progressBar1=(ProgressBar)dialogDel2.findViewById(R.id.progressBar1);
		TextView tvContent = (TextView) dialogDel2.findViewById(R.id.tvContent);
		TextView tvWarn = (TextView) dialogDel2.findViewById(R.id.tvWarn);
		LinearLayout layBtn=(LinearLayout) dialogDel2.findViewById(R.id.layBtn);
		View view1=(View) dialogDel2.findViewById(R.id.view1);
		tvContent.setText(content);
		if(type==1){
			tvWarn.setVisibility(View.GONE);
			layBtn.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
		}else{
			dialogDel2.setCanceledOnTouchOutside(false);
			tvWarn.setVisibility(View.VISIBLE);
			layBtn.setVisibility(View.INVISIBLE);
			view1.setVisibility(View.INVISIBLE);
		}
		dialogDel2.show();

		Button btnConfirm = (Button) dialogDel2.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel2.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(installOnclick);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A type-0 dialog is not closed by this handler, so it stays up until dialogDel2
				// is dismissed some other way.
				if (type!=0&&dialogDel2 != null && dialogDel2.isShowing()) {
					dialogDel2.dismiss();
				}
			}
		});
	}

	/**
	 * Replaced by each helper that builds a dialog; the close and dismiss handlers act on its
	 * value at the moment they run.
	 */
	public static Dialog dialogDel;

	/**
	 * Each argument is prefixed with its label (order number, orderer, months opened, term) and
	 * the price gets a ￥ suffix, so price "30" shows as "30￥". Confirm goes to the listener;
	 * Cancel dismisses.
	 */
	public static void confirmDialog3(Context self, OnClickListener listener,
			String orderno, String user, String month, String range,
			String price) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_9);
		TextView tvorderno = (TextView) dialogDel.findViewById(R.id.tvorderno);
		TextView tvuser = (TextView) dialogDel.findViewById(R.id.tvuser);
		TextView tvmonth = (TextView) dialogDel.findViewById(R.id.tvmonth);
		TextView tvrange = (TextView) dialogDel.findViewById(R.id.tvrange);
		TextView tvprice = (TextView) dialogDel.findViewById(R.id.tvprice);

		tvorderno.setText("订单号：" + orderno);
		tvuser.setText("订单人：" + user);
		tvmonth.setText("开通月数：" + month);
		tvrange.setText("期限：" + range);
		tvprice.setText(price + "￥");
		dialogDel.show();

		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(listener);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * Same flow as confirmDialog3 on another layout without the term row; here user fills the
	 * enrolling-parent line and month fills the enrolment-count line.
	 */
	public static void confirmDialog4(Context self, OnClickListener listener,
			String orderno, String user, String month, String price) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_10);
		TextView tvorderno = (TextView) dialogDel.findViewById(R.id.tvorderno);
		TextView tvuser = (TextView) dialogDel.findViewById(R.id.tvuser);
		TextView tvmonth = (TextView) dialogDel.findViewById(R.id.tvmonth);
		TextView tvprice = (TextView) dialogDel.findViewById(R.id.tvprice);

		tvorderno.setText("订单号：" + orderno);
		tvuser.setText("报名家长：" + user);
		tvmonth.setText("报名人数：" + month);
		tvprice.setText(price + "￥");
		dialogDel.show();

		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(listener);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * Both overloads end in confirmDialog with a fixed prompt asking whether to log in; the
	 * caller's listener runs on Confirm.
	 */
	public static void JudgeIsLogin(Context self, OnClickListener listener) {
		JudgeIsLogin(self, listener, true);
	}

	public static void JudgeIsLogin(Context self, OnClickListener listener,
			Boolean killself) {
		MessageDialog.confirmDialog(self, "提示",
				"没有您的登录信息，是否要登录？", listener);
	}

	/**
	 * Opens a 12-hour time picker seeded with the current time and, on Confirm, sends one Message
	 * to handler with arg1 set to agr1 and obj a string such as "PM 02:05". Unlike the static
	 * helpers it keeps the picked values in this instance's strDay, strHour and strMin, which the
	 * TimeClickListener instances also write, so every picker opened from one instance shares
	 * them.
	 */
	public void infoDialog(Context self, Handler handler, int agr1) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.dialog_times_select);

		// The 24-hour HH pattern only decides AM or PM, with hour 12 or later giving PM. Example:
		// at 14:05, "14" gives PM.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String times01 = dateFormat.format(new Date());
		strHour = times01.substring(0, 2);
		if (Integer.parseInt(strHour) >= 12) {
			strDay = "PM";
		} else {
			strDay = "AM";
		}

		// The 12-hour hh pattern then supplies the shown hour and minutes: 14:05 gives "02:05", so
		// strHour is "02" and strMin "05"; just after midnight hh gives "12" with AM.
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("hh:mm");
		String times02 = dateFormat1.format(new Date());
		strHour = times02.substring(0, 2);
		strMin = times02.substring(3, 5);

		LinearLayout layDayA = (LinearLayout) dialogDel
				.findViewById(R.id.layDayA);
		LinearLayout layDayB = (LinearLayout) dialogDel
				.findViewById(R.id.layDayB);

		LinearLayout layHourA = (LinearLayout) dialogDel
				.findViewById(R.id.layHourA);
		LinearLayout layHourB = (LinearLayout) dialogDel
				.findViewById(R.id.layHourB);

		LinearLayout layMinA = (LinearLayout) dialogDel
				.findViewById(R.id.layMinA);
		LinearLayout layMinB = (LinearLayout) dialogDel
				.findViewById(R.id.layMinB);

		TextView tvDay = (TextView) dialogDel.findViewById(R.id.tvDay);
		TextView tvHour = (TextView) dialogDel.findViewById(R.id.tvHour);
		TextView tvMin = (TextView) dialogDel.findViewById(R.id.tvMin);
		tvDay.setText(strDay);
		tvHour.setText(strHour);
		tvMin.setText(strMin);

		// Each of the six areas gets its own listener, but all of them update the same three
		// TextViews and this instance's fields.
		layDayA.setOnClickListener(new TimeClickListener(dialogDel));
		layDayB.setOnClickListener(new TimeClickListener(dialogDel));
		layHourA.setOnClickListener(new TimeClickListener(dialogDel));
		layHourB.setOnClickListener(new TimeClickListener(dialogDel));
		layMinA.setOnClickListener(new TimeClickListener(dialogDel));
		layMinB.setOnClickListener(new TimeClickListener(dialogDel));

		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is built from the fields, not the TextViews; they match because each
				// click that changes a TextView copies it into its field in the same step.
				Message msg = new Message();
				msg.arg1 = agr1;
				msg.obj = strDay + " " + strHour + ":" + strMin;
				// 发送消息
				handler.sendMessage(msg);
				if (dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}

	/**
	 * Picker values as two-digit hour and minute strings plus AM or PM; set by infoDialog and
	 * changed by TimeClickListener.
	 */
	private String strHour;

	private String strMin;

	private String strDay;

	/**
	 * Non-static inner class so its clicks can write the enclosing instance's strDay, strHour and
	 * strMin. The constructor caches the dialog's three value TextViews, and onClick picks what to
	 * change from the clicked view's id.
	 */
	class TimeClickListener implements OnClickListener {

		private TextView tvDay, tvHour, tvMin;

		public TimeClickListener(Dialog currentView) {
			tvDay = (TextView) currentView.findViewById(R.id.tvDay);
			tvHour = (TextView) currentView.findViewById(R.id.tvHour);
			tvMin = (TextView) currentView.findViewById(R.id.tvMin);
		}

		@Override
		public void onClick(View v) {

			int id = v.getId();
			// Day时间
			if (id == R.id.layDayA) {
				if (tvDay.getText().toString().equals("AM")) {
					tvDay.setText("PM");
				}
				strDay = tvDay.getText().toString();
			} else if (id == R.id.layDayB) {
				if (tvDay.getText().toString().equals("PM")) {
					tvDay.setText("AM");
				}
				strDay = tvDay.getText().toString();

			// Hour点数
			} else if (id == R.id.layHourA) {
				// Hour steps up to a ceiling of 12 with no wrap. Padding is decided on the old
				// value: 8 becomes "09", while 9 becomes "10" because 9 is not below 9.
				if (Integer.parseInt(tvHour.getText().toString()) != 12) {
					if (Integer.parseInt(tvHour.getText().toString()) < 9) {
						tvHour.setText("0"
								+ (Integer.parseInt(tvHour.getText().toString()) + 1));
					} else {
						tvHour.setText(""
								+ (Integer.parseInt(tvHour.getText().toString()) + 1));
					}
					strHour = tvHour.getText().toString();
				}
			} else if (id == R.id.layHourB) {
				// Hour steps down to a floor of 0; padding applies when the old value is below 11,
				// so 11 becomes "10", 10 becomes "09" and 1 becomes "00", a value the clock seed
				// never produces.
				if (Integer.parseInt(tvHour.getText().toString()) != 0) {
					if (Integer.parseInt(tvHour.getText().toString()) < 11) {
						tvHour.setText("0"
								+ (Integer.parseInt(tvHour.getText().toString()) - 1));
					} else {
						tvHour.setText(""
								+ (Integer.parseInt(tvHour.getText().toString()) - 1));
					}
					strHour = tvHour.getText().toString();
				}

			// Min分钟
			} else if (id == R.id.layMinA) {
				// Minutes run 0 to 59 with no wrap and no carry into the hour: 58 becomes 59, then
				// further clicks change nothing.
				if (Integer.parseInt(tvMin.getText().toString()) != 59) {
					if (Integer.parseInt(tvMin.getText().toString()) < 9) {
						tvMin.setText("0"
								+ (Integer.parseInt(tvMin.getText().toString()) + 1));
					} else {
						tvMin.setText(""
								+ (Integer.parseInt(tvMin.getText().toString()) + 1));
					}
					strMin = tvMin.getText().toString();
				}
			} else if (id == R.id.layMinB) {
				// Same padding rule as the hour going down: 10 becomes "09", 1 becomes "00", and 0
				// stays.
				if (Integer.parseInt(tvMin.getText().toString()) != 0) {
					if (Integer.parseInt(tvMin.getText().toString()) < 11) {
						tvMin.setText("0"
								+ (Integer.parseInt(tvMin.getText().toString()) - 1));
					} else {
						tvMin.setText(""
								+ (Integer.parseInt(tvMin.getText().toString()) - 1));
					}
					strMin = tvMin.getText().toString();
				}
			}
		}
	}

	/**
	 * 录音弹出框
	 * 
	 */
	public static void audioRecorderDialog(Context self,
			OnClickListener listener) {
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_audiorecorder);
		final ImageView imgSave = (ImageView) dialogDel
				.findViewById(R.id.imgSave);

		// Created with no Looper argument, so this method must run on a thread that has a Looper,
		// normally the main thread, and the animations start there. Even counters fade the icon
		// from full to 0.1 alpha over one second and odd ones fade it back, so one message per
		// second makes the save icon pulse.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.arg1 % 2 == 0) {
					Animation animation = new AlphaAnimation(1.0f, 0.1f);
					animation.setDuration(1000);
					imgSave.startAnimation(animation);
				} else {
					Animation animation = new AlphaAnimation(0.1f, 1.0f);
					animation.setDuration(1000);
					imgSave.startAnimation(animation);
				}
			}

		};
		// Outside touches don't close the recording dialog.
		dialogDel.setCanceledOnTouchOutside(false);
		// Any close ends here, and clearing flag lets the pulse thread leave its loop.
		dialogDel.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				flag = false;
			}
		});
		dialogDel.show();
		// flag is set after show() and before the thread starts; a false value at that point would
		// end the loop at once. The counter starts at 1, so the first message fades the icon in.
		flag = true;
		new Thread() {
			@Override
			public void run() {
				int i = 1;
				// flag is re-read only after each one-second sleep, so the thread ends up to a
				// second after dismissal.
				while (flag) {
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
					i++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			};
		}.start();
		// Clicks on the pulsing save icon go to the caller's listener; this method itself neither
		// records nor dismisses.
		imgSave.setOnClickListener(listener);

	}

	/**
	 * 播放音频
	 * 
	 */
	public static void audioPlayerDialog(Context self,
			List<HashMap<String, String>> data, String typeString) {

		// Lists the items through AudioPlayerListAdapter; a row click plays that row's "audioPath"
		// through startAudio with typeString passed on unchanged, so all rows in one dialog use
		// the same source kind. An outside touch does not close it, only the Close button does.
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_audioplayer);
		Button btnClose = (Button) dialogDel.findViewById(R.id.btnClose);
		ListView audioPlayerListView = (ListView) dialogDel
				.findViewById(R.id.lsAudioPlayer);
		dialogDel.setCanceledOnTouchOutside(false);
		dialogDel.show();

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
		audioPlayerListView.setAdapter(new AudioPlayerListAdapter(data, self));
		audioPlayerListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						startAudio(self,
								data.get(position).get("audioPath"),
								typeString);

					}
				});

	}

	/**
	 * The one player that may be live: startAudio releases it before creating the next, and the
	 * completion and error paths clear it.
	 */
	private static MediaPlayer currentPlayer;

	/**
	 * type "localhost" treats the path as a local file and prepares synchronously on the calling
	 * thread; any other type parses it as a Uri and prepares asynchronously, starting playback in
	 * onPrepared. type must not be null, since equals is called on it.
	 */
	public static void startAudio(Context context, String audioPathString,
			String type) {
		// Releasing first stops any earlier clip, so a second row click cuts the first clip off
		// instead of playing over it.
		if (currentPlayer != null) {
			currentPlayer.release();
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		currentPlayer = mediaPlayer;
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				// The check keeps a finished older player from clearing the field after a newer
				// one has taken its place.
				if (currentPlayer == mp) {
					currentPlayer = null;
				}
			}
		});
		try {
			if (type.equals("localhost")) {
				mediaPlayer.setDataSource(audioPathString);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();
			}
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			// On any setup error the half-built player is released, the field cleared so it no
			// longer points at a released player, and a short failure toast shown.
			mediaPlayer.release();
			currentPlayer = null;
			CommonTools.showShortToast(context, "播放失败");
		}
	}

	/**
	 * Reuses the confirmDialog layout with a fixed message that the leave request failed; the
	 * buttons are relabeled so Cancel reads as edit and only dismisses, while Confirm reads as
	 * resubmit and runs the listener.
	 */
	public static void leaveDayFailure(Context self, OnClickListener listener) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		tvTitle.setText("失败");
		tvContent.setText("您提交的请假申请失败！");
		dialogDel.show();

		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnCancel.setText("修改");
		btnConfirm.setText("再次提交");
		btnConfirm.setOnClickListener(listener);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});

	}

	/**
	 * Shows the children in BaseApplication's child list with the selected one ticked; a row click
	 * makes that child current, leaves only it selected and dismisses. listener is attached as the
	 * dismiss listener, so it runs after the selection has changed, and also when the dialog
	 * closes without a pick.
	 */
	public static void selectChild(final Context self, OnDismissListener listener,final ImageLoader imageLoader,final DisplayImageOptions headOptions) {

		// With two or more children, the first is marked selected when none is; with one child or
		// none the selection is left as it is.
		if (BaseApplication.getInstance().getChildList().size() > 1) {

			boolean hasDefult = false;
			for (Child item : BaseApplication.getInstance().getChildList()) {
				if (item.isSelected()) {
					hasDefult = true;
					break;
				}
				hasDefult = item.isSelected();
			}
			if (!hasDefult) {
				BaseApplication.getInstance().getChildList().get(0)
						.setSelected(true);
			}
		}

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_3);
		ListView lvChilds = (ListView) dialogDel.findViewById(R.id.lvChilds);

		// 数据源
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				// The ViewHolder is kept in the row view's tag so a recycled row skips the
				// findViewById lookups.
				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(self).inflate(
							R.layout.activity_childlist_list_item, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.list_title);
					holder.content = (TextView) convertView
							.findViewById(R.id.list_content);
					holder.sexImg = (ImageView) convertView
							.findViewById(R.id.list_image);
					holder.ivSelected = (ImageView) convertView
							.findViewById(R.id.ivSelected);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Rows read the application's list on every bind, so its current contents are
				// shown on each redraw. The photo URL is DOWNLOAD_IMG plus the child's image path;
				// the default head shows while loading and on failure, and a loaded bitmap is
				// passed through ImageTool.transformCircle before display.
				imageLoader.displayImage(
						UrlConstants.DOWNLOAD_IMG + BaseApplication
								.getInstance().getChildList().get(position)
								.getChildImg(), holder.sexImg,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								holder.sexImg
										.setImageResource(R.drawable.defult_head);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.sexImg
										.setImageResource(R.drawable.defult_head);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.sexImg
										.setImageBitmap(ImageTool
												.transformCircle(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				holder.title.setText(BaseApplication.getInstance()
						.getChildList().get(position).getName());

				holder.content.setText(BaseApplication.getInstance()
						.getChildList().get(position).getId());
				// The id text is kept hidden; the click handler works from the row position, not
				// from this view.
				holder.content.setVisibility(View.GONE);
				if (BaseApplication.getInstance().getChildList().get(position)
						.isSelected()) {
					holder.ivSelected.setVisibility(View.VISIBLE);
				} else {
					holder.ivSelected.setVisibility(View.INVISIBLE);
				}

				return convertView;
			}

			// getItem and getItemId return placeholders; the click handler uses position alone, so
			// nothing here depends on them.
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return BaseApplication.getInstance().getChildList().size();
			}

			class ViewHolder {
				TextView title;
				TextView content;
				ImageView sexImg;
				ImageView ivSelected;
			}

		};

		lvChilds.setAdapter(adapter);

		lvChilds.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BaseApplication.getInstance().setCurrentChild(
								BaseApplication.getInstance().getChildList()
										.get(position));
						// Exactly one entry ends up selected: the clicked row is set true and
						// every other row false.
						for (int i = 0; i < BaseApplication.getInstance()
								.getChildList().size(); i++) {
							if (i == position) {
								BaseApplication.getInstance().getChildList()
										.get(i).setSelected(true);
							} else {
								BaseApplication.getInstance().getChildList()
										.get(i).setSelected(false);
							}
						}
						dialogDel.dismiss();
					}
				});
		dialogDel.setOnDismissListener(listener);
		dialogDel.show();
	}
	/**
	 * Countdown timer of the latest captcha request, static so the tick handler, the submit
	 * handler and the dismiss listener can all cancel it.
	 */
	static Timer timer;
	// 验证码重新获取的倒计时秒数，-1 表示未在计时
	static int totaltime=-1;
	/**
	 * With an empty message the dialog explains how to add a phone number, shows a link that opens
	 * PersonInfoActivity and closes the dialog, and disables Confirm. Otherwise message is placed
	 * as the phone number in the question and Confirm runs the caller's listener.
	 */
	public static void videoBingding(final Context self,String message,
			OnClickListener listener) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_5);
		TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
		TextView tvAddPhone = (TextView) dialogDel.findViewById(R.id.tvAddPhone);
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		
		if(StringUtils.isEmpty(message)){
			tvContent.setText("可以\t'设置-我的资料-编辑资料'\t添加手机号后通过短信验证重新授权");
			tvAddPhone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(
		                        self,PersonInfoActivity.class);
		                // Starting an activity from a non-Activity Context needs
		                // FLAG_ACTIVITY_NEW_TASK, so this works with whatever Context is passed
		                // in.
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                self.startActivity(intent);
		                dialogDel.dismiss();
				}
			});
			tvAddPhone.setVisibility(View.VISIBLE);
			btnConfirm.setEnabled(false);
		}else{
			tvContent.setText("是否通过向手机号"+message+"申请短信验证重新授权？");
		}
		dialogDel.show();
		
		btnConfirm.setOnClickListener(listener);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}
	
	/**
	 * 发送短信验证码
	 * @param self 上下文
	 */
	public static void smsCheck(final Context self, final Handler mHandler, final String sId
			) {	
		// Runs a two-step captcha dialog: btnConfirm requests a code for sId and then counts down
		// until another request is allowed, and btnCancel submits the typed code with a stored
		// token. Resetting smsFlag first lets this dialog request a code even if an earlier dialog
		// left it false.
		smsFlag=true;
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_4);
		final EditText etCaptchas = (EditText) dialogDel.findViewById(R.id.etCaptchas);
		final TextView tvHint= (TextView) dialogDel.findViewById(R.id.tvHint);
		dialogDel.show();
	
		final Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		
		// Network results and timer ticks are routed through this handler so view updates run on
		// the thread that created it. arg1 1 is a request reply with content in obj, -1 a failure
		// with a message in obj, and 2 a countdown tick.
		final Handler smsHandler = new Handler() {

			public void handleMessage(Message msg) {
				// Captured so the TimerTask, which runs on the Timer's own thread, can post its
				// ticks back to this same handler.
				final Handler handler=this;
				switch (msg.arg1) {
				case 1:
					// A reply with no content counts as failure and frees the request button at
					// once.
					if(msg.obj==null){
						tvHint.setTextColor(self.getResources().getColor(R.color.red));
						tvHint.setText("获取验证码失败,请稍后重试");
						smsFlag=true;
						break;
					}
					JSONObject jsonObject=JSONObject.parseObject(msg.obj.toString());
					// "apart" is the wait in seconds before another request and must parse as an
					// int. Example: "60" sets totaltime to 60; the first tick runs at once, making
					// it 59 and showing "(59)" after the label, and after 59 more ticks it reaches
					// 0, the timer is cancelled and the plain label returns. smsFlag stays false
					// the whole time.
					if(jsonObject.containsKey("apart")&&!StringUtils.isEmpty(jsonObject.getString("apart"))){
						totaltime=Integer.parseInt(jsonObject.getString("apart"));
						tvHint.setTextColor(self.getResources().getColor(R.color.text_brown));
						tvHint.setText(jsonObject.getString("msg"));
						btnConfirm.setTextColor(self.getResources().getColor(R.color.gray));
						timer = new Timer();
				        TimerTask task = new TimerTask(){  
				                public void run() {  
				                	totaltime--;
				                	Message msg = new Message();
				                    msg.arg1 = 2;
				                    handler.sendMessage(msg);
				                }  
				        };  
				        // Delay 0 and period 1000 ms, so the first tick fires immediately.
				        timer.schedule(task,0,1000);
					}else{
						tvHint.setTextColor(self.getResources().getColor(R.color.red));
						tvHint.setText("获取验证码失败,请稍后重试");
						totaltime=-1;
						smsFlag=true;
					}
					break;
				// A failed request shows the server's message; obj must be non-null here, since
				// toString is called on it.
				case -1:
					tvHint.setTextColor(self.getResources().getColor(R.color.red));
					tvHint.setText(msg.obj.toString());
					smsFlag=true;
					break;
					
				case 2:
					// A tick with totaltime at or below 0 ends the countdown, frees the button and
					// restores its colour and label; any other tick shows the remaining seconds.
					if(totaltime<=0&&timer!=null){
						timer.cancel();
						smsFlag=true;
						btnConfirm.setTextColor(self.getResources().getColor(R.color.white));
						btnConfirm.setText("获取验证码");
					}else{
						btnConfirm.setText("获取验证码("+totaltime+")");
					}
					break;

				}
			};
		};
		
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores clicks while a request is in flight or a countdown runs; the flag goes
				// back to true through the handler cases above.
				if(!smsFlag) return;
				smsFlag=false;
				LoadDatahandler datahandler = new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj=data.getDataContent();
                        smsHandler.sendMessage(msg);
								
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
                        msg.arg1 = -1;
                        msg.obj =message;
                        smsHandler.sendMessage(msg);
					}
				};

				// Only the session id is sent; the reply's data content is parsed as JSON in case
				// 1.
				RequestParams params = new RequestParams();
				params.add("s_id", sId);
				GenericResponseHandler responseHandler = new GenericResponseHandler(
						self, datahandler, true);

				HttpClientUtil
						.asyncPost(
								"http://www.service.example:8091/rest/session/video/smstest", params,
								responseHandler);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// btnCancel works as the submit button: an empty code only brings a toast asking
				// for it and nothing is sent.
				if(StringUtils.isEmpty(etCaptchas.getText().toString())){
					CommonTools.showShortToast(self, "请输入验证码");
					return;
				}
				LoadDatahandler datahandler = new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {	
						// Data content "1" means re-authorised and closes the dialog, "-1" means
						// no code had been requested, and anything else, null included, is
						// reported as a wrong code with the dialog left open for another try.
						if(data.getDataContent()!=null&&data.getDataContent().equals("1")){
							CommonTools.showShortToast(self, "重新授权成功，请再次点击'班级在线'");
							dialogDel.dismiss();
						}else if(data.getDataContent()!=null&&data.getDataContent().equals("-1")){
							
							CommonTools.showShortToast(self, "未提交验证码申请");
						}else{
							CommonTools.showShortToast(self, "验证码错误，请重新输入");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						// A request failure shows its message and closes the dialog, which also
						// cancels the countdown through the dismiss listener.
						CommonTools.showShortToast(self, message);
						dialogDel.dismiss();
					}
				};

				RequestParams params = new RequestParams();
				params.add("s_id", sId);
				params.add("captchas", etCaptchas.getText().toString());
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
						self.getApplicationContext());
				// The token is read from shared preferences and, when empty, a random UUID is
				// generated and saved, so later submissions on this install send the same value.
				String token = sharedPreferencesUtil.getValue("token", "");
				if (StringUtils.isEmpty(token)) {
					token = UUID.randomUUID().toString();
					sharedPreferencesUtil.setValue("token", token);
				}
				params.add("token", token);
				GenericResponseHandler responseHandler = new GenericResponseHandler(
						self, datahandler, true);
				HttpClientUtil
						.asyncPost(
								"http://www.service.example:8091/rest/session/video/smsset", params,
								responseHandler);
				// The countdown is stopped and the request button freed as soon as the code is
				// sent, before the reply arrives.
				if(timer!=null){
					timer.cancel();
					smsFlag=true;
					btnConfirm.setTextColor(self.getResources().getColor(R.color.white));
					btnConfirm.setText("获取验证码");
				}
			}
		});

		 // Cancels the countdown when the dialog closes, so no more ticks reach its views.
		 dialogDel.setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
        	  if(timer!=null){
					timer.cancel();
				}
          }
      });
	}
	
	
	/**
	 * Lists watch entries from datas, each a map read by the keys "name", "serialnum", "seleted"
	 * and "id"; row clicks go to the caller's onItemClickListener and do not close the dialog
	 * here. Every row but the first has a delete icon that closes the dialog and hands the row's
	 * id and position to deleteDevice, whose result reaches mHandler.
	 */
	public static void selectWatch(final Context self,final List<Map<String, Object>> datas,OnItemClickListener onItemClickListener,final Handler mHandler) {

		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_3);
		ListView lvChilds = (ListView) dialogDel.findViewById(R.id.lvChilds);
		TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
		tvTitle.setText("选择定位目标");
		// 数据源
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(self).inflate(
							R.layout.list_item_watchinfo, null);
					holder.tvWatchName = (TextView) convertView
							.findViewById(R.id.tvWatchName);
					holder.tvImei = (TextView) convertView
							.findViewById(R.id.tvImei);				
					holder.ivSeleted = (ImageView) convertView
							.findViewById(R.id.ivSeleted);
					holder.ivDel = (ImageView) convertView
							.findViewById(R.id.ivDel);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Row 0 hides its delete icon (INVISIBLE keeps its space), so the first entry
				// cannot be deleted from this list.
				if(position==0){
					holder.ivDel.setVisibility(View.INVISIBLE);
				}else{
					holder.ivDel.setVisibility(View.VISIBLE);
				}
				if(datas.get(position).containsKey("name")&&datas.get(position).get("name")!=null){
					holder.tvWatchName.setText(datas.get(position).get("name").toString());
				}
				if(datas.get(position).containsKey("serialnum")&&datas.get(position).get("serialnum")!=null){
					holder.tvImei.setText(datas.get(position).get("serialnum").toString());
				}
				// When the key is present, "seleted" must hold a Boolean: a null value fails on
				// unboxing and any other type fails the cast. true shows gps_reamltime, otherwise
				// gps_unreamltime.
				if(datas.get(position).containsKey("seleted")&&(Boolean) datas.get(position).get("seleted")){
					holder.ivSeleted.setImageResource(R.drawable.gps_reamltime);
				}else{
					holder.ivSeleted.setImageResource(R.drawable.gps_unreamltime);
				}
				
				holder.ivDel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {					
						// Entries without an id are skipped without a message; otherwise the
						// dialog closes before the request is posted, and position travels with it
						// into the reply Message.
						if(datas.get(position).containsKey("id")&&datas.get(position).get("id")!=null){
							dialogDel.dismiss();
							deleteDevice(self,datas.get(position).get("id").toString(),position,mHandler);
						}
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// A null list counts as empty.
				return datas==null?0:datas.size();
			}

			class ViewHolder {
				TextView tvWatchName;
				TextView tvImei;
				ImageView ivSeleted;
				ImageView ivDel;
			}	
		};

		lvChilds.setAdapter(adapter);

		lvChilds.setOnItemClickListener(onItemClickListener);
		dialogDel.show();
	}
	
	/**
	 * 绑定手表
	 */
	public static void bindWatch(final Context self,final String sid,final String orderno,final Handler mHandler) {

		// Collects the etImei and etName fields; Confirm passes them with sid and orderno to
		// bindDevice and closes the dialog at once, so the outcome reaches mHandler or a toast
		// later.
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_6);	
		final EditText etImei = (EditText) dialogDel.findViewById(R.id.etImei);	
		final EditText etName = (EditText) dialogDel.findViewById(R.id.etName);	
		dialogDel.show();
		
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindDevice(self,sid,etImei.getText().toString(),etName.getText().toString()
						,orderno,mHandler);
				dialogDel.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * Posts sid, imei, name, orderno and a fixed type "520". A non-null reply sends mHandler a
	 * Message with arg1 5 and the reply's concrete data object; a null reply or a failure shows a
	 * toast instead.
	 */
	public static void bindDevice(final Context self,String sid,String imei,String name,String orderno,final Handler mHandler){
		LoadDatahandler loadHandler=new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				if(data==null){
					CommonTools.showShortToast(self, "绑定手表失败");
				}else{
                    android.os.Message message = new android.os.Message();
                    message.arg1 = 5;
                    message.obj = data.getConcreteDataObject();
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(self, "绑定手表失败");
			}
		};
		
		RequestParams params = new RequestParams();
		 params.add("sid",sid);
		 params.add("imei",imei);
		 params.add("name",name);
		 params.add("orderno",orderno);
		 params.add("type","520");

		 GenericResponseHandler responseHandler=new GenericResponseHandler(self,loadHandler,true);		 
		 HttpClientUtil.asyncPost("http://www.service.example:8091/rest/gps/set/deviceinfo",params, responseHandler);
	}
	
	/**
	 * Posts the device id for deletion. On success mHandler gets arg1 6, the reply's concrete data
	 * object in obj and arg2 set to the list position passed in; failure shows a toast.
	 */
	static void deleteDevice(final Context self,String deviceId,final int position,final Handler mHandler){
		LoadDatahandler loadHandler=new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				android.os.Message message = new android.os.Message();
                message.arg1 = 6;
                message.obj = data.getConcreteDataObject();
                message.arg2 = position;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(self, "删除设备失败");
			}
		};
		
		RequestParams params = new RequestParams();
		 params.add("id",deviceId);
		 GenericResponseHandler responseHandler=new GenericResponseHandler(self,loadHandler,true);		 
		 HttpClientUtil.asyncPost("http://www.service.example:8091/rest/gps/delete/device",params, responseHandler);
	}
	
	/**
	 * 手表添加设备号码
	 */
	public static void setWatchPhone(final Context self,final String imei,final Handler mHandler,
			String phDad, String phMom, String phSos) {
		// Pre-fills etDad, etMom and etSos with the values passed in that StringUtils.isEmpty does
		// not reject, leaving the rest blank; Confirm sends all three fields as edited, with imei,
		// to bindPhoneNum and closes the dialog.
		dialogDel = new Dialog(self, R.style.dialog);
		dialogDel.setContentView(R.layout.item_dialog_notitlte_7);
		final EditText etDad = (EditText) dialogDel.findViewById(R.id.etDad);
		final EditText etMom = (EditText) dialogDel.findViewById(R.id.etMom);
		final EditText etSos = (EditText) dialogDel.findViewById(R.id.etSos);
		if (!StringUtils.isEmpty(phDad)) {
			etDad.setText(phDad);
		}
		if (!StringUtils.isEmpty(phMom)) {
			etMom.setText(phMom);
		}
		if (!StringUtils.isEmpty(phSos)) {
			etSos.setText(phSos);
		}
		dialogDel.show();
		Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhoneNum(self,etDad.getText().toString(), etMom.getText().toString(),
						etSos.getText().toString(),imei,mHandler);
				dialogDel.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogDel != null && dialogDel.isShowing()) {
					dialogDel.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * Posts imei with the three numbers as fphone, mphone and sosphone; on success mHandler gets
	 * arg1 7 with the reply's data content in obj, and on failure a retry toast is shown.
	 */
	private static void bindPhoneNum(final Context self,String f_phone,String m_phone,String s_phone,String imei,final Handler mHandler){
		LoadDatahandler loadHandler=new LoadDatahandler() {

			@Override
            public void onSuccess(PssGenericResponse data) {
                android.os.Message message = new android.os.Message();
                message.arg1 = 7;
                message.obj = data.getDataContent();
                mHandler.sendMessage(message);
            }

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(self, "设置电话失败，请重试");
			}
		};
		
		RequestParams params = new RequestParams();
		 params.add("imei",imei);
		 params.add("fphone",f_phone);
		 params.add("mphone",m_phone);
		 params.add("sosphone",s_phone);
		 GenericResponseHandler responseHandler=new GenericResponseHandler(self,loadHandler,true);		 
		 HttpClientUtil.asyncPost("http://www.service.example:8091/rest/gps/set/phonenum",params, responseHandler);
	}
}
