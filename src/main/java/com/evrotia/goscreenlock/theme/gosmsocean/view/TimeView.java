/*
 * Renders a clock reading such as "09:45 PM" in one of two ways, chosen once in the constructor:
 * as text drawn with a Paint, or as a row of bitmaps fetched by resource name through
 * Global.getDrawable. In image mode, setTimeFormat picks which part of the time to show (hour,
 * minute, AM/PM or all of it) and loads the bitmap groups for that part. Then setTime turns the
 * string into a list of encoded image indices and a total width, and onDraw lays those images out
 * left to right. In text mode, setTime instead cuts out the substring to draw and measures it
 * against the font. Both modes set the width and height that onMeasure reports. Bitmaps are loaded
 * only by setTimeFormat, so in image mode it must be called before setTime.
 */
package com.evrotia.goscreenlock.theme.gosmsocean.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.gosmsocean.utils.Global;

import java.util.ArrayList;

public class TimeView extends ImageView {
	/**
	 * Each value is the position of its pattern in sTimeFormat, which lets setTimeFormat store the
	 * matching loop index directly as the type.
	 */
	private static final int TIME_FORMAT_HOUR = 0;
	private static final int TIME_FORMAT_MINUTE = 1;
	private static final int TIME_FORMAT_APM = 2;
	private static final int TIME_FORMAT_ALL = 3;

	/**
	 * Stays at ALL when setTimeFormat is never called or is given a string that matches no
	 * pattern.
	 */
	private int mTimeFormatType = TIME_FORMAT_ALL;

	// 12= hh:mm a, 24=kk:mm
	public static String[] sStrTimeFormat = { "hh:mm a", "kk:mm" };
	/**
	 * Patterns are compared with equals, so case and spacing must match exactly; a near match
	 * leaves the type unchanged.
	 */
	private static String[] sTimeFormat = { "HH", "MM", "A", "HH:MM A" };

	/**
	 * Shared group-0 digit set loaded from "<name>_<d>", used whenever a specialised group could
	 * not supply a digit.
	 */
	private ArrayList<Bitmap> mBitmapList;
	private ArrayList<Bitmap> mBitmapHoursOneList, mBitmapHoursTwoList;
	private ArrayList<Bitmap> mBitmapMinuteOneList, mBitmapMinuteTwoList;
	private ArrayList<Bitmap> mBitmapSymbolList;

	/**
	 * Each width list runs parallel to its bitmap list: entry i is the width of bitmap i, and both
	 * lists are filled in the same step.
	 */
	private ArrayList<Integer> mBitmapWidthList;
	private ArrayList<Integer> mBitmapHoursOneWidthList, mBitmapHoursTwoWidthList;
	private ArrayList<Integer> mBitmapMinuteOneWidthList, mBitmapMinuteTwoWidthList;
	private ArrayList<Integer> mBitmapSymbolWidthList;

	private Bitmap mTimeDotBitmap = null;
	private int mTimeDotWidth = 0;

	private Paint mPaint;
	/**
	 * Because setTime returns early when the new string equals this one, a first call with "00:00"
	 * computes nothing.
	 */
	private String mTime = "00:00"; // Hour & Minute
	private int mTime24 = 0; // 0 开启12小时显示格式 1为24小时显示格式
	/**
	 * In image mode this is the tallest loaded bitmap, raised by every loader; in text mode
	 * setTime recomputes it from the font metrics.
	 */
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	private String mImageFileName = null;
	/**
	 * Created only in image mode; it holds the encoded indices that onDraw walks, in drawing
	 * order.
	 */
	private ArrayList<Integer> mDrawImgIDList;

	private boolean mPicDraw = true;
	private int mFontSize = 16;
	private int mFontColor = Color.WHITE; // white is default
	/**
	 * Position of the AM/PM text in text mode; X is where the main text ends, and Y is a baseline.
	 */
	private int mAmpmPosX = 0;
	private int mAmpmPosY = 0;
	private String mRealTime = null;
	private String mAmpmTime = null;
	private boolean mChFlag = true;
	/**
	 * Cleared when a shared digit image is missing or too few shared digits exist; it is never set
	 * back to true, so from then on onDraw draws nothing.
	 */
	private boolean mIsImgEnough = true;
	private Context mContext = null;

