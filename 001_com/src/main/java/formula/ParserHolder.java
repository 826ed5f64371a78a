package formula;

import com.mirafen.ss.Book;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.IndexTokenReader;
import com.mirafen.ss.ReferenceException;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TokenParser;
import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.WeightCursor;

/**
 * The formula text parser: reads A1-style formula text (an optional leading =) and builds its
 * tokens in postfix order through a TokenList. It knows numbers, "text", TRUE/FALSE, error
 * literals, {array constants}, cell and area references ($ for absolute parts, whole rows and
 * columns), sheet prefixes (Sheet1!, 'My sheet'!, Sheet1:Sheet3!, [Book]Sheet1!), defined
 * names, the functions the registry lists and the operators of the Operator table with their
 * precedences. References are made relative to the cell being parsed for, as the tokens keep
 * them. Parsers are pooled by the calc engine through next.
 */
class ParserHolder
{
	final FormulaRefFixer calcEngine;
	ParserHolder next;
	TokenParser fieldSource;
	TokenParser recalcSource;
	boolean resolving;
	boolean resolvingExtensions;
	IndexTokenReader indexExtension;

	private Book book;
	private Sheet sheet;
	private int baseRow, baseCol;
	private TokenList tokens;
	private String text;
	private int pos;
	private int openParens;
	/** the cursor the text comes from, and its position where the text starts */
	private WeightCursor cursor;
	private int cursorStart;

	private static final int MAX_ROW = 0xfffff, MAX_COL = 0x3fff;
	private static final String[] ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	ParserHolder(FormulaRefFixer calcEngine)
	{
		this.calcEngine = calcEngine;
	}

	/** The book and sheet the formula is for and the cell its relative references start from. */
	void init(Book book, Sheet sheet, IndexTokenReader indexExtension, int row, int col)
	{
		this.book = book;
		this.sheet = sheet;
		this.indexExtension = indexExtension;
		baseRow = row;
		baseCol = col;
		fieldSource = recalcSource = null;
		resolving = resolvingExtensions = false;
	}

	/**
	 * Parses the text from the cursor's position to its end. parenCount, when given, receives the
	 * number of closing parentheses that were missing at the end (they are taken as given).
	 */
	com.mirafen.ss.Formula parse(WeightCursor cursor, int flags, short[] parenCount, LocaleSettings locale)
		throws ReferenceException
	{
		text = cursor.getString();
		this.cursor = cursor;
		cursorStart = cursor.m_nNext;
		pos = 0;
		openParens = 0;
		skipSpaces();
		if (peek() == '=')
			++pos;
		tokens = calcEngine.takeTokenBuilder();
		try
		{
			tokens.startTokens(false, false);
			expression(false);
			skipSpaces();
			if (pos < text.length())
				throw bad();
			if (parenCount != null)
				parenCount[0] = (short) openParens;
			return tokens.finishTokens();
		}
		finally
		{
			calcEngine.release(tokens);
			tokens = null;
			// the extension moved the cursor; the caller's cursor stays where the text started
			cursor.m_nNext = cursorStart;
		}
	}

	private static ReferenceException bad()
	{
		return new ReferenceException(ReferenceException.eBadFormula);
	}

	private char peek()
	{
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private void skipSpaces()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			++pos;
	}

	// ------------------------------------------------------------------------- expressions

	/**
	 * An expression with binary operators, by precedence (a lower number binds tighter). Inside
	 * parentheses a comma is the union operator; in function arguments it separates them.
	 */
	private void expression(boolean unionAllowed) throws ReferenceException
	{
		binary(9, unionAllowed);
	}

	private void binary(int level, boolean unionAllowed) throws ReferenceException
	{
		if (level < 0)
		{
			prefix(unionAllowed);
			return;
		}
		binary(level - 1, unionAllowed);
		while (true)
		{
			int save = pos;
			boolean spaced = pos < text.length() && Character.isWhitespace(text.charAt(pos));
			skipSpaces();
			Operator op = binaryOperator(level, unionAllowed, spaced);
			if (op == null)
			{
				pos = save;
				return;
			}
			pos += op.m_eOpToken == 15 ? 0 : op.symbol.length;
			skipSpaces();
			binary(level - 1, unionAllowed);
			tokens.putToken(op, 0);
		}
	}

