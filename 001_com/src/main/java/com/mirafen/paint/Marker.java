package com.mirafen.paint;

/*
 Marker interface without members.
 */
public interface Marker
{

}
