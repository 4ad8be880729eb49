/*
 * Builds a rounded, semi-transparent badge that shows a small icon and, on a first tap, animates
 * wider to reveal a text label, then shrinks back after a delay. A tap while it is wide passes the
 * click URL and click target to g.a. AdChoicesView only wraps one AdChoicesLabel and always gives
 * it the fixed label "AdChoices". The label's expanded flag is the shared state: expand() sets it,
 * the delayed collapse clears it, and the touch listener reads it to choose between expanding and
 * opening the URL.
 */
package com.facebook.ads.internal.view.overlay;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.internal.util.aj;
import com.facebook.ads.internal.util.g;
import com.facebook.ads.internal.util.s;
import com.facebook.ads.internal.util.v;

public class AdChoicesView extends n
{
  private final AdChoicesLabel label;

  public AdChoicesView(Context paramContext, String paramString1, String paramString2, float[] paramArrayOfFloat)
  {
    super(paramContext);
    // The constructor's string arguments change order on the way in: paramString1 becomes the
    // label's click URL and paramString2 its click target.
    this.label = new AdChoicesLabel(paramContext, "AdChoices", paramString1, paramArrayOfFloat, paramString2);
    addView(this.label);
  }

  public static class AdChoicesLabel extends RelativeLayout
  {
    private final String clickUrl;
    private ImageView icon;
    private final String label;
    private final DisplayMetrics metrics;
    /**
     * This is true from the start of the widening animation until the delayed collapse begins.
     * Because the touch listener reads it, a second tap during the widening already counts as a
     * tap on the expanded label.
     */
    boolean expanded = false;
    /**
     * The text starts with zero width, so only the icon shows until expand() animates the width
     * up.
     */
    TextView text;
    private final String clickTarget;

    public AdChoicesLabel(Context paramContext, String paramString1, String paramString2, float[] paramArrayOfFloat, String paramString3)
    {
      super(paramContext);
      this.label = paramString1;
      this.clickUrl = paramString2;
      this.clickTarget = paramString3;
      this.metrics = paramContext.getResources().getDisplayMetrics();
      GradientDrawable localGradientDrawable = new GradientDrawable();
      localGradientDrawable.setColor(-16777216);
      // An alpha of 178 out of 255 leaves the fill about 70% opaque.
      localGradientDrawable.setAlpha(178);
      // paramArrayOfFloat must hold at least four dp radii, in setCornerRadii's corner order:
      // top-left, top-right, bottom-right, bottom-left. Each radius is copied into an x and y pair
      // and scaled to pixels, so 5 dp at density 2.0 gives 10 px for both radii of that corner.
      float[] arrayOfFloat = new float[8];
      arrayOfFloat[0] = (paramArrayOfFloat[0] * this.metrics.density);
      arrayOfFloat[1] = (paramArrayOfFloat[0] * this.metrics.density);
      arrayOfFloat[2] = (paramArrayOfFloat[1] * this.metrics.density);
      arrayOfFloat[3] = (paramArrayOfFloat[1] * this.metrics.density);
      arrayOfFloat[4] = (paramArrayOfFloat[2] * this.metrics.density);
      arrayOfFloat[5] = (paramArrayOfFloat[2] * this.metrics.density);
      arrayOfFloat[6] = (paramArrayOfFloat[3] * this.metrics.density);
      arrayOfFloat[7] = (paramArrayOfFloat[3] * this.metrics.density);
      localGradientDrawable.setCornerRadii(arrayOfFloat);
      // setBackground exists only from API 16, so older devices fall back to
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= 16)
        setBackground(localGradientDrawable);
      else
        setBackgroundDrawable(localGradientDrawable);
      initTouchListener();
      initIcon();
      initText();
      setMinimumWidth(Math.round(20.0F * this.metrics.density));
      setMinimumHeight(Math.round(18.0F * this.metrics.density));
    }

