package com.zalvorio.Client.UIComponents;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Utilities.CommonLists;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Factory of the standard components of the client: fixed size components, rigid areas, left and
 * top aligned containers, titled borders and tabbed panes, all in the standard font.
 */
public class ComponentFactory
{
	/**
	 * Gives the component the same preferred, minimum and maximum size, so layouts keep it at
	 * width x height.
	 */
	public static <T extends Component> T createFixedSizeComponent(int width, int height, T component)
	{
		Dimension d=new Dimension(width,height);
		component.setPreferredSize(d);
		component.setMinimumSize(d);
		component.setMaximumSize(d);
		return component;
	}

	public static <T extends JComponent> T createFixedSizeNoBorderComponent(int width, int height, T component)
	{
		createFixedSizeComponent(width,height,component);
		component.setBorder(null);
		return component;
	}

	public static JLabel createFixedSizeLabel(String text, int width, int height)
	{
		return createFixedSizeLabel(text,width,height,SwingConstants.LEFT,false);
	}

	public static JLabel createFixedSizeLabel(String text, int width, int height, int alignment, boolean bold)
	{
		JLabel label=new JLabel(text,alignment);
		label.setFont(bold ? Application.getStandardFontBold() : Application.getStandardFont());
		return createFixedSizeComponent(width,height,label);
	}

	public static SearchableComboBox createFixedSizeComboBox(int width, int height)
	{
		return createFixedSizeComboBox(width,height,new Vector());
	}

	public static SearchableComboBox createFixedSizeComboBox(int width, int height, Vector items)
	{
		SearchableComboBox combo=new SearchableComboBox(items);
		combo.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,combo);
	}

	/**
	 * A combo box of the names of the months, the month at selectedIndex chosen.
	 */
	public static SearchableComboBox createFixedSizeComboBoxMonths(int width, int height, int selectedIndex)
	{
		SearchableComboBox combo=createFixedSizeComboBox(width,height,CommonLists.getMonthsList());
		if (selectedIndex>=0 && selectedIndex<combo.getItemCount()) combo.setSelectedIndex(selectedIndex);
		return combo;
	}

	public static JCheckBox createFixedSizeCheckBox(int width, int height, String text)
	{
		JCheckBox checkBox=new JCheckBox(text);
		checkBox.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,checkBox);
	}

	public static JButton createFixedSizeButton(String text, Icon icon, int width, int height)
	{
		JButton button=new JButton(text,icon);
		button.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,button);
	}

	public static <T extends AbstractButton> T createFixedSizeButton(T button, int width, int height)
	{
		button.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,button);
	}

	public static JTextField createFixedSizeTextField(int width, int height)
	{
		JTextField textField=new JTextField();
		textField.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,textField);
	}

	/**
	 * A text field that accepts at most maxChars characters.
	 */
	public static JTextField createFixedSizeTextField(int width, int height, int maxChars)
	{
		LimitedTextField textField=new LimitedTextField(0);
		textField.setMaxChars(maxChars);
		textField.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,textField);
	}

	public static <T extends JTextField> T createFixedSizeTextField(int width, int height, T textField)
	{
		textField.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,textField);
	}

	public static JTextField createFixedSizeMaxCharsTextField(int width, int height, int maxChars)
	{
		return createFixedSizeTextField(width,height,maxChars);
	}

	public static JPasswordField createFixedSizePasswordField(int width, int height)
	{
		JPasswordField passwordField=new JPasswordField();
		passwordField.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,passwordField);
	}

	public static JSpinner createFixedSizeSpinner(int width, int height)
	{
		JSpinner spinner=new JSpinner();
		spinner.setFont(Application.getStandardFont());
		return createFixedSizeComponent(width,height,spinner);
	}

	/**
	 * Puts the text area, wrapping at words, in a scroll pane of the given size.
	 */
	public static JScrollPane createFixedSizeTextArea(int width, int height, JTextArea textArea)
	{
		textArea.setFont(Application.getStandardFont());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		return createFixedSizeComponent(width,height,new JScrollPane(textArea));
	}

	/**
	 * A rigid area of width x height.
	 */
	public static Component createRA(int width, int height)
	{
		return Box.createRigidArea(new Dimension(width,height));
	}

	/**
	 * A filler that has no preferred size and may grow to any size.
	 */
	public static Component createFiller(int width, int height)
	{
		Dimension d=new Dimension(width,height);
		return new Box.Filler(d,d,new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
	}

	public static Component createHorizontalFiller()
	{
		return Box.createHorizontalGlue();
	}

	public static Component createVerticalFiller()
	{
		return Box.createVerticalGlue();
	}

	/**
	 * A horizontal box holding the component on its left, the rest taken by glue.
	 */
	public static Box createLeftBox(Component component)
	{
		Box box=new Box(BoxLayout.X_AXIS);
		box.add(component);
		box.add(Box.createHorizontalGlue());
		return box;
	}

	public static JPanel createLeftPanel(Component component)
	{
		JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		panel.add(component);
		return panel;
	}

	public static JPanel createTopPanel(Component component)
	{
		JPanel panel=new JPanel(new BorderLayout());
		panel.add(component,BorderLayout.NORTH);
		return panel;
	}

	public static JPanel createTopLeftPanel(Component component)
	{
		return createTopLeftPanel(component,true);
	}

	/**
	 * The component keeps its preferred size in the top left corner of the panel.
	 */
	public static JPanel createTopLeftPanel(Component component, boolean opaque)
	{
		JPanel left=new JPanel(new BorderLayout());
		left.setOpaque(opaque);
		left.add(component,BorderLayout.WEST);
		JPanel panel=new JPanel(new BorderLayout());
		panel.setOpaque(opaque);
		panel.add(left,BorderLayout.NORTH);
		return panel;
	}

	public static JScrollPane createTopLeftScrollPane(Component component)
	{
		JScrollPane scrollPane=new JScrollPane(createTopLeftPanel(component));
		scrollPane.setBorder(null);
		return scrollPane;
	}

	/**
	 * A panel of the parent's size that shows only the message, centred.
	 */
	public static JPanel createCoverPanel(JComponent parent, String message)
	{
		JPanel panel=new JPanel(new BorderLayout());
		panel.setPreferredSize(parent.getSize());
		JLabel label=new JLabel(message,SwingConstants.CENTER);
		label.setFont(Application.getLargeFontBold());
		panel.add(label,BorderLayout.CENTER);
		return panel;
	}

	public static TitledBorder createStandardTitledBorder(String title)
	{
		return createStandardTitledBorder(title,Color.black);
	}

	public static TitledBorder createStandardTitledBorder(String title, Color color)
	{
		return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),title,
				TitledBorder.LEADING,TitledBorder.DEFAULT_POSITION,Application.getStandardFontBold(),color);
	}

	public static JTabbedPane createStandardTabbedPane()
	{
		return createStandardTabbedPane(Color.black,JTabbedPane.TOP);
	}

	public static JTabbedPane createStandardTabbedPane(Color color, int tabPlacement)
	{
		JTabbedPane tabbedPane=new JTabbedPane(tabPlacement,JTabbedPane.SCROLL_TAB_LAYOUT);
		setStandardFont(tabbedPane);
		tabbedPane.setForeground(color);
		return tabbedPane;
	}

	public static void setStandardFont(JComponent component)
	{
		component.setFont(Application.getStandardFont());
	}
}
