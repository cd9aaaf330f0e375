/*
 * Plays one live stream from the first uri_list address in a VideoView without media controls. The
 * camera list and the selected index arrive as extras and go back out in the Intent that
 * switchChannel hands to the caller, with only the index changed, so the caller can reopen this
 * screen on the neighbouring camera. The running stream is never swapped in place. Prev and next
 * wrap around the list and are shown only when there are at least two cameras.
 */
package com.valritia.productions.gardenworld.maa.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级摄像头直播（HLS）
 * "uri_list" 为要播放的地址，"uri_data_extra" 为在线的摄像头列表，"uri_select_index" 为当前摄像头。
 * 切换摄像头：以结果码 3 返回新的 Intent，由调用方重新打开；播放失败：RESULT_OK 并带 "msg"。
 */
public class PlayerHlsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The caller tells a switch apart from a failure by this code, since failures come back as
	 * RESULT_OK (-1).
	 */
	public static final int RESULT_SWITCH = 3;

	private VideoView videoView;
	private ProgressBar progress;
	private TextView tvTitle, tvPrev, tvNext;

	/**
	 * Each camera entry is a map read for its "name" and "url" keys; the whole list is passed back
	 * on a switch.
	 */
	private List<Map<String, Object>> channels;
	private int selectIndex;

	public static Intent newIntent(Context context) {
		return new Intent(context, PlayerHlsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exo_player_hlsactivity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		videoView = (VideoView) findViewById(R.id.video_view);
		progress = (ProgressBar) findViewById(R.id.progress);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPrev = (TextView) findViewById(R.id.tvPrev);
		tvNext = (TextView) findViewById(R.id.tvNext);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		// 列表以原样的 ArrayList 放入，元素是各摄像头的 Map
		Object data = getIntent().getExtras().get("uri_data_extra");
		channels = data == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) data;
		selectIndex = getIntent().getIntExtra("uri_select_index", 0);
		// The title is set only when the index is within the list and the entry has a name;
		// otherwise the layout's own text stays.
		if (selectIndex < channels.size() && channels.get(selectIndex).get("name") != null) {
			tvTitle.setText(channels.get(selectIndex).get("name").toString());
		}
		// With zero or one camera both arrows stay hidden, so onClick only runs with a count of at
		// least two.
		int visible = channels.size() > 1 ? View.VISIBLE : View.GONE;
		tvPrev.setVisibility(visible);
		tvNext.setVisibility(visible);
		tvPrev.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Any player error closes the screen instead of retrying, and the text goes back
				// to the caller in "msg".
				finishWithMessage("视频连接失败，请稍后重试");
				return true;
			}
		});

		String[] uris = getIntent().getStringArrayExtra("uri_list");
		// A missing or empty uri_list also closes the screen with a message, and the return skips
		// starting playback.
		if (uris == null || uris.length == 0) {
			finishWithMessage("没有获取到视频资源");
			return;
		}
		videoView.setVideoURI(Uri.parse(uris[0]));
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		int count = channels.size();
		if (v.getId() == R.id.tvPrev) {
			// Adding count before the modulo keeps the result non-negative: with 3 cameras at
			// index 0, (0 - 1 + 3) % 3 = 2, the last camera.
			switchChannel((selectIndex - 1 + count) % count);
		} else if (v.getId() == R.id.tvNext) {
			// Wraps from the last camera to the first: with 3 cameras at index 2, (2 + 1) % 3 = 0.
			switchChannel((selectIndex + 1) % count);
		}
	}

	/**
	 * 换到列表中的另一个摄像头
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void switchChannel(int index) {
		// The entry's "url" value must be a String, or the cast throws.
		String url = (String) channels.get(index).get("url");
		// extension_list marks the address as m3u8 and the action names a list request; this
		// screen reads neither, so both are for whatever handles the returned Intent.
		Intent intent = newIntent(this).putExtra("uri_list", new String[] { url })
				.putExtra("extension_list", new String[] { "m3u8" })
				.setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
		// The raw cast lets the list go in as a parcelable list extra, which initView reads back
		// with an unchecked cast.
		intent.putParcelableArrayListExtra("uri_data_extra", (ArrayList) channels);
		intent.putExtra("uri_select_index", index);
		// setResult followed by finish is what delivers the switch; nothing here starts the new
		// screen itself.
		setResult(RESULT_SWITCH, intent);
		finish();
	}

	private void finishWithMessage(String msg) {
		Intent intent = new Intent();
		intent.putExtra("msg", msg);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
