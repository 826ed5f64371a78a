package app.hyperlink;

import com.mirafen.ss.Controller;
import com.mirafen.mvc.Mouser;
import com.mirafen.ss.SSView;

/**
 * This class represents a hyper link tool.
 */
public class HyperlinkTool extends Mouser
{
	/**
	 * Mouse down.
	 */
	@Override
	public boolean down()
	{
		boolean ret = super.down();
		// The right button, modifier keys and popup triggers are left to other handling; only a
		// plain click on a link follows it.
		if (getButton() != 3 && !isControlDown() && !isShiftDown() && !((SSView) getView()).getAdapter().isPopupTrigger())
		{
			SSView view = (SSView) getView();

			if (view.isHyperlink(getX(), getY()))
			{
				view.followHyperlink();
				ret = true;
			}
		}
		return ret;

	}

	/**
	 * Mouse move.
	 */
	@Override
	public boolean move()
	{
		// Always reports the move as handled.
		return true;
	}

	/**
	 * Hit test.
	 */
	@Override
	public boolean hit()
	{
		SSView view = (SSView) getView();
		boolean ret = super.hit() && view.isHyperlink(getX(), getY());
		// The tool's cursor is set on every hit test, whether or not a link was hit.
		setCursor((short) 12);

		return ret;
	}

	/**
	 * Get tool tip.
	 */
	@Override
	public String getToolTipText()
	{
		SSView ssView = (SSView) getView();
		return ssView.getHyperlinkToolTipText();
	}

	/**
	 * Create a new hyperlink tool.
	 * 
	 * @param controller
	 */
	public HyperlinkTool(Controller controller)
	{
		super(controller, (short) 12, false);
	}
}
