/*
 * Adds one field-title rule for each field of the pivot definition, by index from zero; a
 * definition with no fields gets no rules from this class.
 */
package pivot.style;

import pivot.CachePivotField;
import pivot.CellFormatState;
import pivot.PivotDefinition;
import pivot.FormatRule;
import pivot.PivotStyle;

public class PivotFieldStyle extends PivotStyle
	{
	public PivotFieldStyle(final PivotDefinition pivotDefinition)
		{
		super(pivotDefinition,false,false,EBlankLines.none);
		for (int i = 0; i < pivotDefinition.getFieldCount(); i++)
			addFieldTitleRule(pivotDefinition.getField(i));
		}
	
	private void addFieldTitleRule(final CachePivotField pivotField)
		{
		// Made once per field, so each rule gets its own createFieldTitleFormat(true) result.
		final CellFormatState format = createFieldTitleFormat(true);
		final FormatRule rule = FormatRule.createFieldTitleRule(getPivotRange(),pivotField);
		rule.setNoData(true);
		rule.setData(format);
		addRule(rule);
		}
	}
