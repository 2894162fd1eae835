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
	
	/**
	 * idx becomes the paint's ARGB colour value, not an index.
	 */
	public TextPrint(int dx, int dy, String sText, int size, int idx) {
		mTextPos.x = dx;
		mTextPos.y = dy;
		mText = sText;
		mFontSize = size;
		nColor = idx;
	}
	
	public void printText(Canvas canvas){
		Paint textPaint = new Paint();
		textPaint.setStrokeWidth(3);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(nColor);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(mFontSize);
		textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
		// drawText places text on its baseline, so adding the text size puts mTextPos near the
		// top. CENTER alignment makes x the horizontal centre.
		canvas.drawText(mText, mTextPos.x, mTextPos.y+textPaint.getTextSize(), textPaint);
	}
}
