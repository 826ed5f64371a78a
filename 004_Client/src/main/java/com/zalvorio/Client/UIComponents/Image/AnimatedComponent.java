package com.zalvorio.Client.UIComponents.Image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JComponent;

/**
 * A label or a button that shows an animation: the frames come from one strip image, cut into
 * squares as high as the strip. The frames turn on a timer, or one at a time by hand.
 */
public class AnimatedComponent implements ActionListener
{
	private ImageRotator rotator;
	private JComponent component;
	private boolean manualRotate=false;

	/**
	 * Cuts the strip, scaled to width x height, into width/height square frames.
	 */
	private void createFrames(ImageIcon strip, int width, int height)
	{
		int count=Math.max(1,width/Math.max(1,height));
		ImageIcon[] frames=new ImageIcon[count];
		BufferedImage all=new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g=all.createGraphics();
		g.drawImage(strip.getImage(),0,0,width,height,null);
		g.dispose();
		for(int i=0;i<count;i++) frames[i]=new ImageIcon(all.getSubimage(i*height,0,height,height));
		if (rotator!=null) rotator.removeActionListener(this);
		rotator=new ImageRotator(frames);
		rotator.addActionListener(this);
	}

	public JLabel createLabel(ImageIcon strip, int width, int height, int textPosition, String text)
	{
		createFrames(strip,width,height);
		JLabel label=new JLabel(text,rotator.getCurrentImage(),JLabel.LEADING);
		label.setHorizontalTextPosition(textPosition);
		component=label;
		return label;
	}

	public JButton createButton(ImageIcon strip, int width, int height, int textPosition, String text)
	{
		createFrames(strip,width,height);
		JButton button=new JButton(text,rotator.getCurrentImage());
		button.setHorizontalTextPosition(textPosition);
		component=button;
		return button;
	}

	public JButton getButton()
	{
		return component instanceof JButton ? (JButton)component : null;
	}

	public ImageIcon getImage(int index)
	{
		return rotator.getImage(index);
	}

	public void setImage(int index)
	{
		rotator.setCurrent(index);
	}

	public int getDelay()
	{
		return rotator.getDelay();
	}

	public boolean isAnimated()
	{
		return rotator!=null && rotator.isAnimated();
	}

	public void startThread()
	{
		if (rotator!=null) rotator.startThread();
	}

	public void stopThread()
	{
		if (rotator!=null) rotator.stopThread();
	}

	public void startAnimation()
	{
		if (rotator!=null) rotator.startAnimation();
	}

	public void stopAnimation()
	{
		if (rotator!=null) rotator.stopAnimation();
	}

	public void startManualRotate()
	{
		manualRotate=true;
	}

	/**
	 * Shows the next frame and paints it at once, for callers that hold the event thread.
	 */
	public void rotateImage()
	{
		if (rotator==null || !manualRotate) return;
		rotator.rotate();
		if (component!=null) component.paintImmediately(component.getVisibleRect());
	}

	/**
	 * Goes back to the first frame.
	 */
	public void stopManualRotate()
	{
		manualRotate=false;
		if (rotator!=null) rotator.setCurrent(0);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (component instanceof JLabel) ((JLabel)component).setIcon(rotator.getCurrentImage());
		else if (component instanceof AbstractButton) ((AbstractButton)component).setIcon(rotator.getCurrentImage());
	}
}
