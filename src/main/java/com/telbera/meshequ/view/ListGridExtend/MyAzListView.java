/*
 * Draws the 27 index labels in equal rows and maps the y position of a touch to a row. Each time
 * the touched row changes during a press or slide, the listener receives that label once. That row
 * stays highlighted until the finger lifts or the gesture is cancelled.
 */
package com.telbera.meshequ.view.ListGridExtend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar shown beside a contact list: "#" and the letters A to Z, drawn top to bottom.
 * Touching or sliding over a letter reports it once to the OnTouchingAzChangedListener, which
 * then scrolls its list to the first row with that initial.
 */
public class MyAzListView extends View {

    /** "#" comes first, as it sorts before the letters in the lists this bar indexes. */
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchingAzChangedListener {
        void onTouchingAzChanged(String s);
    }

    private OnTouchingAzChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The index of the highlighted label, or -1 when no finger is down; it also suppresses repeat
     * reports while the finger slides within one row.
     */
    private int mChoose = -1;
    private final float mLetterHeight;

    public MyAzListView(Context context) {
        this(context, null);
    }

    public MyAzListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The preferred row height, 1.5 times the 12sp text size, used when measuring and whenever
        // the view has no height yet.
        mLetterHeight = textSize * 1.5f;
    }

    public void setOnTouchingAzChangedListener(OnTouchingAzChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two text sizes of width and room for every row; resolveSize lets the parent's
        // spec prevail.
        int wantW = (int) (mPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int wantH = (int) (mLetterHeight * LETTERS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    private float rowHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Rows share whatever height the view actually got, so drawing and touch stay aligned even
        // when the parent squeezes the bar: 540 px of inner height gives 20 px rows.
        return h > 0 ? (float) h / LETTERS.length : mLetterHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChoose >= 0) {
            canvas.drawColor(Color.parseColor("#22000000"));
        }
        float row = rowHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF2D9CDB") : Color.parseColor("#FF666666"));
            mPaint.setFakeBoldText(i == mChoose);
            // Centres each label vertically in its row; ascent is negative, so subtracting half of
            // ascent plus descent moves the baseline below the row's centre.
            float baseline = getPaddingTop() + row * i + row / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(LETTERS[i], x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no top padding and 20 px rows, a touch at y 95 gives row 4, which is the label D;
        // an index past the last row is ignored below.
        int index = (int) ((event.getY() - getPaddingTop()) / rowHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < LETTERS.length && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingAzChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting clears the highlight and resets mChoose, so touching the same letter
                // again is reported again.
                mChoose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
