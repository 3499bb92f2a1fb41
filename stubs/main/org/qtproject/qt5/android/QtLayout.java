// Stand-in for Qt for Android's QtLayout: a ViewGroup placing children at their LayoutParams x/y.
package org.qtproject.qt5.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class QtLayout extends ViewGroup {
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public QtLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out GONE children too, unlike Qt's QtLayout, which skips them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int x = lp instanceof LayoutParams ? ((LayoutParams) lp).x : 0;
            int y = lp instanceof LayoutParams ? ((LayoutParams) lp).y : 0;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    public void moveChild(View view, int index) {
        if (view != null && indexOfChild(view) != -1) {
            detachViewFromParent(view);
            attachViewToParent(view, index, view.getLayoutParams());
            requestLayout();
        }
    }
}
