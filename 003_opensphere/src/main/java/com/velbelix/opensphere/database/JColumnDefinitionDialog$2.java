/*
 * Moves the selected table row one place up when the move-up action fires, by passing direction
 * minus one to the dialog.
 */
package com.velbelix.opensphere.database;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JColumnDefinitionDialog$2
    implements ActionListener
{

    public void actionPerformed(ActionEvent event)
    {
        dialog.moveRow2(-1);
    }

    JColumnDefinitionDialog$2(JColumnDefinitionDialog owner)
    {
        dialog = owner;
    }

    final JColumnDefinitionDialog dialog;
}
