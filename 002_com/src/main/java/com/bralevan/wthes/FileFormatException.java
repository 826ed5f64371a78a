package com.bralevan.wthes;

/**
 * An exception for flagging bad file formats.
 */

public class FileFormatException extends Exception {

    /**
     * The message carries the file name and the reason the data was rejected.
     */
    public FileFormatException(String msg) {
        super(msg);
    }

;
}
