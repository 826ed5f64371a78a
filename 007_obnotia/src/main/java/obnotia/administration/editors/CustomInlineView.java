/*
 * Inline view whose attributes combine what the stylesheet gives the view with the font family,
 * size, style and class values looked up for its element. Lookups on the result use those added
 * values first and fall back to the stylesheet set.
 */
package obnotia.administration.editors;

import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class CustomInlineView extends javax.swing.text.html.InlineView{
    public CustomInlineView(javax.swing.text.Element elem) {
        super(elem);
    }
    /**
     * Builds a new attribute set on every call; only non-null values are added, so a missing font
     * size leaves the stylesheet's value in effect. It also prints the element's attributes to
     * standard output each time.
     */
    public AttributeSet getAttributes(){
        StyleSheet sheet=getStyleSheet();
        
        AttributeSet attr=sheet.getViewAttributes(this);
        
        
        {
            Object font_family=ObnotiaUtilities.getStyleSheetCSSValueForElement(getElement(), CSS.Attribute.FONT_FAMILY);
            Object font_size=ObnotiaUtilities.getStyleSheetCSSValueForElement(getElement(), CSS.Attribute.FONT_SIZE);
            Object font_style=ObnotiaUtilities.getStyleSheetCSSValueForElement(getElement(), CSS.Attribute.FONT_STYLE);
            
            
            Object class_attribute=getElement().getAttributes().getAttribute(HTML.Attribute.CLASS);
            ViewAttributeSet sas=new ViewAttributeSet(this, attr);
            if (font_family!=null) sas.addAttribute(CSS.Attribute.FONT_FAMILY, font_family);
            if (font_size!=null) sas.addAttribute(CSS.Attribute.FONT_SIZE, font_size);
            if (font_style!=null) sas.addAttribute(CSS.Attribute.FONT_STYLE, font_style);
            
            if (class_attribute!=null) sas.addAttribute(HTML.Attribute.CLASS, class_attribute);
            System.out.println("getElement():-->"+ObnotiaUtilities.printAttributeSet(getElement().getAttributes()));
            
            return sas;
        }
        
        
    }
    
    /**
     * Copies the given set in its constructor and keeps a reference to it; getAttribute goes to
     * that kept set when the local copy holds nothing for the key.
     */
    static class ViewAttributeSet extends SimpleAttributeSet {
        AttributeSet set;
        
        ViewAttributeSet(CustomInlineView owner, AttributeSet set){
            super(set);
            this.set=set;
        }
        
        
        public Object getAttribute(Object key) {
            if (super.getAttribute(key)==null) return set.getAttribute(key);
            return super.getAttribute(key);
            
            
        }
    }
    /**
     * Style with no change notification: both listener methods do nothing, and getName returns
     * null for a style built from an attribute set.
     */
    static class ExtendableStyle
    extends SimpleAttributeSet
    implements Style {
        
        String name;
        ExtendableStyle(CustomInlineView owner, AttributeSet set) {
            super(set);
        }
        
        ExtendableStyle(CustomInlineView owner, String name) {
            this.name=name;
        }
        
        public String getName() {
            return name;
        }
        
        public void addChangeListener(ChangeListener l) {
            
        }
        
        public void removeChangeListener(ChangeListener l) {
            
        }
        
    }
    
}
