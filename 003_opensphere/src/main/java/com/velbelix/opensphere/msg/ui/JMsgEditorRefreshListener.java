/*
 * Calls refreshView on the editor once a list selection settles, ignoring the events sent while
 * the selection is still adjusting.
 */
package com.velbelix.opensphere.msg.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JMsgEditorRefreshListener implements ListSelectionListener {
    final JMsgEditor editor;

    JMsgEditorRefreshListener(JMsgEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged(ListSelectionEvent change) {
        if (!change.getValueIsAdjusting()) {
            editor.refreshView();
        }
    }
}
