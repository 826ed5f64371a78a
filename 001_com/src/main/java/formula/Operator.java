/*
 * Builds a static, singly linked table of formula operators at class load, each with its symbol,
 * token code, precedence and prefix, postfix or separator flag. It also turns operator tokens back
 * into text. Minus and plus appear twice, as prefix operators (tokens 19 and 18) and as binary
 * ones (4 and 3), so lookups go by token code, not by symbol.
 */
package formula;

import com.mirafen.util.CharBuffer;

public class Operator extends OperandInfo
{
    public short m_eOpToken;
    char[] symbol;
    Operator next;
    byte precedence;
    boolean prefix;
    boolean postfix;
    boolean separator;
    static Operator table;
    static
    {
        // Each constructor prepends its entry to table, so the last one built heads the list; the
        // flag is set after the entry is already linked.
        new Operator(":", (short) 17, 0).separator = true;
        new Operator(" ", (short) 15, 1).separator = true;
        new Operator(",", (short) 16, 2).separator = true;
        new Operator("%", (short) 20, 4).postfix = true;
        new Operator("-", (short) 19, 3).prefix = true;
        new Operator("+", (short) 18, 3).prefix = true;
        new Operator(">", (short) 13, 9);
        new Operator("<", (short) 9, 9);
        new Operator("<>", (short) 14, 9);
        new Operator(">=", (short) 12, 9);
        new Operator("=", (short) 11, 9);
        new Operator("<=", (short) 10, 9);
        new Operator("&", (short) 8, 8);
        new Operator("^", (short) 7, 5);
        new Operator("/", (short) 6, 6);
        new Operator("*", (short) 5, 6);
        new Operator("-", (short) 4, 7);
        new Operator("+", (short) 3, 7);
    }

    public static Operator getOp(short eOpToken)
    {
        // get the operator token details - eg. symbol etc.
        Operator op = table;
        while (op.m_eOpToken != eOpToken && (op = op.next) != null){};
        return op;
    }

    public int getOperandCount()
    {
        return prefix || postfix ? 1 : 2;
    }

    public static void unparse(short eToken, UnparseState ub)
    {
        Operator op = getOp(eToken);
        // Token 16, the comma operator, is written with the list separator from the unparse state
        // rather than its stored symbol.
        char[] arySymbol = eToken == 16
                ? ub.m_listSepAsArray
                : op.symbol;

        CharBuffer arg = ub.m_bufs[ub.m_iBuf];

        if (op.postfix)
        {
            arg.append(arySymbol, 0, arySymbol.length);
        }
        else
        {
            // The symbol goes in front of the top operand. For a binary operator that operand is
            // then appended to the buffer below and the stack is popped: buffers "1","2" with +
            // give "1+2".
            arg.insert(arySymbol, 0, 0, arySymbol.length);
            if (!op.prefix)
            {
                // binary operator
                ub.m_bufs[--ub.m_iBuf].append(arg);
            }
        }
    }

    private Operator(String s, short nToken, int nPrecedence)
    {
        symbol = s.toCharArray();
        m_eOpToken = nToken;
        precedence = (byte)nPrecedence;
        next = table;
        table = this;
    }
}
