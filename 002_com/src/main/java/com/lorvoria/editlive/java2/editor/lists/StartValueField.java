package com.lorvoria.editlive.java2.editor.lists;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import javax.swing.JTextField;

public class StartValueField extends JTextField {
    private static final Log log = LogFactory.getLog(StartValueField.class);
    
    /**
     * The current display type. 'u' means disabled by an empty type, and setType does nothing
     * while the type is unchanged.
     */
    private char _currType = '1';
    
    public StartValueField() {
        this(0);
    }
    
    public StartValueField(int columns) {
        super(columns);
        setDocument(new WholeNumberDocument());
        UIUtils.addKeyboardShortcuts(this);
        UIUtils.addRightClickMenu(this);
    }
    
    /**
     * Set type to one of 'A','a', '1', 'd', 'I', 'i' (anything else will
     * disable the field.)
     * 
     */
    public void setType(String typeString) {
        if (typeString == null || typeString.length() < 1) {
            setEnabled(false);
            _currType = 'u';
            return;
        }
        
        final char type = typeString.charAt(0);
        
        if (_currType == type) {
            // don't need to modify.
            return;
        }
        
        // The value is read in the old format before the document is swapped, so the number is
        // kept across formats.
        final int val = getDecimalValue();
        
        _currType = type;
        setEnabled(true);
        boolean uppercase = false;
        switch(_currType) {
        case '1':
        case 'd':
            setDocument(new WholeNumberDocument());
            if (val < 0) {
                setText("");
            } else {        
                setText(String.valueOf(val));
            }
            break;
            
        // Falls through to the lower-case branch, with the flag selecting upper case.
        case 'A':
            uppercase = true;
        case 'a':
            setDocument(new LetterDocument());
            String alphaVal = ListTypeConverter.convertToAlphabetic(val);
            if (uppercase) {
                alphaVal = alphaVal.toUpperCase();
            }
            
            // -1 means empty, so the field stays blank rather than showing a converted -1.
            if (val < 0) {
                setText("");
            } else {
                setText(alphaVal);
            }
            
            break;
            
        case 'I':
            uppercase = true;
        case 'i':
            setDocument(new RomanNumeralDocument());
            String romanVal = ListTypeConverter.convertToRoman(val);
            if (uppercase) {
                romanVal = romanVal.toUpperCase();
            }
            
            if (val < 0) {
                setText("");
            } else {
                setText(romanVal);
            }
            break;
            
        // Any other first character disables the field but keeps its text and type.
        default:
            setEnabled(false);
        }
    }
    
    /**
     * @return The decimal value of this list starting number, or -1 if the
     * field (or current type) is not numeric.
     */
    public int getDecimalValue() {
        // If the field is empty, return -1 rather than zero.
        final String text = getText();
        if (text.length() < 1) {
            return -1;
        }
        
        switch(_currType) {
        case '1':
        case 'd':
            try{
                // A leading minus cannot reach this point, assuming the WholeNumberDocument allows
                // digits only.
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                /* If they enter something that's too big for an int,
                 just clear the field, and throw the error to the log.*/ 
                log.error("Start value "+text+" is too large and therfore ignored");
                // Clears the field as well, so the next read returns -1.
                setText("");
                return -1;
            }
            
        case 'A':
        case 'a':
            return ListTypeConverter.convertFromAlphabetic(text);
            
        case 'I':
        case 'i':
            // Can throw IllegalArgumentException if the text is not a valid numeral.
            return ListTypeConverter.convertFromRoman(text);
            
        default:
            // not a numeric type.
            return -1;
        }
    }
    
    public void setDecimalValue(String val) {
        if (val == null || val.length() == 0) {
            // Probably a mistake, but let's be safe.
            setText("");
        } else {
            // Parses the value as decimal, then switches back to the saved type so the number is
            // shown in that style, for example "4" in Roman style shows "iv". If the type was
            // already '1', setType makes no change.
            final char type = _currType;
            setType("1");
            setText(val);
            setType(String.valueOf(type));
        }
    }
}
