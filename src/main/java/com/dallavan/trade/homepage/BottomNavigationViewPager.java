/*
 * A ViewPager whose swipe paging is switched off: both touch hooks return false unless
 * scrollEnabled is true, and nothing in the class sets it, so pages change only through calls made
 * in code.
 */
package com.dallavan.trade.homepage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BottomNavigationViewPager extends ViewPager {

  private boolean scrollEnabled = false;

  public BottomNavigationViewPager(Context context) {
    super(context);
  }

  public BottomNavigationViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return scrollEnabled ? super.onTouchEvent(ev) : false;
  }

}
