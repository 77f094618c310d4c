/*
 * Draws a 3x3 grid of dots and turns touches into an ordered list of cells. Each cell can join
 * only once, and a skipped middle cell is added on its own. Touch points map to cells through hit
 * bands that cover the middle part of each cell. The cells are kept in mPattern and mirrored in
 * mPatternDrawLookup. The listener gets a copy of the list when a drawing starts, after each added
 * cell, when the finger lifts and when the drawing is cleared. The display mode and stealth mode
 * decide the colors and whether the path shows. Per-dot state in PatternDot is moved by
 * ValueAnimators during drawing and during the ANIMATE replay. The drawn cells and the mode
 * survive a save and restore of the view's state through PatternCodec.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.core.view.ViewCompat;

import com.priretec.lockmodule.view.PatternAuthView;
import com.dalleria.pattern.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern view: draws the dots and the path, takes touch input and reports the cells
 * to its {@link PatternListener}.
 */
public class PatternView extends View {

    // dot diameter as a part of the cell size
    private static final float DEFAULT_DOT_SIZE_RATIO = 0.2f;
    // path width as a part of the dot diameter
    private static final float DEFAULT_LINE_SIZE_RATIO = 0.4f;
    // how much a dot grows when it joins the pattern
    private static final float ACTIVATED_DOT_FACTOR = 1.5f;
    /**
     * Time for the end of the path to slide from the finger to a newly hit dot's center.
     */
    private static final long LINE_END_DURATION = 100L;
    /**
     * Each dot's replay step; step i starts after i times this value, so in a 4-cell replay the
     * last segment runs from 1200 to 1600 ms.
     */
    private static final long ANIMATE_STEP_DURATION = 400L;

    final int mRowCount = 3;
    final int mColumnCount = 3;
    /**
     * Fraction of a cell that accepts hits: with 300 px cells the band is 180 px, centered with 60
     * px margins, so touches near cell edges select nothing.
     */
    final float mHitFactor = 0.6f;

    /**
     * Cell size and the sizes below are set in updateSizes and stay 0 until the view has a size.
     */
    float mSquareWidth;
    float mSquareHeight;
    float mDotSize;
    float mDotSizeActivated;
    float mPathWidth;
    private float mDotSizeRatio = DEFAULT_DOT_SIZE_RATIO;
    private float mLineSizeRatio = DEFAULT_LINE_SIZE_RATIO;

    /**
     * True from the first hit cell until finger up, cancel or reset; while true, onDraw extends
     * the path to the finger.
     */
    boolean mPatternInProgress = false;
    /**
     * Set when the first cell of a drawing joins; resetPattern does not clear it.
     */
    boolean isStarted = false;
    /**
     * Mirrors mPattern for constant-time "already used" checks; addCellToPattern, resetPattern and
     * state restore always update both together.
     */
    final boolean[][] mPatternDrawLookup = new boolean[mRowCount][mColumnCount];
    /**
     * One reusable dot per cell, with index row * 3 + column, so 0 to 8.
     */
    final PatternDot[][] mDots = new PatternDot[mRowCount][mColumnCount];
    /**
     * Cells in drawing order; a capacity of 9 suffices because each cell joins at most once.
     */
    private final ArrayList<PatternCell> mPattern = new ArrayList<>(mRowCount * mColumnCount);

    /**
     * The eased curve moves the end of the path; the linear-out-slow-in curve grows a dot's
     * radius.
     */
    final Interpolator mFastOutSlowInInterpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    final Interpolator mLinearOutSlowInInterpolator = new PathInterpolator(0f, 0f, 0.2f, 1f);
    final AudioManager mAudioManager;
    private final PatternAccessibilityHelper mAccessibilityHelper;

    DisplayMode mDisplayMode = DisplayMode.CORRECT;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode = false;
    private PatternListener mListener;
    private PatternAuthView mAuthView;
    /**
     * The last touch point, and the start of a newly hit dot's path-end slide; -1 before any
     * touch.
     */
    private float mInProgressX = -1f;
    private float mInProgressY = -1f;

