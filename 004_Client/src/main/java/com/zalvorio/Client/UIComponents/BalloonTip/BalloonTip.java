package com.zalvorio.Client.UIComponents.BalloonTip;

import com.zalvorio.Client.UIComponents.BalloonTip.styles.ModernBalloonStyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A balloon with a message, shown over the window next to the component it is attached to, and
 * following that component when the window changes.
 */
public class BalloonTip extends JPanel
{
	/**
	 * Where the balloon stands against the component: to its left or right, above or below it.
	 */
	public enum Orientation
	{
		LEFT_ABOVE, RIGHT_ABOVE, LEFT_BELOW, RIGHT_BELOW
	}

	/**
	 * How the balloon is lined up with the component: by its edge, or by its centre.
	 */
	public enum AttachLocation
	{
		ALIGNED, CENTER
	}

	private JComponent attachedComponent;
	private ModernBalloonStyle style;
	private Orientation orientation;
	private AttachLocation attachLocation;
	private int horizontalOffset;
	private int verticalOffset;
	private JLabel label=new JLabel();
	private boolean clickToHide=false;

	/**
	 * @param useCloseButton not drawn: the balloon closes by a click when enableClickToHide is on
	 */
	public BalloonTip(JComponent attachedComponent, String text, ModernBalloonStyle style, Orientation orientation,
			AttachLocation attachLocation, int horizontalOffset, int verticalOffset, boolean useCloseButton)
	{
		super(new BorderLayout());
		this.attachedComponent=attachedComponent;
		this.style=style;
		this.orientation=orientation;
		this.attachLocation=attachLocation;
		this.horizontalOffset=horizontalOffset;
		this.verticalOffset=verticalOffset;
		setOpaque(false);
		setBorder(javax.swing.BorderFactory.createEmptyBorder(style.getInsets().top,style.getInsets().left,
				style.getInsets().bottom,style.getInsets().right));
		add(label,BorderLayout.CENTER);
		setText(text);
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (clickToHide) setVisible(false);
			}
		});
		attachedComponent.addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent e)
			{
				place();
			}

			public void componentResized(ComponentEvent e)
			{
				place();
			}
		});
	}

	public void setText(String text)
	{
		label.setText(text);
		if (isVisible()) place();
	}

	public void setIcon(Icon icon)
	{
		label.setIcon(icon);
	}

	public void enableClickToHide(boolean clickToHide)
	{
		this.clickToHide=clickToHide;
	}

	/**
	 * Shown, the balloon joins the popup layer of the component's window.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible && getParent()==null)
		{
			JRootPane root=SwingUtilities.getRootPane(attachedComponent);
			if (root!=null) root.getLayeredPane().add(this,JLayeredPane.POPUP_LAYER);
		}
		super.setVisible(visible);
		if (visible) place();
	}

	private void place()
	{
		if (getParent()==null || !attachedComponent.isShowing()) return;
		Dimension size=getPreferredSize();
		Point p=SwingUtilities.convertPoint(attachedComponent,0,0,getParent());
		int ax=attachLocation==AttachLocation.CENTER ? p.x+attachedComponent.getWidth()/2 : p.x;
		boolean left=orientation==Orientation.LEFT_ABOVE || orientation==Orientation.LEFT_BELOW;
		boolean above=orientation==Orientation.LEFT_ABOVE || orientation==Orientation.RIGHT_ABOVE;
		int x=left ? ax-size.width+horizontalOffset : ax+attachedComponent.getWidth()-horizontalOffset;
		int y=above ? p.y-size.height-verticalOffset : p.y+attachedComponent.getHeight()+verticalOffset;
		x=Math.max(0,Math.min(x,getParent().getWidth()-size.width));
		y=Math.max(0,Math.min(y,getParent().getHeight()-size.height));
		setBounds(x,y,size.width,size.height);
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2=(Graphics2D)g.create();
		style.paintBalloon(g2,0,0,getWidth(),getHeight());
		g2.dispose();
	}
}
