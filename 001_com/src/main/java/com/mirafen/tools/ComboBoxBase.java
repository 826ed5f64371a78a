package com.mirafen.tools;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A combo box whose choices are the samples of a SamplePanel: the box shows the chosen sample and
 * its popup shows the whole panel.
 */
public class ComboBoxBase extends JComboBox
{
  private SamplePanel samplePanel;

  public ComboBoxBase()
  {
  }

  /** Takes the panel of samples; its samples become the choices. */
  public void addSamplePanel(SamplePanel panel)
  {
    samplePanel = panel;
    panel.setComboBox(this);
    removeAllItems();
    for (int i = 0; i < panel.getSampleCount(); i++)
      addItem(panel.getSampleValue(i));
    setRenderer(new SampleRenderer());
    setUI(new ComboBoxUI(this));
  }

  public SamplePanel getSamplePanel()
  {
    return samplePanel;
  }

  @Override
  public void setSelectedIndex(int index)
  {
    super.setSelectedIndex(index);
    if (samplePanel != null && samplePanel.getSelectedIndex() != index)
      samplePanel.setSelectedIndex(index);
  }

  /** Shows a choice as its sample. */
  private final class SampleRenderer extends JComponent implements ListCellRenderer
  {
    private int sample = -1;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus)
    {
      // the box itself asks with index -1 for the chosen sample
      sample = index >= 0 ? index : getSelectedIndex();
      if (samplePanel != null)
        setPreferredSize(samplePanel.getCellSize());
      return this;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      if (samplePanel != null && sample >= 0)
        samplePanel.draw(g, sample, 0, 0, getWidth(), getHeight());
    }
  }
}
