/*
 * Shows a swipeable preview of this theme with a single button that either opens the installed
 * lock-screen app or sends the user to its market page. init checks whether the lock-screen
 * package and the SMS app are present, binds the views, decodes the preview drawables into scaled
 * bitmaps, wraps each one in a scan view, and hands the resulting array to the container. Page
 * changes in the container move the indicator and update the current tab. The lock-screen flag,
 * read once in init, later decides both the button label and what a click does.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * 主题预览类
 */
public class LockThemePreviewActivity extends ThemeActivity {
	/**
	 * These are the codes the static internal field can hold. INTERNAL_NORMAL is its default until
	 * init replaces it with whatever ComponentUtils.getUid returns.
	 */
	public static final String INTERNAL_NORMAL = "200";
	public static final String INTERNAL_OZ = "347";
	public static final String INTERNAL_TSTORE = "346";
	public static final String INTERNAL_OLLEH = "518";

	private IndicatorView mIndicatorView = null;
	private Button mDownloadButton = null;
	private View.OnClickListener mButtonListener;

	// logo图片
	private ImageView mLockLogo;

	// 提示文字
	private View tips;

	/** 是否已经安装过锁屏 */
	private boolean mIsLockExist;
	public static String internal = INTERNAL_NORMAL;

	/**
	 * Holds the pages built by initScanView. Its size sets the indicator count, and it is copied
	 * into the mScreenViews array.
	 */
	private ArrayList<ThemeListView> mScreenViewList;
	public static final String DRAWABLE_THEME_PREVIEW = "@drawable/theme_preview";
	public static final String DRAWABLE_THEME_PREVIEW1 = "@drawable/preview_1";
	public static final String DRAWABLE_THEME_PREVIEW2 = "@drawable/preview_2";
	public static final String DRAWABLE_THEME_PREVIEW3 = "@drawable/preview_3";
	public static final String DRAWABLE_THEME_PREVIEW4 = "@drawable/preview_4";
	public static final String DRAWABLE_THEME_PREVIEW5 = "@drawable/preview_5";

	@Override
	protected void init(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_preview_activity);
		// Read once here. updateContentViewText and the click listener both branch on it, so it
		// must be set before either of them runs.
		mIsLockExist = isExistSkin("com.evrotia.goscreenlock");
		boolean isExitGOSms = GoSmsUtils.isGoSmsExist(this);

		// When the lock screen is installed but the SMS app is not, control moves to the SMS
		// preview. finish() only marks this activity for closing, so the setup below still runs.
		if (mIsLockExist) {
			if (!isExitGOSms) {
				Intent i = new Intent(this, SMSThemePreviewActivity.class);
				startActivity(i);
				finish();
			}
		}

