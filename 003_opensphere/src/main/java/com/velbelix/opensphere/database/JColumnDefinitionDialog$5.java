/*
 * Deletes the selected table row when the remove-row action fires; the dialog then reselects a
 * neighbouring row and refreshes its buttons.
 */
package com.velbelix.opensphere.database;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JColumnDefinitionDialog$5
    implements ActionListener
{

    public void actionPerformed(ActionEvent event)
    {
        dialog.removeRow2();
    }

    JColumnDefinitionDialog$5(JColumnDefinitionDialog owner)
    {
        dialog = owner;
    }

    final JColumnDefinitionDialog dialog;
}
