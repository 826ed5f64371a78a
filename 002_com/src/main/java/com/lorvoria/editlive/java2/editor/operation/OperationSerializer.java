package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.util.SaxUtils;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes tracked changes as the trackchanges element (version 1.0) that is stored in the
 * document and read back by OperationUnserializer.
 */
final class OperationSerializer {

    private OperationSerializer() {
    }

    static String serializeOperations(String charset, Collection operations) throws TransformerConfigurationException, SAXException {
        SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        TransformerHandler handler = factory.newTransformerHandler();
        handler.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, charset);
        StringWriter out = new StringWriter();
        handler.setResult(new StreamResult(out));

        handler.startDocument();
        AttributesImpl attrs = new AttributesImpl();
        SaxUtils.addAttribute(attrs, "version", "1.0");
        SaxUtils.startElement(handler, "trackchanges", attrs);
        for (Iterator i = operations.iterator(); i.hasNext();) {
            Object op = i.next();
            if (op instanceof SerializableOperation) {
                ((SerializableOperation) op).serialize(handler);
            }
        }
        SaxUtils.endElement(handler, "trackchanges");
        handler.endDocument();
        return out.toString();
    }
}
