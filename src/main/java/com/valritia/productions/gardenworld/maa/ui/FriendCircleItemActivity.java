/*
 * Shows one class-circle post in detail: the poster, text, images, one audio clip, a video, likes
 * and comments, and lets the user like, comment, share, delete, play the audio or open images and
 * video. The post arrives either as a serialized entity in the launching Intent or is fetched by
 * exchange_id. The fetch result is posted to mHandler with arg1 2, converted by
 * initFrindcircleInfo and drawn by initChildView. Likes and comments are applied to the shared
 * friendCircleEntity and redrawn locally first, then sent with requestComment without waiting for
 * the reply. Audio playback and its icon animation are coupled through mediaPlayer,
 * animationThread and the static audioPlayingLock flag, which startAudio and stopAudio keep in
 * step.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.FriendCircleImgsAdapter;
import com.valritia.productions.gardenworld.maa.adapter.UnlsFriendCircleCommentAdapter;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideListView;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the single click listener for every interactive view; onClick dispatches on the
 * clicked view's id.
 */
public class FriendCircleItemActivity extends BaseActivity implements View.OnClickListener {

	private UnSlideGridView gvMuchimg;
	private ImageView imgSingle;
	private ImageView imgHead;
	private ImageView imgDelete;
	private TextView tvName;
	private TextView tvChildname;
	private TextView tvDate;
	private TextView tvContent;
	private ImageView ivAgree;
	private LinearLayout layAgree;
	private LinearLayout layShare;
	private LinearLayout layComment;
	private ImageView ivAgreeShow;
	private TextView tvAgreeShow;
	private UnSlideListView lsComments;
	private LinearLayout layLine;
	private LinearLayout layAudio;
	private FrameLayout fraVideo;
	private ImageView ivVideoBg;
	private LinearLayout layInput;
	private EditText etComment;
	private Button btnSendComment;
	private ImageView imgAudio;

	/**
	 * The post being shown. Every render and click path reads or mutates it, so initChildView must
	 * not run before it is set from the Intent or from the fetch result.
	 */
	private FriendCircleEntity friendCircleEntity;
	/**
	 * Created only when the post has two or more images.
	 */
	private FriendCircleImgsAdapter adapter;

	/**
	 * Non-null only while a clip is preparing or playing; stopAudio resets, releases and clears
	 * it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Starting frame for the animation thread; animationWidget sets it to 1 and the animation
	 * handler resets it to 1 after frame 3, but the thread reads it only once, when it starts.
	 */
	private int counting;
	private AnimationThread animationThread = null;
	/**
	 * True means idle, so a click on the audio row starts playback; false means playing, so the
	 * same click stops it. Being static, the value is shared by every instance of this activity in
	 * the process.
	 */
	private static boolean audioPlayingLock = true;

	private TextView tvTitle;
	private Button btnCancle;

	//--------------------------------------------------------------------------------

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Network callbacks and the share path report here through arg1: 1 means the delete
			// succeeded and closes the screen, 2 carries the fetched post map or null, 6 reports
			// no network. Any other arg1, such as the blank message sent after a failed delete,
			// falls through with no effect.
			switch (msg.arg1) {
			case 1:
				CommonTools.showShortToast(FriendCircleItemActivity.this, "删除成功");
				finish();
				break;
			case 2:
				if (msg.obj != null) {
					// The map must have the shape that initFrindcircleInfo casts its entries to.
					friendCircleEntity = initFrindcircleInfo((Map<String, Object>) msg.obj);
					initChildView();
				} else
					CommonTools.showShortToast(FriendCircleItemActivity.this, "没有查询到数据！");
				break;
			case 6:
				CommonTools.showShortToast(FriendCircleItemActivity.this, "请检查网络连接");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendcircle_item);

