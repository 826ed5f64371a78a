/*
 * Provides an abstract view that divides its client area into a content rectangle, a strip of
 * slanted tabs, two arrow buttons for scrolling the tabs, up to two horizontal and two vertical
 * scrollbars, and optional splitters. A TabModel supplies the tabs and display options. layoutView
 * computes every rectangle from the model and the scrollbar sizes and then marks the tabs for
 * re-measuring. paint reacts to that mark: it shrinks the tab font to fit the strip, records each
 * tab's cumulative width in tabPositions, and resolves the first shown tab before drawing. The
 * hit-testing methods (getTab, isInNewTab, getTabInsertionIndex) all read positions through
 * getTabPos, so they are valid only after a measuring paint.
 */
package com.mirafen.mvc;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.IntPoint;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ViewException;

import java.awt.Dimension;

public abstract class TabView extends ComponentView
{
  /**
   * Reused buffer that receives each tab's text while measuring and painting.
   */
  private final CharBuffer m_strTab = new CharBuffer();
  private final Rect m_rectClip = new Rect();
  /**
   * Shared scratch outline of up to seven points, filled by setPolygon and drawInsertionMarker and
   * read straight after by the fill and outline calls.
   */
  private final int[] polyX = new int[7], polyY = new int[7];
  SizedRect outerRect = new SizedRect();
  private final Font m_font;
  /**
   * Index 0 is the scrollbar for the first pane; index 1 is shown only when the content is split
   * in that direction.
   */
  protected final app.controls.Scrollbar[] hScrollbars, vScrollbars;
  private Icon newTabIcon;
  /**
   * Slot that the next adjustFirstShownTab must scroll into view; -1 means none.
   */
  private int pendingVisibleTab=-1;

  public static interface TabModel
  {
    public int getCurrentTab();
    public int getTabCount();
    public boolean isTabHidden(int nTab);
    public boolean getTabText(int nTab, CharBuffer str);
    public Icon getTabIcon(int nTab);
    public boolean isTabSelected(int nTab);
    public void setFirstShownTab(int nTab);
    public int getFirstShownTab();
    public void setTabSelected(int nTab, boolean b);
    public boolean isShowVScrollbar();
    public boolean isShowHScrollbar();
    public boolean isShowSplitters();
    public boolean isActiveSplitters();
    public boolean isShowNewTab();
    public boolean isDraggableTabs();
    public IntPoint getClientSplit();
    public void setClientSplit(int horz, int vert);
    public void setCurrentTab(int newTab);
    public double getTabRatio();
    public void setTabRatio(double tabRatio);
    public short getShowTabs();
  }

  /**
   * Fallback model used until setTabModel is called: one visible, selected tab labelled "Error",
   * both scrollbars on, tabs beside the horizontal scrollbar, and a 0.6 tab ratio.
   */
  private TabModel model = new TabModel()
  {
    public int getCurrentTab() { return 0; }
    public int getTabCount() { return 1; }
    public boolean isTabHidden(int nTab) { return false; }
    public boolean getTabText(int nTab, CharBuffer str) { str.init("Error"); return true; }
    public Icon getTabIcon(int nTab) { return null; }
    public boolean isTabSelected(int nTab) { return true; }
    public void setFirstShownTab(int nTab) {}
    public int getFirstShownTab() { return 0; }
    public void setTabSelected(int nTab, boolean b) {}
    public boolean isShowVScrollbar() { return true; }
    public boolean isShowHScrollbar() { return true; }
    public boolean isShowSplitters() { return false; }
    public boolean isActiveSplitters() { return true;  }
    public boolean isShowNewTab() { return false; }
    public boolean isDraggableTabs() { return false; }
    public IntPoint getClientSplit() { return new IntPoint(0, 0); }
    public void setClientSplit(int horz, int vert) {}
	public void setCurrentTab(int newTab) {}
    public double getTabRatio() { return 0.6; }
    public void setTabRatio(double tabRatio) {}
    public short getShowTabs() { return 1; }
  };
  
  /**
   * Copies of the model options taken at the last layoutView; checkLayout compares them with the
   * model to detect a change.
   */
  private short showTabs;
  private boolean highlightNewTab;
  private boolean showVScrollbar, showHScrollbar;
  boolean showSplitters;
  IntPoint splitPosition;
  final Rect insets = new Rect();
  final SizedRect topTabRect = new SizedRect(), bottomScrollRect = new SizedRect(),
    	rightScrollRect = new SizedRect(), 
    	cornerRect = new SizedRect(), contentRect = new SizedRect(), 
    	hSplitter = new SizedRect(), vSplitter = new SizedRect();
  final SizedRect[] hScrollRects = {new SizedRect(), new SizedRect()};
  final SizedRect[] vScrollRects = {new SizedRect(), new SizedRect()};
  final SizedRect tabStrip = new SizedRect(), tabDivider = new SizedRect(), 
    	tabBounds = new SizedRect();
  final SizedRect stripFrame = new SizedRect();
  /**
   * Scroll-arrow rectangles; layout and painting use index 1 for the left arrow and index 2 for
   * the right arrow.
   */
  final SizedRect[] buttonRects = {new SizedRect(), new SizedRect(), new SizedRect(), new SizedRect()};
  private final boolean[] buttonPressed = new boolean[4], buttonHover = new boolean[4];
  /**
   * needsMeasure means tabPositions and the font size must be recomputed; needsTabs means the
   * first shown tab and the scroll offset must be resolved again. paint clears both.
   */
  private boolean needsMeasure = true, needsTabs = true;
  /**
   * Entry i is the left offset of slot i from the start of the strip, and entry i+1 minus entry i
   * is that slot's width. The array holds at least tabSlotCount()+1 entries once measured.
   */
  private int[] tabPositions = new int[3];
  /**
   * Pixel amount subtracted from every tab position so that the first shown tab lines up near the
   * left edge of the strip.
   */
  private int tabScrollOffset;
  