	/** The binary operator of this precedence at the position, or null. */
	private Operator binaryOperator(int level, boolean unionAllowed, boolean spaced)
	{
		if (level == 1)
		{
			// intersection: references apart by spaces only
			char c = peek();
			return spaced && c != 0 && startsOperand(c) ? Operator.getOp((short) 15) : null;
		}
		Operator best = null;
		for (Operator op = Operator.table; op != null; op = op.next)
		{
			if (op.prefix || op.postfix || op.precedence != level || op.m_eOpToken == 15)
				continue;
			if (op.m_eOpToken == 16 && !unionAllowed)
				continue;
			if (text.startsWith(new String(op.symbol), pos) && (best == null || op.symbol.length > best.symbol.length))
				best = op;
		}
		return best;
	}

	private static boolean startsOperand(char c)
	{
		return Character.isLetterOrDigit(c) || c == '$' || c == '\'' || c == '(' || c == '[' || c == '_' || c == '"'
			|| c == '#' || c == '{';
	}

	/** Prefix signs, then an operand with its postfix percent signs. */
	private void prefix(boolean unionAllowed) throws ReferenceException
	{
		skipSpaces();
		char c = peek();
		if (c == '-' || c == '+')
		{
			++pos;
			prefix(unionAllowed);
			if (c == '-')
				tokens.putToken(Operator.getOp((short) 19), 0);
			return;
		}
		primary();
		while (true)
		{
			int save = pos;
			skipSpaces();
			if (peek() != '%')
			{
				pos = save;
				return;
			}
			++pos;
			tokens.putToken(Operator.getOp((short) 20), 0);
		}
	}

	private void primary() throws ReferenceException
	{
		skipSpaces();
		char c = peek();
		if (c == 0)
			throw bad();
		if (indexExtension != null && extensionReference())
			return;
		if (c == '(')
		{
			++pos;
			++openParens;
			expression(true);
			skipSpaces();
			if (peek() == ')')
			{
				++pos;
				--openParens;
			}
			else if (pos < text.length())
				throw bad();
			tokens.addParens();
			return;
		}
		if (c == '"')
		{
			putText(quoted('"'));
			return;
		}
		if (c == '{')
		{
			arrayConstant();
			return;
		}
		if (c == '#')
		{
			putError(errorLiteral());
			return;
		}
		if (Character.isDigit(c) || c == '.')
		{
			int save = pos;
			if (!reference(null))
			{
				pos = save;
				putNumber(number());
			}
			return;
		}
		if (c == '\'' || c == '[')
		{
			sheetReference();
			return;
		}
		int save = pos;
		String word = word();
		if (word.isEmpty())
		{
			if (c == '$' && reference(null))
				return;
			throw bad();
		}
		if (peek() == '(')
		{
			++pos;
			function(word);
			return;
		}
		if (peek() == '!' || (peek() == ':' && isSheet(word)))
		{
			pos = save;
			sheetReference();
			return;
		}
		pos = save;
		if (reference(null))
			return;
		pos = save + word.length();
		if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
		{
			CellValue v = new CellValue();
			v.setValue(word.equalsIgnoreCase("TRUE"));
			tokens.putTokenValue(v, 0);
			return;
		}
		name(word);
	}

	/**
	 * A name the extension knows at the position (a field or item of a pivot table's calculated
	 * field or item): the extension reads it from the cursor and gives its index.
	 */
	private boolean extensionReference() throws ReferenceException
	{
		cursor.m_nNext = cursorStart + pos;
		if (!indexExtension.getNextIndexToken(cursor))
			return false;
		pos = cursor.m_nNext - cursorStart;
		tokens.putToken(new ExtensionRefToken(indexExtension.getCurrentIndex(), indexExtension.getCurrentTokenID(), 0), 1);
		return true;
	}

	private boolean isSheet(String name)
	{
		return book != null && book.findSheet(name) != null;
	}

