/*
 * Converts java.awt.Font and javax.swing.plaf.FontUIResource to and from three child elements,
 * name, style and size, and drops every other font property. unmarshal accepts the elements in any
 * order. Missing elements fall back to SansSerif, style 0 and size 11. It returns a FontUIResource
 * only when that exact type is required.
 */
package com.zalvorio.ClientServer.Data.Reporting.File;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

/**
 * Font converter to handle Font, FontUIResource marshalling and unmarshalling
 */
public class XFontConverter implements Converter {
	private static final long serialVersionUID = 50000;

    /**
     * Matches exact class names, so subclasses of Font other than FontUIResource are not handled
     * by this converter.
     */
    public boolean canConvert(Class type) {
      return (type.getName().equals("java.awt.Font") || 
    		   (type.getName().equals("javax.swing.plaf.FontUIResource"))
    		 );
    }
 
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      Font font = (Font) source;
      String name = font.getName();
      // Style is Font's bit mask; for example bold plus italic is 1 + 2 = 3.
      int style = font.getStyle();
      int size = font.getSize();
      write("name", name, writer);
      write("style", String.valueOf(style),writer);
      write("size", String.valueOf(size),writer);
    }
 
    private void write(String fieldName, String value, HierarchicalStreamWriter writer) {
		writer.startNode(fieldName);
		writer.setValue(value);
		writer.endNode();
	}
    
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      String name = "SansSerif";
      int style = 0;
      int size = 11;
      // Unknown child elements are skipped. A repeated element overwrites the earlier value, and a
      // non-numeric style or size throws NumberFormatException.
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        String node = reader.getNodeName();
        String val = reader.getValue();
        if ( node.equals("name")) {
        	name = val;
        }
        else if ( node.equals("style")) {
        	style = Integer.valueOf(val);
        }
        else if ( node.equals("size")) {
        	size = Integer.valueOf(val);
        }
        reader.moveUp();
      }
      Font font = new Font(name, style , size);
      // Identity comparison means only an exact FontUIResource request gets the wrapper; any other
      // required type receives the plain Font.
      if ( context.getRequiredType() == FontUIResource.class ) {
    	  return new FontUIResource(font);
      }
      return font;
    }
 
}
