/*
 * A FrameLayout with no behaviour of its own; both constructors only pass their arguments to
 * FrameLayout.
 */
package com.renronix.rufenggroup.imgviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 的页面外框
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
