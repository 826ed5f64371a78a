/*
 * Inserts and edits HTML object tags through the ObjectProperties dialog. Insertion builds the
 * whole object markup and broadcasts it URL encoded as an insert-HTML custom action. Editing reads
 * the selected element's supported attributes and its eljcontent attribute, parses the params and
 * fallback markup out of that content with Tidy, and writes the dialog's result back as new
 * attributes and regenerated content. Every property map follows one layout: HTML.Attribute keys
 * for tag attributes, HTML.Tag.PARAM for a nested Map of param name to value, and
 * HTML.Attribute.ALT for the fallback markup inside the object.
 */
package com.lorvoria.editlive.java2.editor.object;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.tidy.Tidy;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility for inserting and editing objects (<code>object</code> tags) in the document. The content of an object
 * is kept URL encoded in its <code>eljcontent</code> attribute.
 */
public class ObjectTagUtils
{
   /**
    * Used only to log content that fails to parse in parseObjectContent.
    */
   private static final Log log = LogFactory.getLog(ObjectTagUtils.class);


   /**
    * Inserts an object into the specified editor
    */
   public static void insertObject(HTMLPane pane, EditorCommandHandler edCommand)
   {
      Window parent = UIUtils.getWindowForComponent(pane);
      ObjectProperties dialog;
      // Any owner window that is not a Frame is cast to Dialog, since ObjectProperties is built
      // with one or the other.
      if (parent instanceof Frame)
      {
         dialog = new ObjectProperties((Frame)parent, edCommand, true);
      }
      else
      {
         dialog = new ObjectProperties((Dialog)parent, edCommand, true);
      }
      dialog.show();

      // okay() is read only after show() returns, so the markup is built only once the user has
      // confirmed.
      if (dialog.okay() == true)
      {
         Map props = dialog.getProperties();
         StringBuffer buf = new StringBuffer("<object ");

         Iterator i = props.keySet().iterator();
         while (i.hasNext())
         {
            Object key = i.next();
            Object value = props.get(key);
            // PARAM holds the nested param map and ALT the inner markup, and both are written
            // inside the tag by generateObjectContent rather than as attributes. Keys print
            // through toString, so {WIDTH: "100"} becomes width="100" .
            if (key != HTML.Tag.PARAM && key != HTML.Attribute.ALT && key != null && value != null)
            {
               buf.append(key.toString());
               buf.append("=\"");
               buf.append(StringUtils.insertCustomAttributes(value.toString(), edCommand));
               buf.append("\" ");
            }
         }
         buf.append(">");
         buf.append(generateObjectContent(edCommand, props));
         buf.append("</object>");

         // The whole markup is URL encoded with the one-argument encode, unlike
         // setObjectProperties, which encodes only the content using the editor charset.
         edCommand.broadcastEditorEvent(new TextEvent(pane, TextEvent.CUSTOM_ACTION, URLUtils.encode(buf.toString()), TextEvent.CustomAction.INSERT_HTML_ACTION));
      }
   }

   public static void showObjectPropertiesDialog(DocumentModifier modifier, HTMLPane pane, EditorCommandHandler edCommand)
   {
      // Throws IllegalStateException before any dialog opens if the selection is not a single
      // object element.
      Map props = getObjectProperties(edCommand, pane, edCommand.getCharset());

      Window parent = UIUtils.getWindowForComponent(pane);
      ObjectProperties dialog;
      if (parent instanceof Frame)
      {
         dialog = new ObjectProperties((Frame)parent, edCommand, false);
      }
      else
      {
         dialog = new ObjectProperties((Dialog)parent, edCommand, false);
      }
      dialog.setProperties(props);

      dialog.show();
      if (dialog.okay() == true)
      {
         // The editor charset used here must match the one used when reading, because eljcontent
         // is encoded and decoded with it.
         setObjectProperties(edCommand, modifier, pane, dialog.getProperties(), edCommand.getCharset());
      }
   }


   /**
    * Gets all the relevant properties of the current <CODE>object</CODE> element. Parameters are pulled from the
    * content and added under the <CODE>HTML.Tag.PARAM</CODE> key.
    *
    * @param pane The <CODE>HTMLPane</CODE> to get the properties of.
    *
    * @return a map of property values, with the parameters under <CODE>HTML.Tag.PARAM</CODE>.
    */
   public static Map getObjectProperties(EditorCommandHandler edCommand, HTMLPane pane, String encoding)
   {
      Element el = getObjectElement(pane);

      if (el == null)
      {
         throw new IllegalStateException("Attempt to get object properties when an object isn't selected.");
      }
      else
      {
         return getObjectProperties(edCommand, el, encoding);
      }
   }

