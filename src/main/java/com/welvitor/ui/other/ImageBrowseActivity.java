/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching extras. It
 * opens at a given position and shows a "current/total" counter. getBundles fills the list, the
 * start position and the placeholder before initView builds the pager and adapter from them, so
 * the list must be set by then. A tap on an image closes the screen. A long press opens a bottom
 * dialog whose save action downloads that image through Glide on a background task, copies it into
 * a folder under Level1Bean.SD_ROOTPATH and asks the media scanner to index the copy.
 */
package com.welvitor.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.FileUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.patrol.adapter.MyViewPagerAdapter;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBrowseActivity extends BaseActivity {
	/**
	 * Image URLs from the "imgs" extra; their indexes line up with pager positions and with the
	 * long-press position.
	 */
	private List<String> imgs;
	private ViewPager search_viewpager;
	/**
	 * Zero-based page to open first; it is 0 when the extra is absent.
	 */
	private int mPosition;
	private int defaultRes;
	private TextView mIndexText;
	/**
	 * Created on the first long press and reused after that.
	 */
	private Dialog mDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void getBundles(Bundle extras) {
		mPosition = extras.getInt("position", 0);
		imgs = (List<String>) extras.getStringArrayList("imgs");
		defaultRes = extras.getInt("default", 0);
		// The drawable assigned here is the placeholder given to the adapter, whatever the
		// "default" extra held.
		defaultRes = R.drawable.default_pic;
	}
 
	@Override
	protected void initView(FrameLayout bodyLayout) {
		mTitleLayout.setVisibility(View.GONE);
		View.inflate(this, R.layout.activity_image_browse,
				bodyLayout);
		mIndexText = (TextView) findViewById(R.id.index_text);
		// The counter is one-based: position 2 in a list of 5 reads "3/5".
		mIndexText.setText((mPosition + 1) + "/"
				+ imgs.size());
		search_viewpager = (ViewPager) findViewById(R.id.imgs_viewpager);
		// Keeps two pages on each side of the current one attached, so neighbouring images are
		// already laid out when swiping.
		search_viewpager.setOffscreenPageLimit(2);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(this, imgs,
				defaultRes);
		search_viewpager.setAdapter(adapter);
		search_viewpager.setCurrentItem(mPosition);
		search_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Updates during the drag, not only on selection; arg0 is the leftmost visible
				// page, so dragging from page 0 toward page 1 of 5 still shows "1/5" until page 1
				// settles.
				mIndexText.setText((arg0 + 1) + "/"
						+ imgs.size());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		adapter.setOnGestureOptListener(new MyViewPagerAdapter.OnGestureOptListener() {

			@Override
			public void onClick() {
				back();

			}

			@Override
			public void onLongClick(int position) {
				showOperaDialog(position);

			}

		});

	}

	private void showOperaDialog(final int position) {
		// Window setup runs only once: the dialog is anchored to the bottom, spans the full device
		// width and is drawn at 0.8 alpha.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.other_dialog_style);
			mDialog.setContentView(R.layout.dialog_image_browse);
			Window window = mDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = Utils.getDeviceWidth(this);
			lp.alpha = 0.8f;
			window.setAttributes(lp);
		}
		TextView saveText = (TextView) mDialog.findViewById(R.id.save_text);
		// The listener is replaced on every show, so saving uses the position of the latest long
		// press and not the one that first created the dialog.
		saveText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保存图片
				String url = imgs.get(position);
				download(url);

			}
		});

		mDialog.show();

	}

	public void download(final String url) {

		new AsyncTask<Void, Integer, File>() {

			protected File doInBackground(Void... params) {
				FutureTarget<File> future = null;
				File file = null;
				try {
					// Glide fetches the image at its original size; get() blocks until it is done,
					// which is why this runs in doInBackground off the UI thread.
					future = Glide.with(ImageBrowseActivity.this).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
					file = future.get();
					File dir = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Images/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// Named by the current millisecond time, so repeated saves create new files
					// instead of overwriting earlier ones.
					String fileName = System.currentTimeMillis() + ".jpg";
					File dFile = new File(dir, fileName);
					 FileUtil.copyFile(file.getPath(), dFile.getPath());
					//保存到相册中显示
					sendBroadcast(new   Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dFile)));
				} catch (Exception e) {
					e.printStackTrace();
					// A failure in the download, the folder creation, the copy or the broadcast
					// nulls the result, which onPostExecute reports as a failed save.
					file = null;
				}

				return file;
			};

			protected void onProgressUpdate(Integer... progress) {

				super.onProgressUpdate(progress);

			}

			protected void onPostExecute(File file) {
				// A non-null file means every step in doInBackground finished; the success toast
				// names the target folder.
				if (file != null) {
					PromptUtils.instance.displayToastString(ImageBrowseActivity.this, false,"图片已保存至Smart_River_Chief_System/Images/文件夹");
				} else {
					PromptUtils.instance.displayToastString(ImageBrowseActivity.this, false,"图片保存失败");
				}

			}

		}.execute();

	}

	@Override
	public void back() {
		// Clears full-screen mode on this window before closing; a tap on an image in the adapter
		// also routes here.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		finish();
	}

	/**
	 * Left empty: this screen sends no request, so it adds no parameters and handles no response.
	 */
	@Override
	protected void addParamObject(JSONObject params) throws JSONException {

	}

	@Override
	protected void initAllLayout(JSONObject jsonObject, Call call)
			throws Exception {

	}

}
