package com.velbelix.opensphere.datastore.function.ui;

import com.velbelix.swing.JOkCancelDialog;

/**
 * A modal OK/Cancel dialog whose buttons follow the state of its options.
 */
public class OptionDialogBase extends JOkCancelDialog {

    private static final long serialVersionUID = 1L;

    public OptionDialogBase(String title) {
        super(title, true);
    }

    /**
     * Enables the buttons as the current options allow; subclasses that check their options
     * override it.
     */
    public void updateButtons() {
        // The base accepts any options, so OK is always enabled; subclasses that check options
        // override this.
        butOk.setEnabled(true);
    }
}
