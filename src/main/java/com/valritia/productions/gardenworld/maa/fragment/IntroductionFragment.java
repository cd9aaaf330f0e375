/*
 * Fragment that shows one block of text: getInstance stores the text in the argument bundle, and
 * onCreateView inflates the layout and copies that text into a TextView.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;

/**
 * 直播视频简介界面
 */
public class IntroductionFragment extends Fragment {

	public static IntroductionFragment getInstance(String content) {
		IntroductionFragment fragment = new IntroductionFragment();
		// Keeping the text in arguments rather than in a field lets it survive the system
		// recreating the fragment.
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_introduction, container, false);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		// A fragment made with new instead of getInstance has null arguments, and this line then
		// throws.
		tvContent.setText(getArguments().getString("content"));
		return view;
	}
}