   /**
    * Only the fourteen supported attributes are copied, each passed through
    * restoreCustomAttributes, the reverse of the insertCustomAttributes used when writing. PARAM
    * is always set, to an empty map if there is no content. ALT is added only as a side effect of
    * parsing.
    */
   public static Map getObjectProperties(EditorCommandHandler edCommand, Element el, String encoding)
   {
      Map props = new HashMap();
      Collection supportedProps = getSupportedProperties();

      AttributeSet attrs = el.getAttributes();
      Iterator i = supportedProps.iterator();
      while (i.hasNext())
      {
         Object key = i.next();
         Object value = attrs.getAttribute(key);
         if (value != null)
         {
            props.put(key, StringUtils.restoreCustomAttributes(value.toString(), edCommand));
         }
      }

      String content = (String) attrs.getAttribute("eljcontent");
      Map params = parseObjectContent(edCommand, content, encoding, props);
      props.put(HTML.Tag.PARAM, params);

      return props;
   }

   /**
    * Returns the param map and may also put ALT into props. Null content yields an empty map, and
    * any exception is logged, leaving whatever was collected before the failure.
    */
   static Map parseObjectContent(EditorCommandHandler edCommand, String content, String encoding, Map props)
   {
      Map params = new HashMap();

      if (content != null)
      {
         try
         {
            if (encoding == null)
            {
               // A null encoding falls back to the JVM default, so decoding still works without a
               // charset.
               encoding = System.getProperty ("file.encoding");
            }
            // The decoded content is wrapped in an opening object tag inside body, giving the
            // params a parent element that the search below can find.
            content = "<html><body><object>" + URLUtils.decode (content, encoding) + "</body></html>";
            Tidy tidy = new Tidy();

            // Allow unknown tags when cleaning HTML
            tidy.setAllowUnknownTags(true);
            tidy.setOutbound(true);
            tidy.setQuiet(true);

            // Don't output any errors or warnings
            tidy.setErrout(new PrintWriter(new ByteArrayOutputStream()));

            // Apply XHTML and XML settings as appropriate
            if (edCommand != null) {
               tidy.setXHTML(edCommand.getConfig().getItem("htmlFilter.outputXHTML").equals("true"));
               tidy.setXmlOut(edCommand.getConfig().getItem("htmlFilter.outputXML").equals("true"));
            }
            // Ampersands are left unquoted unless XHTML output is on, and XML output uses numeric
            // entities.
            if (!tidy.getXHTML())
            {
               tidy.setQuoteAmpersand(false);
            }
            if (tidy.getXmlOut()) {
               tidy.setNumEntities(true);
            }

            // Without an edCommand, no custom tags are passed to the parser.
            Map customTags = new HashMap();
            if (edCommand != null) {
               customTags = edCommand.getCustomTagController().getCustomTags();
            }
            
            Document doc = tidy.parseDOM (new StringReader (content), null, customTags);
            org.w3c.dom.Element body = null;

            // Only the direct children of the root are searched for body, and only the direct
            // children of body for object.
            NodeList children = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
               if ("body".equals(children.item(i).getNodeName())) {
                  body = (org.w3c.dom.Element) children.item(i);
                  break;
               }
            }

            if (body != null) {
               children = body.getChildNodes();
               org.w3c.dom.Element object = null;
               for (int i = 0; i < children.getLength(); i++) {
                  if ("object".equals(children.item(i).getNodeName())) {
                     object = (org.w3c.dom.Element) children.item(i);
                     break;
                  }
               }

               if (object != null) {
                  children = object.getChildNodes();
                  // The loop runs backwards so that removeChild does not shift the indexes still
                  // to be visited in the live NodeList. If two params share a name, the one
                  // earlier in the document is visited last and its value wins. Embed tags are
                  // dropped because generateObjectContent rebuilds them.
                  for (int i = children.getLength()-1; i>=0; i--) {
                     Node child = children.item(i);
                     if ("param".equals(child.getNodeName())) {
                        org.w3c.dom.Element param = (org.w3c.dom.Element) child;
                        params.put(param.getAttribute("name"), StringUtils.restoreCustomAttributes(param.getAttribute("value"), edCommand));
                        object.removeChild(param);
                     } else if ("embed".equals(child.getNodeName())) {
                        object.removeChild(child);
                     }
                  }

                  // Whatever is left inside the object after params and embeds are removed becomes
                  // ALT. Printing "<object><param …>Get plugin</object>" yields the text between
                  // the end of the opening tag and the first "</object", roughly "Get plugin" plus
                  // any whitespace the printer adds.
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  tidy.pprint(doc, out);
                  String alt = out.toString(encoding);
                  if (alt.indexOf("<object") >= 0) {
                     int objStart = alt.indexOf("<object");
                     int objEnd = alt.indexOf("</object", objStart);
                     alt = alt.substring(alt.indexOf(">", objStart)+1, objEnd);

                     props.put(HTML.Attribute.ALT, alt);
                  }
               }
            }
         }
         catch (Exception e)
         {
            log.error("Failed to parse params.", e);
         }
      }

