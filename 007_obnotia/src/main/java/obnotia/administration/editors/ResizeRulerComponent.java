package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * This class implements a GUI component that is used in resizing/moving
 * components
 */
public class ResizeRulerComponent extends JComponent {
    /**
     * Ruler lines are drawn as 1px dashes, with 3px on and 3px off. The stroke is shared by every
     * instance.
     */
    static float dash1[] = {3.0f};
    static BasicStroke dashed = new BasicStroke(1.0f,
    BasicStroke.CAP_BUTT,
    BasicStroke.JOIN_MITER,
    1.0f, dash1, 0.0f);
    
    /**
     * Field to indicate that the component is to be horizontal
     */
    public static final int HORIZONTAL_MODE= 0;
    /**
     * Field to indicate that the component is to be vertical
     */
    public static final int VERTICAL_MODE= 1;
    
    int mode= HORIZONTAL_MODE;
    
    /**
     * Draws one dashed line through the middle of the component, along its mode's axis. Any mode
     * value other than the two constants draws nothing.
     */
    public void paint(Graphics g) {
        g.setColor(Color.black);
        ((Graphics2D)g).setStroke(dashed);
        if(mode == HORIZONTAL_MODE)
            g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
        else if (mode == VERTICAL_MODE)
            g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() );
        
    }
    
    /**
     * Sets the mode for the component (either ResizeRulerComponent.VERTICAL_MODE or
     * ResizeRulerComponent.HORIZONTAL_MODE)
     * @param mode The mode to be set
     */
    public void setMode(int mode) {
        this.mode= mode;
    }
    
}
