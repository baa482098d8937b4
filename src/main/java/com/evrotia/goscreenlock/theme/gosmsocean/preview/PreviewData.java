/*
 * Plain holder for what one preview page shows: theme text fields, a bitmap and an image resource
 * id, plus the view type that ThemeScanView.init switches on.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.preview;

import android.graphics.Bitmap;

public class PreviewData {
	private String mThemeName;
	private String mThemeVersion;
	private String mDeveloper;
	private String mBlog;
	private String mEmail;
	private Bitmap mBitmap;
	/**
	 * Defaults to the text type, so image pages must set TYPE_IMG explicitly, as the preview
	 * activity does.
	 */
	private int mViewType = ThemeScanView.TYPE_INFO;
	/**
	 * Stays 0 unless set; the preview activity supplies bitmaps instead of resource ids.
	 */
	private int mImageResId = 0;

	public int getImageResId() {
		return mImageResId;
	}

	public void setImageResId(int mImageResId) {
		this.mImageResId = mImageResId;
	}

	public String getThemeName() {
		return mThemeName;
	}

	public void setThemeName(String mThemeName) {
		this.mThemeName = mThemeName;
	}

	public String getThemeVersion() {
		return mThemeVersion;
	}

	public void setThemeVersion(String mThemeVersion) {
		this.mThemeVersion = mThemeVersion;
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int mViewType) {
		this.mViewType = mViewType;
	}

	public String getDeveloper() {
		return mDeveloper;
	}

	public void setDeveloper(String mDeveloper) {
		this.mDeveloper = mDeveloper;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public String getBlog() {
		return mBlog;
	}

	public void setBlog(String mBlog) {
		this.mBlog = mBlog;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}
	
	
}
