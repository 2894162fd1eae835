/*
 * Holds a string with its position, font size and color, and draws it horizontally centered on x
 * in a fake-bold italic serif face.
 */
package kcc.carplay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

public class TextPrint {
	public PointF mTextPos = new PointF(0, 0);
	public String mText;
	public int mFontSize;
	public int nColor;
	
	public TextPrint(int x, int y, String sText, int size, int color) {
		mTextPos.x = x;
		mTextPos.y = y;
		mText = sText;
		mFontSize = size;
		nColor = color;
	}
	
	public void printText(Canvas canvas){
		Paint textPaint = new Paint();
		textPaint.setStrokeWidth(3);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(nColor);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(mFontSize);
		textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
		// Adds the text size to y so that y marks roughly the top of the text rather than its
		// baseline; y=100 with size 20 puts the baseline at 120.
		canvas.drawText(mText, mTextPos.x, mTextPos.y+textPaint.getTextSize(), textPaint);
	}
}
