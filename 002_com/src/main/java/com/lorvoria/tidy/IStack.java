package com.lorvoria.tidy;

/*
  Definition of stack for inline elements
*/
public class IStack
{
    /**
     * Entries form a singly linked stack through next; null marks the bottom.
     */
    public IStack next = null;
    public Dict tag = null;
    public String element = null;
    public AttVal attributes = null;
}
