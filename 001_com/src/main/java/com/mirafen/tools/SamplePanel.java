package com.mirafen.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A grid of samples (line styles, colors, patterns) to pick from in a combo box's popup. Each cell
 * is drawn by the subclass; the one under the mouse is outlined and a click chooses it.
 */
public abstract class SamplePanel extends JPanel implements MouseListener, MouseMotionListener
{
  private final int rows;
  private final int cols;
  private final int cellWidth;
  private final int cellHeight;
  private final int hgap;
  private final int vgap;
  private final Object[] values;
  private final String[] toolTips;
  private int hover = -1;
  private int selected = -1;
  private ComboBoxBase comboBox;

  /**
   * rows x cols samples of cellWidth x cellHeight pixels, hgap / vgap pixels apart; values names
   * the samples for the combo box (null: their indexes), toolTips their tips (null: none).
   */
  protected SamplePanel(int rows, int cols, int cellWidth, int cellHeight, int hgap, int vgap, Object[] values,
      String[] toolTips)
  {
    this.rows = rows;
    this.cols = cols;
    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    this.hgap = hgap;
    this.vgap = vgap;
    this.values = values;
    this.toolTips = toolTips;
    setOpaque(true);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /** Draws sample drawMode in the cell at xOff, yOff of the given size. */
  public abstract void draw(Graphics graph, int drawMode, int xOff, int yOff, int width, int height);

  public int getSampleCount()
  {
    return rows * cols;
  }

  /** The choice sample index stands for in the combo box. */
  public Object getSampleValue(int index)
  {
    return (values != null && index < values.length) ? values[index] : Integer.valueOf(index);
  }

  public Dimension getCellSize()
  {
    return new Dimension(cellWidth, cellHeight);
  }

  public int getSelectedIndex()
  {
    return selected;
  }

  public void setSelectedIndex(int index)
  {
    selected = index;
    repaint();
  }

  void setComboBox(ComboBoxBase comboBox)
  {
    this.comboBox = comboBox;
  }

  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(cols * (cellWidth + hgap) + hgap, rows * (cellHeight + vgap) + vgap);
  }

  private int cellX(int index)
  {
    return hgap + (index % cols) * (cellWidth + hgap);
  }

  private int cellY(int index)
  {
    return vgap + (index / cols) * (cellHeight + vgap);
  }

  /** The sample at x, y of this panel, -1 between or outside the cells. */
  public int indexAt(int x, int y)
  {
    int col = (x - hgap) / (cellWidth + hgap);
    int row = (y - vgap) / (cellHeight + vgap);
    if (x < hgap || y < vgap || col >= cols || row >= rows)
      return -1;
    int index = row * cols + col;
    return (x < cellX(index) + cellWidth && y < cellY(index) + cellHeight) ? index : -1;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int i = 0; i < getSampleCount(); i++)
    {
      int x = cellX(i);
      int y = cellY(i);
      draw(g, i, x, y, cellWidth, cellHeight);
      if (i == hover || i == selected)
      {
        Color mark = UIManager.getColor(i == hover ? "List.selectionBackground" : "Label.foreground");
        g.setColor(mark != null ? mark : Color.black);
        g.drawRect(x - 2, y - 2, cellWidth + 3, cellHeight + 3);
      }
    }
  }

  @Override
  public String getToolTipText(MouseEvent event)
  {
    int index = indexAt(event.getX(), event.getY());
    return (toolTips != null && index >= 0 && index < toolTips.length) ? toolTips[index] : null;
  }

  private void track(MouseEvent e)
  {
    int index = indexAt(e.getX(), e.getY());
    if (index != hover)
    {
      hover = index;
      repaint();
    }
  }

  public void mouseMoved(MouseEvent e)
  {
    track(e);
  }

  public void mouseDragged(MouseEvent e)
  {
    track(e);
  }

  public void mouseExited(MouseEvent e)
  {
    hover = -1;
    repaint();
  }

  public void mouseEntered(MouseEvent e)
  {
    track(e);
  }

  public void mousePressed(MouseEvent e)
  {
  }

  /** A release over a sample chooses it and closes the popup. */
  public void mouseReleased(MouseEvent e)
  {
    int index = indexAt(e.getX(), e.getY());
    if (index < 0)
      return;
    setSelectedIndex(index);
    if (comboBox != null)
    {
      comboBox.setSelectedIndex(index);
      comboBox.hidePopup();
    }
  }

  public void mouseClicked(MouseEvent e)
  {
  }
}
