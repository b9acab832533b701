/*
 * Tilts each ViewPager page around its bottom centre in proportion to its offset from the current
 * position, up to 20 degrees at one full page away.
 */
package com.zenmeno.bracelet.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateDownPageTransformer implements ViewPager.PageTransformer {
	private static final float ROT_MAX = 20.0f;//最大旋转角度
	private float mRot;//旋转角度

	public void transformPage(View view, float position) {

		if (position < -1) { // [-Infinity,-1)

			// Pages more than one page away are set back upright.
			view.setRotation(0);
		} else if (position <= 1) { // [-1,1]
			if (position < 0) {
				// Pages to the left rotate counter-clockwise: position -0.5 gives -10 degrees.
				mRot = (ROT_MAX * position);
				view.setPivotX(view.getMeasuredWidth()*0.5f);
				view.setPivotY(view.getMeasuredHeight()*1.f);
				view.setRotation(mRot);

			} else {

				mRot = (ROT_MAX * position);
				view.setPivotX(view.getMeasuredWidth()*0.5f);
				view.setPivotY(view.getMeasuredHeight()*1.f);
				view.setRotation(mRot);

			}


		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setRotation(0);
		}

	}
}
