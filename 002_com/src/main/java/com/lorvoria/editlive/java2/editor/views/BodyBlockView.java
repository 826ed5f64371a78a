package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.common.pool.ThreadPool;

import javax.swing.text.Element;

/**
 * The view of the body. It is the outermost float context: views floated in the body are laid
 * out by its own FloatManager.
 */
public class BodyBlockView extends EBlockView {

    public BodyBlockView(Element element, ThreadPool pool) {
        super(element, Y_AXIS, pool);
        setFloatManager(new FloatManager());
    }
}