  public TabView(LockableGroupMember owner, ViewComponent adapter)
  {
    super(owner, adapter);
    // Uses the adapter the superclass kept, which may differ from the argument.
    adapter = getAdapter();

    // Starts at the same height that paint later shrinks from; bold, because measuring is done
    // with the bold face worn by the current tab.
    m_font = Font.getLocalSansSerif(adapter, 200, true, false);
    hScrollbars = new app.controls.Scrollbar[2];
    vScrollbars = new app.controls.Scrollbar[2];
    add(hScrollbars[0] = adapter.createScrollbar(false), true);
    add(hScrollbars[1] = adapter.createScrollbar(false), true);
    add(vScrollbars[0] = adapter.createScrollbar(true), true);
    add(vScrollbars[1] = adapter.createScrollbar(true), true);
  }
  
  /**
   * Copy constructor: the font is cloned and new scrollbars are created. They are added as
   * children only when the copy is not made for undo.
   */
  protected TabView(TabView copier, CopyContext cc)
  {
    super(copier, cc);
    m_font = (Font)copier.m_font.clone(cc);
    hScrollbars = new app.controls.Scrollbar[2];
    vScrollbars = new app.controls.Scrollbar[2];
    hScrollbars[0] = getAdapter().createScrollbar(false);
    hScrollbars[1] = getAdapter().createScrollbar(false);
    vScrollbars[0] = getAdapter().createScrollbar(true);
    vScrollbars[1] = getAdapter().createScrollbar(true);
    
    if (!cc.isUndo())
    {
      add(hScrollbars[0], true);
      add(hScrollbars[1], true);
      add(vScrollbars[0], true);
      add(vScrollbars[1], true);
    }
  }

  public void setTabModel(TabModel m)
  {
    model = m;
  }
  
  public TabModel getTabModel() { return model; }

  /**
   * Takes over the layout state of another TabView of the same kind; splitPosition is copied into
   * this view's own IntPoint, allocating one only when needed.
   */
  protected void sharedCopy(BufferKey copier, CopyContext cc)
  {
    TabView copy = (TabView)copier;
    showTabs = copy.showTabs;
    this.highlightNewTab = copy.highlightNewTab;
    showVScrollbar = copy.showVScrollbar;
    showHScrollbar = copy.showHScrollbar;
    showSplitters = copy.showSplitters;
    if (copy.splitPosition == null)
      splitPosition = null;
    else
    {
      if (splitPosition == null)
        splitPosition = new IntPoint(0, 0);
      splitPosition.copy(copy.splitPosition, cc);
    }
    insets.copy(copy.insets, cc);
    topTabRect.copy(copy.topTabRect, cc);
    bottomScrollRect.copy(copy.bottomScrollRect, cc);
    rightScrollRect.copy(copy.rightScrollRect, cc);
    cornerRect.copy(copy.cornerRect, cc);
    contentRect.copy(copy.contentRect, cc);
    hSplitter.copy(copy.hSplitter, cc);
    vSplitter.copy(copy.vSplitter, cc);
    ArrayUtil.copy(copy.hScrollRects, hScrollRects, cc);
    ArrayUtil.copy(copy.vScrollRects, vScrollRects, cc);
    tabStrip.copy(copy.tabStrip, cc);
    tabDivider.copy(copy.tabDivider, cc);
    tabBounds.copy(copy.tabBounds, cc);
    stripFrame.copy(copy.stripFrame, cc);
    ArrayUtil.copy(copy.buttonRects, buttonRects, cc);
    System.arraycopy(copy.buttonPressed, 0, buttonPressed, 0, buttonPressed.length);
    System.arraycopy(copy.buttonHover, 0, buttonHover, 0, buttonHover.length);
    tabPositions = ArrayUtil.clone(copy.tabPositions);
    tabScrollOffset = copy.tabScrollOffset;
    super.sharedCopy(copier, cc);
    // Set after the superclass copy, so the next paint always re-measures the tabs and resolves
    // the first shown tab for this view.
    needsTabs = true;
    needsMeasure = true;
  }
  
  /**
   * Marks the layout invalid when the model's scrollbar, splitter or tab mode differs from the
   * values cached by the last layoutView, and only then runs the superclass check.
   */
  public void checkLayout()
  {
    if (showVScrollbar != model.isShowVScrollbar() || showHScrollbar != model.isShowHScrollbar() || showSplitters != model.isShowSplitters()
       || this.showTabs != model.getShowTabs())
    {
      invalidateLayout();
    }

    super.checkLayout();
  }
  
  /**
   * The content area excludes margins, the tab strip, scrollbars and the corner; getOuterRect
   * returns the whole client area.
   */
  public void getClientRect(SizedRect client)
  {
    client.copy(contentRect);
  }

  public void getOuterRect(SizedRect outer)
  {
    super.getClientRect(outer);
  }
  
  short getTabShowMode() { return showTabs; }
  
  /**
   * Always false while tabs are hidden (mode 0), even if a stale rectangle would contain the
   * point.
   */
  boolean isScrollButtonHit(int x, int y, int button)
  {
	return showTabs!=0 && buttonRects[button].contains(x, y);
  }
  
  void setButtonPressed(int button, boolean pressed)
  {
	buttonPressed[button] = pressed;
	invalidateStrip();
  }
  
  void setButtonHover(int button, boolean hover)
  {
    buttonHover[button] = hover;
    invalidateStrip();
  }
  
