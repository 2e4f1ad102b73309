package com.ralbezo.activities;

import android.view.View;
import android.view.animation.Animation;

class ImageAnimationListener implements Animation.AnimationListener
{
    final RemoveImageClickListener holder;
    
    ImageAnimationListener(RemoveImageClickListener holder)
    {
        this.holder = holder;
    }
    
    /**
     * When the fade ends, the view is hidden and the bitmap is recycled. Both fields are cleared
     * even if the bitmap was already null, so no recycled bitmap stays referenced.
     */
    public void onAnimationEnd(Animation animation)
    {
        this.holder.activity.attachmentView.setVisibility(View.GONE);
        if(this.holder.activity.attachedBitmap != null)
            this.holder.activity.attachedBitmap.recycle();
        this.holder.activity.attachedBitmap = null;
        this.holder.activity.attachedUri = null;  
    }
    
    public void onAnimationRepeat(Animation animation)
    {
    }
    
    public void onAnimationStart(Animation animation)
    {
    }
    
}
