package com.lorvoria.editlive.common;

import java.util.UUID;

/** A new globally unique identifier, in the usual 8-4-4-4-12 hexadecimal form. */
public class GUID {

    private final String _guid = UUID.randomUUID().toString().toUpperCase();

    public String getGUID() {
        return _guid;
    }
}
