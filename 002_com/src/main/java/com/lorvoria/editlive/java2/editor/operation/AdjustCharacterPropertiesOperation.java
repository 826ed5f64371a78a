/*
 * Applies a set of character attributes over a range by walking the character runs it covers. For
 * each run it performs a SetElementPropertiesOperation whose additions and removals are worked out
 * against that run's own attributes. Nested FONT and SPAN attribute sets are merged or trimmed
 * rather than replaced, which is done by editing _add for each run and restoring it afterwards.
 * After a transform, the recorded sub-operations are checked for gaps, and the operation is split
 * in two where they stop being contiguous.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * An operation to handle the setting of character-level properties, that knows how to apply itself to a document.
 */
public class AdjustCharacterPropertiesOperation extends MultipleSetPropertiesOperation {
    private static final Log log = LogFactory.getLog(AdjustCharacterPropertiesOperation.class);

	public AdjustCharacterPropertiesOperation(XMLConfig config) {
        super(config);
    }

	public AdjustCharacterPropertiesOperation(int startOffset, int endOffset, AttributeSet add, Collection remove, XMLConfig config) {
		super(startOffset, endOffset, add, remove, config);
	}

	/**
	 * Find all of the elements between the two offsets, and for each one, apply the properties.
	 */
	public void doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
		int startRange = getStartAffectedRange();
		int endRange = getEndAffectedRange();

		document.prepareForFormattingChanges(startRange, endRange);

        int lastEnd = 0;

