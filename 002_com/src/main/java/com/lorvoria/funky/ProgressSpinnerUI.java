/*
 * Paints an eight-spoke spinner and animates it. A repeating timer calls nextFrame every 80 ms to
 * move the highlighted spoke, and paint shades each spoke by how far it sits after that highlight.
 * The timer starts on installUI and componentShown, and is stopped and discarded on
 * componentHidden and uninstallUI. Colours are computed once in the constructor and looked up by
 * distance while painting.
 */
package com.lorvoria.funky;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;

public class ProgressSpinnerUI extends ComponentUI implements
        ComponentListener {

    /**
     * Half of this size, 14, is the center used by paint. The delegate reports this size as the
     * minimum, preferred and maximum, so layouts never resize the spinner.
     */
    private static final Dimension SIZE = new Dimension(28, 28);
    private static final BasicStroke STROKE = new BasicStroke(6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    private static final Color NORMAL_COLOR = new Color(204, 204, 204);
    private static final Color SELECTED_COLOR = new Color(153, 153, 153);

    private Timer _timer;
    /**
     * Index 0 to 7 of the highlighted spoke. nextFrame keeps it in that range, which
     * getDistanceFromCurrent relies on to index _colors.
     */
    private int _currentPosition = 4;
    private ProgressSpinner _component;


    /**
     * Entry d is the colour of a spoke d steps after the highlighted one.
     */
    private Color[] _colors = new Color[8];

    public ProgressSpinnerUI() {
        for(int i=0; i<8; i++) {
            _colors[i] = getColorFor(i);
        }
    }

    private Color getColorFor(int posFromSelected) {
        return new Color(getRedColorAt(posFromSelected), getGreenColorAt(posFromSelected), getBlueColorAt(posFromSelected));
    }

    private int getRedColorAt(int posFromSelected) {
        return getColorElementAt(posFromSelected, SELECTED_COLOR.getRed(), NORMAL_COLOR.getRed());
    }

    private int getGreenColorAt(int posFromSelected) {
        return getColorElementAt(posFromSelected, SELECTED_COLOR.getGreen(), NORMAL_COLOR.getGreen());
    }

    private int getBlueColorAt(int posFromSelected) {
        return getColorElementAt(posFromSelected, SELECTED_COLOR.getBlue(), NORMAL_COLOR.getBlue());
    }

    private int getColorElementAt(int posFromSelected, int selectedColor, int normalColor) {
        int difference = selectedColor - normalColor;
        double changePerStep = difference / 8.0;
        // Steps from SELECTED_COLOR toward NORMAL_COLOR in eighths of the gap. For red, 153 - 204
        // = -51, which is -6.375 per step, so step 0 gives 153 and step 7 gives (int) 197.625 =
        // 197. NORMAL_COLOR itself is never reached.
        return Math.min((int) (selectedColor - (posFromSelected * changePerStep)), 255);
    }

    public void installUI(JComponent c) {
        super.installUI(c);

        _component = (ProgressSpinner) c;

        c.setBackground(new ColorUIResource(Color.white));
        c.setOpaque(false);
        c.addComponentListener(this);

        startTimer();

    }

    private void startTimer() {
        // Reuses an existing timer and starts it only if it is not already running, so repeated
        // show events never add a second timer.
        if(_timer == null) _timer = new ProgressSpinnerRepaintTimer(80, this);
        if(!_timer.isRunning()) _timer.start();
    }

    public void uninstallUI(JComponent c) {
        c.setBackground(null);
        c.removeComponentListener(this);
        stopTimer();
        super.uninstallUI(c);
    }

    public void paint(Graphics g, JComponent c) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(NORMAL_COLOR);
        int centerX = 14;
        int centerY = 14;

        ((Graphics2D) g).setStroke(STROKE);

        // Spoke i sits at i * 45 degrees, with x from sin and y from cos scaled by 9 around (14,
        // 14). So spoke 0 lands at (14, 23), below the center, and spoke 2 at (23, 14), to its
        // right.
        for(int i=0; i<8; i++) {
            int startX = getXPositionOnInnerCircle(i) + centerX;
            int startY = getYPositionOnInnerCircle(i) + centerY;
            int endX = getXPositionOnOuterCircle(i) + centerX;
            int endY = getYPositionOnOuterCircle(i) + centerY;

            g.setColor(_colors[getDistanceFromCurrent(i)]);

            g.drawLine(startX, startY, endX, endY);
        }

        g.dispose();
    }

    ProgressSpinner getComponent() {
        return _component;
    }

    private int getDistanceFromCurrent(int i) {
        // Wraps backward distances: with the highlight at 4, spoke 5 gets 1 and spoke 2 gets 2 - 4
        // + 8 = 6.
        int distanceFromSelection = i - _currentPosition;
        if(i < _currentPosition) {
            distanceFromSelection += 8;
        }
        return distanceFromSelection;
    }

    private int getXPositionOnInnerCircle(int position) {
        return getXPositionOnCircle(position, 9);
    }

    private int getXPositionOnOuterCircle(int position) {
        return getXPositionOnCircle(position, 9);
    }

    private int getXPositionOnCircle(int position, int hypotenuse) {
        return (int) Math.round( Math.sin(getAngleOfPosition(position)) * hypotenuse );
    }

    private int getYPositionOnOuterCircle(int position) {
        return getYPositionOnCircle(position, 9);
    }

    private int getYPositionOnInnerCircle(int position) {
        return getYPositionOnCircle(position, 9);
    }

    private int getYPositionOnCircle(int position, int hypotenuse)
    {
        return (int) Math.round( Math.cos(getAngleOfPosition(position)) * hypotenuse );
    }

    private double getAngleOfPosition(int position) {
        int degrees = position * 45;
        double radians = Math.toRadians(degrees);
        return radians;
    }

    public Dimension getMinimumSize(JComponent c) {
        return SIZE;
    }

    public Dimension getPreferredSize(JComponent c) {
        return SIZE;
    }

    public Dimension getMaximumSize(JComponent c) {
        return SIZE;
    }

    public void nextFrame() {
        // Each tick moves the highlight to the next lower index: 4, 3, ... 0, then wrapping to 7.
        // A full cycle takes 8 ticks, which is 640 ms at the 80 ms delay.
        _currentPosition--;

        if(_currentPosition < 0) _currentPosition = 7;

        // just in case something dodgy might happen
        if (_currentPosition >= 8) {
            _currentPosition = 0;
        }
    }

    public void componentHidden(ComponentEvent e) {
        stopTimer();
    }

    private void stopTimer() {
        if(_timer != null) {
            _timer.stop();
            // Set to null so that startTimer builds a fresh timer next time rather than restarting
            // this one.
            _timer = null;
        }
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        startTimer();
    }
}
