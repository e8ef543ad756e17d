/*
 * Calls updateView on the editor once a list selection settles, ignoring the events sent while the
 * selection is still adjusting.
 */
package com.velbelix.opensphere.msg.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JMsgEditorUpdateListener implements ListSelectionListener {
    final JMsgEditor editor;

    JMsgEditorUpdateListener(JMsgEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged(ListSelectionEvent change) {
        if (!change.getValueIsAdjusting()) {
            editor.updateView();
        }
    }
}
