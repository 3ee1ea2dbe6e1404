/*
 * Touch events drive the state. ACTION_DOWN clears the old path, ACTION_MOVE adds each point the
 * finger enters through addPoint, and ACTION_UP calls finishPath, which builds the code with
 * getCode and reports it. mState holds a GestureConstants state for each point and mPath the
 * chosen indices in order; onDraw renders both, plus a line to the finger while mDrawing is set.
 * mDrawEnable gates all input, and only resetPath sets it again, so the host must call
 * clearDrawlineState after each callback.
 */
package com.telbera.meshequ.view.WidgetGesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch surface of the gesture lock: it draws the 3x3 points, follows the finger, joins every
 * point it passes through and, when the finger lifts, turns the path into a code of point numbers
 * ("1" top-left to "9" bottom-right, e.g. "1235789").
 * <p>
 * In verify mode the code is compared with the stored one and checkedSuccess() or checkedFail()
 * is called (a wrong path turns red); otherwise the code goes to onGestureCodeInput(code). The
 * path stays on screen, and further drawing is blocked, until clearDrawlineState is called.
 */
public class GestureDrawLine extends View {

    public interface GestureCallBack {
        /** A path was drawn while setting a gesture. */
        void onGestureCodeInput(String inputCode);

        /** The drawn path matches the stored gesture. */
        void checkedSuccess();

        /** The drawn path does not match the stored gesture. */
        void checkedFail();
    }

    private final boolean mIsVerify;
    private final String mPassWord;
    private final GestureCallBack mCallBack;

    /**
     * One state per point, indexed row by row: index = row * 3 + column.
     */
    private final int[] mState = new int[9];
    /**
     * Selected indices in the order they joined the path; none repeats, because addPoint only
     * accepts points still in the normal state.
     */
    private final List<Integer> mPath = new ArrayList<Integer>();
    private float mFingerX, mFingerY;
    private boolean mDrawing;
    /**
     * False while a finished path waits to be cleared; onTouchEvent then swallows every event.
     */
    private boolean mDrawEnable = true;

    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Posted by clearDrawlineState for a delayed clear; it is removed before each new post and on
     * ACTION_DOWN, so at most one clear is ever pending.
     */
    private final Runnable mClearTask = new Runnable() {
        @Override
        public void run() {
            resetPath();
        }
    };

