/*
 * Builds one grid tile as a RelativeLayout that stacks cell-sized layers. The first layer is a
 * tinted background image, then either a text label with a caption or a centered icon image, then
 * a bottom-right status area that holds a colored dot only when statusColor is given. The
 * container gets tileId as its view id and measures cellWidth by cellHeight. All images come from
 * MyAV.getCachedBitmap under the images folder of baseUrl. The caller adds listeners and tags to
 * the returned view.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;

/**
 * Builds individual input tile with icon/text and selection state
 */
public class TileBuilder {
	
	/**
	 * Create individual input tile with icon/text, label, and status indicator
	 */
	public RelativeLayout buildTile(Activity activity, Context context, String tileText, String tileLabel, int tileId, int cellWidth, int cellHeight, String borderColor, String statusColor) {
		// Every tile fetches the same background image; only its tint, taken from borderColor,
		// differs.
		Bitmap bitmap1 = MyAV.getCachedBitmap("btn_inputnew", MyAV.baseUrl+"images/btn_inputnew.png");
		RelativeLayout tileContainer = new RelativeLayout(context);
		tileContainer.setId(tileId);
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
		tileContainer.setLayoutParams(rlp0);
		BitmapDrawable drawable1 = new BitmapDrawable(bitmap1);
		LinearLayout tileBackground = new LinearLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(cellWidth,cellHeight);
		tileBackground.setLayoutParams(lp2);
		// parseColor accepts forms like "#B3B1B1" and throws on text it cannot parse. A result of
		// 0, fully transparent black, is replaced with opaque black so the multiply tint always
		// has full alpha.
		int colorVal = Color.parseColor(borderColor);
		if (colorVal == 0) {
			colorVal = Color.BLACK;
		}
		drawable1.setColorFilter(colorVal, PorterDuff.Mode.MULTIPLY);
		tileBackground.setBackgroundDrawable(drawable1);
		tileContainer.addView(tileBackground);
		String labelText;
		System.out.println("INPUT===="+tileText);
		// Any text holding a colon takes the text branch, but only a "TEXT" prefix picks the
		// second segment. So "TEXT:Tuner:#FFFFFF:0.8" shows "Tuner", while other colon text such
		// as "A:B" is shown whole.
		if (tileText !=null && tileText.contains(":")) {
			String[] split1=tileText.split(":");
			if (split1[0].equals("TEXT")) {
				labelText=split1[1];
			} else {
				labelText=tileText;
			}
			LinearLayout iconContainer = new LinearLayout(context);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int)(cellWidth),(int)(cellHeight));
			iconContainer.setLayoutParams(lp1);
			TextView tileTextView = new TextView(context);
			int lengthX=labelText.length();
			
			tileTextView.setText(labelText);
			tileTextView.setTypeface(MyAV.customTypeface,Typeface.NORMAL);
			// The text size is half the cell height in pixels, for example 40 px for an 80-pixel
			// cell; the caption below uses 8% of the cell width instead.
			tileTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(cellHeight*0.5));
			tileTextView.setTextColor(Color.BLACK);
			iconContainer.addView(tileTextView);
			iconContainer.setPadding(0,(int)(cellHeight*0.06),0,0);
			iconContainer.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			tileContainer.addView(iconContainer);
			LinearLayout labelContainer = new LinearLayout(context);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int)(cellWidth),(int)(cellHeight));
			labelContainer.setLayoutParams(lp3);
			TextView labelTextView = new TextView(context);
			labelTextView.setText(tileLabel);
			labelTextView.setTypeface(MyAV.customTypeface,Typeface.NORMAL);
			// Long captions stay on one line, using marquee ellipsizing with a repeat limit of one
			// instead of wrapping.
			labelTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			labelTextView.setMarqueeRepeatLimit(1);
			labelTextView.setHorizontallyScrolling(true);
			labelTextView.setSingleLine();
			labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(cellWidth*0.08));
			labelTextView.setTextColor(Color.WHITE);
			labelContainer.addView(labelTextView);
			labelContainer.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			tileContainer.addView(labelContainer);
		} else {
			// Without a colon, the text is used as an image name; for example "avhome" loads
			// images/avhome.png from baseUrl.
			Bitmap bitmap = MyAV.getCachedBitmap(tileText, MyAV.baseUrl+"images/"+tileText+".png");
			RelativeLayout iconContainer = new RelativeLayout(context);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(cellWidth,cellHeight);
			iconContainer.setLayoutParams(lp1);
			RelativeLayout iconImage = new RelativeLayout(context);
			// The icon is a square 80% of the cell height, centered in a cell-sized layer.
			int iconSize = (int)(cellHeight*0.8);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize,iconSize);
			iconImage.setLayoutParams(lp);
			iconImage.setBackground(new BitmapDrawable(bitmap));
			iconContainer.setHorizontalGravity(Gravity.CENTER);
			iconContainer.setVerticalGravity(Gravity.CENTER);
			iconContainer.addView(iconImage);
			tileContainer.addView(iconContainer);
		}
		if (statusColor != null) {
			LinearLayout statusContainer = new LinearLayout(context);
			RelativeLayout statusIndicator = new RelativeLayout(context);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((int)(cellWidth),(int)(cellHeight));
			statusContainer.setLayoutParams(lp4);
			// The dot is 20% of the cell height. With an 80-pixel cell it is 16 pixels, and the
			// right and bottom padding of size1/3 is 5 pixels.
			int size1 = (int)(cellHeight*0.2);
			RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(size1,size1);
			statusIndicator.setLayoutParams(lp5);
			int colorVal2 = Color.parseColor(statusColor);
			CircleLabelView view = new CircleLabelView(context, (int)(size1/2), 255, 0xFFE2E2E2, colorVal2, (int)(size1*0.45), (int)(MyAV.screenHeight*0.003), "", Color.WHITE, MyAV.customTypeface, null, null, 0.0);
			statusIndicator.addView(view);
			statusContainer.setHorizontalGravity(Gravity.RIGHT);
			statusContainer.setVerticalGravity(Gravity.BOTTOM);
			statusContainer.setPadding(0, 0, (int)(size1/3), (int)(size1/3));
			statusContainer.addView(statusIndicator);
			tileContainer.addView(statusContainer);
		} else {
			// Without a status color, an empty layer with the same size, gravity and padding is
			// still added, so the last child is always a status layer.
			LinearLayout statusContainer = new LinearLayout(context);
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams((int)(cellWidth),(int)(cellHeight));
			statusContainer.setLayoutParams(lp5);
			statusContainer.setHorizontalGravity(Gravity.RIGHT);
			statusContainer.setVerticalGravity(Gravity.BOTTOM);
			int size1 = (int)(cellHeight*0.2);
			statusContainer.setPadding(0, 0, (int)(size1/3), (int)(size1/3));
			tileContainer.addView(statusContainer);
		}
		return tileContainer;
	}
}
