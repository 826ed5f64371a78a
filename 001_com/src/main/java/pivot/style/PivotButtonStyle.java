/*
 * Configures the base style with false, false and no blank lines, then adds positional field-title
 * rules for positions 1 and 2, both given one CellFormatState flagged as a pivot-range button.
 */
package pivot.style;

import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class PivotButtonStyle extends PivotStyle
{
	public PivotButtonStyle(PivotDefinition pivot)
	{
		super(pivot, false, false, EBlankLines.none);
		CellFormatState cfs = new CellFormatState(getPivotRange());
		cfs.setIsPivotRangeButton(true);
		FormatRule fr1 = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 0x0000000F);
		fr1.setData(cfs);
		FormatRule fr2 = FormatRule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 0x0000000F);
		fr2.setData(cfs);
		addRule(fr1);
		addRule(fr2);
	}
}
