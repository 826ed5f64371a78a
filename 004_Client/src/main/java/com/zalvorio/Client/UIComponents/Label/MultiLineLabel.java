package com.zalvorio.Client.UIComponents.Label;

import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label of several lines, one under the other, each in its own font size; the lines added
 * while bold is on are bold.
 */
public class MultiLineLabel extends JPanel
{
	private static final int DEFAULT_SIZE=11;

	private boolean bold=false;

	public MultiLineLabel()
	{
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		setOpaque(false);
	}

	public MultiLineLabel(String text)
	{
		this();
		setText(text);
	}

	public void setBold(boolean bold)
	{
		this.bold=bold;
	}

	public void addText(String text)
	{
		addText(text,DEFAULT_SIZE);
	}

	public void addText(String text, int size)
	{
		JLabel line=new JLabel(text==null || text.length()==0 ? " " : text);
		line.setFont(new Font("SansSerif",bold ? Font.BOLD : Font.PLAIN,size));
		add(line);
		revalidate();
	}

	/**
	 * Replaces the lines by those of the text, split at its line breaks.
	 */
	public void setText(String text)
	{
		removeAll();
		if (text!=null) for(String line : text.split("\n",-1)) addText(line);
		revalidate();
		repaint();
	}
}
