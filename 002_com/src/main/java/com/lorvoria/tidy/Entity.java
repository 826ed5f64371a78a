/*
 * Pairs an entity name with its Unicode code value and an escape flag, all held in public, mutable
 * fields.
 */
package com.lorvoria.tidy;

// Mnemonic Entities

public class Entity
{
    public String name;
    public int code;  // unicode value
    public boolean escape = false;
    public Entity(String name, int code, boolean escape)
    {
        this.name = name;
        this.code = code;
        this.escape = escape;
    }
    /**
     * Leaves escape at its false initializer.
     */
    public Entity(String name, int code)
    {
        this.name = name;
        this.code = code;
    }
}
