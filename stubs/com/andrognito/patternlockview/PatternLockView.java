// Replacement for PatternLockView (com.andrognito.patternlockview library): a 3 by 3 grid of dots
// that follows the finger, draws the path between touched dots and reports the pattern to its
// listeners.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /**
     * This stub uses a fixed 3 by 3 grid and fixed colours and passes attrs only to View. The
     * library's view reads its dot count and its normal, correct and wrong colours from XML
     * attributes.
     */
    private static final int SIZE = 3;
    private static final int COLOR_IDLE = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF3F51B5;
    private static final int COLOR_WRONG = 0xFFE53935;

    /**
     * The library's PatternViewMode also defines AUTO_DRAW, which this stub leaves out.
     */
    public static final class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int WRONG = 2;

        private PatternViewMode() {
        }
    }

    public static class Dot {
        private final int mRow;
        private final int mColumn;

        public Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).mRow == mRow && ((Dot) o).mColumn == mColumn;
        }

        @Override
        public int hashCode() {
            return mRow * SIZE + mColumn;
        }

        /** The dot's number, 0 to 8, counted row by row from the top left. */
        @Override
        public String toString() {
            return String.valueOf(mRow * SIZE + mColumn);
        }
    }

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final List<Dot> mPattern = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewMode = PatternViewMode.CORRECT;
    private boolean mTactileFeedbackEnabled;
    private boolean mTracking;
    private float mTouchX;
    private float mTouchY;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedbackEnabled = enabled;
    }

    public void clearPattern() {
        mPattern.clear();
        mTracking = false;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
            listener.onCleared();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / (float) SIZE;
        float cellH = getHeight() / (float) SIZE;
        float dotRadius = Math.min(cellW, cellH) / 10f;
        int color = mViewMode == PatternViewMode.WRONG ? COLOR_WRONG : COLOR_CORRECT;

        mPathPaint.setColor(color);
        mPathPaint.setStrokeWidth(dotRadius / 2f);
        for (int i = 1; i < mPattern.size(); i++) {
            Dot a = mPattern.get(i - 1);
            Dot b = mPattern.get(i);
            canvas.drawLine(centerX(a.mColumn, cellW), centerY(a.mRow, cellH),
                    centerX(b.mColumn, cellW), centerY(b.mRow, cellH), mPathPaint);
        }
        if (mTracking && !mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.mColumn, cellW), centerY(last.mRow, cellH), mTouchX, mTouchY, mPathPaint);
        }

        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                boolean selected = mPattern.contains(new Dot(row, col));
                mDotPaint.setColor(selected ? color : COLOR_IDLE);
                canvas.drawCircle(centerX(col, cellW), centerY(row, cellH), selected ? dotRadius * 1.5f : dotRadius, mDotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture replaces whatever pattern is still shown and is drawn as CORRECT.
                mPattern.clear();
                mViewMode = PatternViewMode.CORRECT;
                mTracking = true;
                reach(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        reach(event.getHistoricalX(h), event.getHistoricalY(h));
                    }
                    reach(mTouchX, mTouchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    reach(mTouchX, mTouchY);
                    mTracking = false;
                    if (!mPattern.isEmpty()) {
                        List<Dot> pattern = new ArrayList<>(mPattern);
                        for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
                            listener.onComplete(pattern);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    clearPattern();
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /** Adds the dot under (x, y) if there is one and it is not in the pattern yet. */
    private void reach(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || mPattern.contains(dot)) {
            return;
        }
        if (mPattern.isEmpty()) {
            for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
                listener.onStarted();
            }
        }
        mPattern.add(dot);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        List<Dot> progress = new ArrayList<>(mPattern);
        for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
            listener.onProgress(progress);
        }
    }

    private Dot dotAt(float x, float y) {
        if (getWidth() <= 0 || getHeight() <= 0 || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return null;
        }
        float cellW = getWidth() / (float) SIZE;
        float cellH = getHeight() / (float) SIZE;
        int col = Math.min((int) (x / cellW), SIZE - 1);
        int row = Math.min((int) (y / cellH), SIZE - 1);
        float dx = x - centerX(col, cellW);
        float dy = y - centerY(row, cellH);
        float hitRadius = Math.min(cellW, cellH) / 3f;
        return dx * dx + dy * dy <= hitRadius * hitRadius ? new Dot(row, col) : null;
    }

    private static float centerX(int col, float cellW) {
        return (col + 0.5f) * cellW;
    }

    private static float centerY(int row, float cellH) {
        return (row + 0.5f) * cellH;
    }
}