		internal = ComponentUtils.getUid(getApplicationContext());
		mScreenViewList = new ArrayList<ThemeListView>();
		mScreenView = (ThemeContainerView) findViewById(R.id.scrollview);
		mIndicatorView = (IndicatorView) findViewById(R.id.indicator);
		mDownloadButton = (Button) findViewById(R.id.download);
		tips = findViewById(R.id.tips_layout);
		mLockLogo = (ImageView) findViewById(R.id.logo);
		mLockLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon));
		// tips and mIndicatorView must be bound before initScanView, which changes the visibility
		// of tips and sizes the indicator. initScanView must finish before setViews, because it is
		// what fills mScreenViews.
		initButtonListener();
		initScanView();
		mScreenView.setViews(mScreenViews);
		mScreenView.setScreenChangedListener(new ScreenScrollerView.ScreenChangedListener() {
			@Override
			public void onScreenChanged(int whichScreen) {
				mIndicatorView.setFocusItem(whichScreen);
				mCurrentTab = whichScreen;
			}
		});
		// Restores the tab from a saved bundle. Without one, mCurrentTab keeps its current value,
		// and the indicator is focused to match it either way.
		if (savedInstanceState != null) {
			mCurrentTab = savedInstanceState
					.getInt("current_tab");
		}
		mIndicatorView.setFocusItem(mCurrentTab);
		updateContentViewText();
	}

	/**
	 * 是否存在相应的换肤应用
	 * 
	 * @param pkg
	 * @return
	 */
	private boolean isExistSkin(String pkg) {
		boolean isSuccess = false;
		try {
			// createPackageContext throws NameNotFoundException for a package that is not
			// installed, so reaching the next line means the package exists. The returned context
			// is not kept.
			createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
			isSuccess = true;
		} catch (PackageManager.NameNotFoundException e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 初始化按钮监听
	 */
	private void initButtonListener() {
		mButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mDownloadButton) {
					// When the lock screen is installed, its launch intent is started. Any failure
					// is only logged, and this activity closes either way.
					if (mIsLockExist) {
						PackageManager pm = getApplicationContext()
								.getPackageManager();
						try {
							Intent tmpIntent = pm
									.getLaunchIntentForPackage("com.evrotia.goscreenlock");
							safeStartActivity(getApplicationContext(), tmpIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
						return;
					}
					//目前只做直接跳去market
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.evrotia.goscreenlock&referrer=utm_source%3DLocker_remix_SMS_occean%26utm_medium%3Dbanner%26utm_campaign%3DGOAPP"));
					// Because the market app package is pinned, ActivityNotFoundException is
					// raised when that app is absent. The user then sees a toast instead of the
					// link going to another handler.
					marketIntent.setPackage("com.android.vending");
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(LockThemePreviewActivity.this, R.string.market_not_found, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			}
		};
		mDownloadButton.setOnClickListener(mButtonListener);
	}

	/**
	 * <br>
	 * 功能简述:启动电子市场
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean gotoMarket(Context context, String url) {
		boolean result = false;
		// 跳转指定应用的详情
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Returns true only when startActivity returns without throwing. FLAG_ACTIVITY_NEW_TASK
		// lets a context that is not an activity start it.
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			result = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过下载服务直接下载文件
	 * @param downloadURL
	 */
	private void gotoDownloadFileDirectly(String downloadURL) {
		Intent intent = new Intent();
		intent.setClass(this, GoDownloadService.class);
		// If looking up the string resource throws, the literal name is kept. Both values are
		// passed to GoDownloadService as extras under these keys.
		String downloadFileName = "GO Locker";
		try {
			downloadFileName = getResources().getString(
					R.string.server_download_file_name_locker);
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putExtra("downloadFileName", downloadFileName);
		intent.putExtra("downloadUrl", downloadURL);
		startService(intent);
	}

	/**
	 * <br>
	 * 功能简述:用浏览器打开指定地址
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean gotoBrowser(Context context, String url) {
		boolean isSuccess = false;
		Uri uri = Uri.parse(url);
		// Returns true only when a handler was started for the parsed address.
		if (uri != null) {
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(it);
				isSuccess = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * 初始化主题预览图
	 */
	private void initScanView() {
		if (mScreenViewList == null) {
			mScreenViewList = new ArrayList<ThemeListView>();
		}

		// Sets the number of preview pages. Index i selects the matching preview name, so with 2
		// only preview_1 and preview_2 are decoded. tips is shown here and hidden later by
		// updateContentViewText once the lock screen is known to be installed.
		int imgSize = 2;
		tips.setVisibility(View.VISIBLE); 
		for (int i = 0; i < imgSize; i++) {
			int resId = 0;
			switch (i) {
			case 0:
				resId = getResId(DRAWABLE_THEME_PREVIEW1,
						LockThemePreviewActivity.this);
				break;
			case 1:
				resId = getResId(DRAWABLE_THEME_PREVIEW2,
						LockThemePreviewActivity.this);
				break;
			case 2:
				resId = getResId(DRAWABLE_THEME_PREVIEW3,
						LockThemePreviewActivity.this);
				break;
			case 3:
				resId = getResId(DRAWABLE_THEME_PREVIEW4,
						LockThemePreviewActivity.this);
				break;
			case 4:
				resId = getResId(DRAWABLE_THEME_PREVIEW5,
						LockThemePreviewActivity.this);
			default:
				break;
			}
			int width = getResources().getDimensionPixelOffset(
					R.dimen.preview_width);
			int height = getResources().getDimensionPixelOffset(
					R.dimen.preview_height);
			// Decoded to roughly the preview dimensions. A failed decode gives a null bitmap, and
			// that page is still added.
			Bitmap bitmap = getBitmap(getResources(), resId, width, height);
			ThemeScanView scanView = new ThemeScanView(this);
			PreviewData data = new PreviewData();
			data.setViewType(ThemeScanView.TYPE_IMG);
			data.setBitmap(bitmap);
			scanView.init(data);
			mScreenViewList.add(scanView);

		}
		// 初始化指示器
		initIndicator(mScreenViewList.size());
		// The indicator count and this array come from the same list, so the number of dots
		// matches the number of pages.
		mScreenViews = mScreenViewList
				.toArray(new ThemeListView[0]);
	}

	private void initIndicator(int num) {
		mIndicatorView.setMargin(4);
		mIndicatorView.setSize(num);
	}

	protected void updateContentViewText() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name_sms_desc);
		Button btn = (Button) findViewById(R.id.download);
		TextView tips1 = (TextView) findViewById(R.id.tips1);
		// Without the lock screen, the button offers the download and the tip explains the
		// install. With it, the button applies the theme and the tips are hidden.
		if (!mIsLockExist) {
			btn.setText(R.string.download_file_name_lock);
			tips1.setText(R.string.dialogContent_install_lock);
		} else {
			btn.setText(R.string.theme_apply);
			tips.setVisibility(View.GONE);
		}
	}

	public static Bitmap getBitmap(Resources res, int resId, int expWidth,
			int expHeight) {
		int sample = 1;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只读取图片原始大小

		// 获取原始图片大小
		BitmapFactory.decodeResource(res, resId, opts);

		// 计算缩放比例
		int rw = (int) (opts.outWidth / (double) expWidth + 0.5);
		// Each ratio is rounded to the nearest whole number. For example, an outWidth of 800
		// against an expWidth of 360 gives 2.22 + 0.5, truncated to 2, and an outHeight of 1200
		// against 640 gives 1.875 + 0.5, also 2.
		int rh = (int) (opts.outHeight / (double) expHeight + 0.5);
		// The larger ratio is used. Ratios that round to 0 or 1 are clamped to 1, so the bitmap is
		// then decoded at full size.
		sample = rw > rh ? rw : rh;
		if (sample <= 1) {
			sample = 1;
		}
		// The second pass decodes the pixels using the chosen sample size. Running out of memory,
		// or any other decode failure, returns null instead of throwing.
		opts.inJustDecodeBounds = false;
		Bitmap bMap = null;
		try {
			// 加载缩放图片
			opts.inSampleSize = sample;
			bMap = BitmapFactory.decodeResource(res, resId, opts);
		} catch (OutOfMemoryError ofme) {
			// 内存不足：返回null
			bMap = null;
		} catch (Exception e) {
			// 加载图片失败：返回null
			bMap = null;
		}
		return bMap;
	}

	/**
	 * 根据图片的名称得到它的ID 格式：@xxx/名称(@drawable/logo)
	 * 
	 * @param conf
	 * @param context
	 * @return
	 */
	public int getResId(String conf, Context context) {
		// A null reference gives 0. A reference starting with @ gives the id from getIdentifier,
		// which is 0 when no such resource exists. Any other first character gives -1, and an
		// empty string throws from charAt.
		if (conf == null) {
			return 0;
		}
		int resId = -1;
		char ch = conf.charAt(0);
		switch (ch) {
		case '@':
			int idx = conf.indexOf(":");
			String packageName = context.getPackageName();
			// For @drawable/preview_1 there is no colon, so idx becomes 0, type is the text from 1
			// up to the slash ("drawable"), and the package is this app's own. In @pkg:type/name,
			// the text before the colon names the package instead.
			if (idx != -1) {
				packageName = conf.substring(1, idx);
			} else {
				idx = 0;
			}
			// If a reference has no slash, idx2 is -1 and the substring calls below throw.
			int idx2 = conf.indexOf("/");
			String type = conf.substring(idx + 1, idx2);
			String name = conf.substring(idx2 + 1);
			resId = context.getResources().getIdentifier(name, type,
					packageName);
			break;
		default:
			break;
		}

		return resId;
	}

	private String getVersionName() {
		String versionName = "";
		try {
			Context context = getApplicationContext();
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// Any Throwable, or a null PackageInfo, leaves the empty string as the result.
			if (pi != null) {
				versionName = pi.versionName;
			}
		} catch (Throwable e) {
		}
		return versionName;
	}

	public static void safeStartActivity(Context context, Intent intent) {
		// A null context does nothing. Not-found and security errors are logged, while other
		// runtime exceptions reach the caller, which is why the click handler wraps this call.
		if (context != null) {
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
