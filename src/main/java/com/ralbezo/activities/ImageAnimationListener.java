package com.ralbezo.activities;

import android.view.View;
import android.view.animation.Animation;

class ImageAnimationListener implements Animation.AnimationListener
{
    final FadeOutClickListener holder;
    
    ImageAnimationListener(FadeOutClickListener holder)
    {
        this.holder = holder;
    }
    
    /**
     * When the fade ends, the view is hidden and the bitmap is recycled. Both fields are cleared
     * even if image was already null, so no recycled bitmap stays referenced.
     */
    public void onAnimationEnd(Animation animation)
    {
        this.holder.activity.statusView.setVisibility(View.GONE);
        if(this.holder.activity.image != null)
            this.holder.activity.image.recycle();
        this.holder.activity.image = null;
        this.holder.activity.imageUri = null;  
    }
    
    public void onAnimationRepeat(Animation animation)
    {
    }
    
    public void onAnimationStart(Animation animation)
    {
    }
    
}