    public GestureDrawLine(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        mIsVerify = isVerify;
        // mPassWord is never null, so the equals call in finishPath cannot fail on it.
        mPassWord = passWord == null ? "" : passWord;
        mCallBack = callBack;
        float density = context.getResources().getDisplayMetrics().density;
        mPointPaint.setStrokeWidth(2 * density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The code of the path currently on screen ("" when nothing is drawn). */
    public String getCode() {
        StringBuilder sb = new StringBuilder();
        for (Integer index : mPath) {
            // Indices are 0-based and codes 1-based, so the path [0, 1, 2] gives "123".
            sb.append(index + 1);
        }
        return sb.toString();
    }

    /** Wipes the path after delayTime ms; drawing stays blocked until then. */
    public void clearDrawlineState(long delayTime) {
        // Cancels any clear still pending, so a new call replaces the earlier timing instead of
        // adding a second reset.
        removeCallbacks(mClearTask);
        if (delayTime > 0) {
            mDrawEnable = false;
            postDelayed(mClearTask, delayTime);
        } else {
            // A delay of zero or less clears now and re-enables drawing at once.
            resetPath();
        }
    }

    private void resetPath() {
        mPath.clear();
        for (int i = 0; i < 9; i++) {
            mState[i] = GestureConstants.POINT_STATE_NORMAL;
        }
        mDrawing = false;
        mDrawEnable = true;
        invalidate();
    }

    private float cell() {
        // The grid is a square of side min(width, height), centred in the view, with each point at
        // the centre of one of its 3x3 cells. Example: a 600x900 view gives cell 200, point 0 at
        // (100, 250) and point 4 at (300, 450).
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (getWidth() - cell() * 3) / 2f + cell() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cell() * 3) / 2f + cell() * (index / 3 + 0.5f);
    }

    private float radius() {
        // A radius of 0.3 cell leaves a 0.4 cell gap between neighbouring circles, so a touch lies
        // inside at most one of them.
        return cell() * 0.3f;
    }

    /** The point whose circle contains (x, y), or -1. */
    private int pointAt(float x, float y) {
        float r = radius();
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            // Compares squared distances, so no square root is needed.
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    private void addPoint(int index) {
        // Ignores touches between circles and points already on the path or marked wrong.
        if (index < 0 || mState[index] != GestureConstants.POINT_STATE_NORMAL) {
            return;
        }
        // A point skipped over in a straight line (e.g. 2 between 1 and 3) is joined as well.
        if (!mPath.isEmpty()) {
            int last = mPath.get(mPath.size() - 1);
            int lr = last / 3, lc = last % 3, r = index / 3, c = index % 3;
            // Both sums even means a grid point lies exactly halfway. Example: from 0 (row 0, col
            // 0) to 8 (row 2, col 2) the middle is row 1, col 1, which is point 4. From 0 to 5
            // (row 1, col 2) the row sum is odd, so nothing is inserted.
            if ((lr + r) % 2 == 0 && (lc + c) % 2 == 0) {
                int middle = (lr + r) / 2 * 3 + (lc + c) / 2;
                // The middle point is added only if unused, and before index, so the path order
                // follows the finger.
                if (mState[middle] == GestureConstants.POINT_STATE_NORMAL) {
                    mState[middle] = GestureConstants.POINT_STATE_SELECTED;
                    mPath.add(middle);
                }
            }
        }
        mState[index] = GestureConstants.POINT_STATE_SELECTED;
        mPath.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDrawEnable) {
            // Returning true while blocked still consumes the gesture, so nothing beneath the pad
            // receives it.
            return true;
        }
        mFingerX = event.getX();
        mFingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClearTask);
                mPath.clear();
                for (int i = 0; i < 9; i++) {
                    mState[i] = GestureConstants.POINT_STATE_NORMAL;
                }
                mDrawing = true;
                // The first point counts only if the touch lands inside a circle; otherwise the
                // path starts with the first circle entered on a move.
                addPoint(pointAt(mFingerX, mFingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(pointAt(mFingerX, mFingerY));
                break;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                finishPath();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without any callback and re-enables input.
                resetPath();
                break;
            default:
                break;
        }
        // Redraws on every event so the loose line follows the finger.
        invalidate();
        return true;
    }

    private void finishPath() {
        // A lift with no point touched reports nothing and leaves input enabled.
        if (mPath.isEmpty()) {
            return;
        }
        // The finished path stays on screen until the screen clears it.
        mDrawEnable = false;
        String code = getCode();
        if (mIsVerify) {
            if (code.equals(mPassWord)) {
                mCallBack.checkedSuccess();
            } else {
                // Every point of a wrong path is marked, so onDraw colours its circles and,
                // through the first point, its lines in the wrong colour.
                for (Integer index : mPath) {
                    mState[index] = GestureConstants.POINT_STATE_WRONG;
                }
                mCallBack.checkedFail();
            }
        } else {
            mCallBack.onGestureCodeInput(code);
        }
    }

    private int colorOf(int state) {
        if (state == GestureConstants.POINT_STATE_WRONG) {
            return Color.parseColor("#FFE53935");
        }
        if (state == GestureConstants.POINT_STATE_SELECTED) {
            return Color.parseColor("#FF2D9CDB");
        }
        return Color.parseColor("#FFBBBBBB");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first point's state decides the line colour for the whole path: all WRONG after a
        // failed check, otherwise SELECTED.
        boolean wrong = !mPath.isEmpty() && mState[mPath.get(0)] == GestureConstants.POINT_STATE_WRONG;
        mLinePaint.setColor(colorOf(wrong ? GestureConstants.POINT_STATE_WRONG : GestureConstants.POINT_STATE_SELECTED));
        for (int i = 1; i < mPath.size(); i++) {
            int a = mPath.get(i - 1), b = mPath.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mLinePaint);
        }
        // While the finger is down, a segment runs from the last point to the finger; after the
        // lift only the joined segments remain.
        if (mDrawing && !mPath.isEmpty()) {
            int last = mPath.get(mPath.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mFingerX, mFingerY, mLinePaint);
        }
        float r = radius();
        // Circles are drawn after the lines, so the rings sit on top of the line ends; each
        // non-normal point also gets a filled centre dot a third of the radius.
        for (int i = 0; i < 9; i++) {
            mPointPaint.setColor(colorOf(mState[i]));
            mPointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), r, mPointPaint);
            if (mState[i] != GestureConstants.POINT_STATE_NORMAL) {
                mPointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), r / 3f, mPointPaint);
            }
        }
    }
}
