/*
 * Editor pane that reports sizes from its root view's preferred spans; its constructor sets no
 * state.
 */
package obnotia.administration.editors;

import java.awt.Rectangle;

import javax.swing.JEditorPane;
import javax.swing.text.View;

class LayerEditorPane extends JEditorPane {
    
    LayerEditorPane(CustomLayerView owner){
        
    }
    public int getWidth_(){
        return (int)getUI().getRootView(this).getPreferredSpan(View.X_AXIS);
    }
    public int getHeight_(){
        return (int)getUI().getRootView(this).getPreferredSpan(View.Y_AXIS);
    }
    public Rectangle getBounds_(){
        
        // Origin fixed at 150,150; size comes from the first child of the root view's first child,
        // so both must exist. Prints the result to standard output.
        Rectangle dim=new Rectangle(150, 150, (int)getUI().getRootView(this).getView(0).getView(0).getPreferredSpan(View.X_AXIS), (int)getUI().getRootView(this).getView(0).getView(0).getPreferredSpan(View.Y_AXIS));
        
        System.out.println("Dimension:"+dim);
        return dim;
    }
    
    
}