    private void expand()
    {
      Paint localPaint = new Paint();
      localPaint.setTextSize(this.text.getTextSize());
      // The extra width i is the label's measured width at the TextView's text size plus 4 dp. j
      // is the current icon-only width and k is the target width. For example, a width of 40 px, a
      // text width of 100 px and density 2.0 give i = 108 and k = 148.
      final int i = Math.round(4.0F * this.metrics.density + localPaint.measureText(this.label));
      final int j = getWidth();
      final int k = j + i;
      this.expanded = true;
      Animation local2 = new Animation()
      {
        @Override
        protected void applyTransformation(float paramAnonymousFloat, Transformation paramAnonymousTransformation)
        {
          // This moves the badge width from j to k and gives the text whatever exceeds j. At
          // fraction 0.5 in the example, the badge is 94 px wide and the text 54 px.
          int i = (int)(j + paramAnonymousFloat * (k - j));
          AdChoicesView.AdChoicesLabel.this.getLayoutParams().width = i;
          AdChoicesView.AdChoicesLabel.this.requestLayout();
          AdChoicesView.AdChoicesLabel.this.text.getLayoutParams().width = (i - j);
          AdChoicesView.AdChoicesLabel.this.text.requestLayout();
        }

        @Override
        public boolean willChangeBounds()
        {
          return true;
        }
      };
      local2.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationEnd(Animation paramAnonymousAnimation)
        {
          // Shrink back to the icon-only width three seconds after expanding.
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              if (!AdChoicesView.AdChoicesLabel.this.expanded)
                return;
              AdChoicesView.AdChoicesLabel.this.expanded = false;
              Animation local1 = new Animation()
              {
                @Override
                protected void applyTransformation(float paramAnonymous2Float, Transformation paramAnonymous2Transformation)
                {
                  // The same interpolation runs backwards from k to j, using the widths captured
                  // when expand() started, so the text width ends at zero.
                  int i = (int)(k + paramAnonymous2Float * (j - k));
                  AdChoicesView.AdChoicesLabel.this.getLayoutParams().width = i;
                  AdChoicesView.AdChoicesLabel.this.requestLayout();
                  AdChoicesView.AdChoicesLabel.this.text.getLayoutParams().width = (i - j);
                  AdChoicesView.AdChoicesLabel.this.text.requestLayout();
                }

                @Override
                public boolean willChangeBounds()
                {
                  return true;
                }
              };
              local1.setDuration(300L);
              local1.setFillAfter(true);
              AdChoicesView.AdChoicesLabel.this.startAnimation(local1);
            }
          }
          , 3000L);
        }

        @Override
        public void onAnimationRepeat(Animation paramAnonymousAnimation)
        {
        }

        @Override
        public void onAnimationStart(Animation paramAnonymousAnimation)
        {
        }
      });
      // Both directions take 300 ms, and the collapse is scheduled only after the widening
      // animation has finished.
      local2.setDuration(300L);
      local2.setFillAfter(true);
      startAnimation(local2);
    }

    private void initIcon()
    {
      Context localContext = getContext();
      this.icon = new ImageView(localContext);
      this.icon.setImageBitmap(v.a(localContext, s.IC_AD_CHOICES));
      addView(this.icon);
      // The 16 dp square icon sits at the parent's left edge (rule 9) and is vertically centred
      // (rule 15). Its 4 dp left margin puts its right edge at 20 dp, which is where the text's
      // left margin begins.
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(Math.round(16.0F * this.metrics.density), Math.round(16.0F * this.metrics.density));
      localLayoutParams.addRule(9);
      localLayoutParams.addRule(15, -1);
      localLayoutParams.setMargins(Math.round(4.0F * this.metrics.density), Math.round(2.0F * this.metrics.density), Math.round(2.0F * this.metrics.density), Math.round(2.0F * this.metrics.density));
      this.icon.setLayoutParams(localLayoutParams);
    }

    private void initText()
    {
      this.text = new TextView(getContext());
      addView(this.text);
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
      // The width is set to 0 after the wrap-content constructor, which hides the text until
      // expand() widens it; the height stays wrap-content.
      localLayoutParams.width = 0;
      localLayoutParams.leftMargin = (int)(20.0F * this.metrics.density);
      localLayoutParams.addRule(9);
      localLayoutParams.addRule(15, -1);
      this.text.setLayoutParams(localLayoutParams);
      this.text.setSingleLine();
      this.text.setText(this.label);
      this.text.setTextSize(10.0F);
      this.text.setTextColor(-4341303);
    }

    private void initTouchListener()
    {
      setOnTouchListener(new View.OnTouchListener()
      {
        // The first tap expands the label; a tap while expanded opens the click URL.
        @Override
        public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
        {
          // Only ACTION_DOWN (0) is handled and consumed, and every other action returns false. If
          // clickUrl is null or empty, a tap on the expanded label is still consumed but does
          // nothing.
          if (paramAnonymousMotionEvent.getAction() == 0)
          {
            if (AdChoicesView.AdChoicesLabel.this.expanded)
            {
              if (!TextUtils.isEmpty(AdChoicesView.AdChoicesLabel.this.clickUrl))
              {
                aj localClickParams = new aj();
                Context localContext = AdChoicesView.AdChoicesLabel.this.getContext();
                String str1 = AdChoicesView.AdChoicesLabel.this.clickUrl;
                Uri localUri = Uri.parse(str1);
                String str2 = AdChoicesView.AdChoicesLabel.this.clickTarget;
                g.a(localClickParams, localContext, localUri, str2);
              }
            }
            else
            {
              AdChoicesView.AdChoicesLabel.this.expand();
            }
            return true;
          }
          return false;
        }
      });
    }
  }
}
