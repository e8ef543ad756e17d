/*
 * Forwards finished selection changes from the dialog's table to its button refresh, ignoring the
 * interim events Swing fires while a selection is still being adjusted.
 */
package com.velbelix.opensphere.database;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JColumnDefinitionDialog$1
    implements ListSelectionListener
{

    public void valueChanged(ListSelectionEvent e)
    {
        if(!e.getValueIsAdjusting())
        {
            dialog.updateButtons();
        }
    }

    JColumnDefinitionDialog$1(JColumnDefinitionDialog owner)
    {
        dialog = owner;
    }

    final JColumnDefinitionDialog dialog;
}
