/*
 * Shows one live-video entry passed in through the launching Intent: it plays the entry's URL in
 * an embedded VideoView, shows its read, comment and like counts, and switches a comments fragment
 * and an introduction fragment under a radio group. Pressing start plays the video, and a Timer
 * posts message 1 every second to a main-thread Handler, which hides the progress bar and cancels
 * the timer once playback is running; onRestart does the same with a second timer and message 3.
 * Comments and likes are posted asynchronously, and a successful one sets flag so that leaving by
 * back returns RESULT_OK to the caller.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.LiveVideoListInfo;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.fragment.ContentFragment;
import com.valritia.productions.gardenworld.maa.fragment.IntroductionFragment;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播视频详情页
 */
public class LiveVideoListDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private VideoView videoview;
	private XListView listview;
	private ProgressBar progressBar3;
	private TimerTask task;
	private Timer timer;
	private LiveVideoListInfo livevideolistinfo;
	private TextView liulan, button, pin;
	private TextView zan;
	private EditText edittext;
	/**
	 * count is added to the original comment total on each successful post; it starts at 1 so the
	 * first success shows getComments() + 1.
	 */
	private int count=1, Praise;
	private RadioGroup radiogroup;
	private RadioButton rd, rd1;
	private String infoid;
	private ImageView img_big;
	private String url;//视频url
	
	private ImageView start;
	private LinearLayout ls;
	/**
	 * Set to true after a successful like or comment, and read on exit to decide whether the
	 * caller gets RESULT_OK.
	 */
	private boolean flag = false;
	private SmallTaskShowNewEntity data;
	private ImageView img_zan;
	
	/**
	 * Second timer used only for the playback poll started in onRestart, kept apart from timer so
	 * each can be cancelled on its own.
	 */
	private Timer timer1;
	private TimerTask task1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livevideolistdetail);
		// The extra under key "LiveVideoListInfo" must be present, since it is dereferenced at
		// once and every count, the id and the URL come from it.
		livevideolistinfo = (LiveVideoListInfo) getIntent().getSerializableExtra("LiveVideoListInfo");
		Praise = livevideolistinfo.getPraise();
		infoid = livevideolistinfo.getId();
		url = livevideolistinfo.getUrl();
		// Must run before initView, which uses the views and listeners bound here.
		findViewById();
		initView();
	}

	public void onBackBtn(View v) {
		// Stops the playback poll before the activity closes.
		timer.cancel();		
		if (flag) {
			setResult(RESULT_OK, new Intent());
		}
		finish();
	}

	@Override
	protected void findViewById() {
		start = (ImageView) findViewById(R.id.start);
		start.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		liulan = (TextView) findViewById(R.id.liulan);
		img_big = (ImageView) findViewById(R.id.img_big);
		img_big.setOnClickListener(this);
		liulan.setText("浏览:" + livevideolistinfo.getReads());
		videoview = (VideoView) findViewById(R.id.videoview);
		progressBar3 = (ProgressBar) findViewById(R.id.progress);
		img_zan = (ImageView) findViewById(R.id.img_zan);
		ls = (LinearLayout) findViewById(R.id.ls);
		pin = (TextView) findViewById(R.id.pin);
		pin.setText("评论:" + livevideolistinfo.getComments());
		zan = (TextView) findViewById(R.id.zan);
		zan.setText("赞:" + livevideolistinfo.getPraise());
		ls.setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		edittext = (EditText) findViewById(R.id.edittext);
		button = (TextView) findViewById(R.id.button);
		button.setOnClickListener(this);
		tvTitle.setText(livevideolistinfo.getName());
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		rd = (RadioButton) findViewById(R.id.radiobutton);
		rd1 = (RadioButton) findViewById(R.id.radiobutton1);
		// Checked before initView attaches the change listener, so no callback fires; it matches
		// the ContentFragment that initView loads by default.
		rd1.setChecked(true);
	}

	@Override
	protected void initView() {
		videoview.setVideoURI(Uri.parse(url));
		videoview.requestFocus();
		// Returning true marks the error as handled, so only the toast is shown.
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				CommonTools.showShortToast(LiveVideoListDetailActivity.this, "视频暂时没法播放");
				return true;
			}
		});
		// Timer tasks run on a background thread and send messages here, so all view changes
		// happen on the thread that created this handler.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Poll from the start button: while the video is not yet playing the progress bar
				// stays visible; once isPlaying is true it is hidden and the timer is cancelled so
				// polling stops.
				case 1:
					if (videoview.isPlaying()) {
						progressBar3.setVisibility(View.GONE);
						timer.cancel();
					} else {
						progressBar3.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					// Computed from the original count in the info object, not from the current
					// text.
					zan.setText("赞:" + (livevideolistinfo.getPraise() + 1));
					flag = true;
					break;
				// Same poll as case 1, but it stops timer1, which onRestart scheduled.
				case 3:
					if (videoview.isPlaying()) {
						progressBar3.setVisibility(View.GONE);
						timer1.cancel();
					} else {
						progressBar3.setVisibility(View.VISIBLE);
					}
				default:
					break;
				}
			};
		};
		// Created here, but its task is scheduled only when start is clicked.
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		getFragmentManager().beginTransaction()
				.replace(R.id.framelayout, ContentFragment.getInstance(infoid, baseApplication.getSessionId())).commit();
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// arg1 is the id of the newly checked button: the first shows the entry's
				// introduction text, the second rebuilds the comment list for this entry and
				// session.
				if (arg1 == R.id.radiobutton) {
					getFragmentManager().beginTransaction()
							.replace(R.id.framelayout, IntroductionFragment.getInstance(livevideolistinfo.getContent())).commit();
				} else if (arg1 == R.id.radiobutton1) {
					getFragmentManager().beginTransaction()
							.replace(R.id.framelayout, ContentFragment.getInstance(infoid, baseApplication.getSessionId())).commit();
				}
			}
		});
	}

	private Handler handler;

	/**
	 * Sends the text with an empty praise field; on data content "1" it clears the input, raises
	 * the shown comment count and replaces the fragment with a new ContentFragment so the list
	 * reloads.
	 */
	public void getSaveComment(final String infoid, String content, int Praise) {
		LoadDatahandler handle = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				if ("1".equals(data.getDataContent())) {
					CommonTools.showShortToast(LiveVideoListDetailActivity.this, "发表评论成功");
					edittext.setText("");
					// Example: with 5 original comments the first success shows 6 with count 1,
					// count becomes 2, and the second success shows 7.
					pin.setText("评论:" + (livevideolistinfo.getComments() + count));
					count++;
					flag = true;
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.framelayout,
									ContentFragment.getInstance(infoid, baseApplication.getSessionId())).commit();
				} else
					CommonTools.showShortToast(LiveVideoListDetailActivity.this, "发表失败");
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(LiveVideoListDetailActivity.this, message);
			}

		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("infoid", infoid);
		params.add("content", content);
		params.add("praise", "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(LiveVideoListDetailActivity.this, handle, true);
		HttpClientUtil.asyncPost("http://www.garden-api.example:8091/rest/livevideo/save/comment", params, responseHandler);
	}

	/**
	 * Posts to the same endpoint as a comment but with empty content and the praise value as text
	 * (1 from onClick); success goes through handler message 2 rather than setting the label here.
	 */
	public void getZanComment(final String infoid, String content, int Praise) {
		LoadDatahandler handle = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				if ("1".equals(data.getDataContent())) {
					CommonTools.showShortToast(LiveVideoListDetailActivity.this, "点赞成功");
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} else
					CommonTools.showShortToast(LiveVideoListDetailActivity.this, "点赞失败");
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(LiveVideoListDetailActivity.this, message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("infoid", infoid);
		params.add("content", content);
		params.add("praise", Praise + "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(LiveVideoListDetailActivity.this, handle, true);
		HttpClientUtil.asyncPost("http://www.garden-api.example:8091/rest/livevideo/save/comment", params, responseHandler);
	}

	// 返回键监听事件
	@Override
	public void onBackPressed() {
		// Same exit path as onBackBtn: stop the poll, report changes if any, finish.
		timer.cancel();
		if (flag) {
			setResult(RESULT_OK, new Intent());
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ls:
			getZanComment(infoid, "", 1);
			break;
		case R.id.button:
			// Only non-empty text is sent; text made only of spaces still has length above zero
			// and is posted.
			if (edittext.getText().toString().length() > 0)
				getSaveComment(infoid, edittext.getText().toString(), 0);
			else
				CommonTools.showShortToast(LiveVideoListDetailActivity.this, "请输入评论内容");
			break;
		case R.id.start:
			videoview.start();
			start.setVisibility(View.GONE);
			progressBar3.setVisibility(View.VISIBLE);
			// First poll after one second, then every second until case 1 sees playback and
			// cancels the timer.
			timer.schedule(task, 1000, 1000);
			break;
		case R.id.img_big:
			// Stops the poll and hands the same URL to another app through ACTION_VIEW with type
			// video/mp4.
			timer.cancel();
			Uri uri = Uri.parse(url);  
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			intent.setDataAndType(uri, "video/mp4");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// On return to this activity, for example from the external player, playback resumes and a
		// fresh timer1 polls; any earlier timer1 is cancelled first so only one poll runs.
		videoview.start();
		start.setVisibility(View.GONE);
		progressBar3.setVisibility(View.VISIBLE);
		if (timer1 != null) {
			timer1.cancel();
		}
		timer1 = new Timer();
		task1 = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		};
		timer1.schedule(task1, 1000, 1000);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Stops the restart poll so it posts no more messages after the activity is gone.
		if (timer1 != null) {
			timer1.cancel();
		}
		super.onDestroy();
	}

}