        // Each step jumps to the end of the run just handled, so every run is visited once; a run
        // that fails to advance stops the loop instead of repeating forever.
        for (int pos = startRange; pos < endRange; pos = lastEnd) {
        	Element run = document.getCharacterElement(pos);
            lastEnd = run.getEndOffset();

            if (pos == lastEnd) {
                // the run ends at the current position, so no further progress can be made
                break;
            }

            // The helpers behind getAttributesToRemove write merged FONT and SPAN sets into _add,
            // so this copy is put back after each run to keep one run's merge out of the next.
            // Reassigning, rather than clearing, leaves the instance handed to the sub-operation
            // as it was.
            SimpleAttributeSet originalAdd = new SimpleAttributeSet(_add);

            Collection attributesToRemove = getAttributesToRemove(run.getAttributes());

            try
			{
				InternalOperation op = new SetElementPropertiesOperation(run, _add, attributesToRemove, _config);

				op.doOperation(document);

                _subOperations.add(op);
			}
			catch (BadLocationException e)
			{
                // A failing run is logged and skipped, so it is missing from _subOperations while
                // the walk goes on to the next run.
                log.error("Failed to adjust character attributes.", e);
			}

            _add = originalAdd;
		}
	}

    public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection extraOperations) throws BadLocationException {
        Collection result = super.transformInclude(document, internalOperation, allowMerging, extraOperations);

        // Sub-operations are recorded only by doOperation; when there are none, there is nothing
        // to check.
        if (_subOperations.size() > 0) {
            ensureSubOperationsAreAdjacent(result);
        }

        return result;
    }

    /**
     * Sub-operations should chain end to start from this range's start. At the first one that
     * doesn't, that one and every later one (tailSet includes it) move to a new operation running
     * from its start to this end, and this keeps the earlier ones (headSet excludes it). A range
     * 0..10 with runs 0..4 and 6..10 splits off 6..10. Only the first gap is handled.
     */
    private void ensureSubOperationsAreAdjacent(Collection result) {
        int expectedStartOffset = getStartAffectedRange();

        Iterator i = _subOperations.iterator();
        while (i.hasNext())
        {
            Operation subOp = (Operation) i.next();

            if (subOp.getStartAffectedRange() == expectedStartOffset) {
                expectedStartOffset = subOp.getEndAffectedRange();
            }
            else {
                MultipleSetPropertiesOperation trailingHalf = createCopyForRange(subOp.getStartAffectedRange(), getEndAffectedRange());
                trailingHalf._subOperations = _subOperations.tailSet(subOp);
                result.add(trailingHalf);

                _subOperations = _subOperations.headSet(subOp);
                break;
            }
        }
    }


    /**
     * Copies the author and date, but not the applied flag or the sub-operations.
     */
    protected MultipleSetPropertiesOperation createCopyForRange(int startOffset, int endOffset) {
        AdjustCharacterPropertiesOperation op = new AdjustCharacterPropertiesOperation(startOffset, endOffset, _add, _remove, _config);

        op.setAuthor(getAuthor());
        op.setDate(getDate());

        return op;
    }

    /**
     * Order matters: the run's existing FONT and SPAN sets are first merged into _add, so the
     * later colour, size and face edits start from the run's own values. A removal key that the
     * run doesn't define, or that is a StyleConstants key, isn't listed.
     */
    protected Collection getAttributesToRemove(AttributeSet runAttrs) {
        Collection attributesToRemove = new LinkedList();
        preserveNestedAttributes(runAttrs, attributesToRemove, HTML.Tag.FONT);
        preserveNestedAttributes(runAttrs, attributesToRemove, HTML.Tag.SPAN);

        Iterator i = _remove.iterator();
        while(i.hasNext()) {
            Object o = i.next();
            // Font colour, size and face live inside the run's FONT set, so they are removed there
            // rather than as top-level attributes.
            if(o == HTML.Attribute.COLOR)
            {
                removeAttributeFromTag(runAttrs, attributesToRemove, HTML.Tag.FONT, HTML.Attribute.COLOR);
            }
            else  if (o == HTML.Attribute.SIZE)
            {
                removeAttributeFromTag(runAttrs, attributesToRemove, HTML.Tag.FONT, HTML.Attribute.SIZE);
            }
            else if (o == HTML.Attribute.FACE)
            {
                removeAttributeFromTag(runAttrs, attributesToRemove, HTML.Tag.FONT, HTML.Attribute.FACE);
            }
            if (runAttrs.isDefined(o) && !(o instanceof StyleConstants))
            {
                attributesToRemove.add(o);
            }
        }
        removeAttributesFromInlineSpanTag(runAttrs, attributesToRemove);
        return attributesToRemove;
    }

    private void removeAttributesFromInlineSpanTag(AttributeSet runAttrs, Collection attributesToRemove)
    {
        HTML.Tag tag = HTML.Tag.SPAN;
        // Strips every removal key from the run's SPAN set, layers the requested SPAN values on
        // top, and stores the result in _add when anything is left. When a removal leaves the set
        // removable, SPAN itself is also marked for removal.
        AttributeSet tagAttributes = (AttributeSet) runAttrs.getAttribute(tag);
        if (tagAttributes != null)
        {
            SimpleAttributeSet newFontAttributes = new SimpleAttributeSet(tagAttributes);
            Iterator i = _remove.iterator();
            while(i.hasNext())
            {
                newFontAttributes.removeAttribute(i.next());
                if (isRemovableAttribute(newFontAttributes)) attributesToRemove.add(tag);
            }
            Object attributesToAdd = _add.getAttribute(tag);
            if (attributesToAdd != null) newFontAttributes.addAttributes((AttributeSet) attributesToAdd);
            if (!newFontAttributes.isEmpty()) _add.addAttribute(tag, newFontAttributes);
        }
    }

    /**
     * Drops one attribute from the run's set for the tag and merges in any requested values for
     * that tag. Then it removes the whole tag when nothing meaningful remains, or otherwise
     * replaces the tag's set in _add.
     */
    private void removeAttributeFromTag(AttributeSet runAttrs, Collection attributesToRemove, HTML.Tag tag, Object attribute) {
        AttributeSet tagAttributes = (AttributeSet) runAttrs.getAttribute(tag);
        if (tagAttributes != null) {
            SimpleAttributeSet newFontAttributes = new SimpleAttributeSet(tagAttributes);
            newFontAttributes.removeAttribute(attribute);
            if (_add.getAttribute(tag) != null) newFontAttributes.addAttributes((AttributeSet) _add.getAttribute(tag));
            if (isRemovableAttribute(newFontAttributes))
            {
              attributesToRemove.add(tag);
            }
            else
            {
                _add.addAttribute(tag, newFontAttributes);
            }
        }
    }

    private boolean isRemovableAttribute(SimpleAttributeSet newFontAttributes) {
        // && binds tighter than ||, so the set is removable when it is empty or when its only
        // attribute is ephoxid.
        return newFontAttributes.getAttributeCount() == 0 || newFontAttributes.getAttributeCount() == 1 && newFontAttributes.getAttribute("ephoxid") != null;
    }

    private void preserveNestedAttributes(AttributeSet runAttrs, Collection attributesToRemove, HTML.Tag tag) {
        // Runs only when both the request and the run carry the tag; the requested values override
        // the run's, and attributes the request doesn't mention survive.
        if (_add.getAttribute(tag) != null &&
                runAttrs.getAttribute(tag) != null)
        {
            // merge the attributes
            SimpleAttributeSet fontAttrs = new SimpleAttributeSet((AttributeSet) runAttrs.getAttribute(tag));
            fontAttrs.addAttributes((AttributeSet) _add.getAttribute(tag));
            _add.addAttribute(tag, fontAttrs);
        }
    }
}
