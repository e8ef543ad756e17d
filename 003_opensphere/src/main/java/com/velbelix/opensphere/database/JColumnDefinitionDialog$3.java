/*
 * Moves the selected table row one place down when the move-down action fires, by passing
 * direction plus one to the dialog.
 */
package com.velbelix.opensphere.database;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JColumnDefinitionDialog$3
    implements ActionListener
{

    public void actionPerformed(ActionEvent event)
    {
        dialog.moveRow2(1);
    }

    JColumnDefinitionDialog$3(JColumnDefinitionDialog owner)
    {
        dialog = owner;
    }

    final JColumnDefinitionDialog dialog;
}
