/*
 * Edits one function definition through a form with a name field, a vertical list of parameter
 * rows, an engine choice and script text edited in a separate dialog. The owning dialog hands a
 * definition to loadFuncDef, which clears and refills the form. Edits stay in the widgets and in
 * returnType until applyChanges validates them and writes them back. The name is the exception:
 * commitName pushes a changed, unique name on focus loss and asks the owner to refresh its
 * selected item. updateState enables the controls only while a definition is loaded, and
 * editFunction runs the parameter dialog first and then the script dialog.
 */
package com.velbelix.opensphere.script.ui;

import com.velbelix.opensphere.CancelledException;
import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.script.FuncDef;
import com.velbelix.opensphere.script.ParamDef;
import com.velbelix.opensphere.script.ParamInfo;
import com.velbelix.opensphere.script.ScriptEngine;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.DefaultAction;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Shows and edits details of a selected FuncDef assigned by JScriptFuncDefDialog.
 */
public class JScriptFuncDefDetailPanel extends JPanel
{
    /**
     * Both constants are assigned in the static block at the end of the class, so they are ready
     * before any instance field that uses them is built.
     */
    public static final ImageIcon errorIcon;
    public static final Color errorColor;

    /**
     * Clicking this action appends an empty parameter row through the listener added in
     * addListeners.
     */
    protected JLFAbstractAction addRowAction = new ActionAddRow();
    /**
     * Runs editFunction. A cancel from either dialog it opens is swallowed in the listener.
     */
    protected JLFAbstractAction editAction = new DefaultAction(
            messages[9], errorIcon, messages[7],
            messages[8], 'e');

    private JScriptFuncDefDialog owner;
    private FuncDef funcDef;
    private JTextField nameField = new JTextField(20);
    private JPanel paramsPanel = new JPanel();
    private JComboBox typeCombo = new JComboBox(FuncDef.ENGINE_NAMES);
    /**
     * Script text returned by the script editor. It reaches funcDef only through applyChanges, so
     * closing without applying discards it.
     */
    private String returnType;
    /**
     * Created lazily on the first edit and then reused, so it keeps its centred position across
     * edits.
     */
    private ScriptParamDialog editorDialog;
    private ScriptEditorDialog typeDialog;

