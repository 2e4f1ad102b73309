package com.ralbezo.activities;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Binds image cells of a SimpleAdapter row by treating the bound value as a drawable resource id.
 */
class SmileyViewBinder implements SimpleAdapter.ViewBinder
{
	final SendMessageActivity activity;
	SmileyViewBinder(SendMessageActivity activity)
	{
		this.activity = activity;
	}
	public boolean setViewValue(View view, Object data, String textRepresentation)
	{
		boolean bound = false;
		if (view instanceof ImageView)
		{
			// The value must be an Integer resource id, or this cast throws ClassCastException.
			int templateResId = (Integer) data;
			Drawable srcDrawable = activity.getResources().getDrawable(templateResId);
			ImageView tempImageView = (ImageView) view;
			tempImageView.setImageDrawable(srcDrawable);
			bound = true;
		}
		// False for any other view, so SimpleAdapter applies its own default binding.
		return bound;
	}
}
