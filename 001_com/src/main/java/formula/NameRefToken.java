/*
 * Formula token that refers to a named reference held in m_vref. Evaluating it yields error code 7
 * and moves on to the next token. Unparsing pushes a new text buffer holding '@' and then either
 * the grouping name with '!', the plain name, or an error token. Writing emits the token code and
 * the reference's legacy index.
 */
package formula;

import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CollationWeightTable;

/**
 * Represents a name reference in a formula.
 */
public class NameRefToken extends Token
{
    public NamedRef m_vref;

    public NameRefToken(NamedRef vrf, short token, int attrs)
    {
        super(token, attrs);
        m_vref = vrf;
    }

    @Override
    public Token clone(SheetCopyInfo xb)
    {
        // The copy gets its reference through cloneSharedVRef and keeps the same token code and
        // attributes.
        return new NameRefToken(m_vref.cloneSharedVRef(xb), m_eToken, getAttributes());
    }

    @Override
    public boolean needsCopyWithinGroup(SheetCopyInfo xb)
    {
        // Resolving data extensions forces a copy; otherwise the base rule decides.
        return (xb != null && xb.isResolvingDataExtensions()) || super.needsCopyWithinGroup(xb);
    }

    @Override
    public boolean equals(Token nz)
    {
        if (!super.equals(nz))
            return false;
        NameRefToken nreftok = (NameRefToken) nz;
        // Tokens match only when they point at the same NamedRef object, not merely an equal one.
        return m_vref == nreftok.m_vref;
    }

    @Override
    public void evaluate(FormulaEvaluator bi)
    {
        bi.m_calcToken = m_next;
        // The referenced value is never read here; the result slot is simply set to error 7.
        bi.getPreIncVal().setError((short) 7);
    }

    @Override
    public void hashCode(Formula formula)
    {
        super.hashCode(formula);
        formula.addHash(m_vref.hashCode());
    }

    @Override
    public int getFormulaFlags()
    {
        return 65536;
    }

    @Override
    public int getWriteFlags()
    {
        return 6192;
    }

    @Override
    public int getWriteDeleteFlags()
    {
        return 6192;
    }

    @Override
    public void setUsed()
    {
        m_vref.setUsed();
    }

    @Override
    public void unparse(UnparseState ub)
    {
        // Preincrementing m_iBuf pushes a fresh buffer, so this token's text becomes the top
        // operand that operator unparsing later combines with others.
        CharBuffer sb = ub.m_bufs[++ub.m_iBuf];

        // With flag 0x80000 set, a reference that has no name falls through to the error token
        // below.
        boolean unparseName = (ub.m_flags & 0x80000) != 0;
        if (m_vref != null && (!unparseName || m_vref.m_name != null))
        {
            sb.append('@');
            ub.m_calcEngine.checkSharedVirtualNames();
            if (m_vref.m_grouping != null)
            {
                ub.m_calcEngine.checkSharedGroupings();
                CharArrayView name = m_vref.m_grouping.m_stName;

                // need to see if we need string escaping
                boolean bRequiresEscaping = false;
                CollationWeightTable wtbl = CollationWeightTable.getWeightTable(ub.m_calcEngine.m_group, ub.m_bli.m_lcidFormat);
                // The name is quoted when its first weight is not a valid leading character, or
                // any later weight is not a valid name character; the loop stops at the first
                // failure.
                if (!ub.m_calcEngine.isValidNameFirstChar(wtbl, name.m_weights[0]))
                    bRequiresEscaping = true;
                else
                {
                    for (int i=1; i<name.m_weights.length && !bRequiresEscaping; i++)
                    {
                        if (!ub.m_calcEngine.isValidNameChar(wtbl, name.m_weights[i]))
                            bRequiresEscaping = true;
                    }
                }

                if (bRequiresEscaping)
                    sb.append('\'');
                sb.append(name);
                if (bRequiresEscaping)
                    sb.append('\'');
                sb.append('!');
            }
            else
            {
                if (m_vref.m_name == null)
                    sb.append(CalcValue.getValueErrorToken((short) 4, ub.calcContext.getGroup(), ub.m_bli.m_lcidUI));
                else
                    sb.append(m_vref.m_name.m_stName);
            }
        }
        else
        {
            sb.append(CalcValue.getValueErrorToken((short) 4, ub.calcContext.getGroup(), ub.m_bli.m_lcidUI));
        }
    }

    @Override
    public void write(TokenWriter qz)
    {
        // write virtual name index
        if (m_vref == null)
        {
            qz.writeToken(m_eToken);
            // An index with all bits set stands for an absent reference.
            qz.writeIndex(0xffffffff);
        }
        else
        {
            qz.writeToken(m_eToken);
            qz.writeIndex(m_vref.getLegacyNewIndex());
        }
    }


}
