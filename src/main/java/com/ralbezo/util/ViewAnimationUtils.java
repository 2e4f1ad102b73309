/*
 * Plays the platform slide and fade animations on a view and switches its visibility around them.
 * In-animations make the view VISIBLE when they start, and out-animations set it to GONE when they
 * end. This way the view leaves the layout only after it has faded or slid away.
 */
package com.ralbezo.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimationUtils {

	public static void slideInLeft(Context c, final View v){
		inAnimation(c, v, android.R.anim.slide_in_left);
	}
	
	public static void slideOutRight(Context c, final View v){
		outAnimation(c, v, android.R.anim.slide_out_right);
	}
	
	public static void fadeIn(Context c, final View v){
		inAnimation(c, v, android.R.anim.fade_in);
	}
	
	public static void fadeOut(Context c, final View v){
		outAnimation(c, v, android.R.anim.fade_out);
	}
	
	private static void inAnimation(Context c, final View v, int animId){
		Animation anim = AnimationUtils.loadAnimation(c, animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Setting VISIBLE at start lets a view that was GONE or INVISIBLE be animated in
				// without the caller changing its visibility first.
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		v.setAnimation(anim);		
	}
	
	private static void outAnimation(Context c, final View v, int animId){
		Animation anim = AnimationUtils.loadAnimation(c, animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE rather than INVISIBLE also frees the view's space in the layout once the
				// animation has finished.
				v.setVisibility(View.GONE);
			}
		});
		
		v.setAnimation(anim);
	}
	
}
