/*
 * Custom view that draws one dot per pager page in a centered horizontal row, with a separate
 * highlighted dot drawn over the current page's dot. Dots are created in onAttachedToWindow from
 * the adapter's item count, so the pager and its adapter must be set by then. Positions are
 * computed in onLayout and painted in onDraw. setCurrentItem stores the page and triggers both
 * steps again.
 */
package com.dalleria.oneaccessex.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.databinding.library.baseAdapters.BR;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalleria.oneaccessex.setting.authenticator.AuthenticatorSettingModel;
import com.dalleria.oneaccessex.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public final class TutorialViewPagerIndicator extends View {
    /**
     * Both sizes are in dp and are converted to pixels in the constructor.
     */
    private static final int SPACING_DP = 10;
    private static final int RADIUS_DP = 6;

    private ViewPager2 viewPager;
    private List<IndicatorDot> dots;
    private IndicatorDot selectedDot;
    private int currentItem;

    private final float dotRadius;
    private final float dotWidth;
    private final float dotHeight;
    private final float spacing;

    public TutorialViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = DensityUtil.dip2px(context, RADIUS_DP);
        dotWidth  = 2 * dotRadius;
        dotHeight = 2 * dotRadius;
        spacing = DensityUtil.dip2px(context, SPACING_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An offscreen layer keeps the selected dot's SRC transfer mode confined to this view's
        // dots before the layer is composited back.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        for (IndicatorDot dot : dots) {
            drawDot(canvas, dot);
        }

        // Drawn last so it covers the current page's dot.
        if (selectedDot != null) drawDot(canvas, selectedDot);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no pager or adapter the dot list stays unset; with zero pages the list is empty and
        // no selected dot is created.
        if (viewPager == null) return;

        RecyclerView.Adapter adapter = viewPager.getAdapter();
        if (adapter == null) return;

        dots = new ArrayList<>();
        int count = adapter.getItemCount();
        if (count < 1) return;

        for (int i = 0; i < count; i++) {
            IndicatorDot dot = new IndicatorDot(new ShapeDrawable(new OvalShape()));
            dot.setColor(Color.parseColor(AuthenticatorSettingModel.xorDecode("")));
            dots.add(dot);
        }

        ShapeDrawable selectedDrawable = new ShapeDrawable(new OvalShape());
        selectedDot = new IndicatorDot(selectedDrawable);
        Paint paint = selectedDrawable.getPaint();
        paint.setColor(Color.parseColor(BR.J("")));
        paint.setAntiAlias(true);
        // SRC mode lets the selected dot replace the dot drawn beneath it
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();

        // With no dots there is nothing to position.
        if (dots == null || dots.size() <= 0) return;

        float centerY = 0.5f * height;
        float startOffset = computeStartOffset(width);

        for (int i = 0; i < dots.size(); i++) {
            IndicatorDot dot = dots.get(i);
            dot.setSize(dotWidth, dotHeight);
            // Top edge is half the view height minus the radius, which centers the dot vertically.
            dot.setY(centerY - dotRadius);
            // Example: radius 12px, spacing 20px, 3 dots, width 200 give a row width of 112 and an
            // offset of 44, so x is 44, 88 and 132.
            dot.setX(startOffset + (dotRadius * 2 + spacing) * i);
        }

        if (selectedDot == null) return;

        // currentItem must be a valid index into dots; it holds the last pager position passed to
        // setCurrentItem.
        IndicatorDot dot = dots.get(currentItem);
        selectedDot.setSize(dot.getWidth(), dot.getHeight());
        // The multiplier of zero leaves the highlight exactly over the current dot.
        selectedDot.setX(dot.getX() + (dotRadius * 2 + spacing) * 0);
        selectedDot.setY(dot.getY());
    }

    protected void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    protected void setCurrentItem(int position) {
        currentItem = position;
        // Requesting a layout reruns onLayout, which moves the highlight; invalidate repaints it.
        requestLayout();
        invalidate();
    }

    private float computeStartOffset(int parentWidth) {
        // n dots with n minus 1 gaps between them.
        float totalDotsWidth = dots.size() * (dotRadius * 2 + spacing) - spacing;

        // When the row is wider than the view it starts at the left edge and runs past the right
        // edge.
        if (parentWidth < totalDotsWidth) {
            return 0;
        } else {
            return (parentWidth - totalDotsWidth) / 2;
        }
    }

    private void drawDot(Canvas canvas, IndicatorDot dot) {
        canvas.save();
        // Moves the canvas to the dot's stored top-left corner; save and restore undo this move
        // before the next dot is drawn.
        canvas.translate(dot.getX(), dot.getY());
        ShapeDrawable drawable = dot.getDrawable();
        drawable.draw(canvas);
        canvas.restore();
    }
}