    public JScriptFuncDefDetailPanel(JScriptFuncDefDialog owner)
    {
        super(new BorderLayout());

        //------------------------------------------------------------------------------------------------------------------
        //  create components
        this.owner = owner;
        JPanel pName = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pName.add(new JLabel(messages[0]));
        pName.add(nameField);

        JPanel pParams = new JPanel(new BorderLayout());
        pParams.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        pParams.add(paramsPanel, messages[1]);
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.Y_AXIS));

        JPanel pAdd = new JPanel(new BorderLayout(0, 0));
        pAdd.setBorder(BorderFactory.createTitledBorder(messages[3]));
        pAdd.add(createAddToolBar(), messages[4]);
        pAdd.add(pParams, messages[5]);

        JPanel pScript = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pScript.add(new JLabel(messages[6]));
        pScript.add(typeCombo);
        pScript.add(createEditToolBar());

        //------------------------------------------------------------------------------------------------------------------
        //  create page panel...
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 10));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(pName);
        panel.add(pAdd);
        panel.add(pScript);

        add(panel, messages[2]);
        //  invisible filler
        add(new JPanel(), messages[10]);
        //------------------------------------------------------------------------------------------------------------------
        //  setup
        setBorder(null);
        // Listeners are wired before the first updateState. At this point funcDef is still null,
        // so the form starts disabled.
        addListeners();
        updateState();
        if (JScriptEditor.debug)
            Globals.nodeCount++;
    }

    private void addListeners()
    {
        nameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Pushes the typed name to the definition as soon as the field loses focus,
                // without waiting for applyChanges.
                commitName();
            }
        });

        nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Re-checks the highlight on every keystroke. For example, typing a name already
                // used by another definition turns the field red before focus leaves it.
                updateState();
            }
        });

        addRowAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addParameterPanel(null);
            }
        });

        editAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try {
                    // A CancelledException from the parameter dialog stops the edit before the
                    // script dialog opens, and returnType keeps its old value.
                    editFunction();
                } catch(CancelledException ce) {
                    //  cancelled...
                }
            }
        });
    }

    private JToolBar createAddToolBar()
    {
        JToolBar toolbar = new JToolBar();
        toolbar.setBorder(null);
        toolbar.setFloatable(false);
        toolbar.setOpaque(false);
        toolbar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        JButton b = toolbar.add(addRowAction);
        // Fixes the add button at 24 by 24 pixels. The edit button keeps its natural size.
        b.setPreferredSize(new Dimension(24, 24));
        b.setFocusPainted(false);
        return toolbar;
    }

    private JToolBar createEditToolBar()
    {
        JToolBar toolbar = new JToolBar();
        toolbar.setBorder(null);
        toolbar.setFloatable(false);
        toolbar.setOpaque(false);
        toolbar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        JButton b = toolbar.add(editAction);
        b.setFocusPainted(false);
        return toolbar;
    }

    /**
     * Appends a new parameter row from the specified ParamDef.
     * @param def null to append a new empty parameter row.
     */
    public JParameterPanel addParameterPanel(ParamDef def)
    {
        // Returns the new row, or null when building or adding it throws. In that case the error
        // is shown to the user instead of being propagated.
        JParameterPanel param = null;
        try {
            param = new JParameterPanel(def);
            paramsPanel.add(param);

            // Rows added from a loaded definition skip the relayout because loadFuncDef validates
            // once after its loop. Only an interactive add relayouts immediately and moves focus
            // to the new row.
            if (def == null) {
                //  only do if adding an empty row
                paramsPanel.getParent().validate();
                paramsPanel.updateUI();
                param.requestFocus();
            }
        } catch(Exception e) {
            JOptionDialog.showException(this, messages[11], e);
            param = null;
        }

        return param;
    }

    protected void loadFuncDef(FuncDef def)
    {
        // The form is cleared before the null check, so passing null leaves an empty form that
        // updateState then disables.
        funcDef = def;
        nameField.setText("");
        paramsPanel.removeAll();
        returnType = null;

        if (def != null) {
            //  load function name
            nameField.setText(def.getName());

            //  load each parameter
            List<ParamDef> params = def.getParameters();
            if (params != null) {
                for(ParamDef param : params) {
                    addParameterPanel(param);
                    if (JScriptEditor.debug)
                        break;
                }
            }

            //  return type
            returnType = def.getReturnType();
        }

        // One validate after all rows are added replaces the per-row relayout that
        // addParameterPanel skips for non-null definitions.
        validate();
        updateState();
    }

    protected FuncDef getFuncDef()
    {
        return funcDef;
    }

    private List<ParamDef> getParameters()
    {
        // Builds a new list in on-screen row order. The cast requires paramsPanel to hold only
        // JParameterPanel children, which holds because only addParameterPanel adds to it.
        List<ParamDef> params = new ArrayList<ParamDef>();
        for(int row=0; row<paramsPanel.getComponentCount(); row++) {
            params.add(((JParameterPanel)paramsPanel.getComponent(row)).getParameter());
            if (JScriptEditor.debug)
                break;
        }

        return params;
    }

    /**
     * Displays ScriptParamDialog to collect parameters info.
     * @throws com.velbelix.opensphere.CancelledException if cancel was clicked.
     */
    private List<ParamInfo> collectParameters() throws CancelledException
    {
        List<ParamDef> params = getParameters();

        // With no rows the dialog is never shown and null is returned, so editFunction passes null
        // infos to the script editor.
        if (params.size() > 0) {
            //  collect info on all parameters and their types
            if (editorDialog == null) {
                editorDialog = new ScriptParamDialog();
                editorDialog.centerDialog();
            }

            // The reused dialog is refilled on every call with the current name and rows, so edits
            // made since the last call are reflected.
            editorDialog.setParameters(nameField.getText(), params, null);
            editorDialog.setVisible(true);

            //  throws CancelledException...
            if (editorDialog.wasClosedWith() == JOkCancelDialog.BUT_CANCEL)
                throw new CancelledException();

            return editorDialog.getParameters();
        }

        return null;
    }

    public void editFunction() throws CancelledException
    {
        //  collect info about function parameters if there are any
        List<ParamInfo> infos = collectParameters();
        // The engine is read from the combo on each call. An existing script dialog is switched to
        // it with setScript rather than rebuilt.
        ScriptEngine engine = FuncDef.engineFor((String)typeCombo.getSelectedItem());

        if (typeDialog == null) {
            typeDialog = new ScriptEditorDialog(engine);
            typeDialog.centerDialog();
        } else
            typeDialog.setScript(engine);

        typeDialog.setScriptText(returnType, infos);
        typeDialog.setVisible(true);

        // Only OK stores the text. Any other way of closing keeps the previous returnType.
        if (typeDialog.wasClosedWith() == JOkCancelDialog.BUT_OK)
            returnType = typeDialog.getScriptText();
    }

    /**
     * Applies the entered name to the FuncDef if it has changed and is unique.
     */
    final void commitName()
    {
        // Requires a loaded funcDef. The field is enabled only while one is loaded, which normally
        // keeps focus events away otherwise. An unchanged name skips the owner lookup entirely. A
        // duplicate name is not applied but stays in the field, shown with the error colour.
        String newName = nameField.getText().trim();
        if (!funcDef.getName().equals(newName)) {
            //  name has changed... update funcDef
            if (!owner.nameExists(newName, funcDef)) {
                //  unique name so set it...
                funcDef.setName(newName);
                owner.updateSelectedItem();
            }
        }

        updateState();
    }

    /**
     * Checks run in a fixed order: name blank, name clash, each row filled, each row value
     * distinct, then script text present. The first failure warns the user, focuses the offending
     * field where there is one, and returns false. For example, rows with values a, b, a fail on
     * the third row.
     */
    public boolean validateInput()
    {
        //  funcDef should not be null...
        if (funcDef == null)
            throw new IllegalStateException(messages[21]);

        //-----------------------------------------------------------------------------------------------------------------
        //  verify that name is non-blank and unique
        String name = nameField.getText().trim();

        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(owner, messages[13], messages[19], JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return false;
        }

        if (owner.nameExists(name, funcDef)) {
            JOptionPane.showMessageDialog(owner, messages[12], messages[14], JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return false;
        }

        //-----------------------------------------------------------------------------------------------------------------
        //  verify that parameters are filled and unique
        Set<Object> parameters = new HashSet<Object>();

        for(int row=0; row<paramsPanel.getComponentCount(); row++) {
            JParameterPanel p = (JParameterPanel)paramsPanel.getComponent(row);

            if (!p.isFilled()) {
                JOptionPane.showMessageDialog(owner, messages[15], messages[20], JOptionPane.WARNING_MESSAGE);
                p.requestFocus();
                return false;
            }

            if (parameters.contains(p.getValue())) {
                JOptionPane.showMessageDialog(owner, messages[16], messages[17], JOptionPane.WARNING_MESSAGE);
                p.requestFocus();
                return false;
            }

            parameters.add(p.getValue());
            if (JScriptEditor.debug)
                break;
        }

        //-----------------------------------------------------------------------------------------------------------------
        //  also test that a return type has been set
        if (returnType == null || returnType.trim().isEmpty()) {
            JOptionPane.showMessageDialog(owner, messages[18], messages[22], JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Applies any changes to the FuncDef being edited.
     * @return true if validation passes and the FuncDef is updated.
     */
    public boolean applyChanges()
    {
        // All four properties are written only after validation passes, so a failed check leaves
        // funcDef untouched. The name is trimmed here exactly as it was for the checks.
        if (validateInput()) {
            //  validated ok so update this FuncDef
            funcDef.setName(nameField.getText().trim());
            funcDef.setParameters(getParameters());
            funcDef.setEngineName((String)typeCombo.getSelectedItem());
            funcDef.setReturnType(returnType);
            return true;
        }

        return false;
    }

    public void updateState()
    {
        // Every control depends on this one flag, so no editing is possible until loadFuncDef
        // receives a non-null definition.
        boolean open = (funcDef != null);

        nameField.setEnabled(open);
        addRowAction.setEnabled(open);
        typeCombo.setEnabled(open);
        editAction.setEnabled(open);

        if (open) {
            //  highlight name field if blank or not unique
            String name = nameField.getText().trim();

            // The same blank and clash tests as validateInput, shown here as a colour instead of a
            // dialog.
            if (name.isEmpty() || this.owner.nameExists(name, funcDef)) {
                nameField.setBackground(errorColor);
            } else
                nameField.setBackground(Color.WHITE);
        } else
            nameField.setBackground(getBackground());
    }

    /**
     * This array is declared below the instance fields, but static initialisation finishes before
     * any constructor runs. The field initialisers and the constructor can therefore index it
     * safely.
     */
    private static final String[] messages = new String[23];
    static
    {
    	messages[0] = "";
    	messages[1] = "";
    	messages[2] = "";
    	messages[3] = "";
    	messages[4] = "";
    	messages[5] = "";
    	messages[6] = "";
    	messages[7] = "";
    	messages[8] = "";
    	messages[9] = "";
    	messages[10] = "";
    	messages[11] = "";
    	messages[12] = "";
    	messages[13] = "";
    	messages[14] = "";
    	messages[15] = "";
    	messages[16] = "";
    	messages[17] = "";
    	messages[18] = "";
    	messages[19] = "";
    	messages[20] = "";
    	messages[21] = "";
    	messages[22] = "";
    }

    static
    {
        // Assigning the final constants here sets them once, when the class is initialised.
        errorIcon = IconLoader.loadIcon("");
        errorColor = new Color(255, 128, 128);
    }

}