		// Must run first, because initView and everything after it use the view fields.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		gvMuchimg = (UnSlideGridView) findViewById(R.id.gvMuchimg);
		imgSingle = (ImageView) findViewById(R.id.imgSingle);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgDelete = (ImageView) findViewById(R.id.imgDelete);
		tvName = (TextView) findViewById(R.id.tvName);
		tvChildname = (TextView) findViewById(R.id.tvChildname);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvContent = (TextView) findViewById(R.id.tvContent);
		ivAgree = (ImageView) findViewById(R.id.ivAgree);
		layAgree = (LinearLayout) findViewById(R.id.layAgree);
		layShare = (LinearLayout) findViewById(R.id.layShare);
		layComment = (LinearLayout) findViewById(R.id.layComment);
		ivAgreeShow = (ImageView) findViewById(R.id.ivAgreeShow);
		tvAgreeShow = (TextView) findViewById(R.id.tvAgreeShow);
		lsComments = (UnSlideListView) findViewById(R.id.lsComments);
		layLine = (LinearLayout) findViewById(R.id.layLine);
		layAudio = (LinearLayout) findViewById(R.id.layAudio);
		fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
		ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
		layInput = (LinearLayout) findViewById(R.id.layInput);
		etComment = (EditText) findViewById(R.id.etComment);
		btnSendComment = (Button) findViewById(R.id.btnSendComment);
		imgAudio = (ImageView) findViewById(R.id.imgAudio);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnCancle = (Button) findViewById(R.id.btnCancle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("班级圈");

		//传递了说说实体，直接加载
		if (getIntent().hasExtra("friendCircleEntity")) {
			// With an entity in the Intent the post is drawn at once; otherwise drawing waits
			// until the fetch result reaches handler case 2.
			friendCircleEntity = (FriendCircleEntity) getIntent().getSerializableExtra("friendCircleEntity");
			initChildView();
		}
		//按exchange_id从服务器加载数据
		else {
			requestGetFriendCircleinfo(getIntent().getStringExtra("exchange_id"));
		}
	}

	public void initChildView() {

		// equals is called on the isshare value itself, so the entity must carry a non-null
		// isshare here.
		if (friendCircleEntity.getIsshare().equals("1")) {

			layShare.setVisibility(LinearLayout.VISIBLE);
		}else {

			layShare.setVisibility(LinearLayout.GONE);
		}

		// The share row becomes clickable only when the post has text or at least one image and no
		// video. For example, a text-only post is shareable, while a post with a video is not,
		// even if it has text.
		boolean isShare = true;
		if (StringUtils.isEmpty(friendCircleEntity.getContent()) &&
				(friendCircleEntity.getImageUrls() == null || friendCircleEntity.getImageUrls().size() == 0)) {

			isShare = false;
		}

		// The delete icon is shown and wired only on the user's own posts.
		if (friendCircleEntity.isMyself()) {
			imgDelete.setVisibility(ImageView.VISIBLE);

			imgDelete.setOnClickListener(this);
		}else
			imgDelete.setVisibility(ImageView.GONE);

		// The row appears when at least one audio entry exists; only the first entry is ever
		// played.
		if (friendCircleEntity.getAudios() != null && friendCircleEntity.getAudios().size() > 0) 
			layAudio.setVisibility(LinearLayout.VISIBLE);
		else
			layAudio.setVisibility(LinearLayout.GONE);

		// The avatar URL is the DOWNLOAD_IMG prefix plus the head path, cropped to a circle by
		// GlideCircleTransform, with the default head shown while it loads.
		Glide
		.with(this)
		.load(UrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl())
		.centerCrop()
		.transform(new GlideCircleTransform(this))
		.placeholder(R.drawable.defult_head)
		.crossFade()
		.into(imgHead);

		// Both image views are hidden first, then at most one is shown: one URL uses imgSingle,
		// two or more use the grid, and a null or empty list leaves both hidden. Any exception
		// here is swallowed so the rest of the post still renders.
		try {
			imgSingle.setVisibility(ImageView.GONE);
			gvMuchimg.setVisibility(GridView.GONE);
			if (friendCircleEntity.getImageUrls() != null) {
				if (friendCircleEntity.getImageUrls().size() == 1) {
					imgSingle.setVisibility(ImageView.VISIBLE);
					gvMuchimg.setVisibility(GridView.GONE);
					LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(width / 2, width / 2);
					paramsImgSingle.leftMargin = 5;
					paramsImgSingle.rightMargin = 5;
					paramsImgSingle.topMargin = 5;
					paramsImgSingle.bottomMargin = 5;

					// The single image goes through OneBitmapSizeTransform, which resizes it by
					// orientation.
					Glide
					.with(this)
					.load(friendCircleEntity.getImageUrls().get(0))
					.centerCrop()
					.transform(new OneBitmapSizeTransform(this))
					.placeholder(R.color.gainsboro)
					.crossFade()
					.into(imgSingle);
				}
				if (friendCircleEntity.getImageUrls().size() >= 2) {
					imgSingle.setVisibility(ImageView.GONE);
					gvMuchimg.setVisibility(GridView.VISIBLE);
					adapter = new FriendCircleImgsAdapter(friendCircleEntity.getImageUrls(), this);
					gvMuchimg.setAdapter(adapter);
				}
			}
		}catch(Exception e) {
		}

		tvName.setText(friendCircleEntity.getName());
		if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
			tvChildname.setVisibility(TextView.VISIBLE);
			// The child name becomes a parent-of-child suffix, for example child Mei gives
			// "(Mei的家长)".
			tvChildname.setText("(" + friendCircleEntity.getChildname() + "的家长)");
		}else {
			tvChildname.setVisibility(TextView.GONE);
		}
		String date = DateFormatUtil.formatDate(friendCircleEntity.getDate(),CommonEnumConstants.DateFormatEnum.CHINA_TIME);
		tvDate.setText(date);
		tvContent.setText(friendCircleEntity.getContent());
		// An already liked post shows the filled icon and its like row stops listening, so no
		// second like can be sent from here; otherwise the row is clickable.
		if (friendCircleEntity.isAgree()) {
			ivAgree.setImageResource(R.drawable.fc_praise);
			layAgree.setOnClickListener(null);
		} else {
			layAgree.setOnClickListener(this);
			ivAgree.setImageResource(R.drawable.fc_unpraise);
		}
		layAgree.setFocusable(false);
		// The like list and the comments are both drawn from the entity, so later clicks that
		// change the entity call these same two methods again.
		setAgree();

