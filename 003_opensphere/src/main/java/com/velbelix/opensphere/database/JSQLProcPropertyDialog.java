/*
 * Edits the SQL statements of a SQL processor step in a panel, and accepts them only when that
 * panel runs them successfully.
 */
package com.velbelix.opensphere.database;

import com.velbelix.opensphere.JNodePropertyDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

/**
 * The property dialog of a SQL step: its connection and its SQL.
 */
public class JSQLProcPropertyDialog extends JNodePropertyDialog {

    private static final long serialVersionUID = 1L;

    private final SQLProcessor processor;
    private final JSQLPanel sqlPanel;

    public JSQLProcPropertyDialog(SQLProcessor processor) {
        super(processor.getTypeName(), false);
        this.processor = processor;
        sqlPanel = new JSQLPanel(this, processor.getStatements(), true);
        getCustomPanel().setLayout(new BorderLayout());
        getCustomPanel().add(sqlPanel, BorderLayout.CENTER);
        setSize(new Dimension(700, 500));
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Reloads the processor's statements each time the dialog opens, so edits left from an
            // earlier cancelled opening are dropped.
            sqlPanel.setState(processor.getStatements(), true);
        }
        super.setVisible(visible);
    }

    @Override
    protected void butOkActionPerformed(ActionEvent evt) {
        // When the panel's run fails, the dialog stays open with the text as typed.
        if (sqlPanel.executeSql(true)) {
            super.butOkActionPerformed(evt);
        }
    }
}
