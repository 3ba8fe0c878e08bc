/*
 * A bookshelf entry that carries reading progress and catalog fields through Parcelable and draws
 * itself onto a Canvas: a cover icon, a title on one or two lines, and overlay badges for updates,
 * local files, folder bounds and selection circles. Badge sizes come from lc.icon measured against
 * a base of 127. Scaled badge bitmaps are kept in fields, so rescaling happens only when that size
 * changes. getIcon finds the cover in the held bitmap, then a reference, then the shared image
 * cache, and otherwise starts a Volley request whose reply stores the bitmap and broadcasts
 * LOAD_ICON. If measureTitle is called, it shortens name in place and sets titleMeasured, which
 * makes drawTitle draw a single line.
 */
package com.dortetix.read.bookshelf.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dortetix.read.AppData;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.text.DecimalFormat;

public class BookItem extends ItemInfo implements Parcelable {
	/**
	 * -1 means the item is not over a folder; drawFolderBound draws only for other values.
	 */
	private int isAboveFolder=-1;
	
	/**
	 * Badge bitmaps are fetched lazily from the pool and then replaced by their scaled copies.
	 */
	public Bitmap bitmapBlackCircle;
	public Bitmap bitmapCircleYes;
	/**
	 * Held for callers only; it is not written to the parcel.
	 */
	private Intent intent;
	
	public Bitmap upDataBitmap;// 有更新時的圖片
	public Bitmap localBitmap;//本地txt圖標
	public int isUpdate = 0;// 是否有更新 1有更新 0無更新
	public int onlineID;
	public String path;
	public long chapterTotal;// 网络书目录总章数
	public long lastDate;
	public String detailUrl;// 网络书目录url
	public int lastChapterPos = 0;
	public int lastPosition = 0;
	public String totalWordNum;
	public int gid;// 阅读相关
	public int nid;// 阅读相关
	public String author;
	public String price;
	public String source;
	public String description;
	public int status;
	public String folderID,folderName;
	public int folderOrder;
	public int orderId;
	public ScaleAnimation sAnim;
	//平移动
	public TranslateAnimation tAnim;
	
	public long timeStamp;
	

	/**
	 * Progress comes from the chapter index alone; lastPosition only decides the all-zero case,
	 * and a book without a chapter total shows 0.
	 * E.g. chapter 25 of 200 gives "12.5%".
	 */
	public String getPercent(){
		double percent;
		
		// && binds before ||, so the result is 0 when chapterTotal is 0, which also avoids
		// dividing by zero, or when both positions are 0.
		if (chapterTotal==0||lastChapterPos==0&&lastPosition==0) {
			percent = 0;
		}else {
			percent = (double)lastChapterPos*1/chapterTotal;			
		}
		// The pattern always keeps one decimal, so a zero result reads "0.0%".
		DecimalFormat df = new DecimalFormat("#0.0");
		return df.format(percent*100)+"%";
	}
	
	public BookItem() {
		super();
		type = 1;
	}

	/**
	 * Like the no-arg constructor, this one sets type to 1, which the parcel does not carry.
	 */
	public BookItem(Parcel in) {
		super();
		type = 1;
		this.readFromParcel(in);
	}
	
	public int getIsAboveFolder() {
		return isAboveFolder;
	}

	public void setIsAboveFolder(int isAboveFolder) {
		this.isAboveFolder = isAboveFolder;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 24 values. Bitmaps, animations, intent and isAboveFolder are not written, so a copy
	 * rebuilt from the parcel starts them at their defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(path);
		dest.writeString(author);
		dest.writeString(detailUrl);
		dest.writeInt(lastChapterPos);
		dest.writeInt(lastPosition);
		dest.writeLong(lastDate);
		dest.writeLong(chapterTotal);
		dest.writeInt(isUpdate);
		dest.writeInt(onlineID);
		dest.writeInt(gid);
		dest.writeInt(nid);
		dest.writeInt(status);
		dest.writeInt(orderId);
		dest.writeInt(folderOrder);
		dest.writeString(name);
		dest.writeString(coverUrl);
		dest.writeString(folderName);
		dest.writeString(folderID);
		dest.writeLong(timeStamp);
		dest.writeString(description);
		dest.writeString(source);
		dest.writeString(price);
		dest.writeString(totalWordNum);
	}
	
