/*
 * Scales the view about its centre in two phases that meet at LINE_TIME, and both branches give
 * the same line height at the switch.
 */
package com.calvafen.cookie.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 关闭电视效果
 * 先纵向压成一条横线，再横向收成一个点
 */
public class TVOffAnimation extends Animation {

	/** 压成横线所占的时间比例 */
	private final static float LINE_TIME = 0.7f;
	/** 横线的高度比例 */
	private final static float LINE_SCALE = 0.01f;

	/**
	 * Pivot for both scale steps, set from the view size in initialize.
	 */
	private float centerX, centerY;

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// This fixed 400 ms overrides any duration set before initialize.
		setDuration(400);
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		if (interpolatedTime < LINE_TIME) {
			// At time 0.35, halfway through the first phase, scaleY is 1 - 0.99 × 0.5 = 0.505. At
			// 0.7 it reaches 0.01.
			float scaleY = 1 - (1 - LINE_SCALE) * interpolatedTime / LINE_TIME;
			matrix.setScale(1, scaleY, centerX, centerY);
		} else {
			// scaleX falls from 1 at time 0.7 to 0 at time 1, for example 0.5 at 0.85.
			float scaleX = (1 - interpolatedTime) / (1 - LINE_TIME);
			matrix.setScale(scaleX, LINE_SCALE, centerX, centerY);
		}
	}
}
