/*
 * Selects a word by running the word-start action and then the word-end action on the same event;
 * the order matters because the second starts from where the first left the caret.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

public class SelectWordAction extends TextAction {

    private BeginWordAction _beginWord;
    private EndWordAction _endWord;

    public SelectWordAction(){
        super("select-word");
        _beginWord = new BeginWordAction(false);
        _endWord = new EndWordAction(true);
    }

    public void actionPerformed(ActionEvent e){
        _beginWord.actionPerformed(e);
        _endWord.actionPerformed(e);
    }

}
