package com.velbelix.opensphere.editors.mapeditor;

import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;

import javax.swing.DefaultCellEditor;

/**
 * Edits a text cell in a field that offers the substitution variables of its context.
 */
public class StringEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public StringEditor(SubstitutionContext context) {
        super(new SubstitutionTextField());
        // A single click starts editing, where a text field editor by default needs two.
        setClickCountToStart(1);
        // Without a context the field is a plain text field, with no variable chooser.
        if (context != null) {
            SubVarMarkerChooser.installWithDefinition((SubstitutionTextField) getComponent(), context);
        }
    }
}
