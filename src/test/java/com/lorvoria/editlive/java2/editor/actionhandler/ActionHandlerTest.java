package com.lorvoria.editlive.java2.editor.actionhandler;

import static org.junit.Assert.assertEquals;

import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;

public class ActionHandlerTest {

    @Test
    public void accessibilityReportIsOnCtrlW() {
        LorvoriaAction action = new ActionHandler(null).createAction("accessibility");
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK), action.getValue(Action.ACCELERATOR_KEY));
    }
}
