/*
 * Base for strategies that place a balloon tip. A subclass is given its tip through setBalloonTip,
 * then reports the tip point and sets the tip's position from a rectangle.
 */
package com.zalvorio.Client.UIComponents.BalloonTip.positioners;

import com.zalvorio.Client.UIComponents.BalloonTip.BalloonTip;

import java.awt.Point;
import java.awt.Rectangle;

public abstract class BalloonTipPositioner {
  protected BalloonTip balloonTip = null;

  public BalloonTip getBalloonTip() {
    return balloonTip;
  }

  public void setBalloonTip(BalloonTip balloonTip) {
    this.balloonTip = balloonTip;
  }
  
  public abstract Point getTipLocation();
  
  public abstract void determineAndSetLocation(Rectangle r);

}
