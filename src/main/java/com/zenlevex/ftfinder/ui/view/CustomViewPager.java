/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch hooks return
 * false, so swipes are neither intercepted from children nor consumed. Page changes made in code
 * are unaffected because only touch handling is overridden.
 */
package com.zenlevex.ftfinder.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Starts as true from the constructor.
     */
    public void setPagingEnable(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