		setContent();

		imgSingle.setOnClickListener(this);
		layAudio.setOnClickListener(this);
		// A video forces isShare to false and shows the video frame. The cover loads only when
		// indexVideo is non-empty and not "0".
		if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
			isShare = false;
			fraVideo.setVisibility(FrameLayout.VISIBLE);

			if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) && (!friendCircleEntity.getIndexVideo().equals("0")))
				Glide
				.with(this)
				.load(friendCircleEntity.getIndexVideo())
				.centerCrop()
				.placeholder(R.color.gainsboro)
				.crossFade()
				.into(ivVideoBg);
			fraVideo.setOnClickListener(this);
		}
		else
			fraVideo.setVisibility(FrameLayout.GONE);

		// Share clicks are wired only after every text, image and video check above has run.
		if (isShare)
			layShare.setOnClickListener(this);
		else
			layShare.setOnClickListener(null);

		btnSendComment.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		layComment.setFocusable(false);
		layComment.setOnClickListener(this);
	}

	/**
	 * 处理页面内的点击事件
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Without network only a toast appears and the entity is left unchanged. Otherwise the
		// like is applied locally: agree is set, the user's nickname is appended to the likers,
		// the list is redrawn, and a comment whose content is "点赞" is sent. That same content is
		// how initFrindcircleInfo recognizes likes when it reads a post back.
		case R.id.layAgree:
			if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
				CommonTools.showShortToast(FriendCircleItemActivity.this, "请检查网络连接");
			}else {

				List<String> agreeShow = friendCircleEntity.getAgreeShow();
				// A null or empty list is replaced by a new one so the add below works; a
				// non-empty list is appended to in place.
				if (agreeShow == null || agreeShow.size() <= 0) {
					agreeShow = new ArrayList<String>();
				}
				if (friendCircleEntity.isAgree()) {
					CommonTools.showShortToast(FriendCircleItemActivity.this, "已点赞");
				}else {
					friendCircleEntity.setAgree(true);
					agreeShow.add(baseApplication.getUsernickname());
					ivAgree.setImageResource(R.drawable.fc_praise);
					friendCircleEntity.setAgreeShow(agreeShow);

					try {

						setAgree();
						// The receiver name gets the parent suffix when a child name exists, for
						// example "Li" with child "Mei" becomes "Li(Mei的家长)".
						String receivername = friendCircleEntity.getName();
						if (!StringUtils.isEmpty(friendCircleEntity.getChildname()))
							receivername += "(" + friendCircleEntity.getChildname() + "的家长)";
						requestComment("点赞", friendCircleEntity.getExchangeId(), receivername, friendCircleEntity.getSender());
						ivAgree.setOnClickListener(null);
					}
					catch (NullPointerException e) 
					{
					}
				}
			}
			break;
		case R.id.layComment:

			// Toggles the soft keyboard, shows the input row and hints the reply with "@" plus the
			// poster's name.
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   

			layInput.setVisibility(LinearLayout.VISIBLE);
			String nikename = friendCircleEntity.getName();
			etComment.setHint("@" + nikename);

			break;
		// Blank or whitespace-only input is rejected with a toast. Otherwise a comment is built
		// locally with the current account as sender, sender type 0, type "1", and the user's
		// nickname with the current child's parent suffix as sender name. The post's sender is the
		// receiver.
		case R.id.btnSendComment:
			List<FriendCircleCommentEntity> comments = friendCircleEntity.getListComment();
			String commentContent = etComment.getEditableText().toString();
			if (StringUtils.isEmpty(commentContent.trim())) {
				CommonTools.showShortToast(FriendCircleItemActivity.this, "请输入内容");
				break;
			}
			// A null or empty list is replaced by a new one before the new comment is appended.
			if (comments == null || comments.size() <= 0)
				comments = new ArrayList<FriendCircleCommentEntity>();

			FriendCircleCommentEntity comment_ = new FriendCircleCommentEntity();
			comment_.setContext(commentContent);
			comment_.setExchangeid(friendCircleEntity.getExchangeId());
			comment_.setSender(baseApplication.getAccId());
			comment_.setSendertype(0);
			comment_.setSendername(baseApplication.getUsernickname() + "(" + BaseApplication.getCurrentChild().getName() + "的家长)");
			comment_.setReceiver(friendCircleEntity.getSender());
			comment_.setType("1");
			String receivername_ = friendCircleEntity.getName();
			if (!StringUtils.isEmpty(friendCircleEntity.getChildname()))
				receivername_ = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + "的家长)";
			comment_.setReceivername(receivername_);

			// The comment is stored and redrawn before the request is sent; the server's answer
			// never changes the local list.
			comments.add(comment_);
			friendCircleEntity.setListComment(comments);
			setContent();

			etComment.setText("");
			layInput.setVisibility(LinearLayout.GONE);
			// Uses toggleSoftInput, unlike Cancel, which forces the keyboard closed through the
			// window token.
			InputMethodManager imm2 = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   


			// Sends the text the user entered, together with the post id and the receiver chosen
			// above.
			requestComment(commentContent, friendCircleEntity.getExchangeId(), comment_.getReceivername(), comment_.getReceiver());	

			break;
		case R.id.btnCancle:

			etComment.setText("");
			layInput.setVisibility(LinearLayout.GONE);
			InputMethodManager imm3 = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(v.getWindowToken(),0); //强制隐藏键盘

			break;
		// Opens ShowImageViewOne at index 0 and passes every image URL under "lsUrl". Both
		// branches of isNewInfoAndNotSave build the same list. A null list shows error toast 002,
		// and an out-of-range index shows error toast 001.
		case R.id.imgSingle:
			Intent intent = new Intent(FriendCircleItemActivity.this, ShowImageViewOne.class);
			intent.putExtra("index", 0);
			intent.putExtra("savetag", "savetag");
			Bundle bundle = new Bundle();
			ArrayList<String> lsUrl = new ArrayList<String>();

			try {
				if (friendCircleEntity.isNewInfoAndNotSave()) {
					for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
						lsUrl.add(friendCircleEntity.getImageUrls().get(i));
					}
					bundle.putStringArrayList("lsUrl", lsUrl);
				}else {
					for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
						lsUrl.add(friendCircleEntity.getImageUrls().get(i));
					}
					bundle.putStringArrayList("lsUrl", lsUrl);
				}
				intent.putExtras(bundle);
				startActivity(intent);

			}catch(IndexOutOfBoundsException e) 
			{
				CommonTools.showShortToast(FriendCircleItemActivity.this, "图片加载错误001，请刷新");
			}catch(NullPointerException e) 
			{
				CommonTools.showShortToast(FriendCircleItemActivity.this, "图片加载错误002，请刷新");
			}
			break;
		case R.id.imgDelete:

			// Only the confirm button of the dialog sends the delete, and it then dismisses the
			// shared dialogDel.
			MessageDialog.confirmDialog(this, "删除确认", "确认删除这条说说吗？", new View.OnClickListener(){

				@Override
				public void onClick(View c_v) {
					requestDelCircleinfo(friendCircleEntity.getExchangeId());
					if (MessageDialog.dialogDel.isShowing()) {
						MessageDialog.dialogDel.dismiss();
					}
				}

			});
			break;
		// In the idle state this starts the first clip's "audioPath". isNewInfoAndNotSave chooses
		// a local file path over a network URI. In the playing state it stops playback.
		case R.id.layAudio:

			if (audioPlayingLock)
				startAudio(friendCircleEntity.getAudios().get(0).get("audioPath"), friendCircleEntity.isNewInfoAndNotSave()); //启动播放并启动动画。
			else
				stopAudio(); //停止播放并终止动画
			break;
		// Without network the message with arg1 6 makes the handler show a toast. Otherwise
		// ShareSDK is initialized and OnekeyShare is given a link built from share_baseurl and the
		// post id. The share text falls back to a fixed site string when the post has no text, and
		// the image is the post's first image or a default one.
		case R.id.layShare:

			if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
				Message msg =new Message();
				msg.arg1 = 6;
				mHandler.sendMessage(msg);
			}else {
				ShareSDK.initSDK(this);
				OnekeyShare oks = new OnekeyShare();

				//分享时Notification的图标和文字
				oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
				// title标题
				oks.setTitle(getResources().getString(R.string.app_name_info));
				// titleUrl是标题的网络链接
				oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
				oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl) + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
				// text是分享文本
				oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent()) ? "www.circle-host.example" : friendCircleEntity.getContent());
				if (friendCircleEntity.getImageUrls() == null || friendCircleEntity.getImageUrls().size() == 0) {
					oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
				}else
					oks.setImageUrl(friendCircleEntity.getImageUrls().get(0));
				oks.show(this);	
			}
			break;
		case R.id.fraVideo:
			// Starts PlayerActivity on the post's video URL with an "mp4" extension hint.
			Intent intent2 = PlayerActivity.newIntent(this).setData(Uri.parse(friendCircleEntity.getVideoUrl()))
			.putExtra("extension","mp4")
			.setAction("com.google.android.exoplayer.demo.action.VIEW");
			startActivity(intent2);
			break;
		}
	}

	//设置点赞列表
	public void setAgree() {
		// The like names come from List.toString with the brackets removed and commas replaced.
		// For example, [Ann, Bo] becomes "Ann、 Bo"; the space after each comma is kept.
		if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
			ivAgreeShow.setVisibility(ImageView.VISIBLE);
			tvAgreeShow.setVisibility(TextView.VISIBLE);
			List<String> list_ = friendCircleEntity.getAgreeShow();
			String strAgr = list_.toString().replace("[", "").replace("]", "").replaceAll(",", "、");
			tvAgreeShow.setText(strAgr);
		}else {
			ivAgreeShow.setVisibility(ImageView.GONE);
			tvAgreeShow.setVisibility(TextView.GONE);
		}
	}

	/**
	 * 设置评论
	 */
	public void setContent() {
		// A new adapter is built on every call, so redrawing after a new comment shows the whole
		// updated list. The divider is only made visible here when likes also exist; in that
		// branch it is never hidden.
		if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0) {

			lsComments.setVisibility(UnSlideListView.VISIBLE);
			if (!(friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() == 0)) 
				layLine.setVisibility(LinearLayout.VISIBLE);
			lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(FriendCircleItemActivity.this, this, 
					friendCircleEntity.getListComment(), friendCircleEntity, baseApplication.getUsernickname(), 
					baseApplication.getSessionId(), baseApplication.getUseraccount()));
		}else {
			layLine.setVisibility(LinearLayout.GONE);
			lsComments.setVisibility(UnSlideListView.GONE);
		}
	}

	/**
	 * 发送评论到服务器
	 */
	public void requestComment(String askContent, String exchangeId, String receivername, String receiver) {
		// Sends the session id, the current child's name, class and nursery ids, the content, the
		// post id and the receiver. An empty parentId marks a top-level comment.
		RequestParams params = new RequestParams();

		params.add("s_id", baseApplication.getSessionId());
		params.add("child_name", BaseApplication.getCurrentChild().getName());
		params.add("content", askContent);
		params.add("exchangeId", exchangeId);
		//接收人
		params.add("receivername", receivername);
		params.add("receiver", receiver);
		//评论类型为父类评论
		params.add("parentId", "");
		params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
		params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());

		// Both callbacks are empty, so success or failure leaves the already updated screen as it
		// is.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				FriendCircleItemActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
					}
					@Override
					public void onFailure(String errorType, String errorMsg) {
					}
				}, false);

		HttpClientUtil.asyncPost("http://www.circle-host.example:8091/rest/circle/create/exchangecomment2", params, responseHandler);
	}


	/**
	 * 删除说说
	 */
	public void requestDelCircleinfo(String exchangeId){

		// Without network only the handler's no-network toast appears and no request is made.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			Message msg =new Message();
			msg.arg1 = 6;
			mHandler.sendMessage(msg);
		}else 
		{
			RequestParams params = new RequestParams();

			params.add("s_id", baseApplication.getSessionId());
			params.add("exchangeId", exchangeId);

			GenericResponseHandler responseHandler = new GenericResponseHandler(
					FriendCircleItemActivity.this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							// The flag stays -1 unless the server's data object is an Integer. On
							// -1 a failure toast appears and the message goes out with arg1 0,
							// which the handler ignores. Any other value sends arg1 1, which shows
							// success and closes the screen.
							int flag = -1;
							try {
								flag = (Integer) data.getConcreteDataObject();
							}catch(Exception e) {}
							Message msg =new Message();

							if (flag == -1) 
								CommonTools.showShortToast(FriendCircleItemActivity.this, "删除失败");
							else
								msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
						@Override
						public void onFailure(String errorType, String errorMsg) {
							CommonTools.showShortToast(FriendCircleItemActivity.this, "删除失败");
						}
					}, false);
			HttpClientUtil.asyncPost("http://www.circle-host.example:8091/rest/circle/delete/exchangeinfo", params, responseHandler);
		}
	}


	/**
	 * 获取一条说说
	 */
	public void requestGetFriendCircleinfo(final String exchangeid){
		// Reads the current child's nursery id through the static currentChild field rather than
		// the getter used elsewhere.
		RequestParams params = new RequestParams();

		params.add("s_id", baseApplication.getSessionId());
		params.add("ou_id", BaseApplication.currentChild.getNurseryId());
		params.add("exchange_id", exchangeid);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				FriendCircleItemActivity.this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						// The raw data object is forwarded; handler case 2 treats null as "no
						// data" and anything else as the post map.
						Message msg =new Message();
						msg.arg1 = 2;
						msg.obj = data.getConcreteDataObject();
						mHandler.sendMessage(msg);
					}
					@Override
					public void onFailure(String errorType, String errorMsg) {
						CommonTools.showShortToast(FriendCircleItemActivity.this, "获取数据失败！");
					}
				}, true);
		HttpClientUtil.asyncPost("http://www.circle-host.example:8091/rest/circle/query/exchangelistbyid2", params, responseHandler);
	}

	/**
	 * Builds an entity from the server map. exchange_sendtime must be a Long and exchange_isMyself
	 * a Boolean, because both are cast and unboxed. circle_exchangecomment and circle_resource
	 * must be non-null lists, because size is called on them. The head URL is set only when it is
	 * non-empty.
	 */
	public FriendCircleEntity initFrindcircleInfo(Map<String, Object> datas) {
		FriendCircleEntity friendCircleEntity = new FriendCircleEntity();
		String exchangeId = (String) datas.get("exchange_id");
		friendCircleEntity.setExchangeId(exchangeId);
		friendCircleEntity.setIsshare((String) datas.get("isshare"));
		if (!StringUtils.isEmpty((String) datas.get("exchange_imghead")))
			friendCircleEntity.setHeadUrl((String) datas.get("exchange_imghead"));
		friendCircleEntity.setName((String) datas.get("exchange_nickname"));
		friendCircleEntity.setChildname((String) datas.get("sender_exp"));
		friendCircleEntity.setContent((String) datas.get("exchange_content"));
		friendCircleEntity.setDate(new Date((Long) datas.get("exchange_sendtime")));
		friendCircleEntity.setExchangeId((String) datas.get("exchange_id"));
		friendCircleEntity.setSender((String) datas.get("exchange_sender"));
		friendCircleEntity.setMyself((Boolean) datas.get("exchange_isMyself"));

		//评论或者资源列表
		friendCircleEntity.setAgree(false);
		List<String> agreeShow = null;
		List<Map<String, Object>> lsComentOrResouce = (List<Map<String, Object>>) datas.get("circle_exchangecomment");
		if (lsComentOrResouce.size() != 0) {
			List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();
			agreeShow = new ArrayList<String>();
			for (int j = 0; j < lsComentOrResouce.size(); j++) {
				// Entries whose content is "点赞" are likes, not comments. A sender nickname of "0"
				// marks the user's own like, which adds the user's nickname and sets agree to
				// true.
				if (lsComentOrResouce.get(j).get("exchange_comment_content").equals("点赞")) {
					//自己点赞
					if (lsComentOrResouce.get(j).get("exchange_comment_sender_nickname").equals("0")) {
						agreeShow.add(baseApplication.getUsernickname());
						friendCircleEntity.setAgree(true);
					}else 
						agreeShow.add((String) lsComentOrResouce.get(j).get("exchange_comment_sender_nickname"));

				}else {
					FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();

					commentEntity.setId((String) lsComentOrResouce.get(j).get("exchange_comment_id"));
					// A comment whose id matches the Intent's exchange_comment_id extra is given
					// index 1.
					if (commentEntity.getId().equals(getIntent().getStringExtra("exchange_comment_id")))
						commentEntity.setIndex(1);

					commentEntity.setContext((String) lsComentOrResouce.get(j).get("exchange_comment_content"));
					commentEntity.setSendername((String) lsComentOrResouce.get(j).get("exchange_comment_sendername"));
					commentEntity.setSendtime(new Date((Long) lsComentOrResouce.get(j).get("exchange_comment_sendtime")));
					commentEntity.setExchangeid((String) lsComentOrResouce.get(j).get("exchange_id"));
					commentEntity.setSender((String) lsComentOrResouce.get(j).get("exchange_comment_sender"));
					commentEntity.setReceiver((String) lsComentOrResouce.get(j).get("exchange_comment_receiver"));
					commentEntity.setReceivername((String) lsComentOrResouce.get(j).get("exchange_comment_receivername"));
					commentEntity.setType((String) lsComentOrResouce.get(j).get("exchange_comment_type"));
					comments.add(commentEntity);
				}
			}
			// The list is set only when at least one real comment exists, so a post with only
			// likes keeps whatever list the entity started with.
			if (comments.size() > 0)
				friendCircleEntity.setListComment(comments);
		}
		List<Map<String, String>> lsResouce = (List<Map<String, String>>) datas.get("circle_resource");
		if (lsResouce.size() != 0) {
			ArrayList<String> urls = new ArrayList<String>();
			List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
			for (int n = 0; n < lsResouce.size(); n++) {

				String resPathString_ = lsResouce.get(n).get("resouce_url");
				if (!StringUtils.isEmpty(resPathString_)) {

					// Resources are sorted by the text after the last dot. For example, "a/b.mp3"
					// becomes an audio path with the DOWNLOAD_IMG prefix, and "x.mp4" sets the
					// video and its cover from resouce_img with the DOWNLOAD_VIDEO prefix.
					// Anything else, including a name with no dot such as "pic", becomes an image
					// URL. With several mp4 files the last one wins.
					String[] resPathSplit_ = resPathString_.split("[.]");
					if (resPathSplit_[resPathSplit_.length - 1].equals("mp3")) {
						HashMap<String, String> mapItemAudio = new HashMap<String, String>();
						mapItemAudio.put("audioPath", UrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));
						audioList.add(mapItemAudio);
					}else if (resPathSplit_[resPathSplit_.length - 1].equals("mp4")) {
						friendCircleEntity.setVideoUrl(UrlConstants.DOWNLOAD_VIDEO + lsResouce.get(n).get("resouce_url"));
						//获取封面
						friendCircleEntity.setIndexVideo(UrlConstants.DOWNLOAD_VIDEO + lsResouce.get(n).get("resouce_img"));
					}else{
						urls.add(UrlConstants.DOWNLOAD_IMG + lsResouce.get(n).get("resouce_url"));
					}
				}
			}

			// A null image list makes initChildView hide both image views; audios are set only
			// when at least one was found.
			if (urls.size() != 0)
				friendCircleEntity.setImageUrls(urls);
			else
				friendCircleEntity.setImageUrls(null);

			if (audioList.size() != 0)
				friendCircleEntity.setAudios(audioList);
		}

		friendCircleEntity.setAgreeShow(agreeShow);

		return friendCircleEntity;
	}

	/**
	 * 开始播放，启动动画
	 */
	public void startAudio(String audioPathString, boolean isLocal) {

		// The lock is cleared and the animation starts before preparation, so the icon animates
		// while the clip buffers.
		audioPlayingLock = false;
		animationWidget();

		mediaPlayer = new MediaPlayer();  
		try {  
			if (isLocal) {
				mediaPlayer.setDataSource(audioPathString);  
				mediaPlayer.prepareAsync();  
			}else {

				// Without network the toast is shown and stopAudio returns the state to idle, so
				// the next click tries again.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
					CommonTools.showShortToast(FriendCircleItemActivity.this, "未打开网络链接");
					stopAudio();
					return;
				}else {
					mediaPlayer.setDataSource(this, Uri.parse(audioPathString));
					mediaPlayer.prepareAsync(); 
				}
			}

			// Playback starts only once asynchronous preparation finishes.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
				@Override  
				public void onPrepared(MediaPlayer mp) {  
					mediaPlayer.start();  
				}  
			});  

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			// Returning false means MediaPlayer also calls the completion listener, so stopAudio
			// can run twice; the second call finds nothing to release.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio();
					return false;
				}
			});

		} catch (IllegalArgumentException e) {  
			stopAudio();
		} catch (SecurityException e) {  
			stopAudio();
		} catch (IllegalStateException e) {  
			stopAudio();
		} catch (IOException e) {  
			stopAudio();
		}
	}  

	/**
	 * 停止播放，停止动画
	 */
	public void stopAudio() {

		// Each step acts only on what is still present, so stopAudio can be called repeatedly from
		// completion, error, clicks and onDestroy. It always ends idle with the resting icon.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			animationThread.setRunning(false);
			animationThread = null;
		}
		audioPlayingLock = true;
		if (imgAudio != null)
			imgAudio.setImageResource(R.drawable.audio_voice);
	}

	public void animationWidget() {
		counting = 1;
		// Created on the calling thread, which is the UI thread when started from a click, so
		// frame changes from the worker thread run there. arg1 values 1, 2 and 3 map to the three
		// icon frames.
		Handler handler = new Handler()  {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					imgAudio.setImageResource(R.drawable.audio_voice);
					break;
				case 2:
					imgAudio.setImageResource(R.drawable.audio_voice1);
					break;
				case 3:
					imgAudio.setImageResource(R.drawable.audio_voice2);
					break;
				}
				if (msg.arg1 == 3)
					counting = 1;
			}

		};
		animationThread = new AnimationThread(handler);
		animationThread.start();
	}

	/**
	 * 用变量计数方法实现循环计时、动画
	 */
	class AnimationThread extends Thread {

		private Handler handler;
		/**
		 * volatile so that setRunning(false) from the UI thread is seen by the loop, which then
		 * ends after its current sleep.
		 */
		private volatile boolean running = true;

		public AnimationThread(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			// The step cycles through step % 3 + 1: 1 gives 2, 2 gives 3, and 3 gives 1. One frame
			// is sent every 500 ms.
			int step = counting;
			while(running) { 
				Message msg = new Message();
				msg.arg1 = step; //赋值计数
				handler.sendMessage(msg);
				step = step % 3 + 1; //计数自增
				try { 
					sleep(500);  //每半秒计数一次
				} catch (InterruptedException e) { 
					Log.e("MessageDialog", e.getMessage()); 
				} 
			}  
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and the animation thread so neither keeps running after the screen is
		// gone.
		stopAudio();
	}

	public class OneBitmapSizeTransform extends BitmapTransformation {

		public OneBitmapSizeTransform(Context context) {
			super(context);
		}

		/**
		 * Returns the class name as the cache id, so every instance of this transform shares one
		 * id.
		 */
		@Override public String getId() {
			return getClass().getName();
		}

		/**
		 * Ignores outWidth and outHeight and sizes from width instead: portrait images become
		 * width/2 by width/5*4, landscape images width by width/2, and square images width/2 on
		 * each side. With width 1080, portrait gives 540x864, landscape 1080x540 and square
		 * 540x540. width/5 is divided before multiplying.
		 */
		@Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
				int outWidth, int outHeight) {
			int bitWidth = toTransform.getWidth();
			int bitHeight = toTransform.getHeight();
			//按图片横竖方向缩放
			if (bitWidth < bitHeight) {
				return Bitmap.createScaledBitmap(toTransform, width/2, width/5*4, true);
			}else if (bitWidth > bitHeight) {
				return Bitmap.createScaledBitmap(toTransform, width, width/2, true);
			}else {
				return Bitmap.createScaledBitmap(toTransform, width/2, width/2, true);
			}
		}
	}

	public class GlideCircleTransform extends BitmapTransformation {

		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
				int outWidth, int outHeight) {
			// Delegates the circular crop to ImageTool.transformCircle and does not use the pool.
			return ImageTool.transformCircle(toTransform);
		}

		@Override public String getId() {
			return getClass().getName();
		}

	}

	//返回按钮
	public void onBackBtn(View v) {
		FriendCircleItemActivity.this.finish();
	}
}