  /**
   * Screen x of slot nTab's left edge. For example, with tabBounds.x 40, tabPositions[2] 150 and
   * tabScrollOffset 91, slot 2 starts at 99; getTabPos(nTab+1) is therefore the slot's right edge.
   */
  public int getTabPos(int nTab)
  {
    return tabBounds.x+tabPositions[nTab]-tabScrollOffset;
  }

  /**
   * Scans from the partly shown tab left of the first shown one and returns the first non-hidden
   * tab whose right edge lies beyond x. Hidden tabs have zero width, so they never take the hit;
   * the new-tab slot is excluded, and -1 means no tab.
   */
  public int getTab(int x, int y)
  {
    if (this.tabBounds.contains(x, y))
    {
      int tabLimit = getLastVisibleTab()-(model.isShowNewTab() ? 1 : 0);
      for (int tab=Math.max(0, model.getFirstShownTab()-1); tab<=tabLimit; tab++)
        if (x<getTabPos(tab+1) && !model.isTabHidden(tab))
          return tab;
    }

    return -1;
  }
  
  /**
   * The new-tab slot sits at index getTabCount(), so its span runs from getTabPos(nTab) to
   * getTabPos(nTab+1), both ends excluded.
   */
  public boolean isInNewTab(int x, int y)
  {
    final int nTab = model.getTabCount();
    return showTabs!=0 && model.isShowNewTab() && this.tabBounds.contains(x, y)
      && x>getTabPos(nTab) && x<getTabPos(nTab+1);
  }
  
  public void setNewTabHighlight(boolean value)
  {
    if (value!=this.highlightNewTab)
    {
      this.highlightNewTab=value;
      invalidateTabView();
    }
  }

  /**
   * Drop index for a dragged tab: the first tab from the first shown one whose right edge lies
   * past x. If x is right of every fully visible tab, it returns one past the limit, meaning after
   * it.
   */
  public int getTabInsertionIndex(int x, int y)
  {
    checkLayout();

    final int limit = Math.min(getLastFullyVisibleTab(), model.getTabCount()-1);
    for (int tab=model.getFirstShownTab(); tab<=limit; tab++)
      if (x<getTabPos(tab+1))
        return tab;

    return limit+1;
  }
    
  /**
   * A pointer left of the strip still counts when nothing can scroll back, and right of it when
   * the first shown tab is already the last non-hidden one.
   */
  public boolean isDraggingInTabArea(int x)
  {
    return (x>=tabBounds.x || model.getFirstShownTab()==0) && 
      (x<tabBounds.right() || model.getFirstShownTab()==getLastNonHiddenTab());
  }

  /**
   * Advances from the first shown slot while the slot's left edge is still left of the strip's
   * right edge, stopping at the last slot. The result can be the slot that starts exactly at or
   * beyond that edge; painting clips it.
   */
  private int getLastVisibleTab()
  {
    int tabLimit = tabSlotCount();
    int lastTab;
    for (lastTab=model.getFirstShownTab(); lastTab<tabLimit-1 && getTabPos(lastTab)<tabBounds.right(); lastTab++);
    return lastTab;
  }

  /**
   * Advances while the next slot's right edge, plus the slant of two thirds of the strip height,
   * still fits. With a height of 18 the slant is 12, so a slot ending at right-12 counts. The
   * result is never below the first shown tab, even when that tab does not fit.
   */
  private int getLastFullyVisibleTab()
  {
    int tabLimit = tabSlotCount();
    int last;
    for (last=model.getFirstShownTab(); last<tabLimit-1 && getTabPos(last+2)+tabBounds.height*2/3<=tabBounds.right(); last++);
    return last;
  }

  /**
   * Requires at least one non-hidden tab, since the scan has no lower bound.
   */
  private int getLastNonHiddenTab()
  {
    int last = model.getTabCount();
    while (model.isTabHidden(--last));
    return last;
  }

  /**
   * Called while dragging: a pointer left of the strip scrolls back one tab (action 1) and one at
   * or past its right edge scrolls forward (action 2).
   */
  public void checkTabScrolling(int x)
  {
    if (x<tabBounds.x)
      scrollTabs(1);
    else if (x>=tabBounds.right())
      scrollTabs(2);
  }
  
  /**
   * The new-tab slot, when shown, follows the real tabs at index getTabCount().
   */
  int tabSlotCount()
  {
    return model.isShowNewTab() ? model.getTabCount()+1 : model.getTabCount();
  }
  
  /**
   * Only records the request; the next paint's adjustFirstShownTab scrolls until the slot fits.
   * Out-of-range slots are ignored.
   */
  public void ensureVisibleTab(int nTab)
  {
    if (nTab>=0 && nTab<tabSlotCount())
    {
      pendingVisibleTab = nTab;
      invalidateTabView();
    }
  }

  /**
   * Use this when tab texts, icons, count or strip size changed, so widths and font size are
   * recomputed; invalidateTabView only redoes scrolling.
   */
  public void invalidateTabs()
  {
    needsTabs = true;
    needsMeasure = true;
    invalidate(tabBounds);
  }
  
  public void invalidateTabView()
  {
    needsTabs = true;
    invalidate(tabBounds);
  }
  
  void invalidateStrip()
  {
    invalidate(stripFrame);
  }
  
  public void invalidateScrollbars()
  {
  }

  /**
   * One of the view's scroll bars was moved (type is the scroll action); a view with panes
   * scrolls them, the base repaints.
   */
  public void scrollbarChanged(app.controls.Scrollbar c, int type)
  {
    invalidate();
  }

  /** The user let go of a scroll bar's thumb. */
  public void scrollbarReleased(app.controls.Scrollbar c)
  {
  }

