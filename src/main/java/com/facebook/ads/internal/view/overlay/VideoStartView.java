/*
 * Overlays a 25 dp toggle on a video view. The overlay stays hidden until a show event arrives and
 * mirrors playback through the toggle's checked state. A finger lift on the overlay or on the
 * toggle turns into a playback command. a_ receives the video view, makes this class the touch
 * listener of both the overlay and the toggle, and passes four listeners to the view's event bus.
 * Those listeners change the visibility and the checked state, while onTouch reads the video
 * view's state to choose an action.
 */
package com.facebook.ads.internal.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.VideoStartReason;
import com.facebook.ads.internal.event.q;
import com.facebook.ads.internal.event.r;
import com.facebook.ads.internal.event.s;
import com.facebook.ads.internal.view.o;
import com.facebook.ads.internal.view.d.a.b;
import com.facebook.ads.internal.view.d.a.c;
import com.facebook.ads.internal.view.d.a.h;
import com.facebook.ads.internal.view.d.a.i;
import com.facebook.ads.internal.view.d.a.j;
import com.facebook.ads.internal.view.d.a.k;
import com.facebook.ads.internal.view.d.a.m;
import com.facebook.ads.internal.view.d.c.d;

public class VideoStartView extends n
  implements View.OnTouchListener
{
  private final m visibilityListener = new m()
  {
    @Override
    public void a(com.facebook.ads.internal.view.d.a.l paramAnonymousShowEvent)
    {
      VideoStartView.this.setVisibility(0);
    }
  };
  private final i checkedListener = new i()
  {
    @Override
    public void a(h paramAnonymousCheckEvent)
    {
      VideoStartView.this.playToggle.setChecked(true);
    }
  };
  private final k uncheckedListener = new k()
  {
    @Override
    public void a(j paramAnonymousUncheckEvent)
    {
      VideoStartView.this.playToggle.setChecked(false);
    }
  };
  private final l playToggle;
  private final c playingListener = new c()
  {
    @Override
    public void a(b paramAnonymousPlayEvent)
    {
      VideoStartView.this.playToggle.setChecked(true);
    }
  };

  public VideoStartView(Context paramContext)
  {
    this(paramContext, null);
  }

  public VideoStartView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public VideoStartView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    this.playToggle = new l(paramContext);
    // The toggle starts checked, the same state that the playing and checked listeners set.
    this.playToggle.setChecked(true);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int)(25.0F * localDisplayMetrics.density), (int)(25.0F * localDisplayMetrics.density));
    // The view starts GONE (8) and becomes VISIBLE (0) only through visibilityListener.
    setVisibility(8);
    addView(this.playToggle, localLayoutParams);
    // Being clickable and focusable lets the overlay itself receive the touches that reach
    // onTouch.
    setClickable(true);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  @Override
  protected void a_(o paramAdVideoView)
  {
    this.playToggle.setOnTouchListener(this);
    setOnTouchListener(this);
    r<s, q> localEventBus2 = paramAdVideoView.getEventBus();
    localEventBus2.a(this.visibilityListener);
    localEventBus2.a(this.playingListener);
    localEventBus2.a(this.checkedListener);
    localEventBus2.a(this.uncheckedListener);
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    // Only ACTION_UP (1) acts; every other action returns false. PREPARED, PAUSED and
    // PLAYBACK_COMPLETED all call a(USER_STARTED) and report the touch as handled. STARTED calls
    // d() but still returns false, as does a null video view or any other state.
    if (paramMotionEvent.getAction() != 1)
      return bool;
    o localAdVideoView = getVideoView();
    if (localAdVideoView != null)
      if (localAdVideoView.getState() == d.PREPARED)
      {
        localAdVideoView.a(VideoStartReason.USER_STARTED);
        bool = true;
      }
      else if ((localAdVideoView.getState() == d.PAUSED) || (localAdVideoView.getState() == d.PLAYBACK_COMPLETED))
      {
        localAdVideoView.a(VideoStartReason.USER_STARTED);
        bool = true;
      }
      else if (localAdVideoView.getState() == d.STARTED)
      {
        localAdVideoView.d();
      }
    return bool;
  }
}
