/*
 * A right-aligned numeric text field whose FormattedDocument reformats every edit with the given
 * DecimalFormat and, in the second constructor, clamps it to a range. getText and toString return
 * the parsed value in Double.toString form, while getTextFull and setTextFull work with the
 * displayed formatted text, and setText accepts plain numeric strings.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class DecimalField extends JTextField {

   private DecimalFormat format;

   public DecimalField(double value, int columns, DecimalFormat formatter) {
       super(columns);
       setDocument(new FormattedDocument(formatter, this));
       format = formatter;
       setValue(value);
       setHorizontalAlignment(RIGHT);
   }

   public DecimalField(double value, int columns, DecimalFormat formatter, double minValue, double maxValue) {
       super(columns);
       setDocument(new FormattedDocument(formatter, minValue, maxValue, this));
       format = formatter;
       setValue(value);
       setHorizontalAlignment(RIGHT);
    }

   public double getValue() {
       double retVal = 0.0;
       if (getTextFull() == null || getTextFull().trim().length() == 0)
           return 0.0;

       try {
           // Parses the displayed text with the same formatter, so with a grouping format 1,234.50
           // gives 1234.5; an empty field gives 0.0, and a parse failure beeps and also returns
           // 0.0.
           retVal = format.parse(getTextFull()).doubleValue();
       } catch (ParseException e) {
           Toolkit.getDefaultToolkit().beep();
       }
       return retVal;
   }

   public void setValue(double value) {
       setTextFull(format.format(value));
   }

   public void setTextFull(String text) {
      super.setText(text);
   }

   public void setText(String text) {
       double value = 0;
       try {
           // Input uses Java double syntax, not the display format, so 1234.5 is accepted and then
           // reformatted; anything unparsable clears the field instead.
           value = Double.valueOf(text).doubleValue();
       } catch (Exception ex) {
          super.setText("");
          return;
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

    public boolean isRepositionCaret() {
        Document d = getDocument();
        if (!(d instanceof FormattedDocument))
            return false;
        return ((FormattedDocument)d).isRepositionCaret();
    }

    public void setRepositionCaret(boolean repositionCaret) {
        Document d = getDocument();
        if (!(d instanceof FormattedDocument))
            return;
        ((FormattedDocument)d).setRepositionCaret(repositionCaret);
    }
}