  /**
   * The content of a pane moved by x, y within scroll: the overlays painted over it move along.
   */
  protected void scrollWindow(int pane, int x, int y, Rect scroll)
  {
    invalidateOverlays();
  }

  /** Whether a border is drawn around the view. */
  public boolean isBorder()
  {
    return false;
  }

  /** The limits within which a drag scrolls the view have to be worked out again. */
  public void invalidateCheckScroll()
  {
  }

  /** The mouse tool m drags at x, y: a view with panes scrolls when it leaves them. */
  public void checkScroll(Mouser m, int x, int y)
  {
  }

  /**
   * layoutView insets the content rectangle by these values; the base view has no margins.
   */
  protected void getMargins(Rect margins)
  {
    margins.bottom=0;
    margins.right=0;
    margins.top=0;
    margins.left=0;
  }

  private void applyBounds(app.controls.ViewComponent c, SizedRect r)
  {
    c.setBounds(r.x, r.y, r.width, r.height);
  }
  
  /**
   * Derives every rectangle from the client area in this order: margins, top tab strip (mode 2),
   * splitters, scrollbar bands, corner, per-pane scrollbar splits, bottom tab strip (mode 1), then
   * the arrow buttons. Later steps read rectangles set by earlier ones.
   */
  public void layoutView()
  {
    super.getClientRect(this.contentRect);
    getMargins(insets);
    contentRect.inset(insets);
	topTabRect.clear();
	rightScrollRect.clear();
	bottomScrollRect.clear();
	tabDivider.clear();
	tabStrip.clear();
	tabBounds.clear();
	
    // The horizontal scrollbar's preferred height is also the height of the tab strip in both tab
    // modes.
    Dimension hBounds = hScrollbars[0].getPreferredSize();
    Dimension vBounds = vScrollbars[0].getPreferredSize();
    showTabs = model.getShowTabs();
    // mode 2 puts the tabs above the content, mode 1 beside the horizontal scrollbar
    if (showTabs==2)
    {
      topTabRect.setBounds(contentRect.x, contentRect.y, contentRect.width, hBounds.height);
      tabDivider.clear();
      tabStrip.copy(topTabRect);
      tabBounds.copy(tabStrip);
      contentRect.setTop(this.tabBounds.bottom());
    }
	
	vSplitter.clear();
	hSplitter.clear();
	// A splitter is 7 pixels thick; a positive split coordinate places one across the content at
	// that position.
	showSplitters = (hScrollbars[0] != null) && model.isShowSplitters();
	if (showSplitters)
	{
	  splitPosition = model.getClientSplit();
	  if (splitPosition.x>0)
	  {
	    vSplitter.setBounds(splitPosition.x, contentRect.y, 
	      7, contentRect.height);
	  }
	
	  if (splitPosition.y>0)
	  {
        hSplitter.setBounds(contentRect.x, splitPosition.y,
          contentRect.width, 7);
      }
    }
	else
	{
	  splitPosition = new IntPoint(0, 0); 
	}
	
	// With no room for content, neither scrollbar is shown.
	if (this.contentRect.width<=0
	  	|| this.contentRect.height<=0)
	{
	  showVScrollbar = showHScrollbar = false;
	}
	else
	{
	  showVScrollbar = (hScrollbars[0] != null) && model.isShowVScrollbar();
      showHScrollbar = (hScrollbars[0] != null) && model.isShowHScrollbar();
	}
	
    boolean vertical = showVScrollbar;
    // In mode 1 the tabs need the bottom band even without a horizontal scrollbar.
    boolean horz = showHScrollbar || showTabs==1;
            
    if (vertical) contentRect.width-=vBounds.width;
    if (horz) contentRect.height-=hBounds.height;

    if (vertical) rightScrollRect.setBounds(contentRect.right(), contentRect.y, vBounds.width, contentRect.height);
    // When only tabs use the bottom band beside a vertical scrollbar, the band extends under that
    // scrollbar.
    if (horz) bottomScrollRect.setBounds(contentRect.x, contentRect.bottom(), showHScrollbar || !vertical ? contentRect.width : contentRect.width+rightScrollRect.width, hBounds.height);
      
    // Width is rightScrollRect.right() minus bottomScrollRect.right(). With content ending at 400
    // and a 16-wide vertical bar this gives 16; it gives 0 when the bottom band already runs under
    // the vertical bar.
    if (vertical && horz) cornerRect.setBounds(bottomScrollRect.right(), rightScrollRect.bottom(), rightScrollRect.width-bottomScrollRect.right()+rightScrollRect.x, bottomScrollRect.height);
    else cornerRect.clear();

    if (showVScrollbar)
    {
      vScrollRects[0].copy(rightScrollRect);
      // When split horizontally, the vertical bar is cut at the splitter, one part per pane.
      // Otherwise, if splitters are enabled, a 7-pixel handle is taken from the top of the bar as
      // the place to start a split.
      if (splitPosition.y>0)
      {
        vScrollRects[1].copy(vScrollRects[0]);
        vScrollRects[0].setBottom(hSplitter.y);
        vScrollRects[1].setTop(hSplitter.bottom());
      }
      else if (showSplitters)
      {
        hSplitter.copy(vScrollRects[0]); 
        hSplitter.height = 7;
        vScrollRects[0].setTop(hSplitter.bottom());
      }
    }	
    
    if (showHScrollbar)
    {
      hScrollRects[0].copy(bottomScrollRect);
      // Same for the horizontal bar: it is cut at the vertical splitter, or a 7-pixel handle is
      // taken from its right end.
      if (splitPosition.x>0)
      {
        hScrollRects[1].copy(hScrollRects[0]);
        hScrollRects[0].setRight(vSplitter.x);
        hScrollRects[1].setLeft(vSplitter.right());
      }
      else if (showSplitters)
      {
        vSplitter.copy(hScrollRects[0]);
        vSplitter.setLeft(vSplitter.right()-7);
        hScrollRects[0].setRight(vSplitter.x);
      }
    }
	
    if (showTabs==1)
    {
      // The tabs take a share of the horizontal scrollbar's space. For example, 307 wide less 7
      // gives 300; at ratio 0.6 the tabs get 180 (truncated), a 7-wide divider follows, and the
      // scrollbar starts at 187.
      if (showHScrollbar)
      {
        tabStrip.copy(hScrollRects[0]);
        tabStrip.width-=7;
        tabBounds.copy(tabStrip);
        this.tabBounds.width *= model.getTabRatio();
        tabDivider.setBounds(this.tabBounds.right(), this.tabBounds.y, 7, this.tabBounds.height);
        hScrollRects[0].setLeft(tabDivider.right());
      }
      else
      {
        tabDivider.clear();
        tabStrip.copy(bottomScrollRect);
        tabBounds.copy(tabStrip);
      }
    }
    
    applyBounds(vScrollbars[0], vScrollRects[0]);
    applyBounds(vScrollbars[1], vScrollRects[1]);
    applyBounds(hScrollbars[0], hScrollRects[0]);
    applyBounds(hScrollbars[1], hScrollRects[1]);
    vScrollbars[0].setVisible(showVScrollbar);
    // The second scrollbar of each direction is shown only when the content is split in that
    // direction.
    vScrollbars[1].setVisible(showVScrollbar && splitPosition.y>0);
    hScrollbars[0].setVisible(showHScrollbar);
    hScrollbars[1].setVisible(showHScrollbar && splitPosition.x>0);
    
    if (this.showTabs!=0)
    {
      int buttonSize = tabBounds.height-4;
      stripFrame.copy(tabBounds);
      // A 32-wide frame at the left of the strip holds the arrows: square buttons inset 2 from the
      // strip's top and bottom, the right one placed 2 pixels after the left. The tabs then start
      // after the frame.
      stripFrame.width=32;
      buttonRects[1].setBounds(stripFrame.x+1, stripFrame.y+2, stripFrame.height-4, stripFrame.height-4);
      for (int i=2; i<3; i++)
      {
        buttonRects[i].copy(buttonRects[i-1]);
        buttonRects[i].x+=buttonRects[i-1].width+2;
      }
    
      tabBounds.setLeft(stripFrame.right());
      invalidateTabs();
    }
  }
 
