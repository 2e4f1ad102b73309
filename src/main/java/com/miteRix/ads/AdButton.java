package com.miteRix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Banner view for an AdSlot. It draws its own gradient backgrounds for the normal, pressed and
 * focused states, shows the slot's icon above a hidden spinner, and plays a scale animation before
 * the click reaches the slot.
 */
class AdButton extends RelativeLayout implements Animation.AnimationListener, AdVisibilityListener {
   private static final Typeface labelTypeface = Typeface.create(Typeface.SANS_SERIF, 1);
   private int iconMargin; // px

   /* package */boolean animating;

   /* package */AdInfo listener;

   private int bgColor = Color.BLACK;

   private BitmapDrawable normalBackground;

   private BitmapDrawable focusedBackground;

   private BitmapDrawable pressedBackground;

   private int textColor = Color.WHITE;

   /* package */ImageView iconView;

   /* package */ProgressBar progressBar;

   private Drawable savedBackground;

   
   public AdButton(AdInfo adSlot, Context context) {
      super(context);
      // Passes no attributes, so the colors from this constructor always start as white text on
      // black.
      init(adSlot, context, null, 0);
   }

   
   /**
    * The slot must be non-null, because setListener is called on it before anything else.
    */
   private void init(AdInfo adSlot, Context context, AttributeSet attrs, int defStyle) {

      int textColor = 0xffffffff; // default: textColor = white
      int bgColor = 0xff000000; // default: bgColor = black
      listener = adSlot;
      // Registers this view for the onAdShown and onAdHidden callbacks.
      listener.setListener(this);
      normalBackground = null;
      pressedBackground = null;
      focusedBackground = null;
      progressBar = null;
      animating = false;

      if (adSlot != null) {
         setFocusable(true);
         setClickable(true);
         Bitmap icon = adSlot.getBitmap();
         iconView = null;

         iconMargin = 8;
         // Without an icon the margin stays 8. With one, it centers the icon in a 53px band: a
         // 37px icon gives (53 - 37) / 2 = 8. A 40px icon gives 6, because integer division drops
         // the odd pixel.
         if (icon != null) {
            // center the icon vertically in a 53px high banner
            iconMargin = (53 - icon.getHeight()) / 2;
            iconView = new ImageView(context);
            iconView.setImageBitmap(adSlot.getBitmap());
            RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(icon.getWidth(),
                  icon.getHeight());
            iconLayout.setMargins(iconMargin, iconMargin, 0, iconMargin);
            iconLayout.addRule(CENTER_IN_PARENT);
            iconView.setLayoutParams(iconLayout);
            // Ids 1 and 3 identify the icon and the spinner; keep them distinct.
            iconView.setId(1);
            addView(iconView);

            // The spinner is a square as tall as the icon, pinned to the left. It starts invisible
            // so only the icon shows.
            RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(icon
                  .getHeight(), icon.getHeight());
            progressLayout.setMargins(iconMargin, iconMargin, 0, iconMargin);
            progressLayout.addRule(ALIGN_PARENT_LEFT);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setId(3);
            progressBar.setLayoutParams(progressLayout);
            progressBar.setVisibility(View.INVISIBLE);
            addView(progressBar);
         }
      }

      if (attrs != null) {
         // Custom attributes are read from the app's own resource namespace. The defaults match
         // white text on black.
         String NS = "http://schemas.android.com/apk/res/" + context.getPackageName();
         textColor = 0xffffffff & attrs.getAttributeUnsignedIntValue(NS, "txtColor", 0xffffffff);
         bgColor = 0xffffffff & attrs.getAttributeUnsignedIntValue(NS, "bgColor", 0xff000000);
      }

      setTextColor(textColor);
      setBgColor(bgColor);
   }
   
   public void setTextColor(int color)
   {
      // Alpha is forced to 255, so 0x00336699 becomes 0xff336699 and no translucent color can be
      // set.
      this.textColor = 0xff000000 | color;
      postInvalidate();
   }

