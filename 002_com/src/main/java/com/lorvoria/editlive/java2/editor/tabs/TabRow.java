/*
 * Tabbed pane in which every tab starts as a wait placeholder and only the selected tab holds the
 * one shared editor component. Selecting a tab clears that tab at once. A queued task then
 * broadcasts TAB_CHANGED_ACTION, moves the shared component into the tab and restores the cursor.
 * A TAB_CHANGED_UPDATE from the command handler reselects a tab without broadcasting. When a trial
 * or timed licence warning applies, a days-remaining message is rendered once into a cached image
 * and painted at the far end of the tab strip.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ValueReturnRunnable;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.RegistryUtils;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabRow extends JTabbedPane implements ChangeListener, EventListener {

  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.tabs.TabRow");

  private static final Color TRANSPARENT = new Color(0,0,0,0);

  private EditorCommandHandler _edCommand = null;
  private Component _component;

  boolean _addingTab = false;

  String _daysRemainingMessage = null;
  private BufferedImage _timedImage;
  private Rectangle _visibleRect = new Rectangle();

  public TabRow(final EditorCommandHandler edCommand, Component component) {
    UIUtils.setComponentOrientation(this);
    this._edCommand = edCommand;
    this._component = component;
    edCommand.registerEditorListener(this);
    License license = _edCommand.getLicense();
    // With no licence the trial days come from the registry for the page's host; any failure is
    // logged and leaves the message null, so nothing is painted.
    if (license == null) {
      try {
        int editorTrialDaysRemaining = RegistryUtils.getEditorTrialDaysRemaining(edCommand.getPageURL().getHost());
        _daysRemainingMessage = Languages.getString(1542, Integer.toString(editorTrialDaysRemaining));
      }
      catch (Exception e) {
        log.warn("Unable to show trial days remaining on status bar", e);
      }
    }
    else {
      // A timed licence shows its days only when its warning flag is on; other licences leave the
      // message null.
      if (license.isTimedLicense() && license.showTimedExpiryWarning()) {
        int timedLicenseDaysRemaining = license.getTimedLicenseDaysRemaining();
        _daysRemainingMessage = Languages.getString(1543, Integer.toString(timedLicenseDaysRemaining));
      }
    }
  }

  public void paint(Graphics g) {
    super.paint(g);
    if(_daysRemainingMessage != null){
      renderTimedImage(g);
    }
  }

  private void renderTimedImage(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    cacheTimedImage(g2);

    computeVisibleRect(_visibleRect);
    // Right-aligned one pixel in from the edge: a 600-wide area and a 120-wide image give x 479,
    // and if the last tab ends at x 479 or further right, nothing is drawn.
    int imgX = _visibleRect.width - _timedImage.getWidth() - 1; // 1 = border
    int imgY;
    
    Rectangle lastTabBounds = getUI().getTabBounds(this, getTabCount() -1);
    // doesn't render if it overlaps the tabs
    if (imgX <= (lastTabBounds.x + lastTabBounds.width)) {
      return;
    }
    
    if (VersionUtils.IS_MAC) {
      if (getTabPlacement() == JTabbedPane.BOTTOM) {
        imgY = _visibleRect.y + _visibleRect.height - _timedImage.getHeight() - 1; // bottom
      }
      else {
        imgY = _visibleRect.y + 1; // top
      }
    }
    else {
      // Centred on the selected tab's height: a tab at y 2 that is 20 tall and a 15-tall image
      // give 2 + 5/2 = 4, plus 2 more with bottom placement.
      Rectangle _tabBarRenderLocation = getUI().getTabBounds(this, getSelectedIndex());
      int tabTop = _tabBarRenderLocation.y;
      int heightDifference = _tabBarRenderLocation.height - _timedImage.getHeight();
      imgY = tabTop + heightDifference / 2;
      if (getTabPlacement() == JTabbedPane.BOTTOM) {
        imgY += 2;
      }
    }
    g2.drawImage(_timedImage, null, imgX, imgY);
  }



  private void cacheTimedImage(Graphics2D g2){
    // Built once; the message does not change after construction, so the image is never rebuilt.
    if(_timedImage==null){
      TextLayout tl = new TextLayout(_daysRemainingMessage,UIManager.getFont("Label.font"), g2.getFontRenderContext());

      Rectangle2D bounds = tl.getBounds();

      // need the dimensions as an integer
      int textWidth = (int)bounds.getWidth();
      int textHeight = (int)bounds.getHeight();
      // Text bounds are relative to the baseline, so y is usually negative; translating by their
      // absolute values moves the glyphs into the image's top-left.
      double xPos = Math.abs(bounds.getX());
      double yPos = Math.abs(bounds.getY());
      if (VersionUtils.isJava4()){
        yPos += 1.0D;
        textHeight--;
      }

      // add 3 pixels to the height
      _timedImage = getGraphicsConfiguration().createCompatibleImage(textWidth,textHeight + 3,Transparency.TRANSLUCENT);

      Graphics2D buffg2 = _timedImage.createGraphics();

      // offset the rendering by the bound's x & y coordinate to avoid rendering off to the upper-left
      buffg2.translate(xPos,yPos);
      buffg2.setColor(TRANSPARENT);
      buffg2.fillRect(0,0,textWidth,textHeight);
      buffg2.setColor(Color.black);
      tl.draw(buffg2,0,0);
    }
  }

  public void addTab (String title) {
    addTab (title, (Icon) null);
  }

  public void addTab (final String title, final Icon icon) {
    _addingTab = true;
    Component comp = createPlaceHolder();
    super.addTab(title, icon, comp);
    _addingTab = false;
  }

  protected Container createPlaceHolder () {
    return new PleaseWaitPanel(new GridLayout(1,1));
  }

  public void setSelectedIndex (int index){
    setSelectedIndex(index, true);
  }

  public void setSelectedIndex(final int index, final boolean sendAction) {

    super.setSelectedIndex(index);
    int prevIndex = getSelectedIndex();

    // Empties the newly selected tab now, so the default placeholder paints its wait pane until
    // the task below adds the shared component.
    if (prevIndex >= 0 && getTabCount() > 0) {
      JComponent c = (JComponent) getComponentAt(prevIndex);
      c.removeAll();
      c.revalidate();
      c.repaint();
    }

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    SwingUtilities.invokeLater(new Runnable(){
      public void run () {
        // sendAction false, as used for TAB_CHANGED_UPDATE, keeps the change from being broadcast
        // back.
        if(!_addingTab && sendAction){
          _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TAB_CHANGED_ACTION, String.valueOf(index), index));
        } else _addingTab = false;

        if (index >= 0 && getTabCount() > 0) {
            Container c = (Container) getComponentAt(index);

            c.removeAll();
            // Adding the shared component here also takes it out of whichever tab held it, as an
            // AWT component has one parent.
            c.add(_component);
            c.validate();
            c.repaint();
        }
        setCursor(Cursor.getDefaultCursor());
      }
    });
  }

  /**
   * Model changes reach this pane's own stateChanged, which re-fires them to the pane's listeners.
   */
  public ChangeListener createChangeListener() {
    return this;
  }

  public void stateChanged(ChangeEvent e) {
    fireStateChanged();
  }

  public void raiseEvent (TextEvent e) {
    switch(e.getActionCommand()) {
      case TextEvent.TAB_CHANGED_UPDATE:{
        // Scans the handler's tabs until getTab returns null and selects the first one identical
        // to the event's object; no match changes nothing.
        for(int i =0; _edCommand.getTab(i)!=null; i++){
          if(_edCommand.getTab(i)==e.getExtraObject()){
            setSelectedIndex(i,false);
            return;
          }
        }
      }
    }
  }

  private final static class PleaseWaitPanel extends JPanel {
    private JTextPane _component = new JTextPane();
    public PleaseWaitPanel (LayoutManager mgr) {
      super(mgr);
      _component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      add(_component);
    }
    public void paint (Graphics g) {
      super.paint(g);
      // Once removeAll in TabRow has taken its text pane out, the panel paints that wait-cursor
      // pane over its whole area by hand.
      if (getComponentCount() == 0){
        _component.setLocation(getLocation());
        _component.setSize(getSize());
        _component.paint(g);
      }
    }
  }

  public void validate(){
    try{
      // Runs JTabbedPane.validate through UIUtils.runOrInvokeAndWait; if that throws, validate
      // runs on the current thread instead.
      UIUtils.runOrInvokeAndWait(new ValueReturnRunnable(){
        public Object doRun() throws Exception {
          superDotValidate();
          return null;
        }
      });
    }catch (Exception e) {
      log.fatal("Exception calling validate() on the swing thread, calling it off the swing thread",e);
      superDotValidate();
    }
  }

  private void superDotValidate(){
    super.validate();
  }
}