	private void readFromParcel(Parcel in) {  
        // read数据的顺序应该和write的顺序保持一致   
		id = in.readInt();
		path = in.readString();
		author = in.readString();
		detailUrl = in.readString();
		lastChapterPos = in.readInt();
		lastPosition = in.readInt();
		lastDate = in.readLong();
		chapterTotal = in.readLong();
		isUpdate = in.readInt();
		onlineID = in.readInt();
		gid = in.readInt();
		nid = in.readInt();
		status = in.readInt();
		orderId = in.readInt();
		folderOrder = in.readInt();
		name = in.readString();
		coverUrl = in.readString();
		folderName = in.readString();
		folderID = in.readString();
		timeStamp = in.readLong();
		description = in.readString();
		source = in.readString();
		price = in.readString();
		totalWordNum = in.readString();
    }  

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public long getChapterTotal() {
		return chapterTotal;
	}

	public void setChapterTotal(long chapterTotal) {
		this.chapterTotal = chapterTotal;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getFolderID() {
		return folderID;
	}

	public void setFolderID(String folderID) {
		this.folderID = folderID;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getFolderOrder() {
		return folderOrder;
	}

	public void setFolderOrder(int folderOrder) {
		this.folderOrder = folderOrder;
	}

	public static final int ON_YISOU_SEARCH = -1;
	public static final int ON_YISOU_BOOK_FILE = 1;
	public static final int ON_LOCAL_TXT = -2;
	
	
	/**
	 * 封面图加载完成后发送的广播
	 */
	public static final String LOAD_ICON = "LOAD_ICON";

	/**
	 * Draws the icon and then the title from the same origin; drawTitle moves the text down by
	 * lc.textTop.
	 */
	public void drawBoundIcon(LayoutCalculator lc, ObjectPool op, Canvas canvas,
			int x, int y, Paint paint,Paint iconPaint) {
		this.drawIcon(lc, op, canvas, x, y, iconPaint);
		this.drawTitle(lc, paint, canvas, x, y);
	
	}

	/**
	 * A null icon draws nothing; otherwise the bitmap is stretched through the pool before drawing
	 * at (x, y).
	 */
	public void drawIcon(LayoutCalculator lc, ObjectPool op, Canvas canvas,
			int x, int y, Paint iconPaint) {
		Bitmap icon = this.getIcon(lc, op);
		if (icon != null) {
			icon = op.stretch(icon);
			canvas.drawBitmap(icon, x, y, iconPaint);
		}
	}
	
	public static final int BOOK_TYPE_ONLINE = 0;
	
	public static final int STATUS_SERIAL = 0;
	public static final int STATUS_FINISH = 1;
	
	/**
	 * 位于文件夹上方时绘制文件夹图标
	 */
	public void drawFolderBound(LayoutCalculator lc, ObjectPool pp, Canvas canvas, int x, int y, Paint paint,float floor) {
		// Draws nothing for the -1 default or when the pool has no folder icon; floor is passed to
		// the pool's stretch.
		if (this.isAboveFolder!=-1) {
			Bitmap icon = pp.getFolderIcon();
			if (icon != null) {
				icon = pp.stretch(icon,floor);
				canvas.drawBitmap(icon, x, y, paint);
			}
		}
	}

	
	/**
	 * 绘制有更新的图标
	 * @param lc
	 * @param op
	 * @param canvas
	 * @param x
	 * @param y
	 */
	public void drawIconUpData(LayoutCalculator lc, ObjectPool op, Canvas canvas,
			int x, int y) {
		if (upDataBitmap == null) {
			upDataBitmap = op.getBitmapUpdata();
		}
		// With lc.icon at 127 the badge is 176 wide and 165 high; at 254 it is 352 by 330.
		int upDataIconH = (int)((165f*lc.icon)/127f);
		int upDataIconW = (int)((176f*lc.icon)/127f);
		
		if (upDataBitmap != null) {
			// The scaled copy replaces the field, so later calls at the same size skip scaling.
			if (upDataBitmap.getWidth() != upDataIconW || upDataBitmap.getHeight() != upDataIconH) {
				upDataBitmap = BitmapManager.createScaledBitmap(upDataBitmap, upDataIconW, upDataIconH, true);
			}
			canvas.drawBitmap(upDataBitmap, x, y, null);
		}
	}
	
	public void drawIconLocalTxt(LayoutCalculator lc, ObjectPool op, Canvas canvas,int x, int y) {
		if (localBitmap == null) {
			localBitmap = op.getBitmapLocalTxt();
		}
		// Width equals lc.icon and height is 51/127 of it, so 254 gives 254 by 102.
		int localIconH = (int)((51f*lc.icon)/127f);
		int localIconW = (int)((127f*lc.icon)/127f);
		
		if (localBitmap != null) {
			if (localBitmap.getWidth() != localIconW || localBitmap.getHeight() != localIconH) {
				localBitmap = BitmapManager.createScaledBitmap(localBitmap, localIconW, localIconH, true);
			}
			canvas.drawBitmap(localBitmap, x, y, null);
		}
	}
	
	/**
	 * 绘制黑色
	 * @param lc
	 * @param pp
	 * @param canvas
	 * @param x
	 * @param y
	 */
	public void drawBlackCircle(LayoutCalculator lc, ObjectPool pp, Canvas canvas, int x, int y) {
		if (bitmapBlackCircle == null) {
			bitmapBlackCircle = pp.getBitmapBlackCircle();
		}
		
		// The circle's side is 65/127 of lc.icon, so 127 gives 65. The pool must return a bitmap
		// here, because its width is read without a null test.
		int needW = (int)((65f*lc.icon)/127f);
		
		if (bitmapBlackCircle.getWidth() != needW || bitmapBlackCircle.getHeight() != needW) {
			bitmapBlackCircle = BitmapManager.createScaledBitmap(bitmapBlackCircle, needW, needW, true);
		}
		// Shifts the circle left by two thirds and up by one third of its side; with side 65 it is
		// drawn at x - 43, y - 21.
		int drawX = x - bitmapBlackCircle.getWidth() *2/3;
		int drawY = y - bitmapBlackCircle.getHeight()/3;
		
		canvas.drawBitmap(bitmapBlackCircle, drawX, drawY, null);
	}
	
	/**
	 * 绘制黑色的勾
	 * @param lc
	 * @param pp
	 * @param canvas
	 * @param x
	 * @param y
	 */
	public void drawBlackCircleYes(LayoutCalculator lc, ObjectPool pp, Canvas canvas, int x, int y) {
		if (bitmapCircleYes == null) {
			bitmapCircleYes = pp.getBitmapYesCircle();
		}
		
		// Uses the same size and offset rules as drawBlackCircle, so both circles cover the same
		// spot.
		int needW = (int)((65f*lc.icon)/127f);
		
		if (bitmapCircleYes.getWidth() != needW || bitmapCircleYes.getHeight() != needW) {
			bitmapCircleYes = BitmapManager.createScaledBitmap(bitmapCircleYes, needW, needW, true);
		}
		int drawX = x - bitmapCircleYes.getWidth() *2/3;
		int drawY = y - bitmapCircleYes.getHeight()/3;
		canvas.drawBitmap(bitmapCircleYes, drawX, drawY, null);
	}

	/**
	 * Estimates how many characters go past lc.getIconWidth by dividing the pixel overflow by the
	 * average character width. For example, 300 px over 10 characters against 200 px gives
	 * round(100 / 30) = 3. When the text fits, ratio stays 1 and the result is the pixel slack as
	 * zero or a negative number, so callers test for > 0.
	 */
	public int measureTitleSize(Paint paint,LayoutCalculator lc,String name){
		final int itemWidth = lc.getIconWidth();
		float fullSize = paint.measureText(name, 0, name.length());
		float ratio = 1;
		
		if (fullSize > itemWidth) {
			ratio = fullSize / name.length();
		}
		return Math.round((fullSize - itemWidth)/ratio);
	}
	
	/**
	 * Shortens name in place to fit lc.getItemWidth. For example, 300 px over 10 characters
	 * against 200 px gives ratio 30 and ceil(100 / 30) = 4, so length starts at 6.
	 */
	public void measureTitle(Paint paint,LayoutCalculator lc) {
		final int itemWidth = lc.getItemWidth();
		float fullSize = paint.measureText(name, 0, name.length());
		float ratio = 1;
		boolean needTrim = false;
		if (fullSize > itemWidth) {
			ratio = fullSize / name.length();
			needTrim = true;
		}
		
		int length = name.length();
		if (needTrim) {
			length = length - (int)FloatMath.ceil((fullSize - itemWidth)/ratio);
		}
		
		// The first measure is of the untrimmed name, so the loop runs at least once whenever name
		// overflows.
		float afterTrim = paint.measureText(name, 0, name.length());
		
		// Each pass keeps one character fewer from the front and appends "...", until the measured
		// width fits.
		while (afterTrim > itemWidth) {
			name =  name.subSequence(0,length)+"...";
			length--;
			afterTrim = paint.measureText(name, 0, name.length());
		}	
		// Once set, drawTitle skips its overflow estimate and draws one line.
		titleMeasured = true;
	}
	
	public void drawTitle(LayoutCalculator lc, Paint paint, Canvas canvas,
			int x, int y) {

		// Forces full opacity whatever alpha the caller's paint carries.
		paint.setAlpha(255);

		int outSize = 0;
		// When titleMeasured is set, outSize stays 0 and name is drawn as one line.
		if (!titleMeasured) {
			outSize = this.measureTitleSize(paint,lc, name);
		}
		int drawX = x;
		int nameLenth = name.length();
		
		//画一行文字
		CharSequence nameC =  name;
		// Two-line case: 14 characters with outSize 4 puts characters 0-9 on the first line and
		// 10-13 on the second.
		if (outSize > 0) {
			canvas.drawText(nameC.subSequence(0, nameLenth-outSize).toString(), drawX, lc.textTop + y, paint);
			
			Paint.FontMetrics fm = paint.getFontMetrics();
			// The second line sits one text height lower: descent minus top, rounded up, plus 2
			// px.
			int textH = (int)Math.ceil(fm.descent-fm.top) +2;
			
			//画第二行文字
			CharSequence nameW =  name.subSequence(nameLenth-outSize, nameLenth);
			outSize = this.measureTitleSize(paint,lc, nameW.toString());
			if (outSize > 0) {
				// If the second line still overflows, outSize + 1 trailing characters are dropped
				// and ".." appended; 10 characters with outSize 3 keep 6 plus "..".
				canvas.drawText(nameW.subSequence(0, nameW.length()-outSize-1).toString()+"..", drawX, lc.textTop + y+textH, paint);
			}else {
				canvas.drawText(nameW.toString(), drawX, lc.textTop + y+textH, paint);
			}
		}else {//只画出一行
			canvas.drawText(nameC.toString(), drawX, lc.textTop + y, paint);
		}
	}
	
	public Bitmap getIcon(final LayoutCalculator lc, final ObjectPool op) {
		Bitmap bitmap = null;
		final ImageLoader.ImageCache imageCache = AppData.getImageCacheManager();
		// A held icon is returned at once, skipping cache and network.
		if (icon != null) {
			bitmap = icon;
			return bitmap;
		} else if (iconRef != null && iconRef.get() != null) {
			bitmap = iconRef.get();
			icon = bitmap;
		}
		if (bitmap == null && getImgUrl() != null && !"".equals(getImgUrl()) && getImgUrl().contains("http://")) {
			bitmap = imageCache.getBitmap(getImgUrl());
			if (bitmap != null) {
				return bitmap;
			}
			// The reply is decoded as ARGB_4444 within lc.iconWidth by lc.iconHeight. While the
			// request runs, this call falls through and returns the default bitmap.
			ImageRequest imageRequest = new ImageRequest(getImgUrl(),
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							BookItem.this.setIcon(response);
							imageCache.putBitmap(BookItem.this.getImgUrl(),response);
							
							// 重新加載
							Intent intent = new Intent(LOAD_ICON);  
							// Listeners for LOAD_ICON can redraw, and the next getIcon then
							// returns the stored icon.
							AppData.getApplicationInstance().sendBroadcast(intent);
						}
					}, lc.iconWidth, lc.iconHeight,
					Bitmap.Config.ARGB_4444, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed load stores the default bitmap as icon, so later calls
							// return it without another request.
							BookItem.this.setIcon(op.getBitmapDefault());
						}
					});
			AppData.getRequestQueue().add(imageRequest);
		}else if (TextUtils.isEmpty(getImgUrl())) {
			bitmap = op.getBitmapLocal();
		}
		if (bitmap == null) {

			bitmap = op.getBitmapDefault();
		}
		return bitmap;
	}
	
	public void drawIconContent(LayoutCalculator lc, ObjectPool op, Canvas canvas,
			int x, int y, Paint iconPaint) {
		this.drawIcon(lc, op, canvas, x, y, iconPaint);
	}
	
	/**
	 * Rebuilds items through the Parcel constructor, which also restores type to 1.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BookItem createFromParcel(Parcel in) {
            return new BookItem(in);
        }
 
        public BookItem[] newArray(int size) {
            return new BookItem[size];
        }

	};
}
