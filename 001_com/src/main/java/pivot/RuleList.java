package pivot;

import app.io.IteratorFilter;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

import java.util.Iterator;

/**
 * Holds a list of format rules.
 */
public class RuleList extends HintedBase
{
    /**
     * Finds rules for a pivot range by walking the list, so a rule's position decides which one
     * wins.
     */
    final class LastRelevantEvaluator extends BufferBase
    {
        private PivotRangeImpl condition;

        FormatRule findLast(int itemIdx, int lineIdx)
        {
            FormatRule rv;

            // Walks from the end, so the most recently inserted rule that applies to the item and
            // line is returned; null if none does.
            for (int ruleIdx = RuleList.this.size(); ruleIdx-- > 0;)
            {
                rv = RuleList.this.ruleAt(ruleIdx);

                if (rv.appliesToLineItems(condition, itemIdx, lineIdx))
                {
                    return rv;
                }
            }

            return null;
        }

        FormatRule findLastMatching(FormatRule rule)
        {
            FormatRule rv;

            // Scans backwards so the newest matching rule wins; returns null on an empty list.
            for (int ruleIdx = RuleList.this.size() - 1; ruleIdx >= 0; ruleIdx--)
            {
                rv = RuleList.this.ruleAt(ruleIdx);

                if (rv.matches(rule))
                {
                    return rv;
                }
            }

            return null;
        }

        /**
         * True if any rule, searched from the front, meets the criteria for the record and data
         * index.
         */
        boolean hasMatch(final RowGroup parent, LineItem.Record record,
                final int dataIndex)
        {
            int k;

            int ruleIndex;
            FormatRule rule;

            for (ruleIndex = 0; ruleIndex < RuleList.this.size(); ruleIndex++)
            {
                rule = RuleList.this.ruleAt(ruleIndex);

                if (rule.meetsCriteria(parent, record, dataIndex))
                {
                    break;
                }
            }
            k = ruleIndex;

            // The loop stops early on a hit, so the index differs from size exactly when a rule
            // matched.
            return k != RuleList.this.size();
        }

        LastRelevantEvaluator(PivotRangeImpl condition)
        {
            this.condition = condition;
        }
    }

    /** The list of rules this object retains. */
    private final FormatRule.Array add = new FormatRule.Array();

    /**
     * Constructs an empty rule list.
     */
    protected RuleList()
    {
    }

    /**
     * Adds a new rule to the list, first removing the rules that the new rule
     * supersedes.
     */
    protected void insertRule(FormatRule rule)
    {
        FormatRule tested;
        int i;

        // Iterates from the end so that deleting index i does not shift the rules still to be
        // tested.
        for (i = add.getSize(); i-- > 0;)
        {
            tested = add.getRule(i);
            if (rule.supersedes(tested))
            {
                add.delete(i, 1);
            }
        }

        // The new rule always goes last, after the superseded ones are gone, so backward searches
        // find it first.
        add.add(rule);
    }

    @Override
    public void clear()
    {
        super.clear();
        add.clear();
    }

    /** Removes obsolete rules. */
    void removeExpired()
    {
        // Deletes while counting down so that earlier indices stay valid.
        for (int i = size(); i-- > 0;)
        {
            if (ruleAt(i).isObsolete())
            {
                add.delete(i, 1);
            }
        }
    }

    /** Returns the number of format rules held by this object. */
    int size()
    {
        return add.getSize();
    }

    /**
     * Returns the rule at index <code>idx</code>.
     * 
     * @param idx
     * @return rule at <code>idx</code>
     */
    FormatRule ruleAt(int idx)
    {
        return add.getRule(idx);
    }

    /** Returns a new, empty RuleList. */
    @Override
    protected CloneableNode sharedNewInstance(CopyContext si)
    {
        return new RuleList();
    }

    /** Removes the specified rule if it is contained in this list of rules. */
    void removeRule(FormatRule rule)
    {
        // Compares by identity, not by matches(); only the last identical instance is removed.
        for (int i = add.getSize(); i-- > 0;)
        {
            if (add.getRule(i) == rule)
            {
                add.delete(i, 1);
                break;
            }
        }
    }

    /**
     * Copies the rules of <code>original</code> to this object.
     * 
     * @param original RuleList to copy data from
     */
    @Override
    protected void sharedCopy(BufferKey original, CopyContext si)
    {
        RuleList other = (RuleList) original;
        add.copy(other.add, si);
    }

    /** Replaces the last rule that matches <code>rule</code> with <code>rule</code>. */
    protected void replaceRule(FormatRule rule)
            throws FillException
    {
        FormatRule testRule;

        // Only the last matching rule is replaced; if none matches, the list is left unchanged.
        for (int i = size() - 1; i >= 0; i--)
        {
            testRule = ruleAt(i);
            if (testRule.matches(rule))
            {
                add.setObject(i, rule);
                break;
            }
        }
    }

    /**
     * Removes rules that apply to field <code>dataField</code> and to items in
     * <code>dataItem</code>
     */
    protected void removeMatching(RgbColor dataField, PivotCell dataItem)
    {
        FormatRule rule;

        // Counts down because matching rules are deleted in place.
        for (int i = size(); i-- > 0;)
        {
            rule = ruleAt(i);

            if (rule.anyMatch(dataField, dataItem))
            {
                add.delete(i, 1);
            }
        }
    }

    /**
     * Returns an iterator over the rules whose field is <code>dataField</code>.
     */
    protected Iterator iteratorFor(final RgbColor dataField)
    {
        return IteratorFilter.select(add.iterator(), new IteratorFilter.Selector()
        {
            public boolean select(Object obj)
            {
                try
                {
                    // Fields are compared by identity; a rule whose field cannot be read is left
                    // out instead of ending the iteration.
                    return(((FormatRule) obj).getField() == dataField);
                } catch (PivotException e)
                {
                    return false;
                }
            }
        });
    }

    /** Moves the rule at index <code>source</code> to index <code>target</code>. */
    protected void moveRule(int source, int target)
    {
        // The rule is read before the move and then written back at the target.
        FormatRule rule = add.getRule(source);
        add.move(target, source, 1);
        add.setObject(target, rule);
    }

    /** Ends all rules. */
    protected void endAllRules()
    {
        // Each rule's end() runs, but the rules stay in the list.
        for (int i = size(); i-- > 0;)
        {
            add.getRule(i).end();
        }
    }
}
