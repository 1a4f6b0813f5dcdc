/*
 * Turns the two visible pages of a ViewPager as it scrolls. Callers register each page's object by
 * position with setObjectForPosition, and findViewFromObject maps a position back to its child
 * view through the adapter's isViewFromObject. onPageScrolled then rotates the views it finds.
 * Only CubeOut animates: the default Standard and every other effect scroll plainly, and a
 * position with no registered object is skipped.
 */
package com.renronix.rufenggroup.imgviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * 带切换效果的 ViewPager，CubeOut 为立方体外翻
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final SparseArray<Object> mObjs = new SparseArray<Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		if (o == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.CubeOut) {
			animateCube(findViewFromObject(position), findViewFromObject(position + 1), offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/** 左页绕右边、右页绕左边，各转 0 到 90 度 */
	private void animateCube(View left, View right, float offset) {
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			// At offset 0.25 the left page sits at 22.5 degrees and the right at -67.5; they near
			// 90 and 0 as offset nears 1.
			left.setRotationY(90.0f * offset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setRotationY(-90.0f * (1 - offset));
		}
	}
}
