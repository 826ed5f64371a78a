/*
 * View for layered elements: it reports a fixed preferred span and, on its first paint, creates a
 * nested HTMLEditor inside the hosting container. The editor is placed and sized from left, top,
 * width and height values, has its menu, source editor, preview and status bar hidden, and is
 * loaded with the element's dumped markup. Each value is read first from the element's own
 * attributes, then from the stylesheet rule for its tag, and parsed after a unit suffix is
 * stripped.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class CustomLayerView extends CustomUnknownTagView {
    public CustomLayerView(Element elem) {
        super(elem);
    }
    /**
     * Returns 10 on both axes, whatever the content.
     */
    public float getPreferredSpan(int axis){
        return 10f;
    }
    Component c;
    
    public void paint(Graphics graphics, Shape shape){
        
        // The component is created once and kept in c, so later paints reuse it; this method draws
        // nothing itself.
        if (c==null) c=createComponent();
        
        
    }
    
    protected Component createComponent(){
        
        
        AttributeSet sas= getElement().getAttributes();
        
        
        // The nested editor's factory gets layering switched off, so layered elements inside its
        // content are built as ordinary views rather than as further nested editors.
        HTMLEditor editorPane=new HTMLEditor();
        
        
        ((CustomHTMLFactory)(editorPane.getInternalJEditorPane().getEditorKit().getViewFactory())).layeringDisabled=true;
        
        editorPane.setBorder(new LineBorder(Color.red, 2));
        // Needs a non-null container, so this may only run once the view sits in a component; the
        // editor becomes a child of that container.
        getContainer().add(editorPane);
        
        
        JRootPane rootPane=SwingUtilities.getRootPane(getContainer());
        JLayeredPane lp=rootPane.getLayeredPane();
        
        
        // Location and size are in the container's coordinates; any value that cannot be read
        // gives 0.
        editorPane.setLocation(getAbsoluteX(), getAbsoluteY());
        editorPane.setSize(new Dimension(getAbsoluteWidth(), getAbsoluteHeight()));
        editorPane.setMainMenuVisible(false);
        editorPane.setSourceEditorVisible(false);
        editorPane.setPreviewVisible(false);
        editorPane.setStatusBarVisible(false);
        
        editorPane.setVisible(true);
        
        
        editorPane.setContent(ObnotiaUtilities.dumpDocumentElement(getElement()));
        
        
        return editorPane;
        
    }
    public AttributeSet getAllAttributes(){
        HTMLDocument doc=((HTMLDocument)getElement().getDocument());
        StyleSheet styleSheet=doc.getStyleSheet();
        
        // Fetches the stylesheet rule for this element; the cast requires the element's name to be
        // an HTML.Tag.
        AttributeSet attr=styleSheet.getRule((HTML.Tag)getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), getElement());
        return attr;
    }
    /**
     * Reads the string attribute "left" first, then the rule; a missing or unparsable value
     * returns 0 silently. Example: "120px" becomes "120", which gives 120.
     */
    int getAbsoluteX(){
        try{
            String left=(String)getElement().getAttributes().getAttribute("left");
            if (left!=null) return Integer.parseInt(getNumericValue(left));
            return Integer.parseInt(getNumericValue(getAllAttributes().getAttribute("left").toString()));
        }catch(Throwable thr){
            
        }
        return 0;
    }
    String getNumericValue(Object value){return getNumericValue(value.toString());}
    /**
     * Strips a "px" or "pt" suffix, otherwise a "%". For example "50%" becomes "50", while "12em"
     * or "1.5pt" stays unparsable as an int and makes callers return 0.
     */
    String getNumericValue(String value){
        if (value.endsWith("px") || value.endsWith("pt")){
            value=value.substring(0, value.length()-2);
        }else{
            
            if (value.endsWith("%")){
                value=value.substring(0, value.length()-1);
            }
        }
        return value;
    }
    /**
     * Uses CSS.Attribute.WIDTH rather than a string key; failures print a stack trace and return
     * 0.
     */
    int getAbsoluteWidth(){
        try{
            
            
            Object width=getElement().getAttributes().getAttribute(CSS.Attribute.WIDTH);
            
            if (width!=null) return Integer.parseInt(getNumericValue(width));
            
            
            int width_=Integer.parseInt(getNumericValue(getAllAttributes().getAttribute(CSS.Attribute.WIDTH).toString()));
            
            
            return width_;
        }catch(Throwable thr){
            thr.printStackTrace();
        }
        return 0;
    }
    /**
     * Same lookup as width, using CSS.Attribute.HEIGHT.
     */
    int getAbsoluteHeight(){
        try{
            Object width=getElement().getAttributes().getAttribute(CSS.Attribute.HEIGHT);
            
            if (width!=null) return Integer.parseInt(getNumericValue(width.toString()));
            int height_=Integer.parseInt(getNumericValue(getAllAttributes().getAttribute(CSS.Attribute.HEIGHT).toString()));
            
            return height_;
        }catch(Throwable thr){
            thr.printStackTrace();
        }
        return 0;
    }
    /**
     * Same as getAbsoluteX, using the string attribute "top".
     */
    int getAbsoluteY(){
        try{
            String left=(String)getElement().getAttributes().getAttribute("top");
            if (left!=null) return Integer.parseInt(getNumericValue(left));
            return Integer.parseInt(getNumericValue(getAllAttributes().getAttribute("top").toString()));
        }catch(Throwable thr){
            
        }
        return 0;
    }
    
    
}
