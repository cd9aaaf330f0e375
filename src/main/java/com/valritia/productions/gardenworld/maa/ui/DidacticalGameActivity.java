/*
 * Presents a menu of three tappable panels, each opening a different screen: the game category
 * grid, the song screen and the drawing gallery. findViewById binds the panels and registers this
 * activity as their one click listener, and onClick dispatches on the clicked view's id.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class DidacticalGameActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private LinearLayout game;
	private LinearLayout game1;
	private LinearLayout game2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dicacticalgame);
		findViewById();
		initView();
	}

	public void onBackBtn(View b) {
		finish();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("教学游戏");
		game = (LinearLayout) findViewById(R.id.game);
		game1 = (LinearLayout) findViewById(R.id.game1);
		game2 = (LinearLayout) findViewById(R.id.game2);
		
		game.setOnClickListener(this);
		game1.setOnClickListener(this);
		game2.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View view) {
		// Only the three registered ids have a case; any other id falls through the switch with no
		// effect, and each screen is started on top of this one without asking for a result.
		switch (view.getId()) {
		case R.id.game:
			Intent in = new Intent(this,DidacticalGameGameActivity.class);
			startActivity(in);
			break;
		case R.id.game1:
			Intent in1 = new Intent(this,DidacticalSongActivity.class);
			startActivity(in1);
			break;
		case R.id.game2:			
			Intent in2 = new Intent(this,DidacticalOtherPictureActivity.class);
			startActivity(in2);
			break;
		}
	}

}
