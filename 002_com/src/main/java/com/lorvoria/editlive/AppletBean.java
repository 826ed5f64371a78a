/*
 * Adapts the editor bean to run inside an applet. Size, position, parameters and configuration
 * text or URL are read from the wrapped applet. The configuration, browser callback and embedding
 * settings are fixed, so their setters throw IllegalStateException. The Editor and menu bar are
 * supplied through init(Editor, JMenuBar) rather than built here. Events are raised through the
 * superclass inside a privileged block.
 */
package com.lorvoria.editlive;

import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JMenuBar;

import org.w3c.dom.Document;

public class AppletBean extends ELJBean {

  private ELJApplet _applet;

  protected AppletBean() {
  }

  public AppletBean(EditorCommandHandler edCommand, ELJApplet applet) {
    super(false, edCommand);
    _applet = applet;
  }

  /**
   * Stores an editor and menu bar created elsewhere and marks the bean initialised. The menu bar
   * must be an EMenuBar, or the cast throws ClassCastException.
   */
  public void init(Editor editor, JMenuBar menubar) {
    _menuBar = (EMenuBar) menubar;
    _editor = editor;
    _inited = true;
  }

  public Rectangle getBounds() {
    return _applet.getBounds();
  }

  public Point getLocationOnScreen() {
    return _applet.getLocationOnScreen();
  }

  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentResized(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {
  }

  /**
   * Configuration is never held here as a DOM or a file; it comes from the applet as SXML text or
   * a URL through the two getters below.
   */
  public Document getConfigurationDOM() {
    return null;
  }

  public File getConfigurationFile() {
    return null;
  }

  public String getConfigurationText() {
    return _applet.getSXML();
  }

  public String getConfigurationURL() {
    return _applet.getSXMLURL();
  }

  public int getWidth() {
    return _applet.getWidth();
  }

  public int getHeight() {
    return _applet.getHeight();
  }

  /**
   * Does nothing; the applet path initialises through init(Editor, JMenuBar) instead.
   */
  public void init() {
  }

  public void setBrowserCallback(Object object) {
    throw new IllegalStateException("The browser callback must not be modified when running as an applet.");
  }

  public void setConfigurationDOM(Document doc) {
    throw new IllegalStateException("The configuration can not be changed when running as an applet.");
  }

  public void setConfigurationFile(File confFile) {
    throw new IllegalStateException("The configuration can not be changed when running as an applet.");
  }

  public void setConfigurationText(String confT) {
    throw new IllegalStateException("The configuration can not be changed when running as an applet.");
  }

  public void setConfigurationURL(String conf) {
    throw new IllegalStateException("The configuration can not be changed when running as an applet.");
  }

  /**
   * Resizes the applet while keeping its current width; setWidth likewise keeps the current
   * height.
   */
  public void setHeight(int height) {
    _applet.setSize(_applet.getWidth(), height);
  }

  public void setWidth(int width) {
    _applet.setSize(width, _applet.getHeight());
  }

  /**
   * Only false is rejected; passing true is accepted and changes nothing.
   */
  public void setMenuEmbedded(boolean embed) {
    if (!embed) {
      throw new IllegalStateException("The menubar must be embedded when running as an applet.");
    }
  }

  public void setToolBarEmbedded(boolean embed) {
    if (!embed) {
      throw new IllegalStateException("The toolbar must be embedded when running as an applet.");
    }
  }

  public Container getParent() {
    return _applet;
  }

  public String getParameter(String name) {
    return _applet.getParameter(name);
  }

  /**
   * Runs the superclass event dispatch inside AccessController.doPrivileged, so it uses this
   * code's own permissions rather than those of the whole calling stack; the action's result is
   * ignored.
   */
  public void raiseEvent(final TextEvent e) {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        AppletBean.super.raiseEvent(e);
        return null;
      }
    });
  }

}
