package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.CellStyleBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.PropertySet;

/**
 * The data validation part of a cell format. The rule formula is kept as the book stores it,
 * together with the cell it was given for, so its text reads as it was entered there.
 */
public class ValidationHandler extends CellStyleBase implements ValidationProps
{
	/** The locale id of the engine's own (English) notation. */
	private static final int ENGINE_LOCALE = 0x20000000;

	private Formula rule;
	private int row;
	private int col;
	private String text;

	public ValidationHandler(CellFormat owner)
	{
		super(owner);
	}

	protected ValidationHandler(ValidationHandler src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new ValidationHandler(this, context);
	}

	@Override
	public void init()
	{
		super.init();
		rule = null;
		row = col = 0;
		text = null;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		ValidationHandler other = (ValidationHandler) source;
		rule = other.rule;
		row = other.row;
		col = other.col;
		text = other.text;
		super.copy(source, context);
	}

	@Override
	public int compare(BufferKey source, CopyContext context)
	{
		int ret = super.compare(source, context);
		if (ret != 0)
			return ret;
		ValidationHandler other = (ValidationHandler) source;
		boolean sameRule = rule == null ? other.rule == null : rule.equals(other.rule);
		boolean sameText = text == null ? other.text == null : text.equals(other.text);
		return sameRule && sameText ? 0 : 1;
	}

	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
		if (!(property instanceof ValidationProps.EProperty))
			throw new CellUtilException();
	}

	/**
	 * Takes the properties that are defined in other.
	 */
	public void combine(ValidationHandler other)
	{
		if (other.isDefined(eRule))
			setRule(other.rule, other.row, other.col);
		if (other.isDefined(eText))
			setText(other.text);
	}

	private CellFormat format()
	{
		return (CellFormat) owner;
	}

	private String unparse(LocaleSettings locale)
	{
		if (rule == null)
			return null;
		Book book = format().getBook();
		CharBuffer buffer = book.getCalcEngine().unparse(rule, book, format().sheet, row, col, locale);
		return buffer == null ? null : buffer.toString();
	}

	private Formula parse(String text, int row, int col, LocaleSettings locale) throws CellException
	{
		if (text == null || text.length() == 0)
			return null;
		if (text.charAt(0) == '=')
			text = text.substring(1);
		Book book = format().getBook();
		return book.getCalcEngine().parse(text, book, format().sheet, row, col, 0, null, locale);
	}

	public String getRule()
	{
		return unparse(format().getBook().getGroup().getBasicLocaleInfo(ENGINE_LOCALE));
	}

	public String getRuleLocal()
	{
		return unparse(format().getBook().getGroup().getBasicLocaleInfo());
	}

	public Formula getRuleFormula()
	{
		return rule;
	}

	public String getText()
	{
		return text;
	}

	public void setRule(String rule, int row, int col) throws CellException
	{
		setRule(parse(rule, row, col, format().getBook().getGroup().getBasicLocaleInfo(ENGINE_LOCALE)), row, col);
	}

	public void setRule(Formula formula, int row, int col)
	{
		this.rule = formula;
		this.row = row;
		this.col = col;
		setDefineProp(eRule, true);
	}

	public void setRuleLocal(String rule, int row, int col) throws CellException
	{
		setRule(parse(rule, row, col, format().getBook().getGroup().getBasicLocaleInfo()), row, col);
	}

	public void setText(String text)
	{
		this.text = text;
		setDefineProp(eText, true);
	}
}