   public void setBgColor(int color)
   {
      // Does not redraw. The new color is used only when onSizeChanged rebuilds the backgrounds.
      this.bgColor = 0xff000000 | color;
   }
   
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      // A zero width or height skips the rebuild, since Bitmap.createBitmap rejects zero sizes.
      if ((w != 0) && (h != 0)) {

         Rect r = new Rect(0, 0, w, h);

         this.normalBackground = createDefaultBackground(r, Color.WHITE, this.bgColor);
         this.pressedBackground = createDefaultBackground(r, 0xffee7f27, 0xffffb400);
         this.focusedBackground = createBackground(r, Color.WHITE, this.bgColor, true);
         // Every size change resets the view to the normal background, even while it is focused or
         // pressed.
         this.setBackgroundDrawable(this.normalBackground);
      }
   }

   /**
    * Each field is cleared before its bitmap is recycled, so later reads see null rather than a
    * recycled bitmap.
    */
   void recycleBitmaps() {

      if (normalBackground != null) {
         BitmapDrawable d = normalBackground;
         normalBackground = null;
         recycleDrawable(d);
      }
      if (pressedBackground != null) {
         BitmapDrawable d = pressedBackground;
         pressedBackground = null;
         recycleDrawable(d);
      }
      if (focusedBackground != null) {
         BitmapDrawable d = focusedBackground;
         focusedBackground = null;
         recycleDrawable(d);
      }
   }

   private void recycleDrawable(BitmapDrawable d) {
      if (d != null) {
         Bitmap b = d.getBitmap();
         if (b != null)
            b.recycle();
      }
   }

   /**
    * Fills the whole rect with bg1. The top 43.75% gets a gradient from half-alpha bg2 to bg2, and
    * the rest is solid bg2. For a height of 53, pivotY = top + (int) 23.1875 = top + 23.
    */
   private static void drawGradientBackground(Canvas canvas, Rect rect, int bg1Color, int bg2Color) {

      Paint paint = new Paint();
      paint.setColor(bg1Color);
      paint.setAntiAlias(true);
      canvas.drawRect(rect, paint);

      int pivotY = rect.top + ((int) (rect.height() * 0.4375));

      // Faded bg2Color used for the gradient on the upper part
      int alpha = 127; // about 50% of 255
      int red = Color.red(bg2Color);
      int green = Color.green(bg2Color);
      int blue = Color.blue(bg2Color);
      int[] colors = new int[] { Color.argb(alpha, red, green, blue), bg2Color };
      // The gradient is drawn over the bg1 fill, so its 127-alpha top edge mixes bg1 and bg2 about
      // half and half.
      GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
      grad.setBounds(rect.left, rect.top, rect.right, pivotY);
      grad.draw(canvas);

      Rect out = new Rect(rect.left, pivotY, rect.right, rect.bottom);
      Paint paint2 = new Paint();
      paint2.setColor(bg2Color);
      canvas.drawRect(out, paint2);
   }

   private BitmapDrawable createDefaultBackground(Rect r, int bg1Color, int bg2Color) {
      return createBackground(r, bg1Color, bg2Color, false);
   }

   /**
    * Returns null on any failure, OutOfMemoryError included, so callers may set a null background.
    * The rect is drawn in bitmap coordinates, so it must start at 0,0.
    */
   private BitmapDrawable createBackground(Rect r, int bg1Color, int bg2Color, boolean focused) {
      BitmapDrawable d = null;
      try {
         Bitmap b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(b);
         drawGradientBackground(canvas, r, bg1Color, bg2Color);
         if (focused) {
            drawHighlightBorder(canvas, r);
         }
         d = new BitmapDrawable(b);
      } catch (Throwable e) {
         // no background on failure
      }
      return d;
   }

   @Override
   public void onAdHidden() {
      // Posted rather than run inline, so the work runs later from the view's message queue.
      post(new ImageResetThread(this));
   }

   @Override
   public void onAdShown() {
      post(new ImageToggleThread(this));
   }

   /**
    * The 3px stroke is centered on the bitmap edge, so only about half of it stays inside the
    * bitmap.
    */
   private static void drawHighlightBorder(Canvas canvas, Rect r) {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(0xffee7f27);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(3.0f);
      paint.setPathEffect(new CornerPathEffect(3.0f));

      Path path = new Path();
      RectF rrect = new RectF(r);
      path.addRoundRect(rrect, 3.0f, 3.0f, Path.Direction.CW);
      canvas.drawPath(path, paint);
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (Log.isLoggable("miteRix", Log.VERBOSE)) {
         Log.v("miteRix", "onKeyDown: keyCode=" + keyCode);
      }

      boolean consumed = false;

      // Center and Enter press on key down and click on key up. Other keys only pass through.
      switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
         setPressed(true);
         break;
      }

      // consumed is never set, so the superclass always sees the key as well.
      return consumed ? consumed : super.onKeyDown(keyCode, event);
   }

   public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (Log.isLoggable("miteRix", Log.VERBOSE)) {
         Log.v("miteRix", "onKeyUp: keyCode=" + keyCode);
      }

      boolean consumed = false;

      switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
         startClickAnimation();
         break;
      }

      // Also covers keys that start no click, so no key release leaves the view pressed.
      setPressed(false);
      return consumed ? consumed : super.onKeyUp(keyCode, event);
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      boolean consumed = false;
      int action = ev.getAction();
      if (Log.isLoggable("miteRix", Log.VERBOSE)) {
         Log.v("miteRix", "dispatchTouchEvent: action=" + action + " x=" + ev.getX() + " y=" + ev.getY());
      }

      if (action == MotionEvent.ACTION_DOWN) {
         setPressed(true);
      } else if (action == MotionEvent.ACTION_MOVE) {
         float x = ev.getX();
         float y = ev.getY();
         int left = 0;
         int top = 0;
         int right = getWidth();
         int bottom = getHeight();
         if (x < left || x > right || y < top || y > bottom) {
            setPressed(false);
         } else {
            setPressed(true);
         }
      } else if (action == MotionEvent.ACTION_UP) {
         // A click fires only if the view is still pressed when the finger lifts.
         if (isPressed()) {
            startClickAnimation();
         }
         setPressed(false);
      } else if (action == MotionEvent.ACTION_CANCEL) {
         setPressed(false);
      }

      return consumed ? consumed : super.dispatchTouchEvent(ev);
   }

   public boolean dispatchTrackballEvent(MotionEvent event) {
      if (Log.isLoggable("miteRix", Log.VERBOSE)) {
         Log.v("miteRix", "dispatchTrackballEvent: action=" + event.getAction());
      }

      boolean consumed = false;

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         setPressed(true);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
         // A trackball click needs focus rather than the pressed state.
         if (hasFocus()) {
            startClickAnimation();
         }
         setPressed(false);
      }

      return consumed ? consumed : super.onTrackballEvent(event);
   }

   /**
    * Either background may be null before the first size change or after a failed bitmap.
    */
   protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

      if (gainFocus) {
         setBackgroundDrawable(focusedBackground);
      } else {
         setBackgroundDrawable(normalBackground);
      }
   }

   /**
    * While animating, presses are ignored but releases still apply. On a press the current
    * background is saved, and on release it is restored, so a focused look survives a press.
    */
   public void setPressed(boolean pressed) {
      if (!pressed || !animating) {
         if (isPressed() != pressed) {
            Drawable b = normalBackground;
            int color = textColor;
            if (pressed) {
               savedBackground = getBackground();
               b = pressedBackground;
            } else {
               b = savedBackground;
            }

            setBackgroundDrawable(b);
            super.setPressed(pressed);

            invalidate();
         }
      }
   }

   /**
    * Acts only when pressed and not already animating. With an icon, it grows to 1.2x over 200 ms,
    * then shrinks almost to nothing over 299 ms from 200 ms on, 499 ms in all. Without an icon,
    * the slot is clicked at once.
    */
   private void startClickAnimation() {
      if (listener != null) {
         if (isPressed()) {
            setPressed(false);

            if (!animating) {
               animating = true;

               if (iconView != null) {
                  AnimationSet set = new AnimationSet(true);
                  float px = (float) iconView.getWidth() / 2.0f;
                  float py = (float) iconView.getHeight() / 2.0f;

                  ScaleAnimation scale = new ScaleAnimation(
                        1.0f, // fromX
                        1.2f, // toX
                        1.0f, // fromY
                        1.2f, // toY
                        px, // pivotX
                        py); // pivotY
                  scale.setDuration(200);
                  set.addAnimation(scale);
                  scale = new ScaleAnimation(1.2f, 0.001f, 1.2f, 0.001f, px, py);
                  scale.setDuration(299);
                  scale.setStartOffset(200);
                  scale.setAnimationListener(this);
                  set.addAnimation(scale);

                  // 500 ms = 200 + 299 + 1, so the click runs just after the shrink ends. It is
                  // timed by the delay, not by the animation listener.
                  postDelayed(new AdClickThread(this), 500);

                  iconView.startAnimation(set);
               } else {
                  listener.handleClick();
               }
            }
         }
      }
   }
  

   /**
    * All callbacks are empty; click timing relies on the postDelayed above.
    */
   @Override
   public void onAnimationEnd(Animation animation) {
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }
}