  /**
   * Writes the given points into polyX/polyY, pads the unused of the seven slots with 0, and
   * centres the shape in target when one is given.
   */
  private void setPolygon3(final SizedRect target, int x1, int y1, int x2, int y2, int x3, int y3)
  {
    setPolygon(target, x1, y1, x2, y2, x3, y3, 0, 0, 0, 0, 0, 0, 0, 0);
  }
  
  private void setPolygon4(final SizedRect target, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  {
    setPolygon(target, x1, y1, x2, y2, x3, y3, x4, y4, 0, 0, 0, 0, 0, 0);
  }
  
  private void setPolygon6(final SizedRect target, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int x5, int y5, int x6, int y6)
  {
    setPolygon(target, x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, 0, 0);
  }
  
  private void setPolygon(final SizedRect target, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int x5, int y5, int x6, int y6, int x7, int y7)
  {
    polyX[0]=x1;
    polyY[0]=y1;
    polyX[1]=x2;
    polyY[1]=y2;
    polyX[2]=x3;
    polyY[2]=y3;
    polyX[3]=x4;
    polyY[3]=y4;
    polyX[4]=x5;
    polyY[4]=y5;
    polyX[5]=x6;
    polyY[5]=y6;
    polyX[6]=x7;
    polyY[6]=y7;
    
    if (target!=null)
      centerPolygon(target);
  }
  
  /**
   * Treats the shape's maximum x and y as its size, assuming coordinates start at 0. For example,
   * a 4x8 arrow in a 14x14 button at 33,2 moves by 38,5.
   */
  private void centerPolygon(final SizedRect target)
  {
    if (this.polyX.length!=polyY.length)
      throw new AssertionError();
    
    int width=0, height=0;
    for (int i=0; i<polyX.length; i++)
    {
      width=Math.max(width, polyX[i]);
      height=Math.max(height, polyY[i]);
    }
    
    offsetPolygon(target.x+(target.width-width)/2, target.y+(target.height-height)/2);
  }
  
  private void offsetPolygon(int x, int y)
  {
    for (int i=0; i<polyX.length; i++)
    {
      polyX[i]+=x;
      polyY[i]+=y;
    }
  }
  
  /**
   * Reflects each y about the midpoint of top and bottom.
   */
  private void mirrorPolygon(int top, int bottom)
  {
    for (int i=0; i<polyY.length; i++)
      polyY[i] = top+bottom-polyY[i];
  }

  // Fills polyX/polyY with the outline of the given tab and returns the number of points
  private int drawTab(int nTab)
  {
    // Despite its name, this value is the top y of the strip.
    int nTabLeft = tabBounds.y;
    int nTabBottom = tabBounds.y+tabBounds.height-1;
    // The slanted right side reaches two thirds of the strip height past the next tab's left edge,
    // so neighbouring tabs overlap.
    int tabRight = this.getTabPos(nTab+1)+tabBounds.height*2/3;
    int points;

    // A fully shown tab has six points: a vertical left edge, a one-pixel rounded corner, the
    // bottom edge, and a slant back up to the top. The tab just before the first shown one gets
    // four points, starting one pixel left of the strip so its left edge is clipped away.
    if (nTab>=model.getFirstShownTab())
    {
      int tabLeft = this.getTabPos(nTab);
      points = 6;
      this.setPolygon6(null, tabLeft, nTabLeft, tabLeft, nTabBottom-1, tabLeft+1, nTabBottom-1, tabLeft+1, nTabBottom, tabRight-tabBounds.height+1, nTabBottom, tabRight, nTabLeft);
    }
    else if (nTab==model.getFirstShownTab()-1)
    {
      points = 4;
      int left = tabBounds.x-1;
      this.setPolygon4(null, left, nTabLeft, left, nTabBottom, tabRight-tabBounds.height+1, nTabBottom, tabRight, nTabLeft);
    }
    else
      throw new AssertionError();
    
    // In mode 2 the strip lies above the content, so the shape is flipped to attach along the
    // strip's bottom line.
    if (getTabModel().getShowTabs()==2)
      mirrorPolygon(nTabLeft, nTabBottom);
    
    return points;
  }
  
  public void paint(DeviceContext dc, int clipx, int clipy, int clipw, int cliph)
  {
    super.paint(dc, clipx, clipy, clipw, cliph);

    m_font.m_bBold = true;
    // Steps the font down by 20 from its default until the text height plus one fits the strip,
    // the minimum is reached, or the strip has no height. The widths are then measured with that
    // bold font.
    if (this.needsMeasure)
    {
      m_font.m_nHeight = Font.adjustHeight(200, this.getGroup());
      int minHeight = Font.adjustHeight(140, getGroup());
      while (true)
      {
        dc.setFont(m_font);
        if (this.tabBounds.height<=0 || 
            m_font.m_nHeight<=minHeight || 
            dc.getTextHeight()+1<=this.tabBounds.height)
          break;
        m_font.m_nHeight-=20;
      }

      if (this.needsMeasure)
        measureTabs(dc);
    }
    else
    {
      dc.setFont(m_font);
    }

    // Must follow measuring, because scrolling reads tabPositions.
    if (this.needsTabs)
      adjustFirstShownTab();

    dc.setFill(2);
    if (showSplitters)
    {
      if (hSplitter.width>0 && hSplitter.height>0)
      {  
        dc.setPen(2);
        dc.drawLine(hSplitter.x, hSplitter.y, hSplitter.x+hSplitter.width-1, 
          hSplitter.y);
        dc.paint3dRect(hSplitter.x, hSplitter.y+1, hSplitter.width, hSplitter.height-1, true);
      }
      
      if (vSplitter.width>0 && vSplitter.height>0)
      {
        dc.setPen(2);
        dc.drawLine(vSplitter.x, vSplitter.y, 
          vSplitter.x, vSplitter.y+vSplitter.height-1);
        dc.paint3dRect(vSplitter.x+1, vSplitter.y, vSplitter.width-1, vSplitter.height, true);
      }
      
      // Where both splitters cross, a cross shape covers the joint of the two lines.
      if (splitPosition.x>0 && splitPosition.y>0)
      {
        dc.setFill(2);
        dc.fillRect(vSplitter.x, hSplitter.y+2, 9, 4);
        dc.fillRect(vSplitter.x+2, hSplitter.y, 4, 9);
      }    
    }

    if (this.tabBounds.height<=0) return;
    int tabRight = this.tabBounds.right();
    int tabBottom = tabBounds.bottom();

    boolean fancyTabBackground = (this.showTabs==1);
    
    super.getClientRect(outerRect);
    // Fills the area right of and below the content, where the scrollbar bands meet.
    if (outerRect.right()>this.contentRect.right() && (outerRect.bottom()>this.contentRect.bottom()))
    {
      dc.setNullPen();
      dc.setFill(2);
      dc.rectangle(this.contentRect.right()+1, this.contentRect.bottom(), outerRect.right()-this.contentRect.right()-1, outerRect.bottom()-this.contentRect.bottom());
    }

    dc.setPen(72);
    dc.frameRect(this.stripFrame);
    dc.setFill(2);
    dc.fillRect(stripFrame.x, stripFrame.y+1, stripFrame.width-1, stripFrame.height-2);
    // A hovered arrow gets a frame; a pressed, non-hovered one gets a filled background.
    for (int i=1; i<3; i++)
      if (buttonHover[i])
        dc.frameRect(buttonRects[i]);
      else
        if (buttonPressed[i])
        {
          dc.setFill(67);
          dc.rectangle(buttonRects[i]);
        }
        
    dc.setFill(0);
    setPolygon3(buttonRects[1], 4, 0, 4, 8, 0, 4);
    dc.fillPolygon(polyX, polyY, 0, 3);
    setPolygon3(buttonRects[2], 0, 0, 0, 8, 4, 4);
    dc.fillPolygon(polyX, polyY, 0, 3);
    
    m_rectClip.set(tabBounds);
    dc.setFill(2);
    dc.fillRect(m_rectClip.left, m_rectClip.top, m_rectClip.getWidth(), 
      m_rectClip.getHeight());
    // Tabs are drawn only if the strip meets the paint clip.
    if (m_rectClip.intersect(clipx, clipy, clipx+clipw, clipy+cliph))
    {
      int nTabWidth = tabRight-this.tabBounds.x;
  
      if (nTabWidth>0)
      {
        int x = this.tabBounds.x;
        int nTopLine = this.tabBounds.y;
        int height = this.tabBounds.height;
        int nRightLine = tabRight;
        int nLastTab = this.getLastVisibleTab();
        // Mode 1 draws a one-pixel line along the top of the strip up to the divider, and the
        // patterned background starts one pixel lower.
        if (fancyTabBackground)
        {
          dc.fillWithColor(x, nTopLine++, tabDivider.x-x, 1, 67);
          height--;
          dc.setFill(2);
        }
        dc.patCopy(x, nTopLine, nTabWidth, height);
  
        // The clip used for all tabs ends at the strip's right edge, so a tab's slant never draws
        // over the divider.
        m_rectClip.right = nRightLine;
        if (nRightLine > m_rectClip.left)
        {
          int nLineTop = this.tabBounds.y;
          int nLineBottom = tabBounds.bottom()-1;
          if (!fancyTabBackground)
          {
            nLineBottom = tabBounds.y+1;
          }
  
          boolean bCurrentDone = false;
          boolean bFirstDone = false;
          dc.saveClip(m_rectClip);
  
          int nCurrentTab = model.getCurrentTab();
          int nTab = nLastTab;
          // Tabs are drawn from right to left; the current tab is skipped on the
          // first pass and drawn last so that it lies on top of its neighbours.
          while (true)
          {
            boolean bCurrent = (nTab == nCurrentTab);
            boolean newTab = nTab>=model.getTabCount();
            if (bCurrent) bCurrentDone=true;
            // Hidden tabs are skipped; the new-tab slot has no model entry, so it is never checked
            // for hiding.
            if ((!bCurrent || bFirstDone) && (newTab || !model.isTabHidden(nTab)))
            {
              boolean bSelected = newTab ? this.highlightNewTab : model.isTabSelected(nTab);
              if (bSelected)
                dc.setFill(1);
              else
                dc.setFill(2);
              dc.setPen(72);
              int points = this.drawTab(nTab);
              dc.fillPolygon(this.polyX, polyY, points);
              dc.polygon(polyX, polyY, points);
              
              int nStartX = this.getTabPos(nTab);
              int nEndX = this.getTabPos(nTab + 1);
  
              dc.setTextColor(bSelected ? 0 : 3);
                // The partly shown left tab and the new-tab slot carry no text.
                if (newTab || nTab<model.getFirstShownTab())
                  m_strTab.clear();
                else
                  model.getTabText(nTab, m_strTab);
              // Only the current tab is bold; the font is reset only when the flag changes between
              // tabs.
              if (m_font.m_bBold != bCurrent)
              {
                m_font.m_bBold = bCurrent;
                dc.setFont(m_font);
              }
  
              m_rectClip.set(this.getTabPos(nTab), this.tabBounds.y, this.getTabPos(nTab+1), 
                this.tabBounds.y+this.tabBounds.height);
              final Icon icon = newTab ? null : this.model.getTabIcon(nTab);
              if (icon==null)
              {
                dc.drawText(m_strTab, m_rectClip, 162L);
              }
              else
              {
                // Centres text plus a 2-pixel gap plus the icon as one block. For example, a
                // 100-wide slot with 50 of text and a 16 icon gives a 68 block, so each side moves
                // in by 16 and the icon sits at the block's right end.
                int allWidth = dc.getTextExtentX(m_strTab)+2+icon.getWidth();
                int diff = m_rectClip.getWidth()-allWidth;
                int adjust = diff/2;
                m_rectClip.left+=adjust; 
                m_rectClip.right-=diff-adjust;
                dc.drawText(m_strTab, m_rectClip, 161L);
                dc.drawIcon(icon, m_rectClip.right-icon.getWidth(), 
                  m_rectClip.top+(m_rectClip.getHeight()-icon.getHeight())/2);
              }
              
              if (newTab)
              {
                // Created once on first use and reused afterwards.
                if (this.newTabIcon==null)
                {
                  newTabIcon = getAdapter().createImageIcon(app.resources2.LocalizedResources.getResources(getGroup()), 
                    1073741833, 
                    this.getPalette().getRGB(2));
                }
                
                // Skips a third of the strip height on the left before centring the icon, away
                // from the slanted side.
                m_rectClip.left+=tabBounds.height/3;
                dc.drawIcon(newTabIcon, 
                  m_rectClip.left+(m_rectClip.getWidth()-newTabIcon.getWidth())/2,
                  m_rectClip.top+(m_rectClip.getHeight()-newTabIcon.getHeight())/2);
              }
                
              // Only reached on the second pass, which draws only the current tab.
              if (bCurrent) break;
            }

            // After the leftmost slot, the baseline is drawn over the tabs drawn so far. If the
            // current tab was passed over, the loop restarts at it so that it is drawn last and
            // covers the baseline; otherwise it ends.
            if (nTab-- == Math.max(0, model.getFirstShownTab()-1))
            {
              dc.setPen(72);
              dc.drawLine(tabBounds.x, 
                this.showTabs==2 ? this.tabBounds.bottom()-1 : this.tabBounds.y, 
                this.tabBounds.right(), 
                this.showTabs==2 ? this.tabBounds.bottom()-1 : this.tabBounds.y);
              if (bFirstDone || !bCurrentDone) break;
              nTab = nCurrentTab;
              bFirstDone = true;
            }
          }
  
          dc.restoreClip();
        }
      }
    }
    
    if (this.tabDivider.width>0)
    {  
      dc.paint3dRect(
        this.tabDivider.x, tabDivider.y, tabDivider.width, 
        tabDivider.height, true);
      dc.setPen(72);
      dc.drawLine(this.tabDivider.x, this.tabBounds.y, tabDivider.right(), this.tabBounds.y);
    }
  }
  
  /**
   * XOR draws a small downward triangle just above the strip at the tab's left edge; drawing it
   * again at the same spot erases it. Tabs outside the visible range are ignored.
   */
  void drawInsertionMarker(DeviceContext dc, int nTab)
  {
    checkLayout();
    
    if (nTab<model.getFirstShownTab() || nTab>getLastVisibleTab())
      return;
      
    dc.setXORMode();
    this.polyX[0]=this.getTabPos(nTab);
    polyX[1]=polyX[0]+4;
    polyX[2]=polyX[0]-4;
    polyY[0]=this.tabBounds.y-2;
    polyY[1]=polyY[2]=polyY[0]-4;
    dc.fillPolygon(polyX, polyY, 3);
    dc.setPaintMode();
  }
  
  /**
   * Actions: 1 moves back to the previous non-hidden tab, 2 moves forward to the next non-hidden
   * real tab, 0 returns to the start, and 3 ends up showing the last slot. Action 2 does nothing
   * once the last slot already fits.
   */
  public void scrollTabs(int nAction)
  {
    switch (nAction)
    {
    case 1:
      if (model.getFirstShownTab()<=0) break;
      int newFirst = model.getFirstShownTab()-1;
      while (newFirst>=0 && model.isTabHidden(newFirst)) newFirst--;
      if (newFirst>=0)
        model.setFirstShownTab(newFirst);
      break;
  
    case 2:
      if (this.getLastFullyVisibleTab()>=tabSlotCount()-1) break;
      newFirst = model.getFirstShownTab()+1;
      int lastTab = model.getTabCount();
      while (newFirst<lastTab && model.isTabHidden(newFirst)) newFirst++;
      if (newFirst<lastTab)
        model.setFirstShownTab(newFirst);
      break;
      
    case 0:
      model.setFirstShownTab(0);
      break;
  
    case 3:
      // Resets to the start, then lets the next paint scroll forward until the final slot fits.
      model.setFirstShownTab(0);
      ensureVisibleTab(tabSlotCount()-1);
      break;
    }
  }
  
  /**
   * The current tab always stays selected; any other tab flips its selection.
   */
  void toggleTabSelection(int tab)
  {
    model.setTabSelected(tab, tab==model.getCurrentTab() || !model.isTabSelected(tab));
    invalidate(tabBounds);
  }

  public void autoSplit(boolean left, boolean right) throws ViewException {}  
  /**
   * Leaves room for a 7-pixel splitter on each side.
   */
  public SizedRect getSplittableRect() { return new SizedRect(this.contentRect.x, contentRect.y, contentRect.width-7, contentRect.height-7); }
  public void snapToGrid(IntPoint location) {}
  
  /**
   * Width of a visible tab is the text extent plus the strip height (room for the slant), plus the
   * icon width and 2 when there is an icon. For example, text 50, height 18 and a 16 icon give 86.
   * Hidden tabs get 0 and the new-tab slot gets a fixed 36.
   */
  private void measureTabs(DeviceContext dc)
  {
    final int tabCount = model.getTabCount();
    final int slotCount = tabSlotCount();
    // Grows with half the slot count as spare room. For example, 4 slots need 5 entries but get 7.
    if (this.tabPositions.length<slotCount+1)
      tabPositions = new int[slotCount+1+slotCount/2];
    
    tabPositions[0]=0;
    for (int i=0; i<slotCount; i++)
    {
      if (i==tabCount)
      {
        tabPositions[i+1]=tabPositions[i]+36;
      }
      else if (this.model.isTabHidden(i))
      {
        tabPositions[i+1]=tabPositions[i];   
      }
      else
      {
        model.getTabText(i, m_strTab);
        tabPositions[i+1]=dc.getTextExtentX(m_strTab)+tabPositions[i]+tabBounds.height;
        
        final Icon icon = model.getTabIcon(i);
        if (icon!=null)
          tabPositions[i+1]+=icon.getWidth()+2;
      }
    }
    
    needsMeasure = false;
  }
  
  /**
   * Needs measured positions. A pending slot left of the first shown tab is reached in one jump; a
   * slot to the right is reached by advancing one non-hidden tab per pass until it fits.
   */
  private void adjustFirstShownTab()
  {
    if (needsMeasure)
      throw new AssertionError();
      
    final int tabCount = model.getTabCount(), 
		slots = this.tabSlotCount();
    if (pendingVisibleTab>=0 && pendingVisibleTab<slots)
    {
      if (pendingVisibleTab<model.getFirstShownTab())
      {
        model.setFirstShownTab(pendingVisibleTab);
        pendingVisibleTab = -1;
      }
    }
    else
    {
      pendingVisibleTab = -1;
    }
        
    while (true)
    {
      int originalFirst = model.getFirstShownTab();
      // Keeps half the strip height of the previous tab visible. For example, tabPositions[3] 240
      // and a height of 18 give an offset of 231, so tab 3 starts 9 pixels into the strip.
      this.tabScrollOffset = originalFirst==0 ? 0 : this.tabPositions[originalFirst]-(tabBounds.height+1)/2;
      if (pendingVisibleTab>=0)
      {
        if (pendingVisibleTab<originalFirst)
          throw new AssertionError();
        
        int lastFullyVisibleTab = getLastFullyVisibleTab();
        if (pendingVisibleTab>lastFullyVisibleTab)
        {
          boolean newTab = pendingVisibleTab==tabCount;
          boolean lastIsSecondToNewTab = lastFullyVisibleTab==pendingVisibleTab-1;
                 
          int newFirst = originalFirst+1;
          while (newFirst<tabCount && model.isTabHidden(newFirst)) newFirst++;
          if (newFirst<tabCount && newFirst!=originalFirst)
            model.setFirstShownTab(newFirst);
           
          // The first shown tab cannot advance onto the new-tab slot, so once the tab just before
          // that slot fits, the target drops to that tab and the loop can settle.
          if (newTab && lastIsSecondToNewTab)
            pendingVisibleTab--;
        }
        else
        {
          pendingVisibleTab = -1;
        }
      }
      
      if (pendingVisibleTab<0)
        break;
    }
    
    needsTabs = false;
  }

  public Font getTabFont() { return m_font; }
}
