/*
 * Inserts a blank row below the current selection, or at the end, when the add-row action fires,
 * by delegating to the dialog.
 */
package com.velbelix.opensphere.database;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JColumnDefinitionDialog$4
    implements ActionListener
{

    public void actionPerformed(ActionEvent event)
    {
        dialog.addRow();
    }

    JColumnDefinitionDialog$4(JColumnDefinitionDialog owner)
    {
        dialog = owner;
    }

    final JColumnDefinitionDialog dialog;
}