	/** Letters, digits, underscores, dots and backslashes (names, functions, sheets). */
	private String word()
	{
		int start = pos;
		while (pos < text.length())
		{
			char ch = text.charAt(pos);
			if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '\\' || ch == '?')
				++pos;
			else
				break;
		}
		return text.substring(start, pos);
	}

	/** Text between quote characters; a doubled quote stands for one. */
	private String quoted(char quote) throws ReferenceException
	{
		StringBuilder sb = new StringBuilder();
		++pos;
		while (true)
		{
			if (pos >= text.length())
				throw bad();
			char ch = text.charAt(pos++);
			if (ch == quote)
			{
				if (peek() != quote)
					return sb.toString();
				++pos;
			}
			sb.append(ch);
		}
	}

	private double number() throws ReferenceException
	{
		int start = pos;
		while (Character.isDigit(peek()) || peek() == '.')
			++pos;
		if (peek() == 'e' || peek() == 'E')
		{
			int save = pos++;
			if (peek() == '+' || peek() == '-')
				++pos;
			if (!Character.isDigit(peek()))
				pos = save;
			while (Character.isDigit(peek()))
				++pos;
		}
		try
		{
			return Double.parseDouble(text.substring(start, pos));
		}
		catch (NumberFormatException e)
		{
			throw bad();
		}
	}

	private short errorLiteral() throws ReferenceException
	{
		for (int i = 0; i < ERRORS.length; i++)
			if (text.regionMatches(true, pos, ERRORS[i], 0, ERRORS[i].length()))
			{
				pos += ERRORS[i].length();
				return (short) (i + 1);
			}
		throw bad();
	}

	private void putNumber(double d)
	{
		CellValue v = new CellValue();
		v.setValue(d);
		tokens.putTokenValue(v, 0);
	}

	private void putText(String s)
	{
		CellValue v = new CellValue();
		v.setValue(new com.mirafen.util.CharBuffer(s));
		tokens.putTokenValue(v, 0);
	}

	private void putError(short code)
	{
		CellValue v = new CellValue();
		v.setError(code);
		tokens.putTokenValue(v, 0);
	}

	/** {1,2;3,4}: constants only, columns apart by commas, rows by semicolons. */
	private void arrayConstant() throws ReferenceException
	{
		++pos;
		java.util.List<java.util.List<CellValue>> rows = new java.util.ArrayList<>();
		java.util.List<CellValue> row = new java.util.ArrayList<>();
		rows.add(row);
		while (true)
		{
			skipSpaces();
			CellValue v = new CellValue();
			char c = peek();
			boolean negative = false;
			if (c == '-' || c == '+')
			{
				negative = c == '-';
				++pos;
				c = peek();
			}
			if (c == '"')
				v.setValue(new com.mirafen.util.CharBuffer(quoted('"')));
			else if (c == '#')
				v.setError(errorLiteral());
			else if (Character.isDigit(c) || c == '.')
				v.setValue(negative ? -number() : number());
			else
			{
				String w = word();
				if (w.equalsIgnoreCase("TRUE") || w.equalsIgnoreCase("FALSE"))
					v.setValue(w.equalsIgnoreCase("TRUE"));
				else
					throw bad();
			}
			row.add(v);
			skipSpaces();
			c = peek();
			++pos;
			if (c == '}')
				break;
			if (c == ';')
				rows.add(row = new java.util.ArrayList<>());
			else if (c != ',')
				throw bad();
		}
		int cols = rows.get(0).size();
		CellValueArray array = new CellValueArray();
		array.setSize(rows.size(), cols);
		for (int r = 0; r < rows.size(); r++)
		{
			if (rows.get(r).size() != cols)
				throw bad();
			for (int c = 0; c < cols; c++)
				array.getValue(r, c).copy(rows.get(r).get(c));
		}
		tokens.putArray(array, false, (short) 64, 0);
	}

	// -------------------------------------------------------------------------- functions

	private void function(String name) throws ReferenceException
	{
		SheetFunction func = findFunction(name);
		if (func == null)
			throw bad();
		int argCount = 0;
		skipSpaces();
		if (peek() == ')')
			++pos;
		else
		{
			while (true)
			{
				skipSpaces();
				char c = peek();
				if (c == ',' || c == ')')
					tokens.addSimpleToken((short) 22, 0, 1);
				else
					expression(false);
				++argCount;
				skipSpaces();
				c = peek();
				++pos;
				if (c == ')')
					break;
				if (c == 0)
				{
					--pos;
					++openParens;
					break;
				}
				if (c != ',')
					throw bad();
			}
		}
		if (argCount < func.m_nMinArgs || argCount > func.maxArgs)
			throw bad();
		if (func.m_nMinArgs == func.maxArgs)
			tokens.addFunction(func.m_eFuncNum, (short) 65, 0);
		else
			tokens.addFunctionVar(func.m_eFuncNum, argCount, (short) 66, 0);
	}

	private SheetFunction findFunction(String name)
	{
		FunctionRegistry registry = FunctionRegistry.getFuncLists(calcEngine.m_group);
		for (int i = 0; i < registry.m_builtInNames.length; i++)
			if (registry.m_builtInNames[i].toString().equalsIgnoreCase(name))
				return registry.m_builtInFuncs[i];
		return null;
	}

	// ------------------------------------------------------------------------- names

	/**
	 * A defined name; a name the book does not define yet is made as an undefined name (as the
	 * reference parser does), so the formula keeps it and evaluates to #NAME? until it is defined.
	 */
	private void name(String word) throws ReferenceException
	{
		DefinedName name = book != null ? book.findBestDefinedName(word, sheet) : null;
		if (name == null && book != null)
		{
			try
			{
				book.setDefinedName(null, null, 0, 0, word, null, book.getGroup().getBasicLocaleInfo(536870912));
				name = book.findDefinedName(word);
			}
			catch (com.mirafen.CellException e)
			{
			}
		}
		if (name != null)
			tokens.putToken(new DefinedNameToken(name, (short) 35, 0), 1);
		else
			putError((short) 5);
	}

	// --------------------------------------------------------------------- references

	/** A sheet prefix and the reference after it: Sheet1!A1, 'a b'!A1:B2, [Book]S1:S3!A1. */
	private void sheetReference() throws ReferenceException
	{
		Book target = book;
		String prefix;
		if (peek() == '\'')
			prefix = quoted('\'');
		else
		{
			int start = pos;
			while (pos < text.length() && text.charAt(pos) != '!')
				++pos;
			prefix = text.substring(start, pos);
		}
		skipSpaces();
		if (peek() != '!')
			throw bad();
		++pos;
		if (prefix.startsWith("["))
		{
			int close = prefix.indexOf(']');
			if (close < 0)
				throw bad();
			target = findBook(prefix.substring(1, close));
			prefix = prefix.substring(close + 1);
			if (target == null)
				throw bad();
		}
		if (target == null)
			throw bad();
		String first = prefix, last = prefix;
		int colon = prefix.indexOf(':');
		if (colon >= 0)
		{
			first = prefix.substring(0, colon);
			last = prefix.substring(colon + 1);
		}
		Sheet s1 = target.findSheet(first), s2 = target.findSheet(last);
		if (s1 == null || s2 == null)
			throw bad();
		int i1 = Math.min(s1.getSheetNumber(), s2.getSheetNumber());
		int i2 = Math.max(s1.getSheetNumber(), s2.getSheetNumber());
		ExternalSheetRef ref = calcEngine.getExternSheetRef(target, i1, i2, book);
		if (!reference(ref))
			throw bad();
	}

	private Book findBook(String name)
	{
		for (int i = 0; i < calcEngine.bookCache.getBookCount(); i++)
		{
			Book b = calcEngine.bookCache.getBook(i);
			if (name.equalsIgnoreCase(b.getName()))
				return b;
		}
		return null;
	}

	/** One end of a reference: a cell, a whole column or a whole row. */
	private static final class End
	{
		int row = -1, col = -1;
		boolean rowAbs, colAbs;
	}

	/** A cell, area, whole-column or whole-row reference; ref is its sheets (null: own sheet). */
	private boolean reference(ExternalSheetRef ref)
	{
		int save = pos;
		End a = end();
		if (a == null)
		{
			pos = save;
			return false;
		}
		End b = null;
		if (peek() == ':')
		{
			int colon = pos++;
			b = end();
			if (b == null || (a.row < 0) != (b.row < 0) || (a.col < 0) != (b.col < 0))
			{
				pos = colon;
				b = null;
			}
		}
		if (b == null && (a.row < 0 || a.col < 0))
		{
			pos = save;
			return false;
		}
		// a reference must not run on into a name or function
		char next = peek();
		if (Character.isLetterOrDigit(next) || next == '_' || next == '(' || next == '.')
		{
			pos = save;
			return false;
		}
		if (b == null)
		{
			int row = offset(a.row, a.rowAbs, baseRow, MAX_ROW), col = offset(a.col, a.colAbs, baseCol, MAX_COL);
			if (ref == null)
				tokens.putRef(row, col, !a.rowAbs, !a.colAbs, (short) 36, 0);
			else
				tokens.putRef(ref, row, col, !a.rowAbs, !a.colAbs, (short) 58, 0);
			return true;
		}
		boolean wholeCols = a.row < 0, wholeRows = a.col < 0;
		int r1 = wholeCols ? 0 : a.row, r2 = wholeCols ? MAX_ROW : b.row;
		int c1 = wholeRows ? 0 : a.col, c2 = wholeRows ? MAX_COL : b.col;
		boolean r1Abs = wholeCols || a.rowAbs, r2Abs = wholeCols || b.rowAbs;
		boolean c1Abs = wholeRows || a.colAbs, c2Abs = wholeRows || b.colAbs;
		if (r1Abs && r2Abs && r1 > r2)
		{
			int t = r1; r1 = r2; r2 = t;
		}
		if (c1Abs && c2Abs && c1 > c2)
		{
			int t = c1; c1 = c2; c2 = t;
		}
		int row1 = offset(r1, r1Abs, baseRow, MAX_ROW), row2 = offset(r2, r2Abs, baseRow, MAX_ROW);
		int col1 = offset(c1, c1Abs, baseCol, MAX_COL), col2 = offset(c2, c2Abs, baseCol, MAX_COL);
		if (ref == null)
			tokens.putArea(row1, col1, row2, col2, !r1Abs, !c1Abs, !r2Abs, !c2Abs, (short) 37, 0);
		else
			tokens.putArea(ref, row1, col1, row2, col2, !r1Abs, !c1Abs, !r2Abs, !c2Abs, (short) 59, 0);
		return true;
	}

	/** A relative part is kept as its distance from the formula's cell. */
	private static int offset(int value, boolean absolute, int base, int mask)
	{
		return absolute ? value : (value - base) & mask;
	}

	/** [$]letters[$]digits, or [$]letters alone (a column) or [$]digits alone (a row). */
	private End end()
	{
		End e = new End();
		int start = pos;
		boolean abs = false;
		if (peek() == '$')
		{
			abs = true;
			++pos;
		}
		int letters = pos;
		while (Character.isLetter(peek()) && peek() < 128)
			++pos;
		if (pos > letters)
		{
			if (pos - letters > 3)
			{
				pos = start;
				return null;
			}
			int col = 0;
			for (int i = letters; i < pos; i++)
				col = col * 26 + (Character.toUpperCase(text.charAt(i)) - 'A' + 1);
			if (col - 1 > MAX_COL)
			{
				pos = start;
				return null;
			}
			e.col = col - 1;
			e.colAbs = abs;
			abs = false;
			if (peek() == '$')
			{
				abs = true;
				++pos;
			}
		}
		int digits = pos;
		while (Character.isDigit(peek()))
			++pos;
		if (pos > digits)
		{
			long row = Long.parseLong(text.substring(digits, Math.min(pos, digits + 9)));
			if (row < 1 || row - 1 > MAX_ROW || pos - digits > 9)
			{
				pos = start;
				return null;
			}
			e.row = (int) row - 1;
			e.rowAbs = abs;
		}
		else if (abs || e.col < 0)
		{
			pos = start;
			return null;
		}
		return e;
	}
}