	/**
	 * A null or empty fileName selects text drawing with mPaint. Otherwise digits are drawn from
	 * images, which are loaded only when setTimeFormat is called.
	 */
	public TimeView(Context context, String fileName, int time24) {
		super(context);
		mContext = context;
		if (Global.isChinese(context)) {
			mChFlag = true;
		} else {
			mChFlag = false;
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		if (fileName == null || fileName.length() < 1) {
			mPicDraw = false;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(mFontSize);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mTime24 = time24;
		} else {
			mImageFileName = fileName;
			mTime24 = time24;
			mDrawImgIDList = new ArrayList<Integer>();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A length of at least five covers "hh:mm", so a shorter time string leaves the view blank
		// in both modes.
		if (mTime.length() >= 5 && mIsImgEnough) {
			if (!mPicDraw) {
				if (mTime != null) {
					mPaint.setColor(mFontColor);
					// In 12-hour mode the main text sits on baseline mViewHeight and the AM/PM
					// text is drawn after it, at a quarter of the font size when the format is
					// ALL. The size is restored afterwards so that later measurements use the full
					// font.
					if (mTime24 == 0) {
						canvas.drawText(mRealTime, 0, mViewHeight, mPaint);
						if (mAmpmTime != null) {
							if (mTimeFormatType == TIME_FORMAT_ALL)
								mPaint.setTextSize(mFontSize / 4);
							canvas.drawText(mAmpmTime, mAmpmPosX, mAmpmPosY, mPaint);
						}
						mPaint.setTextSize(mFontSize);
					} else {
						canvas.drawText(mRealTime, 0, mViewHeight, mPaint);
					}
				}
			} else {
				// Images are top-aligned at y=0 and each one advances x by its stored width; an
				// index with no usable bitmap is skipped without moving x.
				int drawX = 0;
				Bitmap bitmap = null;
				for (int j = 0; j < mDrawImgIDList.size(); j++) {
					bitmap = getBitmapByIndex(mDrawImgIDList.get(j));
					if (bitmap != null && !bitmap.isRecycled()) {
						canvas.drawBitmap(bitmap, drawX, 0, mPaint);
						drawX += getBitmapWidthByIndex(mDrawImgIDList.get(j));
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored in favour of the size worked out by setTime, whatever the
		// parent offers.
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	/**
	 * Only the groups the current format needs are loaded; APM loads just the two symbol images,
	 * and HOUR or MINUTE skip the dot.
	 */
	private void initTimeElementBitmap(Context context, String fileName) {
		switch (mTimeFormatType) {
		case TIME_FORMAT_HOUR:
			initHoursElementBitmap(context, fileName);
			break;
		case TIME_FORMAT_MINUTE:
			initMinuteElementBitmap(context, fileName);
			break;
		case TIME_FORMAT_APM:
			initSymbolElementBitmap(context, fileName);
			break;
		case TIME_FORMAT_ALL:
			initHoursElementBitmap(context, fileName);
			initMinuteElementBitmap(context, fileName);
			initTimeDotElementBitmap(context, fileName);
			initSymbolElementBitmap(context, fileName);
			break;
		default:
			break;
		}
	}

	/**
	 * Tries ten names built from the pattern, e.g. base "t" with "%s_h1_%d" gives "t_h1_0" to
	 * "t_h1_9". On the first failure the list is emptied, so the lookup methods see size 0 and
	 * fall back to group 0, and the shared set is loaded with the plain base name.
	 */
	private void initBitmapTool(Context context, String fileName,
			String fileNameFormat, ArrayList<Bitmap> bitmapList,
			ArrayList<Integer> bitmapWidthList) {

		for (int i = 0; i < 10; i++) {

			String strFileName = String.format(fileNameFormat, fileName, i);
			try {
				BitmapDrawable dw = (BitmapDrawable) Global.getDrawable(
						mContext, strFileName);
				if (dw != null) {
					Bitmap bmp = dw.getBitmap();
					if (bmp != null) {
						bitmapList.add(bmp);
						mViewHeight = (bmp.getHeight() > mViewHeight ? bmp
								.getHeight() : mViewHeight);
						bitmapWidthList.add(bmp.getWidth());
					} else {
						bitmapList.clear();
						bitmapWidthList.clear();
						bitmapList = null;
						bitmapWidthList = null;
						// The fallback uses the base name, so the shared images are "<name>_0" to
						// "<name>_9"; initNormalBitmap loads them only on its first call.
						initNormalBitmap(context, fileName);
						break;
					}
				} else {
					bitmapList.clear();
					bitmapWidthList.clear();
					bitmapList = null;
					bitmapWidthList = null;
					initNormalBitmap(context, fileName);
					break;
				}
			} catch (Resources.NotFoundException e) {
				bitmapList.clear();
				bitmapWidthList.clear();
				initNormalBitmap(context, fileName);
				break;
			}
		}
	}

	/**
	 * Group 1 holds images for the first hour digit ("h1") and group 2 for the second ("h2"),
	 * matching positions 0 and 1 of the time string.
	 */
	private void initHoursElementBitmap(Context context, String fileName) {
		mBitmapHoursOneList = new ArrayList<Bitmap>();
		mBitmapHoursOneWidthList = new ArrayList<Integer>();
		String fileNameFormat = "%s_h1_%d";
		initBitmapTool(context, fileName, fileNameFormat, mBitmapHoursOneList,
				mBitmapHoursOneWidthList);
		mBitmapHoursTwoList = new ArrayList<Bitmap>();
		mBitmapHoursTwoWidthList = new ArrayList<Integer>();
		fileNameFormat = "%s_h2_%d";
		initBitmapTool(context, fileName, fileNameFormat, mBitmapHoursTwoList,
				mBitmapHoursTwoWidthList);
	}

	/**
	 * Groups 4 and 5 hold images for the first and second minute digits, at positions 3 and 4 of
	 * "hh:mm".
	 */
	private void initMinuteElementBitmap(Context context, String fileName) {
		mBitmapMinuteOneList = new ArrayList<Bitmap>();
		mBitmapMinuteOneWidthList = new ArrayList<Integer>();
		String fileNameFormat = "%s_m1_%d";
		initBitmapTool(context, fileName, fileNameFormat, mBitmapMinuteOneList,
				mBitmapMinuteOneWidthList);
		mBitmapMinuteTwoList = new ArrayList<Bitmap>();
		mBitmapMinuteTwoWidthList = new ArrayList<Integer>();
		fileNameFormat = "%s_m2_%d";
		initBitmapTool(context, fileName, fileNameFormat, mBitmapMinuteTwoList,
				mBitmapMinuteTwoWidthList);
	}

	/**
	 * On failure the fallback is given "<name>_dot" as its base, so unless a shared set is already
	 * loaded it looks for "<name>_dot_0" and so on. The dot itself has no digit substitute, so
	 * index 30 is then dropped by confirmImageIndex.
	 */
	private void initTimeDotElementBitmap(Context context, String fileName) {
		String strFileName = String.format("%s_dot", fileName);
		try {
			BitmapDrawable dw = (BitmapDrawable) Global.getDrawable(mContext,
					strFileName);
			if (dw != null) {
				Bitmap bmp = dw.getBitmap();
				if (bmp != null) {
					mTimeDotBitmap = bmp;
					mViewHeight = (bmp.getHeight() > mViewHeight ? bmp
							.getHeight() : mViewHeight);
					mTimeDotWidth = bmp.getWidth();
				} else {
					mTimeDotBitmap = null;
					initNormalBitmap(context, strFileName);
				}
			} else {
				mTimeDotBitmap = null;
				initNormalBitmap(context, strFileName);
			}
		} catch (Resources.NotFoundException e) {
			mTimeDotBitmap = null;
			initNormalBitmap(context, strFileName);
		}
	}

	/**
	 * Slot 0 is AM and slot 1 is PM. A Chinese locale asks for the "_cn" names first, and either
	 * slot failing empties both lists, so no AM/PM image is drawn.
	 */
	private void initSymbolElementBitmap(Context context, String fileName) {
		mBitmapSymbolList = new ArrayList<Bitmap>();
		mBitmapSymbolWidthList = new ArrayList<Integer>();
		String strFileName = null;
		String strFileNameEN = "";
		String strFileNameCN = "";
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				strFileNameEN = String.format("%s_am", fileName);
				strFileNameCN = String.format("%s_am_cn", fileName);
				if(Global.isChinese(context)){
					strFileName = strFileNameCN;
				}else{
					strFileName = strFileNameEN;
				}
			} else if (i == 1) {
				strFileNameEN = String.format("%s_pm", fileName);
				strFileNameCN = String.format("%s_pm_cn", fileName);
				if(Global.isChinese(context)){
					strFileName = strFileNameCN;
				}else{
					strFileName = strFileNameEN;
				}
			}
			try {
				BitmapDrawable dw = (BitmapDrawable) Global.getDrawable(
						mContext, strFileName);
				// fall back to the English image when no Chinese one exists
				if(dw == null && strFileName != null && strFileName.equals(strFileNameCN)){
					dw = (BitmapDrawable) Global.getDrawable(
							mContext, strFileNameEN);
					strFileName = strFileNameEN;
				}
				
				if (dw != null) {
					Bitmap bmp = dw.getBitmap();
					if (bmp != null) {
						mBitmapSymbolList.add(bmp);
						mViewHeight = (bmp.getHeight() > mViewHeight ? bmp
								.getHeight() : mViewHeight);
						mBitmapSymbolWidthList.add(bmp.getWidth());
					} else {
						mBitmapSymbolList.clear();
						mBitmapSymbolWidthList.clear();
						mBitmapSymbolList = null;
						mBitmapSymbolWidthList = null;
						initNormalBitmap(context, fileName);
						break;
					}
				} else {
					mBitmapSymbolList.clear();
					mBitmapSymbolWidthList.clear();
					mBitmapSymbolList = null;
					mBitmapSymbolWidthList = null;
					initNormalBitmap(context, fileName);
					break;
				}
			} catch (Resources.NotFoundException e) {
				mBitmapSymbolList.clear();
				mBitmapSymbolWidthList.clear();
				mBitmapSymbolList = null;
				mBitmapSymbolWidthList = null;
				initNormalBitmap(context, fileName);
				break;
			}
		}
	}

	/**
	 * Runs only while mBitmapList is null, so the first caller's base name decides the shared set.
	 * Loading stops at the first missing digit, keeping the digits found so far and hiding the
	 * whole view through mIsImgEnough.
	 */
	private void initNormalBitmap(Context context, String fileName) {
		if (mBitmapList == null) {
			mBitmapList = new ArrayList<Bitmap>();
			mBitmapWidthList = new ArrayList<Integer>();
			for (int i = 0; i < 10; i++) {
				String strFileName = String.format("%s_%d", fileName, i);
				try {
					BitmapDrawable dw = (BitmapDrawable) Global.getDrawable(
							mContext, strFileName);
					if (dw != null) {
						Bitmap bmp = dw.getBitmap();
						if (bmp != null) {
							mBitmapList.add(bmp);
							mViewHeight = (bmp.getHeight() > mViewHeight ? bmp
									.getHeight() : mViewHeight);
							mBitmapWidthList.add(bmp.getWidth());
						} else {
							mIsImgEnough = false;
							break;
						}
					} else {
						mIsImgEnough = false;
						break;
					}
				} catch (Resources.NotFoundException e) {
					mIsImgEnough = false;
					break;
				}

			}
		}
	}

	/**
	 * Returns the index unchanged when its group holds that digit, otherwise the bare digit (0-9)
	 * for the shared set. Group 3, the dot, has no shared image and is always returned unchanged;
	 * group 0 never is.
	 */
	private int transImageIndex(int index) {
		int type = index / 10;
		switch (type) {
		case 0:
			break;
		case 1:
			if (mBitmapHoursOneList != null
					&& mBitmapHoursOneList.size() > index % 10) {
				return index;
			}
			break;
		case 2:
			if (mBitmapHoursTwoList != null
					&& mBitmapHoursTwoList.size() > index % 10) {
				return index;
			}
			break;
		case 3:
			return index;
		case 4:
			if (mBitmapMinuteOneList != null
					&& mBitmapMinuteOneList.size() > index % 10) {
				return index;
			}
			break;
		case 5:
			if (mBitmapMinuteTwoList != null
					&& mBitmapMinuteTwoList.size() > index % 10) {
				return index;
			}
			break;
		default:
			break;
		}
		// Fallback path: e.g. index 45 with an empty minute-one group becomes 5, the shared "5".
		// If the shared set holds five or fewer images, this also hides the view.
		int temp = index % 10;
		if (mBitmapList.size() <= temp) {
			mIsImgEnough = false;
		}
		return temp;
	}

	/**
	 * Reports whether getBitmapByIndex would return a bitmap for this index; setDrawImgIDList uses
	 * it to keep unavailable images out of both the draw list and the width.
	 */
	private boolean confirmImageIndex(int index) {
		int type = index / 10;
		switch (type) {
		case 0:
			if (mBitmapList != null && mBitmapList.size() > index % 10) {
				return true;
			}
			break;
		case 1:
			if (mBitmapHoursOneList != null
					&& mBitmapHoursOneList.size() > index % 10) {
				return true;
			}
			break;
		case 2:
			if (mBitmapHoursTwoList != null
					&& mBitmapHoursTwoList.size() > index % 10) {
				return true;
			}
			break;
		case 3:
			if (mTimeDotBitmap != null) {
				return true;
			}
			break;
		case 4:
			if (mBitmapMinuteOneList != null
					&& mBitmapMinuteOneList.size() > index % 10) {
				return true;
			}
			break;
		case 5:
			if (mBitmapMinuteTwoList != null
					&& mBitmapMinuteTwoList.size() > index % 10) {
				return true;
			}
			break;
		case 6:
			if (mBitmapSymbolList != null
					&& mBitmapSymbolList.size() > index % 10) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	// Image index = group * 10 + digit; group 0 is the normal digit set,
	// 1/2 hour digits, 3 the dot, 4/5 minute digits, 6 am/pm.
	private void setDrawImgIDList(String strTime) {
		// For the ALL format, positions 0 to 4 of "hh:mm" map to groups 1 to 5 through i*10+10,
		// and a digit is added except at the colon. E.g. "09:45 PM" gives 10, 29, 30, 44, 55, then
		// 61 for PM. The APM format leaves start equal to end, so only the symbol is added.
		int start = 0;
		int end = 0;
		if (mTimeFormatType == TIME_FORMAT_ALL) {
			start = 0;
			end = 5;
		} else if (mTimeFormatType == TIME_FORMAT_HOUR) {
			start = 0;
			end = 2;
		} else if (mTimeFormatType == TIME_FORMAT_MINUTE) {
			start = 3;
			end = 5;
		}
		mDrawImgIDList.clear();
		mViewWidth = 0;
		int bitmapIndex = 0;
		for (int i = start; i < end; i++) {
			bitmapIndex = i * 10 + 10;
			if (i != 2) {
				if (strTime.length() < (i + 1)) {
					break;
				}
				String strSub = strTime.substring(i, i + 1);
				// The characters at digit positions must be decimal digits; any other character
				// makes parseInt throw.
				int num = Integer.parseInt(strSub);
				bitmapIndex += num;
			}
			bitmapIndex = transImageIndex(bitmapIndex);
			if (confirmImageIndex(bitmapIndex)) {
				mViewWidth += getBitmapWidthByIndex(bitmapIndex);
				mDrawImgIDList.add(bitmapIndex);
			}
		}
		// AM/PM is appended only in 12-hour mode and only when both symbol images loaded. The
		// check for "AM" is case-sensitive, and any other string counts as PM.
		if ((mTimeFormatType == TIME_FORMAT_APM ||
				mTimeFormatType == TIME_FORMAT_ALL) &&
				mTime24 != 1 &&
				mBitmapSymbolList != null &&
				mBitmapSymbolList.size() >= 2 &&
				mBitmapSymbolList.get(0) != null &&
				mBitmapSymbolList.get(1) != null) {
			if (strTime.contains("AM")) {
				if (confirmImageIndex(60)) {
					mViewWidth += getBitmapWidthByIndex(60);
					mDrawImgIDList.add(60);
				}
			} else {
				if (confirmImageIndex(61)) {
					mViewWidth += getBitmapWidthByIndex(61);
					mDrawImgIDList.add(61);
				}
			}
		}
	}

	public void setNowTime() {
	};

	public void setTime(String strTime) {
		// Nothing is recomputed or redrawn for an unchanged string, so changes made by setFontSize
		// or setTime24 show only after the time itself changes.
		if (mTime.compareTo(strTime) != 0) {
			mTime = strTime;
			if (!mPicDraw) {
				Paint.FontMetrics fm = mPaint.getFontMetrics();  
				// Height is the distance from the top metric to the descent plus two pixels, e.g.
				// top -15 and descent 4 give ceil(11)+2 = 13, which is the baseline used by
				// onDraw.
				mViewHeight = (int)(Math.ceil(0 - fm.top - fm.descent) + 2);
				if (mTime != null) {
					int start = 0;
					int end = 0;
					switch (mTimeFormatType) {
					case TIME_FORMAT_HOUR:
						start = 0;
						end = 2;
						break;
					case TIME_FORMAT_MINUTE:
						start = 3;
						end = 5;
						break;
					case TIME_FORMAT_ALL:
						start = 0;
						end = 5;
						break;
					default:
						break;
					}
					if (start != end) {
						mRealTime = mTime.substring(start, end);
					} else {
						mRealTime = "";
					}
					if (mTimeFormatType == TIME_FORMAT_ALL || mTimeFormatType == TIME_FORMAT_APM) {
						if (mTime24 == 0) {
							// Expects the "hh:mm a" layout, where index 6 starts the marker, e.g.
							// "09:45 PM" gives "PM"; a string shorter than six characters throws
							// here.
							mAmpmTime = mTime.substring(6);
							mAmpmPosX = (int) mPaint.measureText(mRealTime);
							boolean bAm = false;
							if (mAmpmTime.equalsIgnoreCase("am")) {
								bAm = true;
								if (mChFlag)
									mAmpmTime = "上午";
							} else {
								if (mChFlag)
									mAmpmTime = "下午";
							}
							if (mTimeFormatType == TIME_FORMAT_ALL)
								mPaint.setTextSize(mFontSize / 4);
							fm = mPaint.getFontMetrics();
							// With the ALL format, PM shares the main text's bottom baseline and
							// AM is raised to the top, using the metrics of the smaller font. The
							// APM format always uses the top position.
							if (!bAm && mTimeFormatType == TIME_FORMAT_ALL) {
								mAmpmPosY = mViewHeight;
							} else {
								mAmpmPosY = (int)(Math.ceil(0 - fm.top - fm.descent) + 2);
							}
							// The width spans the main text plus the AM/PM text measured at its
							// own size, before the full font size is restored.
							mViewWidth = mAmpmPosX + (int) mPaint.measureText(mAmpmTime);
							mPaint.setTextSize(mFontSize);
						} else {
							mViewWidth = (int) mPaint.measureText(mRealTime);
						}
					} else {
						mViewWidth = (int) mPaint.measureText(mRealTime);
					}
				}
				invalidate();
			} else {
				// The index list and width are rebuilt before measure so that onMeasure reports
				// the new size; the raw pixel values passed here are ignored by onMeasure anyway.
				setDrawImgIDList(mTime);
				measure(mViewWidth, mViewHeight);
				invalidate();
			}
		}
	}

	/**
	 * Decodes group = index / 10 and slot = index % 10, returning null for an unknown group or a
	 * slot beyond the loaded images.
	 */
	private Bitmap getBitmapByIndex(int index) {
		int type = index / 10;
		switch (type) {
		case 0:
			if (mBitmapList != null && mBitmapList.size() > index % 10) {
				return mBitmapList.get(index % 10);
			}
			break;
		case 1:
			if (mBitmapHoursOneList != null
					&& mBitmapHoursOneList.size() > index % 10) {
				return mBitmapHoursOneList.get(index % 10);
			}
			break;
		case 2:
			if (mBitmapHoursTwoList != null
					&& mBitmapHoursTwoList.size() > index % 10) {
				return mBitmapHoursTwoList.get(index % 10);
			}
			break;
		case 3:
			if (mTimeDotBitmap != null) {
				return mTimeDotBitmap;
			}
			break;
		case 4:
			if (mBitmapMinuteOneList != null
					&& mBitmapMinuteOneList.size() > index % 10) {
				return mBitmapMinuteOneList.get(index % 10);
			}
			break;
		case 5:
			if (mBitmapMinuteTwoList != null
					&& mBitmapMinuteTwoList.size() > index % 10) {
				return mBitmapMinuteTwoList.get(index % 10);
			}
			break;
		case 6:
			if (mBitmapSymbolList != null
					&& mBitmapSymbolList.size() > index % 10) {
				return mBitmapSymbolList.get(index % 10);
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * The size check reads the bitmap list but the value comes from the parallel width list, which
	 * is filled in the same step, so the two stay the same length.
	 */
	private int getBitmapWidthByIndex(int index) {
		int type = index / 10;
		switch (type) {
		case 0:
			if (mBitmapList != null && mBitmapList.size() > index % 10) {
				return mBitmapWidthList.get(index % 10);
			}
			break;
		case 1:
			if (mBitmapHoursOneList != null
					&& mBitmapHoursOneList.size() > index % 10) {
				return mBitmapHoursOneWidthList.get(index % 10);
			}
			break;
		case 2:
			if (mBitmapHoursTwoList != null
					&& mBitmapHoursTwoList.size() > index % 10) {
				return mBitmapHoursTwoWidthList.get(index % 10);
			}
			break;
		case 3:
			if (mTimeDotBitmap != null) {
				return mTimeDotWidth;
			}
			break;
		case 4:
			if (mBitmapMinuteOneList != null
					&& mBitmapMinuteOneList.size() > index % 10) {
				return mBitmapMinuteOneWidthList.get(index % 10);
			}
			break;
		case 5:
			if (mBitmapMinuteTwoList != null
					&& mBitmapMinuteTwoList.size() > index % 10) {
				return mBitmapMinuteTwoWidthList.get(index % 10);
			}
			break;
		case 6:
			if (mBitmapSymbolList != null
					&& mBitmapSymbolList.size() > index % 10) {
				return mBitmapSymbolWidthList.get(index % 10);
			}
			break;
		default:
			break;
		}
		return 0;
	}

	public String getTime() {
		return mTime;
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public int getTime24() {
		return mTime24;
	}

	/**
	 * Affects text mode only, and heights and widths are recomputed by the next setTime that
	 * changes the string.
	 */
	public void setFontSize(int value) {
		mFontSize = value;
		mPaint.setTextSize(mFontSize);
	}

	public void setFontColor(int value) {
		mFontColor = value;
	}

	/**
	 * Each call reloads the groups for the chosen format into new lists, while the shared set is
	 * kept because initNormalBitmap loads it only once.
	 */
	public void setTimeFormat(String format) {
		for (int i = 0; i < sTimeFormat.length; i++) {
			if (sTimeFormat[i].equals(format)) {
				mTimeFormatType = i;
				break;
			}
		}
		if (mImageFileName != null && mImageFileName.length() >= 1) {
			initTimeElementBitmap(getContext(), mImageFileName);
		}
	}

	/**
	 * Only the flag changes; the displayed layout follows it after the next setTime with a
	 * different string.
	 */
	public void setTime24(boolean isTime24) {
		if (isTime24) {
			mTime24 = 1;
		} else {
			mTime24 = 0;
		}
	}

	/**
	 * The same Paint is passed to drawBitmap, so the alpha applies to image mode as well as text
	 * mode.
	 */
	public void setTimeAlpha(int alpha) {
		if (mPaint != null)
			mPaint.setAlpha(alpha);
	}

	/**
	 * Only the shared digit set is recycled here. mPaint becomes null, so this must be the last
	 * call made on the view.
	 */
	public void onDestroy() {
		if (mBitmapList != null) {
			for (Bitmap bitmap : mBitmapList) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			mBitmapList.clear();
			mBitmapList = null;
		}
		if (mBitmapWidthList != null) {
			mBitmapWidthList.clear();
			mBitmapWidthList = null;
		}
		if (mDrawImgIDList != null) {
			mDrawImgIDList.clear();
			mBitmapWidthList = null;
		}
		mPaint = null;
	}

}
