package formula;

import com.mirafen.ss.DefinedName;

/**
 * A name reached through an extern sheet reference: a defined name of the formula's own book
 * (m_definedName), or a name of a linked book or an add-in function (m_entry, which the link
 * resolves against the linked book when it is open).
 */
public class ExternalNameToken extends Token
{
	ExternalSheetRef m_ref;
	public DefinedName m_definedName;
	NameEntry m_entry;

	public ExternalNameToken(ExternalSheetRef ref, DefinedName name, NameEntry entry, short token, int attributes)
	{
		super(token, attributes);
		m_ref = ref;
		m_definedName = name;
		m_entry = entry;
	}

	/** Sets the operand class bits (reference, value, array) of the token. */
	public void setOperandType(short type)
	{
		m_eToken = (short) ((m_eToken & ~0x60) | (type & 0x60));
	}

	/** The defined name this token stands for, null when it is not known (book closed, add-in). */
	DefinedName getDefinedName()
	{
		return m_definedName != null ? m_definedName : m_entry != null ? m_entry.definedName : null;
	}

	public Token clone(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		DefinedName name = m_definedName != null ? DefinedNameToken.copyName(m_definedName, copyInfo) : null;
		return new ExternalNameToken(m_ref, name, m_entry, getToken(), getAttributes());
	}

	public boolean equals(Token token)
	{
		if (!super.equals(token))
			return false;
		ExternalNameToken other = (ExternalNameToken) token;
		return m_ref == other.m_ref && m_definedName == other.m_definedName && m_entry == other.m_entry;
	}

	public void hashCode(Formula formula)
	{
		super.hashCode(formula);
		formula.addHash(m_definedName != null ? m_definedName.hashCode() : m_entry != null ? m_entry.hashCode() : 0);
	}

	public void evaluate(FormulaEvaluator evaluator) throws InterruptedException
	{
		evaluator.m_calcToken = m_next;
		DefinedName name = getDefinedName();
		if (name != null && name.getFormula() != null && !evaluator.isDefinedNamePending(name))
			evaluator.pushDefinedName(name, evaluator.m_sheet, isValueOperand());
		else if (m_entry != null && m_entry.addin != null)
			evaluator.getPreIncVal().setValue(m_entry.addin);
		else
			evaluator.evaluate((short) 4);
	}

	public void look(FormulaEvaluator evaluator)
	{
		evaluator.m_lookToken = m_next;
		DefinedName name = getDefinedName();
		if (name == null)
			return;
		if (name.getFormula() != null && !evaluator.isDefinedNamePending(name))
			evaluator.pushDefinedName(name, evaluator.m_sheet, isValueOperand());
		else if (name.getLastChangeCount() > evaluator.m_iMaxChangeCount)
		{
			evaluator.m_iMaxChangeCount = name.getLastChangeCount();
			if (evaluator.m_iMaxChangeCount == 65535)
				evaluator.m_iMaxChangeCount = evaluator.m_iChangeCountForForcedRecalc;
		}
	}

	public int getFormulaFlags()
	{
		return 256;
	}

	public boolean isNameToken()
	{
		return true;
	}

	public boolean needsCopyWithinGroup(com.mirafen.ss.SheetCopyInfo copyInfo)
	{
		return copyInfo.isCopyBetweenBooks();
	}

	public void setUsed()
	{
		m_ref.setUsedIndexFlag();
		if (m_definedName != null)
			m_definedName.setUsedIndexFlag();
		if (m_entry != null)
			m_entry.setUsedIndexFlag();
	}

	/** book!name for a name of another book (the book name quoted when needed), else the name. */
	public void unparse(UnparseState state)
	{
		com.mirafen.util.CharBuffer buf = state.m_bufs[++state.m_iBuf];
		if (m_definedName != null)
		{
			buf.append(m_definedName.getName());
			return;
		}
		BookLink link = m_ref.book;
		if (!link.isAddIn)
		{
			String book = link.getName();
			boolean quote = !book.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_' || c == '.');
			buf.append(quote ? "'" + book.replace("'", "''") + "'" : book);
			buf.append('!');
		}
		buf.append(m_entry != null && m_entry.name != null ? m_entry.name : "");
	}

	/** The extern sheet index, the one-based name index and a reserved word. */
	public void write(TokenWriter writer)
	{
		writer.putOperandToken(getToken());
		writer.putShort(m_ref.getLegacyNewIndex());
		int index = m_definedName != null ? m_definedName.getLegacyNewIndex() : m_entry.getLegacyNewIndex();
		writer.putShort(index + 1);
		writer.putShort(0);
	}
}
