/*
 * Shows one story's details and its episode list, and starts playback of an episode when its row
 * is tapped. onCreate binds the views, then initView fills the header from the launching Intent's
 * string extras and starts an asynchronous episode query. The query's success callback replaces
 * episodes and rebuilds episodeNames in the same order, so a list position is also an index into
 * episodes, which play relies on. Playing first posts a play-count increment, then opens the
 * player with request code 1; onActivityResult shows any "message" the player returns.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlConds;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlQuery;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlSorts;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事详情：故事信息和分集，点分集播放
 * 参数（均为字符串）："name"、"info_id"、"sets"、"img"、"author"、"ages"、"playtimes"、"createtime"、"note"、"type"。
 */
public class StoryinfoActivity extends BaseActivity {

	private static final String HOST = "http://www.story-server.example:8091";
	/**
	 * Used with page 1 as the pager of the episode query, so it caps how many episode rows one
	 * request asks for.
	 */
	private static final int MAX_SETS = 100;

	private TextView tvTitle, tvName, tvAuthor, tvAges, tvPlaytimes, tvCreatetime, tvSets, tvNote;
	private ImageView ivImg;
	private ListView lvSets;

	private String infoId;
	/**
	 * Starts as an empty array, not null, and onSuccess puts an empty array in its place when the
	 * response has no episode key, so size() and getJSONObject never run on null here.
	 */
	private JSONArray episodes = new JSONArray();
	/**
	 * Backing list of the adapter, holding the name of the row at the same index in episodes. It
	 * is changed in place and then followed by notifyDataSetChanged, because the adapter keeps
	 * this exact list instance.
	 */
	private List<String> episodeNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storyinfo);
		// initView writes to every view bound here, so swapping these two calls would leave those
		// fields null.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivImg = (ImageView) findViewById(R.id.ivImg);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		tvAges = (TextView) findViewById(R.id.tvAges);
		tvPlaytimes = (TextView) findViewById(R.id.tvPlaytimes);
		tvCreatetime = (TextView) findViewById(R.id.tvCreatetime);
		tvSets = (TextView) findViewById(R.id.tvSets);
		tvNote = (TextView) findViewById(R.id.tvNote);
		lvSets = (ListView) findViewById(R.id.lvSets);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		// Kept for the episode query, the play-count post and the player Intent; a missing extra
		// leaves it null.
		infoId = intent.getStringExtra("info_id");
		tvTitle.setText(intent.getStringExtra("name"));
		tvName.setText(intent.getStringExtra("name"));
		// textOf turns a missing extra into an empty string, so the label reads "作者：" instead of
		// "作者：null", which plain string concatenation would give.
		tvAuthor.setText("作者：" + textOf(intent.getStringExtra("author")));
		tvAges.setText("适合年龄：" + textOf(intent.getStringExtra("ages")));
		tvPlaytimes.setText("播放次数：" + textOf(intent.getStringExtra("playtimes")));
		tvCreatetime.setText("上线时间：" + textOf(intent.getStringExtra("createtime")));
		tvSets.setText("共" + textOf(intent.getStringExtra("sets")) + "集");
		tvNote.setText(textOf(intent.getStringExtra("note")));
		// The cover loads only when an image name was passed; the name is appended to the download
		// base and shown with the base class's content image options.
		if (!StringUtils.isEmpty(intent.getStringExtra("img"))) {
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + intent.getStringExtra("img"), ivImg, options);
		}

		// Each row inflates list_item_storysets and puts the name at that index into its tvSetName
		// text view.
		adapter = new ArrayAdapter<String>(this, R.layout.list_item_storysets, R.id.tvSetName, episodeNames);
		lvSets.setAdapter(adapter);
		lvSets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		// Called last because the success callback calls adapter.notifyDataSetChanged, so adapter
		// must already exist.
		getEpisodes();
	}

	private static String textOf(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 分集列表（按集数升序）
	 */
	private void getEpisodes() {
		// Asks the StoryInfoEpisode table for page 1 of at most MAX_SETS rows whose info_id
		// matches, ordered by number, and sends the query as JSON in the searchcontent form field.
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryInfoEpisode");
		sqlquery.setPager(1, MAX_SETS);
		SqlConds sqlConds = new SqlConds();
		sqlConds.add("info_id", infoId);
		sqlquery.addCond(sqlConds);
		SqlSorts sqlSorts = new SqlSorts();
		sqlSorts.add("number", "asc");
		sqlquery.addOrder(sqlSorts);
		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// A null parse result or a missing StoryInfoEpisode key leaves an empty list
				// instead of stale rows from an earlier response.
				JSONObject jsonObject = JSONObject.parseObject(data.getDataContent());
				JSONArray array = jsonObject == null ? null : jsonObject.getJSONArray("StoryInfoEpisode");
				episodes = array == null ? new JSONArray() : array;
				// Refilled in the order of episodes so that list position i names row i.
				episodeNames.clear();
				for (int i = 0; i < episodes.size(); i++) {
					episodeNames.add(episodes.getJSONObject(i).getString("name"));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				// Error code E-4100 is shown as "no episodes yet"; any other failure shows the
				// message that came with it.
				CommonTools.showShortToast(StoryinfoActivity.this, "E-4100".equals(error) ? "暂无分集" : message);
			}
		}, true);
		HttpClientUtil.asyncPost(HOST + "/rest/story/query/storyinfoepisode", params, responseHandler);
	}

	/**
	 * 播放第 position 集（VideoNetworkActivity 按 number 接着播下一集）
	 */
	private void play(int position) {
		// position comes from the list click and indexes episodes directly, which works because
		// episodeNames mirrors it row for row.
		JSONObject episode = episodes.getJSONObject(position);
		JSONArray resources = episode.getJSONArray("storyResources");
		// Only the file of the first storyResources entry is played; a missing or empty array
		// gives "" and leads to the toast below.
		String url = resources == null || resources.size() == 0 ? "" : resources.getJSONObject(0).getString("file");
		if (StringUtils.isEmpty(url)) {
			CommonTools.showShortToast(this, "资源已经不存在！");
			return;
		}
		// Posted before launch, and only when a playable url exists; nothing waits for its
		// outcome.
		addPlayerTimes();
		Intent intent = new Intent(this, VideoNetworkActivity.class);
		intent.putExtra("name", episode.getString("name"));
		intent.putExtra("infoId", infoId);
		// Carries the zero-based list position, for example 2 for the third row.
		intent.putExtra("number", position);
		intent.putExtra("url", url);
		// Request code 1 is the one onActivityResult checks before reading a returned message.
		startActivityForResult(intent, 1);
	}

	/**
	 * 增加故事播放次数
	 */
	private void addPlayerTimes() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("info_id", infoId);
		// Both callbacks are empty, so nothing in this screen reacts to whether the increment
		// worked.
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String error, String message) {
			}
		}, false);
		HttpClientUtil.asyncPost(HOST + "/rest/story/add/storyinfoplayertimes", params, responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 1 that carry extras are read; a player closed without setResult
		// returns null data, and no toast is shown.
		if (requestCode == 1 && data != null && data.getExtras() != null) {
			String message = data.getExtras().getString("message");
			// A missing or empty message shows no toast.
			if (!StringUtils.isEmpty(message)) {
				CommonTools.showShortToast(this, message);
			}
		}
	}

	public void onBackBtn(View v) {
		finish();
	}
}
