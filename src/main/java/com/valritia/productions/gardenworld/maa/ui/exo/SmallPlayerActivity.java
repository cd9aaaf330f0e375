/*
 * Plays a short video and shows its author, text, like count and comment count, with likes and
 * comments posted from the same screen. The entity from the Intent supplies the id used by every
 * request and the starting counts. After that, the counts live in the likes and comments fields
 * and go up locally after each success instead of being fetched again. Comments are listed by a
 * SmallTaskShowContentFragment in framelayout, and a new instance replaces it after each posted
 * comment. Because the result is set to RESULT_OK up front, every way of leaving reports OK.
 */
package com.valritia.productions.gardenworld.maa.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.fragment.SmallTaskShowContentFragment;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

/**
 * 小任务视频秀播放：播放视频，点赞，查看和发表评论
 * 视频地址在 Intent 的 data 中，"SmallTaskShowNewEntity" 为该条视频。
 */
public class SmallPlayerActivity extends BaseActivity implements View.OnClickListener {

	private VideoView videoView;
	private ProgressBar progress;
	private TextView tvTitle, tvContent, tvZan, tvPinglun;
	private EditText edittext;
	private Button btnSend;

	private SmallTaskShowNewEntity entity;
	/**
	 * Local copies of the counts, raised by one after each success so the labels change without
	 * another request.
	 */
	private int likes, comments;

	public static Intent newIntent(Context context) {
		return new Intent(context, SmallPlayerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smallplayer);
		// Must be present: initView and every request read entity without a null check.
		entity = (SmallTaskShowNewEntity) getIntent().getSerializableExtra("SmallTaskShowNewEntity");
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		videoView = (VideoView) findViewById(R.id.video_view);
		progress = (ProgressBar) findViewById(R.id.progress);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvZan = (TextView) findViewById(R.id.tvZan);
		tvPinglun = (TextView) findViewById(R.id.tvPinglun);
		edittext = (EditText) findViewById(R.id.edittext);
		btnSend = (Button) findViewById(R.id.btnSend);
	}

	@Override
	protected void initView() {
		likes = entity.getLikes();
		comments = entity.getComments();
		tvTitle.setText(entity.getAccountname());
		tvContent.setText(entity.getContent());
		tvZan.setText("赞:" + likes);
		tvPinglun.setText("评论:" + comments);
		tvZan.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		// 操作结果都由调用方在返回时重新加载
		setResult(RESULT_OK, new Intent());

		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progress.setVisibility(View.GONE);
				CommonTools.showShortToast(SmallPlayerActivity.this, "视频暂时没法播放");
				return true;
			}
		});
		// Without a data URI nothing plays, but the text, the counts and the comment list still
		// show.
		if (getIntent().getData() != null) {
			// Uses PlayerActivity's rule, so a local path with no scheme plays as a file.
			videoView.setVideoURI(PlayerActivity.toPlayableUri(getIntent().getData()));
			videoView.start();
		}
		showComments();
	}

	private void showComments() {
		// replace removes any earlier comment fragment, so each call puts a new instance for this
		// entity and session into framelayout.
		getFragmentManager().beginTransaction()
				.replace(R.id.framelayout,
						SmallTaskShowContentFragment.getInstance(entity.getId(), baseApplication.getSessionId()))
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvZan:
			// A like is sent as a comment post with empty content and praise "1".
			saveComment("", "1");
			break;
		case R.id.btnSend:
			// Input made only of whitespace counts as empty; the trimmed text is what gets sent.
			if (edittext.getText().toString().trim().length() > 0) {
				saveComment(edittext.getText().toString().trim(), "");
			} else {
				CommonTools.showShortToast(this, "请输入评论内容");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞（praise 为 "1"）或发表评论
	 */
	public void saveComment(String content, final String praise) {
		LoadDatahandler handle = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Success is a data content of exactly "1"; any other content shows the failure
				// toast for the action that was tried.
				if ("1".equals(data.getDataContent())) {
					if ("1".equals(praise)) {
						CommonTools.showShortToast(SmallPlayerActivity.this, "点赞成功");
						// Pre-increment keeps the field and the label in step: a count of 5
						// becomes 6 in both.
						tvZan.setText("赞:" + (++likes));
					} else {
						CommonTools.showShortToast(SmallPlayerActivity.this, "发表评论成功");
						// The input is cleared and the comment list replaced only after a comment
						// succeeds.
						edittext.setText("");
						tvPinglun.setText("评论:" + (++comments));
						showComments();
					}
				} else {
					CommonTools.showShortToast(SmallPlayerActivity.this, "1".equals(praise) ? "点赞失败" : "发表失败");
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(SmallPlayerActivity.this, message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		// entity's id is the target for likes and comments alike; content is "" for a like, and
		// praise is "" for a comment.
		params.add("infoid", entity.getId());
		params.add("content", content);
		params.add("praise", praise);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, handle, true);
		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/videotape/save/comment", params, responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops the video when another screen covers this one.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy takes the activity off the AppManager
		// stack.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
