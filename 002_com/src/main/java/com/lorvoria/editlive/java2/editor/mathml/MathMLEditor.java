/*
 * Lets the user insert a new equation or change an existing one in an HTML pane through an
 * external MathML editor window. The static entry points build a fresh editor and image maker, and
 * edit() loads any existing MathML from the element, checks the license key and opens the editor
 * window. The window reports back through actionPerformed, and saveEquation writes the result into
 * the document. It stores it either as an img element with a rendered image file and an encoded
 * mathml attribute, or as an elmath custom tag whose text lives in the custom-tag map under a
 * fresh id. saveEquation reads _charEl, _htmlPane, _origMathML and _sendAsImage, which edit sets,
 * so edit must run before the callback arrives.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.tidy.Lexer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class MathMLEditor implements ActionListener
{
  private static final Log log = LogFactory.getLog(com.lorvoria.editlive.java2.editor.mathml.MathMLEditor.class);

  private EditorCommandHandler _edCommand;
  /**
   * This will be non-null if we are editing existing image.
   * It will be null if we are inserting a new equation.
   */
  private Element _charEl;
  private HTMLPane _htmlPane;
  /**
   * Original MathML of the element being edited; saveEquation compares the new text against it so
   * an unchanged custom-tag equation is left alone.
   */
  private String _origMathML;
  /**
   * Set by init from the config item: true stores equations as img elements with a rendered image,
   * false stores them as elmath custom tags.
   */
  private boolean _sendAsImage = false;
  private final DocumentModifier _documentModifier;
  XMLConfig _xmlConfig;
  License _license;
  private MathMLImageMaker _mathMLImageMaker;

  MathMLEditor(DocumentModifier modifier, EditorCommandHandler edCommand, License license, XMLConfig config,
               MathMLImageMaker mathMLImageMaker)
  {
    _documentModifier = modifier;
    _edCommand = edCommand;
    _license = license;
    _xmlConfig = config;
    _mathMLImageMaker = mathMLImageMaker;
  }

  /**
   * The finally block restores the default cursor even when the availability check throws, and
   * _sendAsImage is only read once that check passes; edit calls this first, so a missing editor
   * aborts edit before any field is set.
   */
  private void init() throws IllegalStateException
  {
    try
    {
      _edCommand.broadcastEditorEvent(
              new TextEvent(this, TextEvent.WAIT_CURSOR_ACTION, null, -1));

      if (!MathMLUtils.mathMLAvailable(_edCommand))
      {
        throw new IllegalStateException("No MathML Editors available.");
      }
    }
    finally
    {
      _edCommand.broadcastEditorEvent(
              new TextEvent(this, TextEvent.DEFAULT_CURSOR_ACTION, null, -1));
    }

    _sendAsImage =
            "true".equals(_xmlConfig.getItem("mediaSettings.mathml.createEquationImage"));
  }

  private void edit(HTMLPane parent, Element charEl)
  {
    init();

    String mathml = null;
    _charEl = charEl;
    _htmlPane = parent;

    if (charEl != null)
    {
      AttributeSet attr = charEl.getAttributes();

      // Image equations carry their MathML URL-encoded in this attribute, while custom-tag
      // equations carry only an id that keys the custom-tag map.
      Object eqAttributeValue = attr.getAttribute("mathml");

      if (eqAttributeValue != null)
      {
        _origMathML = URLUtils.decode((String) eqAttributeValue);
        mathml = _origMathML;
      }
      else
      {
        Object id = attr.getAttribute(HTML.Attribute.ID);
        _origMathML =
                (String) _edCommand.getCustomTagController().getCustomTags().
                get(id);

        if (_origMathML != null)
        {
          // Map entries are stored with their first and last characters removed (see
          // saveEquation), so the angle brackets are put back here, e.g. "math>x</math" becomes
          // "<math>x</math>".
          mathml = "<" + _origMathML + ">";
        }
      }

      // If neither the attribute nor a map entry exists, mathml is still null here, and
      // removeLorvoriaIDAttributes throws NullPointerException on null.
      mathml = removeLorvoriaIDAttributes(mathml);
    }

    String keyString = getMathFlowEditorKey();

    // A null key ends the edit with an error dialog and no editor window, although _charEl and
    // _htmlPane have already been set.
    if (keyString == null)
    {
      log.error(
              "MathML is not included in the currently active license: " + _license +
              "\nCheck that eqEditor=\"true\" is included in the license element and that the equation editor" +
              " option was chosen when purchasing.");
      JOptionPane.showMessageDialog(
              parent,
              Languages.getString(1403),
              Languages.getString(1321),
              JOptionPane.ERROR_MESSAGE);
      return;
    }

    String config;
    try
    {
		// The registry entry is keyed per operating-system user by appending the user.name
		// property; any failure while reading is logged and treated as no stored config.
		config = EditorCommandHandler.getRegistry().getProperty("webeqConfig" + System.getProperty("user.name"));
	}
    catch(Exception e)
    {
    	log.error("Failed to read webeq config from registry.", e);
    	config = null;
    }

    // Remove the saved equation editor size from the config
    if (config != null)
    {
      config = URLUtils.decode(config);
      // The check is a plain substring search, so any text containing "height" or "width" triggers
      // the Properties round trip; an IOException there ends edit without opening the editor.
      if (config.indexOf("height") >= 0 || config.indexOf("width") >= 0)
      {
        try {
          Properties props = new Properties();
          props.load(new ByteArrayInputStream(config.getBytes()));

          props.remove("height");
          props.remove("width");
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          props.store(out, null);
          config = out.toString();
        }
        catch (IOException e) {
          e.printStackTrace();
          return;
        }
      }
    }

    String docUrl = _xmlConfig.getItem("equationEditor.documentationUrl");
    log.debug("Documentation URL: " + docUrl);

    final String mathml2 = mathml;
    // The editor window is opened through the UI helper, so edit may return before it appears; the
    // finished equation arrives later through actionPerformed.
    UIUtils.runOrInvokeLater(new Runnable() {
      public void run()
      {
        MathMLUtils.showMathMLEditor(mathml2, keyString, MathMLEditor.this, docUrl);
      }
    });
  }

  String getMathFlowEditorKey()
  {
    log.debug("Attempting to use Equation Editor integration.");
    return MathMLUtils.getMathFlowEditorLicenseKey(_license, _xmlConfig);
  }

  /**
   * Cuts every ephoxid="..." attribute out of the text, keeping the space before it, e.g. <mi
   * ephoxid="3">x</mi> becomes <mi >x</mi>: "<mi " is appended, pos jumps past the closing quote
   * and ">x</mi>" is appended as the tail. MathMLImageMaker also uses it before rendering.
   */
  static String removeLorvoriaIDAttributes(String mathml)
  {
    // Ensure all MathML tags do not have ephoxid's
    String searchString = "ephoxid=\"";
    int pos = 0;
    StringBuffer buf = new StringBuffer(searchString.length());

    while (pos < mathml.length() && mathml.indexOf(searchString, pos) >= 0)
    {
      int idx = mathml.indexOf(searchString, pos);

      // If the closing quote is missing, endIdx is -1 and the rest of the string is kept as it is.
      int endIdx = mathml.indexOf("\"", idx + searchString.length());
      if (endIdx < 0)
      {
        break;
      }
      buf.append(mathml.substring(pos, idx));
      pos = endIdx + 1;
    }

    // Appends whatever follows the last removed attribute, or the whole text when none was found.
    if (pos < mathml.length())
    {
      buf.append(mathml.substring(pos));
    }

    log.debug("MathML: " + buf);

    mathml = buf.toString();
    return mathml;
  }

  /**
   * handleAction runs inside doPrivileged, so the file writing and rendering it reaches run with
   * this code's own permissions rather than those of every caller on the stack.
   */
  public void actionPerformed(final ActionEvent e)
  {
    log.debug("Action performed: " + e.getActionCommand());

    // Handle the action with privileged access
    AccessController.doPrivileged(
            new PrivilegedAction()
    {
      public Object run()
      {
        handleAction(e);
        return null;
      }
    });
  }

  protected void handleAction(ActionEvent e)
  {
    // Only the editor's result-complete command saves anything; other commands are ignored.
    if (MathMLUtils.getResultCompleteEvent().equals(e.getActionCommand()))
    {
      Object source = e.getSource();
      saveEquation(source);
    }
  }

  /**
   * Chooses one of three paths: insert as image, insert as custom tag, or update the existing
   * element as image or custom tag. In every path a null or empty result from the editor leaves
   * the document unchanged.
   */
  void saveEquation(Object source)
  {
    String mathml = MathMLUtils.getFormattedMathML(source);

    /*
     * We have two cases:
     * (1) If _charEl is null we are inserting a new equation
     * (2) otherwise we have been invoked to modify an existing eqn..
     */
    if (_charEl == null)
    {
      if (_sendAsImage)
      {
        if ((mathml != null) && !mathml.equals(""))
        {
          // If rendering fails, src stays empty and the img is still inserted with its mathml
          // attribute, so the equation text is kept in the document.
          String src = "";

          try
          {
            File file = storeImage(mathml);
            // The rendered file is handed to the command handler for later deletion.
            _edCommand.addFileForDeletion(file);
            src = file.toURL().toString();
          }
          catch (IOException ex)
          {
            log.error("Failed to create MathML Image.", ex);
          }

          String tag =
                  "<img src=\"" + src + "\" " +
                  "mathml" + "=\"" + URLUtils.encode(mathml) +
                  "\" >";
          insertHtml(source, tag);
        }
      }
      else
      {
        if ((mathml != null) && !mathml.equals(""))
        {
          // Drops the first and last characters, e.g. "<math>x</math>" becomes "math>x</math",
          // which is the form kept in the custom-tag map and restored by edit.
          mathml = mathml.substring(1, mathml.length() - 1);
        }

        if ((mathml != null) && !mathml.equals(""))
        {
          // Ids come from the shared Lexer counter, which is bumped after use, e.g. counter 7
          // gives "elCustomTag7" and leaves 8 for the next equation.
          String newId = "elCustomTag" + Lexer.nextCustomID;

          // Bump up the custom ID so next one is unique
          Lexer.nextCustomID++;
          _edCommand.getCustomTagController().getCustomTags().put(newId, mathml);
          insertHtml(source, "<elmath id=\"" + newId + "\">");
        }
      }
    }
    else if (_sendAsImage)
    {
      if ((mathml != null) && !mathml.equals(""))
      {
        List remove = new Vector();
        SimpleAttributeSet add = new SimpleAttributeSet();

        // src starts out empty and is replaced by the file URL, with the old src listed for
        // removal, only when rendering succeeds.
        add.addAttribute(HTML.Attribute.SRC, "");


        try
        {
          File src = storeImage(mathml);
          _edCommand.addFileForDeletion(src);
          remove.add(HTML.Attribute.SRC);
          add.addAttribute(HTML.Attribute.SRC, src.toURL().toString());
        }
        catch (IOException ex)
        {
          log.error("Failed to create MathML Image.", ex);
        }

        // The element is turned into (or kept as) an img whose mathml attribute holds the new
        // encoded MathML.
        remove.add(AttributeSet.NameAttribute);
        remove.add("mathml");
        add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.IMG);
        add.addAttribute("mathml", URLUtils.encode(mathml));
        _documentModifier.setElementAttributes(_charEl, add, remove);
      }
    }
    else
    {
      if ((mathml != null) && !mathml.equals(""))
      {
        mathml = mathml.substring(1, mathml.length() - 1);
      }

      // The text is compared in its bracket-less form, so a custom-tag edit that returns the
      // stored text makes no change.
      if ((mathml != null) && (!mathml.equals("")) && (!mathml.equals(_origMathML)))
      {
        // The element gets a fresh id pointing to a new map entry instead of overwriting the old
        // entry; the old entry is not removed here.
        String newId = "elCustomTag" + Lexer.nextCustomID;
        // Increase the next ID
        Lexer.nextCustomID++;
        List remove = new ArrayList(1);
        remove.add(HTML.Attribute.ID);

        SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(HTML.Attribute.ID, newId);
        _edCommand.getCustomTagController().getCustomTags().put(newId, mathml);
        setEquationAttributes(remove, add);
      }
    }
  }

  /**
   * The HTML is URL-encoded into a CUSTOM_ACTION event, and whichever listener handles
   * INSERT_HTML_ACTION broadcasts performs the insertion.
   */
  private void insertHtml(Object source, String text)
  {
    _edCommand.broadcastEditorEvent(
            new TextEvent(source, TextEvent.CUSTOM_ACTION, URLUtils.encode(text),
                          TextEvent.CustomAction.INSERT_HTML_ACTION));
  }

  /**
   * Renders with the point size, DPI and format read from the config, relative to the pane that
   * was edited; throws IOException when no image can be made.
   */
  File storeImage(String mathml) throws IOException
  {
    return _mathMLImageMaker.storeImage(mathml, _htmlPane, new MathMLOptions(_xmlConfig));
  }

  private void setEquationAttributes(List remove, SimpleAttributeSet add)
  {
    _documentModifier.setElementAttributes(_charEl, add, remove);
  }

  /**
   * The caret must be an ECaret; the element at its dot is passed on as the equation to edit.
   */
  public static void editMathML(DocumentModifier modifier, final EditorCommandHandler edCommand, HTMLPane htmlPane)
  {
    if (MathMLUtils.mathMLAvailable(edCommand))
    {
      Element charEl = ((ECaret) htmlPane.getCaret()).getDotElement();
      createEditorAndEdit(modifier, edCommand, htmlPane, charEl);
    }
    else
    {
      log.error("No MathML editors available");
    }
  }


  public static void insertMathML(DocumentModifier modifier,
                                  final EditorCommandHandler edCommand,
                                  HTMLPane htmlPane)
  {
    if (MathMLUtils.mathMLAvailable(edCommand))
    {
      // A null element selects the insert-new-equation branches of saveEquation.
      createEditorAndEdit(modifier, edCommand, htmlPane, null);
    }
    else
    {
      log.error("No MathML editors available");
    }
  }

  /**
   * Each call builds a new editor and image maker, so per-session fields are never shared between
   * two edits.
   */
  private static void createEditorAndEdit(DocumentModifier modifier,
                                          final EditorCommandHandler edCommand,
                                          HTMLPane htmlPane,
                                          Element charEl)
  {
    final MathMLImageMaker mathMLImageMaker =
            new MathMLImageMaker(MathMLUtils.getMathFlowComposerLicenseKey(
            edCommand.getLicense(), edCommand.getConfig()));
    final MathMLEditor editor =
            new MathMLEditor(modifier, edCommand, edCommand.getLicense(),
            edCommand.getConfig(), mathMLImageMaker);
    editor.edit(htmlPane, charEl);
  }

  /**
   * Recognises both forms saveEquation produces: an ETag.MATHML element, or an img that has a
   * mathml attribute.
   */
  public static boolean isMathML(HTMLPane htmlPane)
  {
    ECaret caret = (ECaret) htmlPane.getCaret();
    Element e = caret.getDotElement();
    if (e != null)
    {
      AttributeSet attrs = e.getAttributes();
      if (attrs.getAttribute(AttributeSet.NameAttribute) == ETag.MATHML)
      {
        return true;
      }
      else if (attrs.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMG &&
               attrs.getAttribute("mathml") != null)
      {
        return true;
      }
    }

    return false;
  }
}
