package com.zalvorio.Client.UIComponents.Image;

import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Steps through a set of images, one every delay milliseconds while the animation runs, and
 * tells its listeners at each step so that they draw the current image.
 */
public class ImageRotator implements ActionListener
{
	private static final int DELAY=150;

	private ImageIcon[] images;
	private int current=0;
	private Timer timer;
	private boolean animated=false;
	private ActionListenerManager listeners=new ActionListenerManager(this);

	public ImageRotator(ImageIcon[] images)
	{
		this.images=images;
	}

	public ImageIcon getImage(int index)
	{
		return images[index];
	}

	public ImageIcon getCurrentImage()
	{
		return images[current];
	}

	public void setCurrent(int index)
	{
		current=index;
		listeners.fireActionListeners();
	}

	/**
	 * Moves to the next image, back to the first after the last.
	 */
	public void rotate()
	{
		setCurrent((current+1)%images.length);
	}

	public int getDelay()
	{
		return DELAY;
	}

	public boolean isAnimated()
	{
		return animated;
	}

	public void addActionListener(ActionListener listener)
	{
		listeners.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listeners.removeActionListener(listener);
	}

	/**
	 * Makes ready the timer that the animation runs on.
	 */
	public void startThread()
	{
		if (timer==null) timer=new Timer(DELAY,this);
	}

	public void stopThread()
	{
		stopAnimation();
		timer=null;
	}

	public void startAnimation()
	{
		startThread();
		animated=true;
		timer.start();
	}

	/**
	 * Stops at the image shown.
	 */
	public void stopAnimation()
	{
		animated=false;
		if (timer!=null) timer.stop();
	}

	public void actionPerformed(ActionEvent e)
	{
		rotate();
	}
}
