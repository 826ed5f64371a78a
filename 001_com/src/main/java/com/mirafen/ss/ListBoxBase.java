/*
 * Holds a form control model and a short type code for a list box. It answers item, size,
 * selection and recalculation requests by calling the model's super-prefixed methods, and it
 * switches the selection path on the type code.
 */
package com.mirafen.ss;

import com.mirafen.util.HintedBase;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;

/**
 * Forwards list box queries to its model.
 */
public class ListBoxBase extends HintedBase {
    private short flags;

    private FormControlShape.Model model;
    
    /**
     * Runs only the base copy; flags and model are filled in by sharedCopy.
     */
    protected ListBoxBase(final ListBoxBase source, final com.mirafen.util.CopyContext context) {
        super(source, context);
    }
    
    /**
     * The type code is kept in flags. The one-argument constructor below passes 0.
     */
    protected ListBoxBase(final FormControlShape.Model model, final short type) {
        setModel(model);
        flags = type;   
    }

    protected ListBoxBase(final FormControlShape.Model model) {
        this(model, (short) 0);
    }

    @Override
    public CloneableNode sharedNewInstance(final com.mirafen.util.CopyContext context) {
        return new ListBoxBase(this, context);
    }

    @Override
    public void sharedCopy(final com.mirafen.util.BufferKey other, final com.mirafen.util.CopyContext context) {
        final ListBoxBase source = (ListBoxBase) other;
        flags = source.flags;
        
        super.sharedCopy(other, context);
        // The model is fetched with Helpers.getDstCopy using the same context rather than cloned
        // with Helpers.clone, and this happens after the base copy.
        model = (FormControlShape.Model) Helpers.getDstCopy(source.model, context);        
    }

    protected FormControlShape.Model getModel() { 
        return model; 
    }
    
    protected void setModel(FormControlShape.Model m) { 
        model = m;
    }
    
    /**
     * These forwarders use model directly with no null check, so a model must be set before any of
     * them is called.
     */
    protected CharBuffer getItemText(int index, boolean returnHtmlPassword) {
        return model.superGetItemText(index, returnHtmlPassword);
    }
    
    protected int getMaxLines() {
        return model.superGetMaxLines();
    }
    
    protected int getMinWidth() {
        return model.superGetMinWidth();
    }
    
    protected int getNumItems() {
        return model.superGetNumItems();
    }
    
    protected int getSelection() {
        return model.superGetSelection();
    }

    protected short getType() {
        return flags;
    }
    public void setType(final short type) {
        flags = type;
    }
    
    protected void recalc() {
        model.superRecalc();
    }
   
    /**
     * Any type other than 6 uses the model's plain superSetSelection.
     */
    protected void setSelectionInternal(int i, boolean unselect) {
        // type 6 selects through the model's combo selection path
        if (flags == 6)
            model.setComboSelection(i, unselect);
        else
            model.superSetSelection(i, unselect);
    }
    

}
