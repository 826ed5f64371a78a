/*
 * Highlighter whose drawing can be switched off while its highlights stay registered.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class CustomHighlighter extends javax.swing.text.DefaultHighlighter {
    /**
     * Public, so callers may set it directly as well as through setSuspendPainting; while true,
     * both paint methods return without drawing.
     */
    public boolean suspendPainting=false;
    public void setSuspendPainting(boolean b){
	suspendPainting=b;
    }
    
    public void paint(Graphics g){
        if (suspendPainting==true) return;
        super.paint(g);
    }
    
    public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent editor, View view){
        if (suspendPainting==true) return;
        super.paintLayeredHighlights(g,p0,p1, viewBounds, editor, view);
    }
    
    /**
     * Returns the same highlights in the same order, in a newly built array.
     */
    public Highlight[] getHighlights(){
        Highlight [] orginalHighlights=super.getHighlights();
        Vector realHighlightsVector=new Vector();
        for (int i=0;i<orginalHighlights.length;i++){
            realHighlightsVector.addElement(orginalHighlights[i]);
        }
        Highlight [] realHighlights=new Highlight[realHighlightsVector.size()];
        realHighlightsVector.copyInto(realHighlights);
        return realHighlights;
        
        
    }
}
