/*
 * Stand-in for ViewPagerIndicator (com.viewpagerindicator.CirclePageIndicator), which no registry
 * serves. A View that shows where a ViewPager is: one circle per page of the pager's adapter, in a
 * centred row, the current page's circle filled and the others outlined. setViewPager attaches it
 * to a pager (again with the same or another pager is fine); it then follows page changes and
 * changes of the adapter's page count.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps viewPager, observedAdapter and currentPage in step through three listeners: a page
 * selection sets currentPage, an adapter swap moves countObserver to the new adapter, and a page
 * count change rereads the pager's current item, each followed by a new layout and redraw.
 * onMeasure and onDraw size and place the row from pageCount and a fixed 4 dp radius and 6 dp gap.
 * Unlike the library, which throws IllegalStateException, this stub accepts a pager without an
 * adapter, and it ignores radius and colour attributes set in the layout.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            observe(newAdapter);
            currentPage = pager.getCurrentItem();
            requestLayout();
            invalidate();
        }
    };

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager != null) {
                currentPage = viewPager.getCurrentItem();
            }
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = 4f * density;
        gap = 6f * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(68, 68, 68));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Math.max(1f, density));
        strokePaint.setColor(Color.rgb(136, 136, 136));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            // same pager: its adapter may be new
            observe(pager == null ? null : pager.getAdapter());
        } else {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(pageListener);
                viewPager.removeOnAdapterChangeListener(adapterListener);
            }
            viewPager = pager;
            if (pager != null) {
                pager.addOnPageChangeListener(pageListener);
                pager.addOnAdapterChangeListener(adapterListener);
            }
            observe(pager == null ? null : pager.getAdapter());
        }
        currentPage = pager == null ? 0 : pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private void observe(PagerAdapter adapter) {
        if (observedAdapter == adapter) {
            return;
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(countObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(countObserver);
        }
    }

    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = strokePaint.getStrokeWidth();
        int wantedW = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * gap + 2 * stroke);
        int wantedH = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * stroke);
        setMeasuredDimension(resolveSize(wantedW, widthMeasureSpec), resolveSize(wantedH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        int current = Math.max(0, Math.min(count - 1, currentPage));
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerH = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (innerW - rowWidth) / 2f + radius;
        float y = getPaddingTop() + innerH / 2f;
        for (int i = 0; i < count; i++) {
            if (i == current) {
                canvas.drawCircle(x, y, radius, fillPaint);
            } else {
                canvas.drawCircle(x, y, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
            }
            x += 2 * radius + gap;
        }
    }
}
