/*
 * Reads the text, the colour (default opaque black) and the size (default 14 sp) from styled
 * attributes. It measures itself with the line height as its width and the text run as its height.
 * It draws by translating the canvas and rotating it -90 degrees. setText is what both the
 * constructor and callers use, and it triggers a new layout and a redraw.
 */
package ast.android.streamworksmobile.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ast.android.streamworksmobile.R;

/**
 * Draws its text turned a quarter to the left, read from bottom to top.
 */
public class VerticalTextView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();
	private String text = "";

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView);
		String attrText = a.getString(R.styleable.VerticalTextView_text);
		paint.setColor(a.getColor(R.styleable.VerticalTextView_textColor, 0xFF000000));
		// 14 sp in pixels: at a scaledDensity of 2.0 this is 28 px.
		paint.setTextSize(a.getDimension(R.styleable.VerticalTextView_textSize, 14 * getResources().getDisplayMetrics().scaledDensity));
		// Returns the TypedArray to the shared pool; values read before this stay valid.
		a.recycle();
		setText(attrText);
	}

	public void setText(String text) {
		// A null becomes "" so that length(), getTextBounds and measureText in measure and draw
		// never see null.
		this.text = text == null ? "" : text;
		// A new text changes the measured height, so a redraw alone would keep the old size.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.getTextBounds(text, 0, text.length(), bounds);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// After rotation the line height lies across, so the width is descent minus ascent (ascent
		// is negative), rounded up, plus the horizontal padding.
		int width = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingLeft() + getPaddingRight();
		int height = bounds.width() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textWidth = paint.measureText(text);
		// The save and restore keep the translate and the rotate from affecting any later drawing
		// on the canvas.
		canvas.save();
		// X places the line box in the middle and moves the origin by -ascent, so the glyph tops
		// land at the box's left edge. Y starts the run below the middle: with a height of 100 and
		// a text width of 60, the text runs up from 80 to 20.
		canvas.translate((getWidth() - (fm.descent - fm.ascent)) / 2 - fm.ascent, (getHeight() + textWidth) / 2);
		canvas.rotate(-90);
		canvas.drawText(text, 0, 0, paint);
		canvas.restore();
	}
}
