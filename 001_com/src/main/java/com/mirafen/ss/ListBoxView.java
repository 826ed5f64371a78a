package com.mirafen.ss;

import com.mirafen.mvc.ViewComponent;

/**
 * The view of a list or drop-down control: the drop-down (FormControlShape.View) in its host.
 */
public class ListBoxView extends ShapeHost
{
	public ListBoxView(SSView view, ViewComponent parent)
	{
		super(view, parent);
	}
}
