package forms;

import com.mirafen.ss.FormControlShape;
import com.mirafen.ss.ListBoxBase;

/**
 * The handler of a list whose items are chosen several at a time.
 */
public class MultiSelectHandler extends ListBoxBase
{
	public MultiSelectHandler(FormControlShape.Model model)
	{
		super(model);
	}
}
