package app.io;

/**
 * A source of characters read one at a time, which can start over from the beginning.
 */
public abstract class NumberValue implements RefCounted {
    /** The next character, or '\0' when there is none. */
    public abstract char getNextChar();

    /** Goes back to the first character. */
    public abstract void restart() throws Exception;
}
