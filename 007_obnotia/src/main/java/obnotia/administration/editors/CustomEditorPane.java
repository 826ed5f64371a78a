/*
 * An editor pane whose setText first checks right-to-left orientation and ignores any error from
 * that step, and whose layout prints exceptions instead of letting them propagate.
 */
package obnotia.administration.editors;

import javax.swing.JEditorPane;

public class CustomEditorPane extends JEditorPane
{
	public void setText(String content)
	{
		try
		{
			if (ObnotiaUtilities.isRightToLeft(this))
			{
				ObnotiaUtilities.replaceAll(content, "+", " +");
				ObnotiaUtilities.replaceAll(content, "-", " -");
			}
		}
		catch (Throwable e)
		{
		}
		
		super.setText(content);
	}
	
	public void layout()
	{
		try
		{
			super.layout();
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
	}
}
