package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

interface SerializableOperation extends InternalOperation {
    /**
     * Writes this operation as SAX events to the given handler.
     */
    void serialize(ContentHandler ch) throws SAXException;

    /**
     * Inserts start and end markers into the document for later retrieval after the
     * operation has been applied to the document. Useful for saving document state
     * that will change as the document content is changed.
     *
     * @param htmlDocument The document for which markers will be inserted to
     * @throws BadLocationException
     */
    void insertMarkers(LorvoriaHTMLDocument htmlDocument) throws BadLocationException;

    /**
     * Stores the positions of the markers that were inserted.
     * @param htmlDocument
     * @throws BadLocationException
     */
    void storeMarkerPositions(LorvoriaHTMLDocument htmlDocument) throws BadLocationException;
}
