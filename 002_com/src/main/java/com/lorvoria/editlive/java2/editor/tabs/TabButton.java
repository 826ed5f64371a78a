/*
 * Flat tab-style button that restyles itself through its own mouse listener: the selected look
 * wins over the hover look, which wins over the default. It sizes itself exactly to its text, so
 * layouts cannot stretch or shrink it.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class TabButton extends JButton implements MouseListener{
  final static Color SELECTED_COLOR = new Color(255,180,91);
  final static Color HOVER_COLOR = new Color(255,234,182);
  final static Border HOVER_BORDER = BorderFactory.createLineBorder(new Color(0,0,109));
  final static Border SELECTED_BORDER = HOVER_BORDER;
  /**
   * Taken from the look-and-feel background at construction, before any state colour is applied;
   * the default border uses the same colour so it blends in.
   */
  final Color DEFAULT_COLOR = getBackground();
  final Border DEFAULT_BORDER = BorderFactory.createLineBorder(DEFAULT_COLOR);
  /**
   * Lets setSelected(false) restore the hover look while the pointer is still over the button.
   */
  private boolean _hover = false;
  public TabButton() {
    setBorder(DEFAULT_BORDER);
    addMouseListener(this);
  }
  public TabButton(String title){
    this();
    setText(title);
  }

  public void mouseClicked(MouseEvent e) {

  }

  public void mousePressed(MouseEvent e) {

  }

  public void mouseReleased(MouseEvent e) {

  }

  public void mouseEntered(MouseEvent e) {
    _hover = true;
    // A selected button keeps its selected colours while the pointer moves over or away.
    if(!isSelected()){
      setBackground(HOVER_COLOR);
      setBorder(HOVER_BORDER);
    }
    repaint();
  }

  public void mouseExited(MouseEvent e) {
    _hover = false;
    if(!isSelected()){
      setBackground(DEFAULT_COLOR);
      setBorder(DEFAULT_BORDER);
    }
    repaint();
  }

  public void setSelected(boolean b){
    super.setSelected(b);
    if(b){
      setBackground(SELECTED_COLOR);
      setBorder(SELECTED_BORDER);
    } else if(_hover){
      setBackground(HOVER_COLOR);
      setBorder(HOVER_BORDER);
    } else {
      setBackground(DEFAULT_COLOR);
      setBorder(DEFAULT_BORDER);
    }
  }

  public Insets getInsets(){
    return new Insets(0,3,0,3);
  }

  public Dimension getPreferredSize(){
    Dimension d = new Dimension();
    FontMetrics fm = getFontMetrics(getFont());
    // Width is the text width plus the 3-pixel side insets, e.g. 50 + 6 = 56; height is max ascent
    // plus max descent with no padding.
    d.width = SwingUtilities.computeStringWidth(fm,getText());
    d.width += getInsets().left + getInsets().right;
    d.height = fm.getMaxAscent() + fm.getMaxDescent();
    return d;
  }
  public Dimension getMinimumSize(){
    return getPreferredSize();
  }
  public Dimension getMaximumSize(){
    return getPreferredSize();
  }



}
