/*
 * Loads an animation resource through AnimationUtils and attaches a listener when one is given,
 * through one shared instance.
 */
package com.galravio.main.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 加载动画资源
 */
public class MyAnimationUnit {
	public static MyAnimationUnit instance = new MyAnimationUnit();

	public Animation getAnimation(Context context, int animResId,
			Animation.AnimationListener listener) {
		Animation anim = AnimationUtils.loadAnimation(context, animResId);
		// A null listener leaves the loaded animation's listener as it was.
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		return anim;
	}
}
