/*
 * Maps each document element to a Swing view by its HTML tag, choosing custom view classes where
 * they apply and otherwise falling back to the HTMLEditorKit default. Checks run in a fixed order:
 * layered elements, then forms, objects and images, then paragraph and block tags (chosen by the
 * running Java version and HTMLEditor.imageAlignmentActive), then tables, head and unknown tags.
 * For a table the default view is returned, and a CustomTableView built over it is queued in
 * shadows. A task posted to the event thread later appends each queued view that has no parent to
 * the view it wraps, repaints, and empties the queue.
 */
package obnotia.administration.editors;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

public class CustomHTMLFactory extends HTMLEditorKit.HTMLFactory{
    /**
     * Default view of the most recently created table, kept for addShadow.
     */
    View lastTableView;
    boolean added=false;
    /**
     * CustomTableView instances waiting to be attached; create adds to it and the task posted with
     * invokeLater drains it.
     */
    Vector shadows=new Vector();
    /**
     * Starts true, so isLayered answers false and no CustomLayerView is made until a caller clears
     * it; CustomLayerView sets it true again on its nested editor's factory.
     */
    boolean layeringDisabled=true;
    
    boolean isLayered(Element elem){
        if (layeringDisabled) return false;
        return ObnotiaUtilities.isLayered(elem);
    }
    /**
     * Builds a CustomTableView over lastTableView and appends it straight to that view; does
     * nothing before any table has been created.
     */
    private void addShadow(){
        
        if (lastTableView!=null){
            
            lastTableView.getParent();
            
            CustomTableView customView=new CustomTableView(lastTableView.getElement(), lastTableView, true);
            lastTableView.append(customView);
        }
    }
    boolean count=false;
    public javax.swing.text.View create(javax.swing.text.Element elem){
        
        // HTML elements carry an HTML.Tag under NameAttribute; any other value skips every custom
        // branch and reaches super.create at the end.
        Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        String ver=null;
        String os=null;
        // Reading system properties can throw a SecurityException; ver and os then stay null, and
        // both version-dependent branches below are skipped.
        try{
            ver=System.getProperty("java.version");
            os=System.getProperty("os.name");
        }catch(Throwable thorw){
        };
        
        
        if (o instanceof HTML.Tag) {
            
            HTML.Tag kind = (HTML.Tag) o;
            
            // Tested before any tag, so a layered element gets a CustomLayerView whatever its tag.
            if (isLayered(elem)) return new CustomLayerView(elem);
            
            if (kind == HTML.Tag.FORM) {
                return new CustomFormView(elem, 1);
            }else if (kind==HTML.Tag.OBJECT || kind==HTML.Tag.APPLET) {
                Object custom_rendering=elem.getAttributes().getAttribute("use_custom_object_rendering");
                // The value is compared through toString ignoring case, so both the string "TRUE"
                // and Boolean.TRUE select CustomizableObjectView.
                if (custom_rendering!=null && custom_rendering.toString().equalsIgnoreCase("true")){
                    return new CustomizableObjectView(elem);
                }
                
                return new CustomObjectView(elem);
            }else if (kind==HTML.Tag.IMG) {
                
                return new CustomImageView(elem);
            }
            
            // Taken for versions not starting with "1.3" only when image alignment is active; with
            // "1.8.0" and the flag off, neither branch runs and these tags go on to the checks
            // after both branches.
            if (ver!=null && os!=null && !ver.startsWith("1.3") && HTMLEditor.imageAlignmentActive){
                
                if (kind == HTML.Tag.IMPLIED) {
                    String ws = (String)elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    // Implied paragraphs with white-space pre keep the default view.
                    if ((ws != null) && ws.equals("pre")) {
                        
                        return super.create(elem);
                    }
                    
                    return new CustomParagraphView(elem);
                }else if ((kind == HTML.Tag.P) ||
                (kind == HTML.Tag.H1) ||
                (kind == HTML.Tag.H2) ||
                (kind == HTML.Tag.H3) ||
                (kind == HTML.Tag.H4) ||
                (kind == HTML.Tag.H5) ||
                (kind == HTML.Tag.H6) ||
                (kind == HTML.Tag.DT)) {
                    
                    return new CustomParagraphView(elem);
                }else if (kind==HTML.Tag.BODY){
                    // The body's block view is given no upper bound along its major axis.
                    return  new CustomBlockView(elem, View.Y_AXIS){
                        protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
                            try{
                                // Failures from the superclass are swallowed; r then stays the
                                // object passed in, possibly null, and is returned unchanged.
                                r = super.calculateMajorAxisRequirements(axis,r);
                            }catch(Throwable thr){
                                
                            }
                            if (r!=null) r.maximum=Integer.MAX_VALUE;
                            return r;
                        }
                    };
                    
                }else if ((kind == HTML.Tag.HTML)||
                (kind == HTML.Tag.TR)||
                (kind == HTML.Tag.TD)||
                (kind == HTML.Tag.TH)){
                    
                    return  new CustomBlockView(elem, View.Y_AXIS);
                    
                }else if(kind==HTML.Tag.OL || kind==HTML.Tag.UL) {
                    
                    return new CustomListView(elem);
                    
                }else  if ((kind == HTML.Tag.A) && ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY)!=null && ((ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY)).toString().equalsIgnoreCase("block"))){
                    
                    return new CustomParagraphView(elem);
                }else if (
                (kind == HTML.Tag.LI)||
                (kind == HTML.Tag.CENTER)||
                (kind == HTML.Tag.DL)||
                (kind == HTML.Tag.DD)||
                (kind == HTML.Tag.DIV)||
                (kind == HTML.Tag.BLOCKQUOTE)||
                (kind == HTML.Tag.PRE)||(kind == HTML.Tag.FORM)
                ) {
                    return  new CustomBlockView(elem, View.Y_AXIS);
                }
            }else if (ver!=null && os!=null && ver.startsWith("1.3")){
                
                if (kind == HTML.Tag.IMPLIED) {
                    String ws = (String)elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if ((ws != null) && ws.equals("pre")) {
                        
                        return super.create(elem);
                    }
                    
                    return new CustomSimpleParagraphView(elem);
                }else if ((kind == HTML.Tag.P) ||
                (kind == HTML.Tag.H1) ||
                (kind == HTML.Tag.H2) ||
                (kind == HTML.Tag.H3) ||
                (kind == HTML.Tag.H4) ||
                (kind == HTML.Tag.H5) ||
                (kind == HTML.Tag.H6) ||
                (kind == HTML.Tag.DT)) {
                    
                    return new CustomSimpleParagraphView(elem);
                }
            }
            
            // Reached from every version branch, so tables always take this route.
            if (kind == HTML.Tag.TABLE) {
                View defaultView=super.create(elem);
                
                
                // Overwritten by each table, so addShadow sees only the latest one.
                lastTableView=defaultView;
                CustomTableView customView=new CustomTableView(lastTableView.getElement(), lastTableView, true);
                // The view is only queued here; create returns defaultView itself.
                shadows.addElement(customView);
                
                // attach the pending shadow views once the table views are in place
                Runnable doFire=new Runnable(){
                    public void run(){
                        try{
                            Enumeration allCustom=shadows.elements();
                            
                            
                            Container container=null;
                            
                            while (allCustom.hasMoreElements()){
                                CustomTableView currCustomView=(CustomTableView)allCustom.nextElement();
                                
                                // A queued view that already has a parent is left where it is, so
                                // it is never appended twice.
                                if (currCustomView.getParent()==null){
                                    
                                    
                                    currCustomView.getAttachedView().append(currCustomView);
                                }
                                
                                
                                // Overwritten on each pass, so only the container of the last
                                // queued view is repainted.
                                container=currCustomView.getContainer();
                                
                            }
                            if (container!=null) try{ container.repaint();}catch(Exception except){};
                            // Each table posts its own task, so a later task may find the queue
                            // already empty and do nothing; if an entry throws first, the queue
                            // keeps its entries for the next task.
                            shadows.removeAllElements();
                            
                        }catch(Throwable throwable){
                            
                            throwable.printStackTrace();
                        }
                    }};
                    SwingUtilities.invokeLater(doFire);
                    
                    return defaultView;
            }else if (
            (kind == HTML.Tag.TITLE)||
            (kind == HTML.Tag.META)||
            (kind == HTML.Tag.LINK)||
            (kind == HTML.Tag.STYLE)||
            (kind == HTML.Tag.SCRIPT)||
            
            (kind == HTML.Tag.AREA)||(kind == HTML.Tag.MAP)||(kind == HTML.Tag.PARAM)||(kind == HTML.Tag.APPLET)
            ) {
                // Head-only and non-visual tags get CustomUnknownTagView.
                return new CustomUnknownTagView(elem);
            }else if (kind==HTML.Tag.SPAN){
                // Spans get the standard InlineView, not CustomInlineView.
                return new javax.swing.text.html.InlineView(elem);
            }else if (kind==HTML.Tag.COMMENT){
                return new CustomUnknownTagView(elem);
            }else if (kind instanceof javax.swing.text.html.HTML.UnknownTag){
                
                // The grammar table is keyed by tag name; a Boolean true marks an empty tag, and a
                // name missing from the table falls through to CustomUnknownTagView.
                Object tagType=CustomXMLTagsGrammarSpecification.getGrammarSpecification().get(kind.toString());
                if (tagType!=null){
                    if (((Boolean)tagType).booleanValue()) return new CustomEmptyXMLTagView(elem);
                    
                    String tagName=kind.toString();
                    Hashtable renderingMappingTable=CustomXMLTagsGrammarSpecification.getRenderingModesSpecification();
                    String renderingMode =(String)renderingMappingTable.get(tagName);
                    
                    
                    
                    // When this switch is on, the rendering mode is not consulted.
                    if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks()) return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                    
                    // A tag with no rendering mode gets CustomBlockInlineXMLTagView; any mode
                    // present leads to CustomBlockXMLTagView below.
                    if (renderingMode==null) return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
                    
                    
                    if (renderingMode.equals("BLOCK_TAG"))  return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                    if (renderingMode.equals("INLINE_TAG"))  return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                    
                    return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                    
                    
                }
                
                
                
                return new CustomUnknownTagView(elem);
            }
        }
        
        return super.create(elem);
    }
    
    
    class CustomLabelView extends LabelView{
        
        /** Creates a new instance of CustomLabelView */
        public CustomLabelView(Element elem) {
            super(elem);
        }
    }
    
    
    class CustomInlineView extends InlineView {
        
        /** Creates a new instance of CustomInlineView */
        public CustomInlineView(Element elem) {
            super(elem);
        }
        
        /**
         * Measures with the hosting container's font metrics when the view sits in one, otherwise
         * with the default toolkit's, so it also works before the view is placed.
         */
        protected FontMetrics getFontMetrics() {
            Container c = getContainer();
            return (c != null) ? c.getFontMetrics(getFont()) : Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        }
        
    }
    
    
}
