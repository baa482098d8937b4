/*
 * Shows a swipeable preview of the theme's images with a page indicator and one action button.
 * What the button does depends on whether GoSmsUtils.isGoSmsExist reports the messaging app as
 * present. ThemeActivity.onCreate calls init. init may first hand off to another activity, then
 * builds ThemeScanView pages through initScanView, gives them to the ThemeContainerView, and keeps
 * the indicator in step with the visible page through mCurrentTab. The button either opens the
 * installed app's theme settings screen or its store page. getBitmap and getResId turn
 * "@type/name" strings into downsampled bitmaps.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.gosmsocean.preview.IndicatorView;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.PreviewData;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ScreenScrollerView;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ThemeActivity;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ThemeContainerView;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ThemeListView;
import com.evrotia.goscreenlock.theme.gosmsocean.preview.ThemeScanView;
import com.evrotia.goscreenlock.theme.gosmsocean.util.ComponentUtils;
import com.evrotia.goscreenlock.theme.gosmsocean.util.GoSmsUtils;

import java.util.ArrayList;

public class SMSThemePreviewActivity extends ThemeActivity {

	/**
	 * Fallback image, used only when the theme_preview_num resource is zero.
	 */
	public static final String DRAWABLE_THEME_PREVIEW = "@drawable/theme_preview";

	public static final String DRAWABLE_THEME_PREVIEW1 = "@drawable/theme_preview1_sms";

	public static final String DRAWABLE_THEME_PREVIEW2 = "@drawable/theme_preview2_sms";

	public static final String DRAWABLE_THEME_PREVIEW3 = "@drawable/theme_preview3_sms";

	public static final String DRAWABLE_THEME_PREVIEW4 = "@drawable/theme_preview4_sms";

	public static final String DRAWABLE_THEME_PREVIEW5 = "@drawable/theme_preview5_sms";

	/**
	 * Pages built by initScanView, later copied into the mScreenViews array the container
	 * displays.
	 */
	private ArrayList<ThemeListView> mScreenViewList;

	private IndicatorView mIndicatorView = null;

	private Button mDownloadButton = null;

	private View.OnClickListener mButtonListener;

	/**
	 * Result of the presence check made in init; it selects both the button's label and its
	 * action.
	 */
	private boolean isExitGOSms = false;

	/**
	 * Install hint: initScanView makes it visible and updateContentViewText hides it again when
	 * the app is present.
	 */
	private View tips;

	/**
	 * Called by ThemeActivity.onCreate before the container's own onCreate, so mScreenView and
	 * mScreenViews must be set by the end of this method.
	 */
	@Override
	protected void init(Bundle saveBundle) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_preview_activity);
		isExitGOSms = GoSmsUtils.isGoSmsExist(this);
		// Stores the presence result under "purchased" in preferences named after the package,
		// rewritten on each start.
		SharedPreferences sharedPrefs = this.getSharedPreferences(getPackageName(),
				Context.MODE_WORLD_READABLE);
		sharedPrefs.edit().putBoolean("purchased", isExitGOSms).commit();

		boolean isGoLockExit = GoSmsUtils.isGoLockExist(this);
		// If both apps are present, this preview component is disabled and the install dialog
		// opens. If only the messaging app is present, the lock theme preview opens instead.
		// Neither branch returns, so the view setup below still runs before the activity closes.
		if (isExitGOSms && isGoLockExit) {
			// 禁用preview activity
			ComponentUtils.disableComponent(this, getPackageName(),
					SMSThemePreviewActivity.class.getName());
			// 启动提示框
			Intent intent = new Intent(this, GOBigThemeInstallDialog.class);
			startActivity(intent);
			finish();

		} else if (isExitGOSms && !isGoLockExit) {
			Intent intent = new Intent(this, LockThemePreviewActivity.class);
			startActivity(intent);
			finish();
		}
		mScreenViewList = new ArrayList<ThemeListView>();
		mScreenView = (ThemeContainerView) findViewById(R.id.scrollview);
		mIndicatorView = (IndicatorView) findViewById(R.id.indicator);
		mDownloadButton = (Button) findViewById(R.id.download);
		tips = findViewById(R.id.tips_layout);
		initButtonListener();
		// Must run before setViews, because it fills mScreenViews and sizes the indicator.
		initScanView();
		mScreenView.setViews(mScreenViews);
		mScreenView.setScreenChangedListener(new ScreenScrollerView.ScreenChangedListener() {
			@Override
			public void onScreenChanged(int id) {
				mIndicatorView.setFocusItem(id);
				mCurrentTab = id;
			}
		});
		// A tab saved by ThemeActivity.onSaveInstanceState replaces the default first page.
		if (saveBundle != null) {
			mCurrentTab = saveBundle.getInt("current_tab");
		}
		mIndicatorView.setFocusItem(mCurrentTab);
		updateContentViewText();
	}

	/**
	 * Only the download button is handled. With the app present, it starts that app's theme
	 * settings activity in a new task and finishes; if the launch throws, a dialog is shown that
	 * finishes on OK or back. Without the app, it opens the store details page.
	 */
	private void initButtonListener() {
		mButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == mDownloadButton) {
					if (isExitGOSms) {
						try {
							Intent intent = new Intent();
							intent.setClassName("com.jb.gosms",
									"com.jb.gosms.themeinfo.ThemeSettingTabActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
								finish();
							} catch (Exception e) {
								new AlertDialog.Builder(SMSThemePreviewActivity.this).setTitle(R.string.dialog_title_big)
										.setMessage(R.string.go_sms_theme_use)
										.setPositiveButton(R.string.dialogok, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).setOnKeyListener(new DialogInterface.OnKeyListener() {

											@Override
											public boolean onKey(DialogInterface dialog, int keyCode,
													KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													finish();
												}
												// Returning false lets back also go through the
												// dialog's default handling.
												return false;
											}
										}).show();
							}
							// Reached both after a successful launch and after the dialog is
							// shown, so this preview component is disabled in either case.
							ComponentUtils.disableComponent(SMSThemePreviewActivity.this,
									SMSThemePreviewActivity.this.getPackageName(),
									SMSThemePreviewActivity.class.getName());
						} catch (Throwable e) {
						}
					} else {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.jb.gosms&referrer=utm_source%3DsmsLockertheme%26utm_medium%3Dhyperlink%26utm_campaign%3DlockerthemeDownload"));
						// Limits the intent to the store app; if it cannot be resolved,
						// startActivity throws ActivityNotFoundException and a toast is shown.
						intent.setPackage("com.android.vending");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
							Toast.makeText(SMSThemePreviewActivity.this, R.string.market_not_found, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}

				}
			}
		};
		mDownloadButton.setOnClickListener(mButtonListener);
	}

	/**
	 * Builds one image page per configured preview. Counts above five give resId 0, because the
	 * switch covers only indices 0 to 4.
	 */
	private void initScanView() {
		if (mScreenViewList == null) {
			mScreenViewList = new ArrayList<ThemeListView>();
		}

		// The page count comes from a resource, not from how many drawable constants exist.
		int imgSize = getResources().getInteger(R.integer.theme_preview_num);
		tips.setVisibility(View.VISIBLE);
		for (int i = 0; i < imgSize; i++) {
			int resId = 0;
			switch (i) {
			case 0:
				resId = getResId(DRAWABLE_THEME_PREVIEW1, this);
				break;
			case 1:
				resId = getResId(DRAWABLE_THEME_PREVIEW2, this);
				break;
			case 2:
				resId = getResId(DRAWABLE_THEME_PREVIEW3, this);
				break;
			case 3:
				resId = getResId(DRAWABLE_THEME_PREVIEW4, this);
				break;
			case 4:
				resId = getResId(DRAWABLE_THEME_PREVIEW5, this);
				break;
			default:
				break;
			}
			int width = getResources().getDimensionPixelOffset(R.dimen.preview_width);
			int height = getResources().getDimensionPixelOffset(R.dimen.preview_height);

			Bitmap bitmap = getBitmap(getResources(), resId, width, height);
			ThemeScanView scanView = new ThemeScanView(this);
			PreviewData data = new PreviewData();
			data.setViewType(ThemeScanView.TYPE_IMG);
			data.setBitmap(bitmap);
			scanView.init(data);
			mScreenViewList.add(scanView);

		}
		// With no configured pages, one page built from the fallback drawable keeps the pager
		// non-empty.
		if (imgSize == 0) {
			int resId = getResId(DRAWABLE_THEME_PREVIEW, this);
			int width = getResources().getDimensionPixelOffset(R.dimen.preview_width);
			int height = getResources().getDimensionPixelOffset(R.dimen.preview_height);
			Bitmap bitmap = getBitmap(getResources(), resId, width, height);
			ThemeScanView scanView = new ThemeScanView(this);
			PreviewData data = new PreviewData();
			data.setViewType(ThemeScanView.TYPE_IMG);
			data.setBitmap(bitmap);
			scanView.init(data);

			mScreenViewList.add(scanView);

		}

		// The indicator gets one item per page built.
		initIndicator(this.mScreenViewList.size());
		mScreenViews = this.mScreenViewList.toArray(new ThemeListView[0]);
	}

	private void initIndicator(int size) {
		mIndicatorView.setMargin(4);
		mIndicatorView.setSize(size);
	}

	/**
	 * Sets the title and button text. With the app present, the button reads as apply and the hint
	 * is hidden; otherwise the button and hint ask the user to install.
	 */
	protected void updateContentViewText() {
		((TextView) this.findViewById(R.id.title)).setText(R.string.app_name_sms_desc);
		Button okButton = (Button) this.findViewById(R.id.download);
		TextView tip1 = (TextView) this.findViewById(R.id.tips1);

		if (!isExitGOSms) {
			okButton.setText(R.string.gosms_download_sms);
			tip1.setText(R.string.dialogContent_install_goSms);
		} else {
			okButton.setText(R.string.theme_apply);
			tips.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 根据指定的图片资源和最大尺寸按比例缩小解码图片。
	 * 
	 * @param res
	 *            * 资源
	 * @param imageId
	 *            * 图片资源id
	 * @param width
	 *            * 最大宽度
	 * @param height
	 *            * 最大高度
	 * @return 解码后的图片，失败时为null
	 */
	public static Bitmap getBitmap(Resources res, int imageId, int width, int height) {
		Bitmap thumbnailBitmap = null;
		// 第一次获取的bitmap实际上为null，只是为了读取宽度和高度
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, imageId, opts);
		// Each ratio is rounded to the nearest integer, and the larger one is used so both sides
		// fit. Example: an 800x1920 image for a 270x480 box gives 2.96+0.5 → 3 and 4.0+0.5 → 4, so
		// 4 is used. Ratios below 1 become 1, so small images are decoded at full size.
		int ratioW = (int) (opts.outWidth / (double) width + 0.5);
		int ratioH = (int) (opts.outHeight / (double) height + 0.5);
		int ratio = ratioH > ratioW ? ratioH : ratioW;
		if (ratio <= 1) {
			ratio = 1;
		}
		// 第二次读取bitmap为根据比例压缩后的原始图像
		opts.inJustDecodeBounds = false;
		try {
			opts.inSampleSize = ratio;
			// Decode failures, including OutOfMemoryError, leave the result null, so a page can
			// end up with no bitmap.
			thumbnailBitmap = BitmapFactory.decodeResource(res, imageId, opts);
		} catch (OutOfMemoryError locErr) {
			// 内存溢出
		} catch (Exception ex) {
		}

		return thumbnailBitmap;
	}

	/**
	 * 获得资源名对应的id
	 */
	public int getResId(String resName, Context context) {
		// The name must be non-empty, since charAt(0) is read. Returns 0 for null, -1 when the
		// name does not start with '@', and otherwise getIdentifier's result (0 when nothing
		// matches). For "@drawable/theme_preview1_sms" there is no ':', so the own package is
		// used, index becomes 0, and the '/' at position 9 gives type "drawable" and name
		// "theme_preview1_sms". With "@pkg:type/name", the package is the text between '@' and
		// ':'.
		if (resName == null) {
			return 0;
		}

		int resId = -1;

		if (resName.charAt(0) == '@') {
			int index = resName.indexOf(":");

			String pkg = context.getPackageName();
			if (index != -1) {
				pkg = resName.substring(1, index);
			} else {
				index = 0;
			}

			int index2 = resName.indexOf("/");
			String type = resName.substring(index + 1, index2);
			String name = resName.substring(index2 + 1);
			resId = context.getResources().getIdentifier(name, type, pkg);
		}

		return resId;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
