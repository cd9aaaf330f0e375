/*
 * Shows a detail screen with four built-in drawables in an AdapterViewFlipper above a TextView
 * filled with a fixed block of text. onCreate fills the text through the no-argument
 * findViewById() and then attaches an adapter whose getView maps each position to one drawable.
 * The View-taking prev, next and auto handlers drive the flipper: the manual steps stop automatic
 * flipping, and auto starts it again.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;

public class ImageDtlActivity extends Activity {

	AdapterViewFlipper flipper;
	/**
	 * The order here sets the flip sequence; getCount returns its length (4), so positions 0–3
	 * index straight into it.
	 */
	int[] imageIds = { R.drawable.hs_sch_food_bg, R.drawable.hs_sch_info_bg,
			R.drawable.hs_sch_img_bg, R.drawable.hs_sch_play_bg };

	private TextView image_text_l;
	private String image_text = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagedtl);
		findViewById();

		// Looked up after setContentView so the flipper view exists; prev, next and auto all
		// depend on this field being set.
		flipper = (AdapterViewFlipper) findViewById(R.id.flipper);
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return imageIds.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call builds a new ImageView instead of reusing convertView; FIT_XY
				// stretches the drawable to fill the flipper whatever its aspect ratio.
				ImageView imageView = new ImageView(ImageDtlActivity.this);
				imageView.setImageResource(imageIds[position]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return imageView;
			}

		};

		flipper.setAdapter(adapter);
	}

	public void prev(View sorce) {
		flipper.showPrevious();
		// Stopping after the manual step keeps automatic mode from moving away from the page just
		// chosen; auto() starts it again.
		flipper.stopFlipping();
	}

	public void next(View sorce) {
		flipper.showNext();
		flipper.stopFlipping();
	}

	public void auto(View sorce) {
		flipper.startFlipping();
	}

	// 初始化组件
	protected void findViewById() {
		// This is a no-argument overload called from onCreate right after setContentView; the
		// TextView lookup below uses the framework's findViewById(int).
		image_text = "新华网北京5月26日电 \n  "
				+ "中共中央政治局5月26日召开会议，研究进一步推进新疆社会稳定和长治久安工作。中共中央总书记习近平主持会议。\n"
				+ "  会议认为，新疆工作在党和国家工作全局中具有特殊重要的战略地位。新疆发展稳定，事关全国改革发展稳定大局，事关祖国统一、民族团结、国家安全。目前，新疆发展势头良好，社会大局稳定。实践证明，中央关于新疆工作的大政方针完全正确。同时，要深刻认识新疆反分裂斗争的长期性、复杂性、尖锐性，充分认识维护新疆社会稳定和实现长治久安的重要性和紧迫性，把新疆工作的着眼点和着力点放到社会稳定和长治久安上来。"
				+ "全党同志要深刻认识维护新疆社会稳定和实现长治久安是我们党治疆方略的方向目标，是新疆各族干部群众的迫切期盼，是实现新疆跨越式发展的重要保障。要坚决反对和依法打击民族分裂主义活动，切实维护民族团结和祖国统一。要把严厉打击暴力恐怖活动作为当前斗争的重点，使宗教极端势力渗透蔓延和暴力恐怖活动得到遏制，坚持长期作战，坚定必胜信心，扎实做好新疆长治久安各项工作。";
		image_text_l = (TextView) findViewById(R.id.image_text);
		image_text_l.setText(image_text);
	}

	// 返回上一页
	public void onBackBtn(View v) {

		// Closing goes through the shared AppManager, which is given this instance, rather than
		// through finish().
		AppManager.getInstance().killActivity(ImageDtlActivity.this);
	}
}
