package com.lorvoria.editlive.java2.editor.views;


public class FloatingFlowStrategy extends LRFloatingFlowStrategy {
}
