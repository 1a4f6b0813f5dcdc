/*
 * An ImageView that is always as tall as it is wide, cropping the image to fill the square.
 */
package com.renronix.rufenggroup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形、居中裁剪的图片
 */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		this(context, null);
	}

	public SquareCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is used for both axes, and then the height is forced to the measured
		// width. A measured width of 120 gives 120×120.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
