/*
 * Menu action whose sub-items are the synonyms the thesaurus returns for the current HTML pane.
 * getSubItems returns an empty list when the thesaurus is not licensed. With no thesaurus
 * instance, it returns one entry that opens the thesaurus action. Otherwise it returns up to
 * MAX_SYNONYMS word entries plus a trailing entry that opens the thesaurus. Each word entry fires
 * REPLACE_WORD_ACTION with its word to the listener.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.thesaurus.EThesaurus;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Offers synonyms of the current word as sub-items.
 */
public class SynonymsAction extends LorvoriaAction {

    /**
     * Maximum number of synonyms to display before adding a
     * "More synonyms..." link.
     */
    private static final int MAX_SYNONYMS = 10;
    private ActionHandler _handler;
    private EventListener _listener;

    public SynonymsAction(ActionHandler handler, EventListener listener) {
        super(Languages.getString(1449));
        _listener = listener;
        _handler = handler;
        putValue("MnemonicKey", new Integer(KeyEvent.VK_Y));
    }

    /**
     * Reports sub-items unconditionally, even though the list may still come back empty.
     */
    public boolean hasSubItems() {
        return true;
    }

    public List getSubItems() {
        List synonyms = new ArrayList();

        // A null handler, command handler or editor pane gives an empty list.
        if (_handler != null) {
            if (! EThesaurus.isThesaurusLicensed(_handler.getCommandHandler())) {
                // Collections.EMPTY_LIST is shared and immutable, unlike the lists returned on the
                // other paths.
                return Collections.EMPTY_LIST;
            }

            EditorCommandHandler edCommand = _handler.getCurrentCommandHandler();
            if (edCommand != null) {
                EPane epane = edCommand.getStoredEditor();
                if (epane != null) {
                    HTMLPane htmlPane = (HTMLPane)epane.getHTMLPane();
                    EThesaurus thesaurus = EThesaurus.getInstance();
                    // With no thesaurus instance, the list holds a single entry that wraps the
                    // thesaurus action under a language-string name.
                    if (thesaurus == null) {
                        LorvoriaAction notReady = _handler.getAction("thesaurus");
                        notReady = new DelegatingAction(notReady);
                        notReady.putValue("Name", Languages.getString(1451));
                        synonyms.add(notReady);
                    } else {
                        Iterator words = thesaurus.getSynonyms(htmlPane);

                        // A null iterator gives an empty list, with no thesaurus entry.
                        if (words != null) {
                            // Stops at MAX_SYNONYMS (10) entries; for example, 14 synonyms give 10
                            // word entries and leave 4 in the iterator.
                            while (words.hasNext() && synonyms.size() < MAX_SYNONYMS) {
                                String word = words.next().toString();
                                LorvoriaAction item = new LorvoriaAction(word);
                                EventFiringActionListener firer = new EventFiringActionListener(TextEvent.REPLACE_WORD_ACTION, word, -1);
                                firer.addEventListener(_listener);
                                item.addActionListener(firer);
                                synonyms.add(item);
                            }

                            // Leftover words choose the label of the trailing thesaurus entry: the
                            // fixed "More synonyms..." text when words were cut off, a language
                            // string otherwise. Both wrap the same thesaurus action.
                            if (words.hasNext()) {
                                LorvoriaAction open = _handler.getAction("thesaurus");
                                open = new DelegatingAction(open);
                                open.putValue("Name", "More synonyms...");
                                synonyms.add(open);
                            } else {
                                LorvoriaAction open = _handler.getAction("thesaurus");
                                open = new DelegatingAction(open);
                                open.putValue("Name", Languages.getString(1450));
                                synonyms.add(open);
                            }
                        }
                    }
                }
            }
        }
        return synonyms;
    }
}
