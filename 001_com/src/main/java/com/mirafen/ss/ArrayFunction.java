package com.mirafen.ss;

import com.mirafen.util.CharArrayView;

/**
 * A token that a data extension's TokenParser recognised (a field, grouping or virtual name of
 * a data source). Formulas keep it with the name they were written with; unparsing prefers the
 * text the extension gives back.
 */
public interface ArrayFunction
{
	/** The token as the extension spells it. */
	CharArrayView getUnparsedToken();
}
