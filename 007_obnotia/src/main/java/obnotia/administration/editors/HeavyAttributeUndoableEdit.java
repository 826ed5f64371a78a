package obnotia.administration.editors;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable change of an element's attributes. It keeps a full copy of the attributes the element
 * had before the change, so undo restores them whatever the change removed or replaced.
 */
public class HeavyAttributeUndoableEdit extends AbstractUndoableEdit {

    protected Element element;
    protected AttributeSet newAttributes;
    protected AttributeSet copy;
    protected boolean isReplacing;

    /**
     * Must be built before the element's attributes are changed.
     */
    public HeavyAttributeUndoableEdit(Element element, AttributeSet newAttributes, boolean isReplacing) {
        this.element = element;
        this.newAttributes = newAttributes;
        this.isReplacing = isReplacing;
        this.copy = element.getAttributes().copyAttributes();
    }

    public void redo() throws CannotRedoException {
        super.redo();
        MutableAttributeSet as = (MutableAttributeSet) element.getAttributes();
        if (isReplacing) {
            as.removeAttributes(as);
        }
        as.addAttributes(newAttributes);
    }

    public void undo() throws CannotUndoException {
        super.undo();
        MutableAttributeSet as = (MutableAttributeSet) element.getAttributes();
        as.removeAttributes(as);
        as.addAttributes(copy);
    }
}
