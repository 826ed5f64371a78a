/*
 * A font selector combo box whose popup is a font chooser panel with OK and Cancel buttons rather
 * than a list. Its single-slot model holds only the current font. setSelectedItem stores a font in
 * that model, selects it in the combo and syncs the chooser to it. OK applies the chooser's font
 * through that same path, while Cancel only closes the popup. Text and background colors are
 * forwarded to both the renderer and the chooser so the sample looks the same in both.
 */
package com.zalvorio.Client.UIComponents.ComboBox.FontsComboBox;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.IncompatibleLookAndFeelException;
import com.zalvorio.Client.UIComponents.ComboBox.JComponentComboBox;
import com.zalvorio.Client.UIComponents.Font.JFontChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.ComboBoxUI;

public class JFontComboBox extends JComponentComboBox
{
	private Application application = null;
	private FontComboBoxModel model = null;
	private FontComboBoxRenderer renderer = null;
	private JButton okButton = null;
	private JFontChooser chooser = null;
	private boolean 		processActions = true;

	public JFontComboBox(Application application) throws IncompatibleLookAndFeelException
	{
		super();

		this.application = application;
		// Called again once application is set, so the current look and feel's replacement combo
		// UI can be found; while application is null, updateUI falls back to the default UI.
		updateUI();
		this.setPreferredSize(new Dimension(50, 30));

		model  = new FontComboBoxModel();
		this.setModel(model);

		// create font chooser popup
		JPanel panel = new JPanel(new BorderLayout());

		chooser = new JFontChooser(application);
		chooser.setFieldsFocusable(false);
		panel.add(chooser, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel ();
		okButton = new JButton(application.getLocalName("OK"));
		JButton cancelButton = new JButton(application.getLocalName("Cancel"));
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);

		okButton.setFont(Application.getStandardFont());
		cancelButton.setFont(Application.getStandardFont());
		okButton.setMaximumSize(new Dimension(73,18));
		okButton.setPreferredSize(new Dimension(73,18));
		okButton.setMinimumSize(new Dimension(73,18));
		okButton.setFocusable(false);
		// Both buttons report to this combo's actionPerformed, which tells them apart by event
		// source.
		okButton.addActionListener(this);
		cancelButton.setMinimumSize(new Dimension(73,18));
		cancelButton.setPreferredSize(new Dimension(73,18));
		cancelButton.setMaximumSize(new Dimension(73,18));
		cancelButton.addActionListener(this);
		cancelButton.setFocusable(false);

		panel.add(buttonPanel, BorderLayout.SOUTH);

		this.setPopupComponent(panel);

		renderer = new FontComboBoxRenderer(application, this);

		this.setRenderer(renderer);
	}

	public void updateUI()
	{
		if (application != null)
		{
			ComboBoxUI replacementUI = application.getLookAndFeelManager().getCurrentLookAndFeel().getReplacementComboBoxUI();

			if (replacementUI != null)
			{
				// The global button border is changed only while setUI runs, so buttons created
				// during installation get a light-gray line border with padding. The previous
				// default is then restored.
				Border oldButtonBorder = UIManager.getBorder("Button.border");
				Border outerBorder = BorderFactory.createLineBorder(Color.lightGray);
				Border innerBorder = BorderFactory.createEmptyBorder(1, 1, 3, 1);
				UIManager.put("Button.border", BorderFactory.createCompoundBorder(outerBorder, innerBorder));
				setUI(replacementUI);
				UIManager.put("Button.border", oldButtonBorder);

				return;
			}
		}

		super.updateUI();
	}

	public void setSelectedItem(Object o)
	{
		// A non-null argument that is not a Font fails this cast with ClassCastException.
		Font font = (Font) o;

		// The font goes into the model first so the superclass selection sees it as the model's
		// content. The chooser is updated afterwards so the popup shows the same font when
		// reopened.
		model.addElement(font);
		super.setSelectedItem(font);
		chooser.setSelectedFont(font);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The popup closes for either button, but only OK applies the chooser's font.
		this.hidePopup();

		if (e.getSource().equals(okButton))
		{
			Font  font = chooser.getSelectedFont();
			this.setSelectedItem(font);
		}
	}

	public void setTextDisplayColor(Color textColor)
	{
		renderer.setTextColor(textColor);
		chooser.setTextColor(textColor);
		this.repaint();
	}

	public void setBkgDisplayColor(Color bkgColor)
	{
		renderer.setBkgColor(bkgColor);
		chooser.setBkgColor(bkgColor);
		this.repaint();
	}

	/**
	 * Holds at most one font. Every add or insert replaces it, every remove clears it whatever the
	 * argument or index, and getElementAt returns it for any index. Listeners are not stored, so
	 * no data-change events are sent.
	 */
	private class FontComboBoxModel implements ComboBoxModel
	{
		private Object element = null;

		public FontComboBoxModel()
		{
		}

		public Object getSelectedItem()
		{
			return element;
		}

		public void setSelectedItem(Object obj)
		{
			element = obj;
		}

		public void addElement(Object obj)
		{
			element = obj;
		}

		public void removeElement(Object obj)
		{
			element = null;
		}

		public void insertElementAt(Object obj,
			int index)
		{
			element = obj;
		}

		public void removeElementAt(int index)
		{
			element = null;
		}

		public void addListDataListener(ListDataListener l)
		{
		}

		public void removeListDataListener(ListDataListener l)
		{
		}

		/**
		 * The size is 0 when empty and 1 otherwise.
		 */
		public int getSize()
		{
			if (element == null)
				return 0;

			return 1;
		}

		public Object getElementAt(int index)
		{
			return element;
		}
	}
}
