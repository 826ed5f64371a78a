package com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.IncompatibleLookAndFeelException;
import com.zalvorio.Client.UIComponents.ComboBox.JComponentComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Chooses a colour: the popup shows a grid of swatches, and a button with the icon given that
 * opens the colour chooser for any other colour. The box shows the colour chosen.
 */
public class JColorComboBox extends JComponentComboBox
{
	private static final Color[] COLORS={Color.black,Color.darkGray,Color.gray,Color.lightGray,Color.white,
		new Color(128,0,0),Color.red,Color.orange,Color.yellow,new Color(0,128,0),Color.green,Color.cyan,
		new Color(0,0,128),Color.blue,Color.magenta,Color.pink};

	private Application application;
	private DefaultComboBoxModel model=new DefaultComboBoxModel();

	public JColorComboBox(Application application, ImageIcon otherIcon) throws IncompatibleLookAndFeelException
	{
		super();
		this.application=application;
		setModel(model);
		setRenderer(new ColorRenderer());
		JPanel swatches=new JPanel(new GridLayout(0,4,2,2));
		swatches.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		for(final Color color : COLORS)
		{
			JButton swatch=new JButton(new ColorIcon(color,16,12));
			swatch.setFocusable(false);
			swatch.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					choose(color);
				}
			});
			swatches.add(swatch);
		}
		JButton other=new JButton(application.getLocalName("Other")+"...",otherIcon);
		other.setFocusable(false);
		other.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				hidePopup();
				Color c=JColorChooser.showDialog(JColorComboBox.this,JColorComboBox.this.application.getLocalName("Choose a colour"),
						(Color)getSelectedItem());
				if (c!=null) choose(c);
			}
		});
		JPanel popup=new JPanel(new BorderLayout());
		popup.add(swatches,BorderLayout.CENTER);
		popup.add(other,BorderLayout.SOUTH);
		setPopupComponent(popup);
		setSelectedItem(Color.black);
	}

	private void choose(Color color)
	{
		hidePopup();
		setSelectedItem(color);
	}

	/**
	 * The box holds the one colour chosen.
	 */
	@Override
	public void setSelectedItem(Object item)
	{
		if (item!=null && !(item instanceof Color)) return;
		if (item!=null && model.getIndexOf(item)<0)
		{
			model.removeAllElements();
			model.addElement(item);
		}
		super.setSelectedItem(item);
	}

	/**
	 * A swatch of a colour.
	 */
	private static class ColorIcon implements Icon
	{
		private Color color;
		private int width;
		private int height;

		ColorIcon(Color color, int width, int height)
		{
			this.color=color;
			this.width=width;
			this.height=height;
		}

		public int getIconWidth()
		{
			return width;
		}

		public int getIconHeight()
		{
			return height;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(color);
			g.fillRect(x,y,width,height);
			g.setColor(Color.gray);
			g.drawRect(x,y,width-1,height-1);
		}
	}

	private class ColorRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list,"",index,isSelected,cellHasFocus);
			setIcon(value instanceof Color ? new ColorIcon((Color)value,Math.max(10,JColorComboBox.this.getWidth()-30),10) : null);
			setPreferredSize(new Dimension(40,16));
			return this;
		}
	}
}
