/*
 * Builds one labelled input row for a script parameter and turns the typed text back into a
 * ParamInfo with the same definition.
 */
package com.velbelix.opensphere.script.ui;

import com.velbelix.opensphere.script.ParamDef;
import com.velbelix.opensphere.script.ParamInfo;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One row of the parameter dialog: the parameter's name and type, and a field for its value.
 */
public class ParameterRow extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ParamDef paramDef;
    private final JLabel label;
    private final JTextField valueField = new JTextField(20);

    public ParameterRow(ParamInfo paramInfo, SubstitutionContext context) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        // A null ParamInfo gets an unnamed parameter of the default type, so the label and
        // getParamInfo still work.
        this.paramDef = paramInfo == null ? new ParamDef("", ParamDef.DEFAULT_TYPE) : paramInfo.getParamDef();
        label = new JLabel(paramDef.getName() + " (" + paramDef.getType() + ")");
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        if (paramInfo != null && paramInfo.getValue() != null) {
            valueField.setText(paramInfo.getValue());
        }
        SubVarMarkerChooser.installWithDefinition(valueField, context);
        add(label);
        add(valueField);
    }

    public Dimension getLabelSize() {
        return label.getPreferredSize();
    }

    /**
     * Setting the preferred size and revalidating lets several rows share one label width so their
     * value fields line up.
     */
    public void setLabelSize(Dimension size) {
        label.setPreferredSize(size);
        revalidate();
    }

    public ParamInfo getParamInfo() {
        // Reads the field at call time: an empty field gives an empty string, not null.
        return new ParamInfo(paramDef, valueField.getText());
    }

    @Override
    public void requestFocus() {
        // Focus requests on the row go straight to the value field.
        valueField.requestFocus();
    }
}