      return params;
   }


   /**
    * Sets properties for the selected <CODE>object</CODE> tag, overwriting the current settings.
    * 
    * @param pane The <CODE>HTMLPane</CODE> to set the properties of.
    * @param props The properties to set.
    * @param encoding The encoding used for the object content.
    */
   public static void setObjectProperties(EditorCommandHandler edCommand, DocumentModifier modifier, HTMLPane pane, Map props, String encoding)
   {
      LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();

      Element object = getObjectElement(pane);
      if (object == null)
      {
         // Unlike the getter, this reports a missing selection as IllegalArgumentException.
         throw new IllegalArgumentException("Current selection is not an object.");
      }

      // The new attribute set holds only supported keys with non-null values, plus eljcontent.
      MutableAttributeSet attrs = new SimpleAttributeSet();
      Collection supportedProps = getSupportedProperties();
      StyleSheet ss = doc.getStyleSheet();

      Iterator i = supportedProps.iterator();
      while (i.hasNext())
      {
         Object key = i.next();
         Object value = props.get(key);
         if (value != null)
         {
            attrs.addAttribute(key, StringUtils.insertCustomAttributes(value.toString(), edCommand));
            ss.addAttribute(attrs, key, StringUtils.insertCustomAttributes(value.toString(), edCommand));
         }
      }

      String content = generateObjectContent(edCommand, props);
      // The content is stored encoded with the given charset, which parseObjectContent later
      // decodes.
      attrs.addAttribute("eljcontent", URLUtils.encode(content, encoding));

      // The update goes through the DocumentModifier together with the list of supported keys,
      // rather than changing the element directly.
      modifier.setElementAttributes(object, attrs, supportedProps);
   }

   /**
    * Output order is params, then the ALT markup, then one embed tag that mirrors the params and
    * attributes. For example, PARAM {movie: "a.swf"} with WIDTH "100" gives <param name="movie"
    * value="a.swf" ><embed src="a.swf" width="100" >. Attribute order follows HashMap iteration,
    * so it is not fixed.
    */
   private static String generateObjectContent(EditorCommandHandler edCommand, Map props)
   {
      StringBuffer content = new StringBuffer();

      Map params = (Map) props.get(HTML.Tag.PARAM);
      StringBuffer embedContent = new StringBuffer("<embed ");
      if (params != null)
      {
         Iterator i = params.keySet().iterator();
         while (i.hasNext())
         {
            Object key = i.next();
            Object value = params.get(key);
            // Params with an empty name are skipped, both as param tags and on the embed.
            if (key.toString().length() == 0)
            {
               continue;
            }
            content.append("<param name=\"");
            content.append(key);
            content.append("\" value=\"");
            // Param values pass through insertCustomAttributes, while the same values copied onto
            // the embed are written as they are.
            content.append(StringUtils.insertCustomAttributes(value.toString(), edCommand));
            content.append("\" >");

            addEmbedAttribute(embedContent, key, value);
         }
      }

      Iterator entriesIterator = props.keySet().iterator();
      while (entriesIterator.hasNext())
      {
         Object key = entriesIterator.next();

         Object value = props.get(key);

         // Only HTML.Attribute keys qualify, which excludes the HTML.Tag.PARAM entry. ALT,
         // CODEBASE and CLASSID are kept off the embed.
         if (key instanceof HTML.Attribute && value != null && key != HTML.Attribute.ALT && key != HTML.Attribute.CODEBASE && key != HTML.Attribute.CLASSID)
         {
            addEmbedAttribute(embedContent, key, value);
         }
      }

      if (props.get(HTML.Attribute.ALT) != null)
      {
         content.append(props.get(HTML.Attribute.ALT));
      }

      embedContent.append(">");
      content.append(embedContent.toString());

      return content.toString();
   }

   /**
    * A param named movie is written as the embed's src. Every other key is written through its
    * toString form.
    */
   private static void addEmbedAttribute(StringBuffer embedContent, Object key, Object value)
   {
      if ("movie".equals(key))
      {
         key = "src";
      }

      embedContent.append(key);
      embedContent.append("=\"");
      embedContent.append(value);
      embedContent.append("\" ");
   }

   /**
    * A new fixed-size list of the fourteen object attributes read, written and replaced by this
    * class is built on each call.
    */
   private static Collection getSupportedProperties()
   {
      return Arrays.asList(new Object[] {HTML.Attribute.NAME, HTML.Attribute.CLASSID, HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT, HTML.Attribute.CODEBASE, HTML.Attribute.CODETYPE, HTML.Attribute.TYPE, HTML.Attribute.ALIGN, HTML.Attribute.DATA, HTML.Attribute.BORDER, HTML.Attribute.HSPACE, HTML.Attribute.VSPACE, HTML.Attribute.ARCHIVE, HTML.Attribute.STANDBY});
   }

   /**
    * Returns the element only when exactly one element is selected and its NameAttribute is
    * HTML.Tag.OBJECT, compared by identity. Otherwise it returns null.
    */
   public static Element getObjectElement(HTMLPane pane)
   {
      ECaret caret = (ECaret) pane.getCaret();
      List sel = caret.getSelectedElements();
      // Check for object Element
      if (sel.size() == 1 && sel.get(0) instanceof Element)
      {
         Element hr = (Element) sel.get(0);

         AttributeSet attrs = hr.getAttributes();
         if (attrs != null && attrs.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.OBJECT)
         {
            return hr;
         }
      }
      return null;
   }

   /**
    * Can be used to check the selection first, since the property methods throw when no object is
    * selected.
    */
   public static boolean isObject(HTMLPane pane)
   {
      return getObjectElement(pane) != null;
   }

}
