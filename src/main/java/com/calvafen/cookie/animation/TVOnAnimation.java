/*
 * Runs the parent transformation with time mirrored as 1 - t, so the view starts from a point and
 * ends at full size.
 */
package com.calvafen.cookie.animation;

import android.view.animation.Transformation;

/**
 * 打开电视效果，即关闭效果倒放
 * 从一个点横向展开成一条横线，再纵向展开成整个面板
 */
public class TVOnAnimation extends TVOffAnimation {

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(1 - interpolatedTime, t);
	}
}
