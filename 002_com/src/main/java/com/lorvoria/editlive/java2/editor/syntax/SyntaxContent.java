/*
 * Stores the text of an HTML source editor and, after every edit, rescans all of it to colour the
 * syntax. A state machine walks the characters once, and each state doubles as the colouring mode
 * stored for that character in _modes. Some handlers go back and relabel earlier characters, once
 * a run that looked like an entity or comment turns out not to be one. Each relabel goes through
 * setMode, which compares against the previous mode array and widens a changed range. After the
 * scan that range is passed to the kit's repaintColors, so only changed positions are repainted.
 * getModeAt answers with the state in effect when position pos is reached, which is the mode
 * stored for the character before it.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.tidy.Entity;
import com.lorvoria.tidy.EntityTable;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;

class SyntaxContent extends GapContent
{
    /**
     * Messages are logged under the SyntaxDocument category rather than this class.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.syntax.SyntaxDocument");

    //Parser states, also stored as the syntax mode of each character
    private static final short SYNTAX_NORMAL              = 0;
    /**
     * reparse switches on these values, so each must stay distinct. END_ATTR and END_EQUALS share
     * the handlers of ATTR and EQUALS and differ only as stored modes.
     */
    private static final short SYNTAX_START_ENTITY        = 1;
    private static final short SYNTAX_NUMERIC_ENTITY      = 2;
    private static final short SYNTAX_NAMED_ENTITY        = 3;
    private static final short SYNTAX_END_ENTITY          = 4;
    private static final short SYNTAX_LT                  = 5;
    private static final short SYNTAX_LT_SLASH            = 6;
    private static final short SYNTAX_TAG                 = 7;
    private static final short SYNTAX_END_TAG             = 8;
    private static final short SYNTAX_GT                  = 9;
    private static final short SYNTAX_ATTR                = 10;
    private static final short SYNTAX_EQUALS              = 11;
    private static final short SYNTAX_START_QUOTE         = 12;
    private static final short SYNTAX_QUOTE               = 13;
    private static final short SYNTAX_END_QUOTE           = 14;
    private static final short SYNTAX_BANG                = 15;
    private static final short SYNTAX_BANG_DASH           = 16;
    private static final short SYNTAX_START_COMMENT       = 17;
    private static final short SYNTAX_COMMENT             = 18;
    private static final short SYNTAX_COMMENT_DASH        = 19;
    private static final short SYNTAX_COMMENT_DOUBLE_DASH = 20;
    private static final short SYNTAX_END_COMMENT         = 21;
    private static final short SYNTAX_END_ATTR            = 22;
    private static final short SYNTAX_END_EQUALS          = 23;

    /**
     * Holds the characters of a named entity or the digits of a numeric one. The name handlers use
     * its length to find how far back to relabel.
     */
    protected StringBuffer _scratch   = new StringBuffer(); //Scratch area in which to store things like named entities, tag names, etc
    /**
     * _modes[i] is the state after consuming character i, and the array length equals the
     * character count at the last reparse.
     */
    private short[]       _modes;        //The modes for each character, starting at position 0
    private short[]       _oldModes;	 //For updating painting once reparse is done
    private int           _startChange;  //For updating painting once reparse is done
    private int           _endChange;	 //For updating painting once reparse is done
    /**
     * GapContent's constructor calls replace before this subclass's field initialisers run. The
     * flag becomes true only at the end of this constructor, so reparse is skipped until _kit and
     * _scratch exist.
     */
    private boolean       _inited  = false;

    private SyntaxEditorKit _kit;

    public SyntaxContent(SyntaxEditorKit kit)
    {
        super();
        _kit = kit;
        _inited = true;
    }


    /** Get the syntax mode for the given position.
      * @exception BadLocationException If the given position is less than 0 or
      * not less than the content length.
      */
    public short getModeAt(int pos) throws BadLocationException
    {
        // Before the first reparse, every position reads as normal text.
        if (_modes == null)
            return SYNTAX_NORMAL;

        if (pos < 0 || pos >= _modes.length)
            throw new BadLocationException("Invalid position: " + pos, pos);
        // Position 0 is always normal. For the text "<b", getModeAt(1) returns _modes[0], which is
        // SYNTAX_LT.
        if (pos == 0)
            return SYNTAX_NORMAL;
        else
            return _modes[pos - 1];
    }

    protected void replace(int position, int rmSize, Object addItems, int addSize)
    {
        super.replace(position, rmSize, addItems, addSize);
        // Every insert or remove triggers a full rescan, so the cost grows with document length.
        if (_inited)
            reparse();
    }

    /** React to a document change by reparsing and coloring the
      * whole document.
      */
    protected void reparse()
    {
        try
        {
            // The backing array still contains the gap, so the gap size is subtracted. For
            // example, a 20-slot array with the gap from 5 to 12 holds 13 characters.
            char[]store = (char[])getArray();
            int start = 0;
            int end   = store.length - (getGapEnd() - getGapStart());
            // The previous modes are kept for setMode's comparison, and the change range is reset
            // to sentinels so an edit that changes no mode causes no repaint.
            _oldModes = _modes;
            _startChange = Integer.MAX_VALUE;
            _endChange = -1;
            _modes = new short[end];

            short state = SYNTAX_NORMAL;
            // getString returns the text without the gap, so index i here is the logical document
            // position.
            String content = getString(start, end);
            char c;

            for (int i = start; i < end && i < store.length; ++i)
            {
                c = content.charAt(i);
                switch (state)
                {
                    case SYNTAX_NORMAL:
                        state = processNormal  (c, i);
                        break;
                    case SYNTAX_START_ENTITY:
                        state = processStartEntity(c, i);
                        break;
                    case SYNTAX_NUMERIC_ENTITY:
                        state = processNumericEntity(c, i);
                        break;
                    case SYNTAX_NAMED_ENTITY:
                        state = processNamedEntity(c, i);
                        break;
                    case SYNTAX_END_ENTITY:
                        state = processEndEntity (c, i);
                        break;
                    case SYNTAX_LT:
                        state = processLT      (c, i);
                        break;
                    case SYNTAX_LT_SLASH:
                        state = processLTSlash   (c, i);
                        break;
                    case SYNTAX_TAG:
                        state = processTagName     (c, i);
                        break;
                    case SYNTAX_END_TAG:
                        state = processEndTagName     (c, i);
                        break;
                    case SYNTAX_GT:
                        state = processGT      (c, i);
                        break;
                    case SYNTAX_ATTR:
                    case SYNTAX_END_ATTR:
                        state = processAttr        (c, i);
                        break;
                    case SYNTAX_EQUALS:
                    case SYNTAX_END_EQUALS:
                        state = processEquals  (c, i);
                        break;
                    case SYNTAX_START_QUOTE:
                        state = processStartQuote  (c, i);
                        break;
                    case SYNTAX_QUOTE:
                        state = processQuote       (c, i);
                        break;
                    case SYNTAX_END_QUOTE:
                        state = processEndQuote    (c, i);
                        break;
                    case SYNTAX_BANG:
                        state = processBang      (c, i);
                        break;
                    case SYNTAX_BANG_DASH:
                        state = processBangDash (c, i);
                        break;
                    case SYNTAX_START_COMMENT:
                        state = processStartComment (c, i);
                        break;
                    case SYNTAX_COMMENT:
                        state = processComment      (c, i);
                        break;
                    case SYNTAX_COMMENT_DASH:
                        state = processCommentDash  (c, i);
                        break;
                    case SYNTAX_COMMENT_DOUBLE_DASH:
                        state = processCommentDoubleDash  (c, i);
                        break;
                    case SYNTAX_END_COMMENT:
                        state = processEndComment    (c, i);
                        break;
                    default: throw new IllegalStateException("Unknown state.");
                }
                // The current character is stored after its handler runs, so any relabelling of
                // earlier positions inside the handler is kept.
                setMode(i, state);
            }
            // Both sentinels untouched means no mode differed from the old array.
            if (_startChange < Integer.MAX_VALUE && _endChange >= 0 && _kit != null)
            {
                _kit.repaintColors(_startChange, _endChange);
            }
        }
        catch(BadLocationException e)
        {
            log.error("Failed to update syntax coloring.", e);
            // The checked exception is logged and rethrown unchecked, because replace cannot
            // declare it.
            throw new RuntimeException();
        }
    }

    /**
     * A position counts as changed when there was no old array, the old array was shorter, or the
     * mode differs. For example, writing 7 at position 1 over an old value of 0 pulls _startChange
     * down to at most 1.
     */
    protected void setMode(int pos, short mode)
    {
        _modes[pos] = mode;
        if (_oldModes == null || _oldModes.length <= pos || mode != _oldModes[pos])
        {
            _startChange = Math.min(pos, _startChange)  ;
            _endChange   = Math.max(pos, _endChange)    ;
        }
    }

    /**
     * Runs after a '<'. For '/' the '<' itself is relabelled as the slash state. For '>' or '&' it
     * is relabelled as normal, so "<>" colours as plain text. Whitespace right after '<' goes
     * straight to the post-name state.
     */
    protected short processLT(char c, int pos)
        {
            switch (c)
            {
                /*Comment*/        case '!':  return SYNTAX_BANG;
/*End Tag*/          case '/':  setMode(pos - 1, SYNTAX_LT_SLASH);
                    return SYNTAX_LT_SLASH;
/*New Tag?!?! (malformed)*/     case '<':  return SYNTAX_LT;
/*END an unattributed tag*/ case '>':  setMode(pos - 1, SYNTAX_NORMAL); //Could be <>?
                    return SYNTAX_NORMAL;
/*Entity*/           case '&':  setMode(pos - 1, SYNTAX_NORMAL);
                    return SYNTAX_START_ENTITY;
/*Tag name*/         default:   if (Character.isWhitespace(c))
                                return SYNTAX_END_TAG;
                    _scratch.setLength(0);
                    return SYNTAX_TAG;
            }
        }

    /**
     * Only '<' and '&' leave plain text.
     */
    protected short processNormal (char c, int pos)
    {
        switch (c)
        {
            /*Tag*/                 case '<':  return SYNTAX_LT;
/*Entity*/             case '&':  return SYNTAX_START_ENTITY;
/*Text*/               default:   return SYNTAX_NORMAL;
        }
    }

    //We've seen a "&"
    protected short processStartEntity (char c, int pos)
    {
        // Runs after '&'. Another '&', a '<' or whitespace shows the previous '&' was not an
        // entity start, so it is relabelled normal. Any other character starts a name in _scratch.
        switch (c)
        {
            /*Numeric*/        case '#':  _scratch.setLength(0);
                    return SYNTAX_NUMERIC_ENTITY;
/*Invalid Entity*/   case '&':  setMode(pos - 1, SYNTAX_NORMAL);
                    return SYNTAX_START_ENTITY;
/*Invalid Entity*/   case '<':  setMode(pos - 1, SYNTAX_NORMAL);
                    return SYNTAX_LT;
/*Named*/            default:   if (Character.isWhitespace(c))
                    {
                        setMode(pos - 1, SYNTAX_NORMAL); //Invalid
                        return SYNTAX_NORMAL;
                    }
                    _scratch.setLength(0);
                    _scratch.append(c);
                    return SYNTAX_NAMED_ENTITY;
        }
    }

    //We've seen a "& TEXT" (where TEXT != #).
    protected short processNamedEntity(char c, int pos)
    {
        switch (c)
        {
/*End Entity*/       case ';':  String curr = _scratch.toString();
                    EntityTable  table = EntityTable.getDefaultEntityTable();
                    Entity[] entities = table.getEntities()             ;
                    for(int i = 0; i < entities.length; ++i)
                    {
                        if (entities[i].getName().equals(curr))
                            return SYNTAX_END_ENTITY           ;
                    }
                    for (int i = pos - _scratch.length() - 1; i < pos; i++)
                        setMode(i, SYNTAX_NORMAL); //This isn't really an entity
                    return SYNTAX_NORMAL;
/*Invalid Entity*/   case '&':
                    return SYNTAX_START_ENTITY;
/*Invalid Entity*/   case '<':
                    return SYNTAX_LT;
/*More*/             default:   _scratch.append(c);
                    curr   = _scratch.toString();
                    table = EntityTable.getDefaultEntityTable();
                    entities  = table.getEntities             ();
                    for(int i = 0; i < entities.length; ++i)
                    {
                        if (entities[i].getName().startsWith(curr))
                            return SYNTAX_NAMED_ENTITY           ;
                    }
                    //No known entity starts with this text
                    for (int i = pos - _scratch.length(); i < pos; i++)
                        setMode(i, SYNTAX_NORMAL); //This isn't really an entity
                    return SYNTAX_NORMAL;
        }
    }

    protected short processEndEntity(char c, int pos)
    {
        switch (c)
        {
/*New Entity*/ case '&':  return SYNTAX_START_ENTITY;
/*New Tag*/    case '<': return SYNTAX_LT;
/*Text*/       default:   return SYNTAX_NORMAL;
        }
    }

    /**
     * Only 'x', decimal digits and upper-case A to F continue a numeric entity. Any other
     * character, lower-case hex letters included, ends it as invalid.
     */
    protected short processNumericEntity(char c, int pos)
    {
        switch (c)
        {
            case 'x':
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9': _scratch.append(c);
                return SYNTAX_NUMERIC_ENTITY;
/*End Entity*/     case ';':
                return SYNTAX_END_ENTITY;
/*New Entity*/     case '&':
                return SYNTAX_START_ENTITY;
/*New Tag*/        case '<':
                return SYNTAX_LT;
/*Invalid Entity*/ default:   for (int i = pos - _scratch.length() - 2; i < pos; i++)
                    setMode(i, SYNTAX_NORMAL); //This isn't really an entity
                return SYNTAX_NORMAL;
        }
    }

    /**
     * Runs after "</". A '>' here closes the tag at once.
     */
    protected short processLTSlash(char c, int pos)
    {
        switch (c)
        {
            case '&':  return SYNTAX_START_ENTITY;
            case '<':  return SYNTAX_LT;
            case '>':  return SYNTAX_GT;
            default:   if (Character.isWhitespace(c))
                       {
                           return SYNTAX_END_TAG;
                       }
                _scratch.setLength(0);
                return SYNTAX_TAG;
        }
    }

    protected short processTagName(char c, int pos)
    {
        return processStartOrEndTagName(c, SYNTAX_TAG);
    }

    protected short processEndTagName(char c, int pos)
    {
        return processStartOrEndTagName(c, SYNTAX_ATTR);
    }

    /**
     * Both name states share these exits. Whitespace ends the name, and in the post-name state the
     * next non-whitespace character starts an attribute instead of continuing the name.
     */
    private short processStartOrEndTagName(char c, short defaultIfNotWhitespace)
    {
        switch (c)
        {
            case '&':  return SYNTAX_START_ENTITY;
            case '<':  return SYNTAX_LT;
            case '>':  return SYNTAX_GT;
            default: {
                if (Character.isWhitespace(c))
                {
                    return SYNTAX_END_TAG;
                }
                else return defaultIfNotWhitespace;
            }
        }
    }

    /**
     * Whitespace after an attribute name gives END_ATTR, which reparse routes back to this
     * handler, so a later '=' still applies.
     */
    protected short processAttr(char c, int pos)
    {
        switch (c)
        {
            case '&':  return SYNTAX_START_ENTITY;
            case '<':  return SYNTAX_LT;
            case '>':  return SYNTAX_GT;
            case '=':  return SYNTAX_EQUALS;
            default: {
                if (Character.isWhitespace(c))
                {
                    return SYNTAX_END_ATTR;
                }
                else return SYNTAX_ATTR;
            }
        }
   }

    /**
     * Only a double quote starts a quoted value. Any other non-whitespace character, a single
     * quote included, is coloured as attribute text.
     */
    protected short processEquals(char c, int pos)
    {
        switch (c)
        {
            case '&':  return SYNTAX_START_ENTITY;
            case '<':  return SYNTAX_LT;
            case '>':  return SYNTAX_GT;
            case '"':  return SYNTAX_START_QUOTE;
            default: {
                if (Character.isWhitespace(c))
                {
                    return SYNTAX_END_EQUALS;
                }
                else return SYNTAX_ATTR;
            }
        }
    }
    /**
     * Inside quotes, '<', '>' and '&' belong to the value until the closing '"'.
     */
    protected short processStartQuote(char c, int pos)
    {
        switch (c)
        {
            case '"':  return SYNTAX_END_QUOTE;
            default: return SYNTAX_QUOTE;
        }
    }
    protected short processQuote(char c, int pos)
    {
        switch (c)
        {
            case '"':  return SYNTAX_END_QUOTE;
            default: return SYNTAX_QUOTE;
        }
    }
    /**
     * Any character other than '>', '&' or '<' after a closing quote gives the post-name state, so
     * the next non-space character starts another attribute.
     */
    protected short processEndQuote(char c, int pos)
    {
        switch (c)
        {
   /*End Tag*/ case '>':
                    return SYNTAX_GT;
            case '&':
                    return SYNTAX_START_ENTITY;
            case '<':
                    return SYNTAX_LT;
            default: return SYNTAX_END_TAG;
        }
    }
    /**
     * The character after '>' starts text unless it opens another tag or entity.
     */
    protected short processGT(char c, int pos)
    {
        switch (c)
        {
            case '&':
                return SYNTAX_START_ENTITY;
            case '<':
                return SYNTAX_LT;
            default: return SYNTAX_NORMAL;
        }
    }

    /**
     * "<!" becomes a comment only if followed by '-'. Otherwise it ends as a tag on '>' or falls
     * back to text.
     */
    protected short processBang(char c, int pos)
    {
        switch (c)
        {
/*Comment*/ case '-':  return SYNTAX_BANG_DASH;
            case '>':
                return SYNTAX_GT;
            case '&':
                return SYNTAX_START_ENTITY;
            case '<':
                return SYNTAX_LT;
            default: return SYNTAX_NORMAL;
        }
    }
    /**
     * On the second dash the three characters before it ("<!-") are relabelled as comment start.
     * For "<!--" at positions 0 to 3, positions 0 to 2 are relabelled. Any other character
     * relabels those three as normal.
     */
    protected short processBangDash(char c, int pos)
    {
        switch (c)
        {
/*Comment*/ case '-':  for (int i = pos - 3; i < pos; i++)
                    setMode(i, SYNTAX_START_COMMENT);
                return SYNTAX_START_COMMENT;
            case '&':  for (int i = pos - 3; i < pos; i++)
                    setMode(i, SYNTAX_NORMAL); //This isn't really a comment
                return SYNTAX_START_ENTITY;
            case '<':  for (int i = pos - 3; i < pos; i++)
                    setMode(i, SYNTAX_NORMAL); //This isn't really a comment
                return SYNTAX_LT;
            default:   for (int i = pos - 3; i < pos; i++)
                    setMode(i, SYNTAX_NORMAL); //This isn't really a comment
                return SYNTAX_NORMAL;
        }
    }

    /**
     * Inside a comment, '<', '>' and '&' have no meaning, and only dashes move the state.
     */
    protected short processStartComment(char c, int pos)
    {
        switch (c)
        {
/*Comment*/ case '-':  return SYNTAX_COMMENT_DASH;
            default: return SYNTAX_COMMENT;
        }
    }
    protected short processComment(char c, int pos)
    {
        switch (c)
        {
/*Comment*/ case '-':  return SYNTAX_COMMENT_DASH;
            default: return SYNTAX_COMMENT;
        }
    }
    protected short processCommentDash(char c, int pos)
    {
        switch (c)
        {
/*Comment*/ case '-':  return SYNTAX_COMMENT_DOUBLE_DASH;
            default: return SYNTAX_COMMENT;
        }
    }
    /**
     * Only '>' right after "--" ends the comment, so "-- >" or "--x" stays inside it.
     */
    protected short processCommentDoubleDash(char c, int pos)
    {
        switch (c)
        {
/*End Comment*/ case '>':
                return SYNTAX_END_COMMENT;
            default: return SYNTAX_COMMENT;
        }
    }

    protected short processEndComment(char c, int pos)
    {
        switch (c)
        {
/*New Entity*/ case '&':
                    return SYNTAX_START_ENTITY;
/*New Tag*/    case '<':
                    return SYNTAX_LT;
            default: return SYNTAX_NORMAL;
        }
    }
}
