/*
 * Holds one accessibility problem found by a check: its kind, the standard and rule it breaks,
 * text for the report and where it sits in the document. The getters feed the report table with an
 * icon, localised labels and short rule names derived from the standard, guideline, checkpoint and
 * section.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.editlive.languages.Languages;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.Element;
import javax.swing.text.Position;

public class AccessibilityError {
    /**
     * Icons are loaded once from resources next to this class, and getErrorTypeIcon hands out
     * these shared instances.
     */
    private static final Icon ERROR_ICON = new ImageIcon(AccessibilityError.class.getResource("error16.gif"));
    private static final Icon WARNING_ICON = new ImageIcon(AccessibilityError.class.getResource("warning16.gif"));
    
    /**
     * The type, standard and priority constants are distinct powers of two (1 to 128), so no value
     * in one group equals a value in another.
     */
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int MANUAL_CHECK = 4;
    private int _errorType;
    
    public static final int WCAG_PRIORITY_1 = 8;
    public static final int WCAG_PRIORITY_2 = 16;
    public static final int SECTION_508 = 32;
    private int _standard;
    
    public static final int MANDATORY = 64;
    public static final int OPTIONAL = 128;
    private int _priority;
    
    /**
     * Guideline and checkpoint are -1 for Section 508 errors; the section keeps the char default
     * of zero for errors built with the full constructor.
     */
    private int _guideline;
    private int _checkpoint;
    private char _section;
    
    private String _summary;
    private String _description;
    private String _linkURL;
    
    /**
     * A Swing Position, so the offset it reports follows edits made after the check ran.
     */
    private Position _position;
    private final Element _element;
    
    public AccessibilityError(int type, int standard, int priority, int guideline, int checkpoint, String summary, String description, String linkurl, Position position, Element element) {
        _errorType = type;
        _standard = standard;
        _priority = priority;
        _guideline = guideline;
        _checkpoint = checkpoint;
        _summary = summary;
        _description = description;
        _linkURL = linkurl;
        _position = position;
        _element = element;
    }
    
    /**
     * Shortcut for Section 508 errors: fixes the standard and priority, sets guideline and
     * checkpoint to -1, and stores the section lower-cased, so 'B' and 'b' both become 'b'.
     */
    public AccessibilityError(int type, char section, String summary, String description, Position position, Element element) {
        this(type, SECTION_508, MANDATORY, -1, -1, summary, description, "http://www.section508.gov/index.cfm?&FuseAction=Content&ID=12#Web", position, element);
        _section = Character.toLowerCase(section);
    }

    public String getDescription() {
        return _description;
    }

    public int getErrorType() {
        return _errorType;
    }

    public int getStandard() {
        return _standard;
    }

    public String getLinkURL() {
        return _linkURL;
    }
    
    public Position getPosition() {
        return _position;
    }

    public int getPriority() {
        return _priority;
    }

    public String getSummary() {
        return _summary;
    }
    
    /**
     * Any priority other than MANDATORY, OPTIONAL or MANUAL_CHECK, for example zero, throws
     * IllegalArgumentException.
     */
    public String getPriorityText() {
        switch (getPriority()) {
        case MANDATORY: return Languages.getString(1314);
        case OPTIONAL: return Languages.getString(1315);
        case MANUAL_CHECK: return Languages.getString(1316);
        }
        throw new IllegalArgumentException("Unknown priority: " + getPriority());
    }
    
    /**
     * WCAG names are fixed strings while the Section 508 name is localised; an unknown standard
     * throws instead of yielding a blank label.
     */
    public String getStandardName() {
        switch (getStandard()) {
        case WCAG_PRIORITY_1: return "WCAG 1";
        case WCAG_PRIORITY_2: return "WCAG 2";
        case SECTION_508: return Languages.getString(1309);
        }
        throw new IllegalArgumentException("Unknown standard: " + getStandard());
    }
    
    /**
     * Manual checks and any unknown type get no icon, so the report's icon cell can be empty.
     */
    public Icon getErrorTypeIcon() {
        switch (getErrorType()) {
            case ERROR: return ERROR_ICON;
            case WARNING: return WARNING_ICON;
            case MANUAL_CHECK: return null;
        }
        return null;
    }
    
    public String getErrorTypeText() {
        switch (getErrorType()) {
        case ERROR: return Languages.getString(1321);
        case WARNING: return Languages.getString(1322);
        case MANUAL_CHECK: return Languages.getString(1323);
        }
        throw new IllegalArgumentException("Invalid error type: " + getErrorType());
    }

    /**
     * The guideline within the standard that this error is for.
     * @return the guideline or -1 if there isn't one.
     */
    public int getGuideline() {
        return _guideline;
    }

    /**
     * The check within the guideline that this check is for.
     * @return the check or -1 if there isn't one.
     */
    public int getCheckpoint() {
        return _checkpoint;
    }

    /**
     * The section within the standard that this check is for.
     * @return the section or Character.MIN_VALUE if there isn't one.
     */
    public char getSection() {
        return _section;
    }
    
    /**
     * WCAG errors pass guideline and checkpoint as two message arguments; Section 508 errors pass
     * the lower-cased section letter.
     */
    public String getCheckName() {
        switch (getStandard()) {
        case WCAG_PRIORITY_1:
        case WCAG_PRIORITY_2:
            return Languages.getString(1243, new String[] {String.valueOf(getGuideline()), String.valueOf(getCheckpoint())});
        case SECTION_508:
            return Languages.getString(1371, String.valueOf(getSection()));
        }
        throw new IllegalArgumentException("Unknown standard: " + getStandard());
    }

    /**
     * @return the name of the check in the form of Guideline.Checkpoint, or the upper-case section for Section 508
     */
    public String getShortCheckName() {
        // For example guideline 1 and checkpoint 2 give "1.2", and a stored section 'b' gives "B".
        switch (getStandard()) {
        case WCAG_PRIORITY_1:
        case WCAG_PRIORITY_2:
            return getGuideline() + "." + getCheckpoint();
        case SECTION_508:
            return String.valueOf(Character.toUpperCase(getSection()));
        }
        throw new IllegalArgumentException("Unknown standard: " + getStandard());
    }
    
    /**
     * For example summary S at offset 120 gives the check name followed by " - S at 120"; without
     * a position the " at" part is left out.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getCheckName());
        buf.append(" - ");
        buf.append(getSummary());
        if (getPosition() != null) {
            buf.append(" at ");
            buf.append(getPosition().getOffset());
        }
        return buf.toString(); 
    }

    public Element getElement() {
        return _element;
    }
}