    /**
     * When true, each added cell's 1-based number is announced.
     */
    protected boolean talkBack = false;
    // dot color
    protected int patternColor;
    // color of the dots in the pattern
    protected int secondaryColor;
    // path color
    protected int lineColor;
    // color the path is drawn with now (errorColor in WRONG mode)
    protected int paintColor;
    protected int errorColor;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCurrentPath = new Path();

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Dots are created before anything else so that sizing and drawing always find all 9.
        for (int row = 0; row < mRowCount; row++) {
            for (int column = 0; column < mColumnCount; column++) {
                PatternDot dot = new PatternDot();
                dot.index = row * mColumnCount + column;
                mDots[row][column] = dot;
            }
        }

        patternColor = context.getColor(R.color.onepass_color_pattern_dot);
        secondaryColor = context.getColor(R.color.onepass_color_pattern_connected_dot);
        lineColor = context.getColor(R.color.onepass_color_pattern_line);
        // The path starts in the normal line color; WRONG mode swaps it for errorColor.
        paintColor = lineColor;
        errorColor = context.getColor(R.color.onepass_color_pattern_failure_line);

        // Round joins and caps give the path rounded corners and ends.
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAccessibilityHelper = new PatternAccessibilityHelper(this, this);
        // Hover events are routed to the helper in dispatchHoverEvent.
        ViewCompat.setAccessibilityDelegate(this, mAccessibilityHelper);
    }

    public void setOnPatternListener(PatternListener listener) {
        mListener = listener;
    }

    /**
     * The auth view whose standby timer restarts when a drawing begins.
     */
    public void setAuthView(PatternAuthView authView) {
        mAuthView = authView;
    }

    public void setInputEnabled(boolean inputEnabled) {
        mInputEnabled = inputEnabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * Hides the pattern drawn (stealth mode).
     */
    public void setHidePattern(boolean hide) {
        setInStealthMode(hide);
    }

    public void setDotColor(int color) {
        patternColor = color;
        invalidate();
    }

    public void setCircleColor(int color) {
        secondaryColor = color;
        invalidate();
    }

    public void setPathColor(int color) {
        lineColor = color;
        // The path color is recomputed so the change shows at once, even in WRONG mode.
        paintColor = mDisplayMode == DisplayMode.WRONG ? errorColor : lineColor;
        invalidate();
    }

    public void setErrorColor(int color) {
        errorColor = color;
        // A new error color only affects the path at once if the view is already in WRONG mode.
        paintColor = mDisplayMode == DisplayMode.WRONG ? errorColor : lineColor;
        invalidate();
    }

    /**
     * @param ratio dot diameter as a part of a cell's size (0 keeps the default)
     */
    public void setDotSizeRatio(float ratio) {
        // Values of 0 or below are ignored; before layout the width is 0, so the sizes stay 0
        // until onSizeChanged.
        if (ratio > 0) {
            mDotSizeRatio = ratio;
            updateSizes(getWidth(), getHeight());
        }
    }

    /**
     * @param ratio path width as a part of the dot diameter (0 keeps the default)
     */
    public void setLineSizeRatio(float ratio) {
        if (ratio > 0) {
            mLineSizeRatio = ratio;
            updateSizes(getWidth(), getHeight());
        }
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        paintColor = displayMode == DisplayMode.WRONG ? errorColor : lineColor;
        // ANIMATE starts replaying the current cells at once; the other modes only change colors.
        if (displayMode == DisplayMode.ANIMATE) {
            startPatternAnimation();
        }
        invalidate();
    }

    /**
     * Clears the pattern drawn, without notifying the listener.
     */
    public void clearPattern() {
        // Unlike ACTION_CANCEL, this does not call onPatternCleared.
        resetPattern();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int row = 0; row < mRowCount; row++) {
            for (int column = 0; column < mColumnCount; column++) {
                mPatternDrawLookup[row][column] = false;
                PatternDot dot = mDots[row][column];
                // Running animators are cancelled so they stop moving a dot that has just been
                // reset.
                if (dot.animator != null) {
                    dot.animator.cancel();
                    dot.animator = null;
                }
                // Radius returns to its resting value, and the replay progress goes back to none.
                dot.radius = mDotSize / 2;
                dot.animatedValue = 0f;
            }
        }
        mPatternInProgress = false;
        mDisplayMode = DisplayMode.CORRECT;
        paintColor = lineColor;
        invalidate();
    }

    // Sizes

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square: 1080 x 1500 becomes 1080 x 1080; if one side is 0, the other is used,
        // so 0 x 600 becomes 600 x 600.
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSizes(w, h);
    }

    /**
     * Example: 900 x 900 with no padding gives 300 px cells, a 60 px dot, a 90 px active dot, a 24
     * px path and a 30 px resting radius.
     */
    private void updateSizes(int w, int h) {
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) mColumnCount;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) mRowCount;
        mDotSize = Math.min(mSquareWidth, mSquareHeight) * mDotSizeRatio;
        mDotSizeActivated = mDotSize * ACTIVATED_DOT_FACTOR;
        mPathWidth = mDotSize * mLineSizeRatio;
        for (int row = 0; row < mRowCount; row++) {
            for (int column = 0; column < mColumnCount; column++) {
                mDots[row][column].radius = mDotSize / 2;
            }
        }
        invalidate();
    }

    float getCenterXForColumn(int column) {
        // Example: with no padding and 300 px cells, column 2 is centered at 750.
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    /**
     * @return the row whose hit area holds y, or -1
     */
    int getRowHit(float y) {
        // Example: with 300 px cells the band is 180 px starting at 60, so row 1 spans 360 to 540
        // and y = 350 returns -1.
        float hitSize = mSquareHeight * mHitFactor;
        float offset = getPaddingTop() + (mSquareHeight - hitSize) / 2f;
        for (int row = 0; row < mRowCount; row++) {
            float hitTop = offset + mSquareHeight * row;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return row;
            }
        }
        return -1;
    }

    /**
     * @return the column whose hit area holds x, or -1
     */
    int getColumnHit(float x) {
        float hitSize = mSquareWidth * mHitFactor;
        float offset = getPaddingLeft() + (mSquareWidth - hitSize) / 2f;
        for (int column = 0; column < mColumnCount; column++) {
            float hitLeft = offset + mSquareWidth * column;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return column;
            }
        }
        return -1;
    }

    final int getResourceId(String typeName, String resourceName) {
        // Looks the resource up by name in this app's package; 0 means not found.
        return getResources().getIdentifier(resourceName, typeName, getContext().getPackageName());
    }

    // Touch input

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            // Returning false when input is off leaves the event unconsumed.
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                // Reported as a click after each finger up, for accessibility.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only a drawing in progress is reset and reported on cancel.
                if (mPatternInProgress) {
                    resetPattern();
                    notifyPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleActionDown(MotionEvent event) {
        if (mAuthView != null) {
            // Every touch down restarts the auth view's standby timer.
            mAuthView.setTimer();
        }
        // A finished pattern left on screen is cleared, and the listener told, before a new
        // drawing begins.
        if (!mPattern.isEmpty()) {
            resetPattern();
            notifyPatternCleared();
        }
        float x = event.getX();
        float y = event.getY();
        mInProgressX = x;
        mInProgressY = y;
        detectAndAddHit(x, y);
        invalidate();
    }

    private void handleActionMove(MotionEvent event) {
        // Points batched into one move event are checked in order, so a fast swipe still catches
        // the cells it crosses.
        for (int i = 0; i < event.getHistorySize(); i++) {
            detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        detectAndAddHit(event.getX(), event.getY());
        mInProgressX = event.getX();
        mInProgressY = event.getY();
        invalidate();
    }

    /**
     * Ends the drawing: the pattern drawn goes to the listener.
     */
    public void handleActionUp() {
        // A finger up with no cells does nothing and sends no callback.
        if (!mPattern.isEmpty()) {
            mPatternInProgress = false;
            for (PatternCell cell : mPattern) {
                PatternDot dot = mDots[cell.row][cell.column];
                if (dot.animator != null) {
                    // Path-end animations still running are cancelled before the listener gets the
                    // pattern.
                    dot.animator.cancel();
                }
            }
            notifyPatternDetected();
            invalidate();
        }
    }

    private PatternCell detectAndAddHit(float x, float y) {
        PatternCell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }

        if (mPattern.isEmpty()) {
            // The first cell starts a drawing: mode back to CORRECT, the normal path color, then
            // onPatternStart.
            mPatternInProgress = true;
            mDisplayMode = DisplayMode.CORRECT;
            paintColor = lineColor;
            notifyPatternStarted();
        } else {
            // a skipped middle dot joins too
            PatternCell last = mPattern.get(mPattern.size() - 1);
            int rowDelta = cell.row - last.row;
            int columnDelta = cell.column - last.column;
            // Zero counts as even. From (0,0) to (2,2) the middle (1,1) joins first; (0,0) to
            // (2,0) adds (1,0); (0,0) to (1,2) has an odd delta and adds nothing.
            if (rowDelta % 2 == 0 && columnDelta % 2 == 0) {
                int middleRow = last.row + rowDelta / 2;
                int middleColumn = last.column + columnDelta / 2;
                // A middle cell that is already in the pattern is not added twice.
                if (!mPatternDrawLookup[middleRow][middleColumn]) {
                    addCellToPattern(PatternCell.of(middleRow, middleColumn));
                }
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private PatternCell checkForNewHit(float x, float y) {
        int row = getRowHit(y);
        if (row < 0) {
            return null;
        }
        int column = getColumnHit(x);
        if (column < 0) {
            return null;
        }
        // Passing back over a used dot adds nothing.
        if (mPatternDrawLookup[row][column]) {
            return null;
        }
        return PatternCell.of(row, column);
    }

    /**
     * Adds a cell to the pattern and notifies the listener.
     */
    public void addCellToPattern(PatternCell newCell) {
        // Stealth mode skips the animation, but the cell is still recorded and the listener still
        // notified.
        mPatternDrawLookup[newCell.row][newCell.column] = true;
        mPattern.add(newCell);
        if (!mInStealthMode) {
            startCellActivatedAnimation(newCell);
        }
        notifyCellAdded(newCell);
    }

    // Animations

    private void startCellActivatedAnimation(PatternCell cell) {
        // Before layout mDotSize is 0, so no animation runs.
        if (mDotSize <= 0) {
            return;
        }
        PatternDot dot = mDots[cell.row][cell.column];
        // The dot grows from the resting radius to the active radius over 96 ms;
        // StartRadiusAnimationTask runs at the end.
        startRadiusAnimation(mDotSize / 2, mDotSizeActivated / 2, 96L,
                mLinearOutSlowInInterpolator, dot, new StartRadiusAnimationTask(this, dot));

        // Slides the path end from the finger to the dot center; onDraw uses dot.x and dot.y while
        // dot.animator is set.
        ValueAnimator lineAnimator = ValueAnimator.ofFloat(0f, 1f);
        lineAnimator.addUpdateListener(new DotPositionAnimationUpdater(this, dot,
                mInProgressX, getCenterXForColumn(cell.column),
                mInProgressY, getCenterYForRow(cell.row)));
        lineAnimator.addListener(new ClearDotAnimatorOnEnd(this, dot));
        lineAnimator.setInterpolator(mFastOutSlowInInterpolator);
        lineAnimator.setDuration(LINE_END_DURATION);
        dot.animator = lineAnimator;
        lineAnimator.start();
    }

    void startRadiusAnimation(float start, float end, long duration, Interpolator interpolator,
                              PatternDot dot, Runnable endRunnable) {
        // Radii become scale factors against the resting radius: with a 60 px dot, half is 30, so
        // 45 becomes 1.5; scale and innerRadius are passed as their own start and end.
        float half = mDotSize / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new DotSizeAnimationUpdater(this, dot, dot.scale, dot.scale,
                dot.innerRadius, dot.innerRadius, start / half, end / half));
        animator.addListener(new RunnableOnAnimationEnd(this, endRunnable));
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.start();
    }

    // ANIMATE: replays the pattern dot by dot
    private void startPatternAnimation() {
        // Each dot's animatedValue goes from 0 to 1 after its staggered delay; onDraw stops the
        // path at the first dot still at 0.
        for (int i = 0; i < mPattern.size(); i++) {
            PatternCell cell = mPattern.get(i);
            PatternDot dot = mDots[cell.row][cell.column];
            dot.animatedValue = 0f;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new PatternAnimationListener(this, dot));
            animator.setStartDelay(i * ANIMATE_STEP_DURATION);
            animator.setDuration(ANIMATE_STEP_DURATION);
            animator.start();
        }
    }

    // Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        final int count = mPattern.size();
        final boolean animate = mDisplayMode == DisplayMode.ANIMATE;
        // Stealth mode hides the path and the highlighted dots unless the pattern is shown as
        // WRONG.
        final boolean showPattern = !mInStealthMode || mDisplayMode == DisplayMode.WRONG;

        if (showPattern && count > 0) {
            mPathPaint.setColor(paintColor);
            mPathPaint.setStrokeWidth(mPathWidth);
            mCurrentPath.rewind();
            for (int i = 0; i < count; i++) {
                PatternCell cell = mPattern.get(i);
                PatternDot dot = mDots[cell.row][cell.column];
                float x = getCenterXForColumn(cell.column);
                float y = getCenterYForRow(cell.row);
                if (i == 0) {
                    // The first cell only places the path's start.
                    mCurrentPath.moveTo(x, y);
                    continue;
                }
                if (animate) {
                    if (dot.animatedValue <= 0f) {
                        // Segments not yet started in the replay end the path here, so later cells
                        // stay hidden.
                        break;
                    }
                    PatternCell prev = mPattern.get(i - 1);
                    float prevX = getCenterXForColumn(prev.column);
                    float prevY = getCenterYForRow(prev.row);
                    // Example: previous x 150, target 450, animatedValue 0.5 gives 300.
                    x = prevX + (x - prevX) * dot.animatedValue;
                    y = prevY + (y - prevY) * dot.animatedValue;
                } else if (dot.animator != null) {
                    // While its slide runs, a segment ends at the dot's animated point, not at the
                    // center.
                    x = dot.x;
                    y = dot.y;
                }
                mCurrentPath.lineTo(x, y);
            }
            if (mPatternInProgress) {
                // During a drawing, a last segment follows the finger.
                mCurrentPath.lineTo(mInProgressX, mInProgressY);
            }
            canvas.drawPath(mCurrentPath, mPathPaint);
        }

        for (int row = 0; row < mRowCount; row++) {
            for (int column = 0; column < mColumnCount; column++) {
                PatternDot dot = mDots[row][column];
                // A used cell is highlighted only when the pattern is shown, and in ANIMATE only
                // once its segment has begun.
                boolean activated = showPattern && mPatternDrawLookup[row][column]
                        && (!animate || dot.animatedValue > 0f);
                int color = patternColor;
                if (activated) {
                    color = mDisplayMode == DisplayMode.WRONG ? errorColor : secondaryColor;
                }
                mDotPaint.setColor(color);
                // innerRadius shifts the circle vertically, and scale multiplies the radius.
                canvas.drawCircle(getCenterXForColumn(column),
                        getCenterYForRow(row) + dot.innerRadius, dot.radius * dot.scale, mDotPaint);
            }
        }
    }

    // Listener

    private void notifyPatternStarted() {
        isStarted = true;
        if (mListener != null) {
            mListener.onPatternStart();
        }
    }

    private void notifyCellAdded(PatternCell cell) {
        if (talkBack) {
            // Reads out the cell's index plus one.
            AccessibilityUtils.announceText(this, String.valueOf(cell.index + 1));
        }
        if (mListener != null) {
            // The listener gets a copy, so later changes to mPattern do not reach a list it keeps.
            mListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    private void notifyPatternDetected() {
        if (mListener != null) {
            mListener.onPatternDetected(new ArrayList<>(mPattern));
        }
    }

    private void notifyPatternCleared() {
        if (mListener != null) {
            mListener.onPatternCleared();
        }
    }

    // Accessibility, saved state

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The accessibility helper gets hover events first; the view sees them only if the helper
        // declines.
        if (mAccessibilityHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The cells are stored encoded, and the mode as its ordinal.
        return new PatternSavedState(super.onSaveInstanceState(), mRowCount, mColumnCount,
                PatternCodec.encode(mPattern), mDisplayMode.ordinal(), mInputEnabled,
                mPatternInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        PatternSavedState savedState = (PatternSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restored cells are put back directly, with no animation and no listener calls.
        resetPattern();
        List<PatternCell> pattern = PatternCodec.decode(savedState.getPattern());
        for (PatternCell cell : pattern) {
            mPatternDrawLookup[cell.row][cell.column] = true;
            mPattern.add(cell);
        }
        // The ordinal maps back through values(), so DisplayMode's order decides which mode comes
        // back.
        mDisplayMode = DisplayMode.values()[savedState.getDisplayMode()];
        paintColor = mDisplayMode == DisplayMode.WRONG ? errorColor : lineColor;
        mInputEnabled = savedState.isInputEnabled();
        mPatternInProgress = savedState.isInProgress();
        invalidate();
    }
}
