/*
 * Declares two View operations, init and animate, for implementations to apply.
 */
package com.zenmeno.bracelet.utils.androidplayer.actions;

import android.view.View;

public interface Action {
	public void init(View view);

	public void animate(View view);
}
