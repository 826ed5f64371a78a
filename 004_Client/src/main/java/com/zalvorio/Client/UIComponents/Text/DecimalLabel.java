/*
 * A right-aligned label that shows a number through a DecimalFormat, with getText returning the
 * parsed value and setText taking plain numeric strings.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.awt.Toolkit;
import java.text.DecimalFormat;

import javax.swing.JLabel;

public class DecimalLabel extends JLabel {
    private DecimalFormat fmt;

    public DecimalLabel(double value, DecimalFormat formatter) {
        fmt = formatter;
        setValue(value);
        setHorizontalAlignment(RIGHT);
    }

    public double getValue() {
        double retVal = 0.0;
        try {
            retVal = fmt.parse(getTextFull()).doubleValue();
        } catch (Exception e) {
            Toolkit.getDefaultToolkit().beep();
            System.err.println("getValue: could not parse: " + getTextFull());
        }
        return retVal;
    }

    public void setValue(double value) {
        // fmt is still null when the JLabel constructor calls the overridden setText, so that
        // early call must not format.
        if (fmt != null)
            setTextFull(fmt.format(value));
    }

    public void setTextFull(String text) {
        super.setText(text);
    }

    public void setText(String text) {
        double value = 0;
        try {
            // Unparsable text, including an empty string, shows as a formatted zero rather than
            // clearing the label.
            value = Double.valueOf(text).doubleValue();
        } catch (Exception ex) {
        }
        setValue(value);
    }

    public String toString() {
        return Double.toString(getValue());
    }

    public String getText() {
        return toString();
    }

    public String getTextFull() {
        return super.getText();
    }
}
