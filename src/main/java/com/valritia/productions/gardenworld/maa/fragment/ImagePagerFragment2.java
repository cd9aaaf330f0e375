/*
 * Shows a swipeable full-screen gallery of images named in the hosting activity's intent. Remote
 * URLs from "lsUrl" are loaded through Universal Image Loader, and when that list is absent, local
 * file paths from "lsPath" are decoded instead. onCreate reads both lists and builds the shared
 * display options. onCreateView measures the screen, attaches the inner adapter, opens at the
 * "index" extra and keeps a "current/total" counter. When the "flag" extra is "1", a save button
 * opens a popup whose buttons either write the current image to a PNG file or post its server path
 * to a remote endpoint.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.FriendCircleSaveImageView;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.DragImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ImagePagerFragment2 extends BaseFragment {


	/**
	 * Shared by every page load: a fallback drawable for empty or failed URIs, disk caching, no
	 * scaling by the loader, full-colour bitmaps and a 300 ms fade-in.
	 */
	private DisplayImageOptions options;
	/**
	 * Replaced in onCreate by the intent extra, which is null when the extra is missing; the
	 * adapter treats a null URL list as the signal to use imgPath instead.
	 */
	private ArrayList<String> imgUrl = new ArrayList<String>();
	private ArrayList<String> imgPath = new ArrayList<String>();

	private ViewPager pager;
	private ImageView ivSave;
	/**
	 * Set from the visible frame inside onGlobalLayout and reset to 0 right after use, so the
	 * check there passes and the page's screen size is pushed again on every layout pass.
	 */
	private int state_height; // 状态栏的高度

	private TextView tvCounts;
	private FriendCircleSaveImageView saveselctView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.food_default)
				.showImageOnFail(R.drawable.food_default)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		imgUrl = getActivity().getIntent().getStringArrayListExtra("lsUrl");
		imgPath = getActivity().getIntent().getStringArrayListExtra("lsPath");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// These inherited fields are later used to resize loaded bitmaps to the screen width and
		// to bound each DragImageView.
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		View rootView = inflater.inflate(R.layout.fr_image_pager, container,
				false);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		ivSave = (ImageView) rootView.findViewById(R.id.ivSave);
		tvCounts = (TextView) rootView.findViewById(R.id.tvCounts);
		// The counter is 1-based: index 2 with 5 URLs shows "3/5". In local-path mode it shows
		// "1/1" whatever the number of paths.
		if (imgUrl != null) {
			tvCounts.setText(getActivity().getIntent().getIntExtra("index", 0)+1+ "/"
					+ imgUrl.size());
		} else {
			tvCounts.setText("1/1");
		}

		pager.setAdapter(new ImageAdapter());
		// Called after setAdapter so that the requested page exists to jump to.
		pager.setCurrentItem(getActivity().getIntent().getIntExtra("index", 0));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Refreshed on every scroll callback rather than on selection, so the counter
				// tracks pager.getCurrentItem() during a swipe; only URL mode updates it.
				if (imgUrl != null) {
					tvCounts.setText(pager.getCurrentItem() + 1 + "/"
							+ imgUrl.size());
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The button shows only when "flag" is present, non-empty and exactly "1"; a missing extra
		// short-circuits before the string is read.
		if (!getActivity().getIntent().hasExtra("flag")
				|| StringUtils.isEmpty(getActivity().getIntent().getStringExtra(
						"flag")) || !getActivity().getIntent().getStringExtra(
						"flag").equals("1")) {
			ivSave.setVisibility(View.GONE);
		} else {
			ivSave.setVisibility(View.VISIBLE);
			ivSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new popup is built on each tap, anchored at the bottom centre of the
					// activity's fra_imagepager view, and its button clicks go to itemsOnClick.
					saveselctView = new FriendCircleSaveImageView(
							getActivity(), itemsOnClick);
					saveselctView.showAtLocation(
							(View) getActivity().findViewById(R.id.fra_imagepager),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}

		return rootView;
	}

	/**
	 * Dispatches popup buttons by view id. Both actions read the current page's entry from imgUrl,
	 * so they rely on URL mode.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_location:
				// loadImageSync blocks the calling thread, here the UI thread, until the bitmap
				// comes from cache or network.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
						imgUrl.get(pager.getCurrentItem()));
				String imgPath = Constants.OTHERIMG;
				// A random UUID name gives each save a new file; the exists/delete check only
				// matters on a name collision.
				String imgName = UUID.randomUUID().toString() + ".png";
				File file = new File(imgPath, imgName);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					CommonTools.showShortToast(getActivity(), "图片已保存到"
							+ imgPath);
					// The media-scanner broadcast lets gallery apps index the new file right away.
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					getActivity().sendBroadcast(intent);
				} catch (Exception e) {
					CommonTools.showShortToast(getActivity(), "图片保存到本地相册失败");
					e.printStackTrace();
				} finally {
					// Closes the stream again when an exception skipped the close inside the try;
					// errors from that second close are dropped.
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
					}
				}

				break;
			case R.id.btn_grown:
				saveGrown(imgUrl.get(pager.getCurrentItem()));
				break;
			default:
				break;
			}
		}
	};

	public void saveGrown(String img) {

		// Only inputs containing "client" are accepted. The text from the first "client" to the
		// end is sent, e.g. ".../upload/client/a.jpg" becomes "client/a.jpg".
		if (StringUtils.isEmpty(img) || !img.contains("client")) {
			CommonTools.showShortToast(getActivity(), "错误ERROR_1001");
			return;
		}
		/**
		 * 参数：childid=儿童id &ouid=用户id（BASE64 编码后）&img=图片路径
		 * &note=保存到成长档案的文字备注
		 */
		RequestParams params = new RequestParams();
		// Child id and Base64-encoded id come from the static BaseApplication.currentChild, not
		// from the intent.
		params.add("childid", BaseApplication.currentChild.getId());
		params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
		params.add("img", img.substring(img.indexOf("client"), img.length()));
		params.add("note", "");
		// This debug print reads the intent's "childid" and "ouid" extras, not the values actually
		// placed in params.
		System.out.println("childid:"
				+ getActivity().getIntent().getStringExtra("childid") + "ouid"
				+ getActivity().getIntent().getStringExtra("ouid") + "img"
				+ img.substring(img.indexOf("client"), img.length()));
		// The callbacks only show a toast for success or failure. The response arrives
		// asynchronously after asyncPost returns.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(getActivity(), "图片已保存到成长档案");
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(getActivity(), "图片保存到成长档案失败");
					}
				}, true);
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/albumSchool/savePhoto", params, responseHandler);
	}

	@Override
	protected void findViewById(View view) {

	}

	@Override
	protected void initView() {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Builds each page on demand; the view returned from instantiateItem is the key object that
	 * destroyItem removes and isViewFromObject compares.
	 */
	private class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Page count follows the same mode switch as instantiateItem: URL list if present,
			// otherwise the path list.
			return imgUrl == null ? imgPath.size() : imgUrl.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page inflates a fresh layout with no recycling; destroyItem drops it when the
			// pager discards the page.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					container, false);
			assert imageLayout != null;
			final DragImageView imageView = (DragImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setmActivity(getActivity());
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			if (imgUrl != null) {
				ImageLoader.getInstance().displayImage(imgUrl.get(position),
						imageView, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Portrait and landscape bitmaps both go through the same
								// width-based resize to the screen width before display.
								int mapWithd = loadedImage.getWidth();
								int mapHeight = loadedImage.getHeight();
								if (mapWithd < mapHeight) {
									imageView
											.setImageBitmap(ImageUtils
													.resizeImageByWidth(
															loadedImage, width));
								} else {
									imageView
											.setImageBitmap(ImageUtils
													.resizeImageByWidth(
															loadedImage, width));
								}

								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				try {
					// Local files are decoded with an 800 by 800 target; if decoding throws, the
					// error is logged and the page stays without a bitmap.
					imageView.setImageBitmap(ImageTool
							.decodeSampledBitmapFromResource(
									imgPath.get(position), 800, 800));
				} catch (Exception e) {
					Log.e("ImagePagerFragment", e.getMessage());
				}
			}

			// The listener stays registered, so it runs on every global layout of this page's view
			// tree.
			ViewTreeObserver viewTreeObserver = imageView
					.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (state_height == 0) {
								// 获取状况栏高度
								Rect frame = new Rect();
								// frame.top of the visible display frame is the status bar height.
								// On a 1920-pixel-high screen with a 63-pixel bar, the view gets
								// 1857 as its height.
								getActivity().getWindow().getDecorView()
										.getWindowVisibleDisplayFrame(frame);
								state_height = frame.top;
								imageView.setScreen_H(height - state_height);
								imageView.setScreen_W(width);
								state_height = 0;
							}

						}
					});

			// Inserted at position 0 of the container; the pager places pages by its own layout,
			// not by child order.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Nothing is saved and restoreState does nothing, so page state is rebuilt from the intent
		 * lists each time.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
