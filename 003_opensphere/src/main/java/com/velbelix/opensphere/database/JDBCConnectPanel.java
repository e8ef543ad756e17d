/*
 * Builds a Swing form for editing JDBC connection settings and turns its input into a
 * ConnectionSource. The constructor lays out a read-only server field and editable user, database,
 * password and schema fields, then loads them from the given source through fillFields.
 * buildConnection runs validateInput before copying the fields into a new ConnectionSource that
 * has the current source's database type. connect builds a source that way, tries to open it and
 * keeps it only when that succeeds. The static STRINGS table supplies label texts, dialog texts
 * and layout constraint names, and the show-password box relies on the default echo char that is
 * read once at class load.
 */
package com.velbelix.opensphere.database;

import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Opensphere JDBC Connection Parameter Panel.
 */
public class JDBCConnectPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Echo char of a fresh JPasswordField, read in the static initializer so updateEchoChar can
     * restore masking after it was switched off with '\0'.
     */
    private static char defaultEchoChar;

    protected JTextField serverField;

    protected JTextField userField;

    protected JTextField databaseField;

    protected JPasswordField passwordField;

    protected JCheckBox showPasswordBox;

    protected JTextField schemaField;

    /**
     * Source the panel was last filled from or last connected with; buildConnection reads its
     * database type for every source it creates.
     */
    protected ConnectionSource connection;

    /**
     * Text table filled once by the static initializer; its entries serve as checkbox and label
     * texts, dialog messages and titles, and BorderLayout constraint names.
     */
    private static final String[] STRINGS;

    static {
        final String[] strs = {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // Each entry is replaced in place by its decoded form before the array is published, so
        // every later lookup sees decoded text.
        for (int index = 0; index < strs.length; index++) {
            strs[index] = decode(strs[index]);
        }
        STRINGS = strs;
        defaultEchoChar = new JPasswordField().getEchoChar();
    }

    /**
     * Reverses the XOR obfuscation applied to the stored strings.
     *
     * @param value obfuscated string
     * @return plain string
     */
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with period five: positions 0 and 5 share a key, as do 1 and 6. XOR
            // with the same key twice returns the original char, so the mapping is its own
            // inverse.
            switch (index % 5) {
            case 0:
                key = 9;
                break;
            case 1:
                key = 36;
                break;
            case 2:
                key = 60;
                break;
            case 3:
                key = 15;
                break;
            default:
                key = 51;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the canonical String instance; empty input yields an empty string.
        return new String(chars).intern();
    }

    /**
     * Public JDBC Connection Parameter Panel Constructor, create interface panel for connect JDBC
     * database.
     *
     * @param toSet setting source
     */
    public JDBCConnectPanel(ConnectionSource toSet) {
        connection = toSet;
        serverField = new JTextField();
        // The server field shows the database type name and cannot be edited, so its text changes
        // only through fillFields; giving it the panel background marks it as read-only.
        serverField.setEditable(false);
        serverField.setBackground(getBackground());
        // Fixes the width at 300 while keeping the field's natural height.
        serverField.setPreferredSize(new Dimension(300, serverField.getPreferredSize().height));
        userField = new JTextField();
        databaseField = new JTextField();
        passwordField = new JPasswordField();
        showPasswordBox = new JCheckBox(STRINGS[9], false);
        schemaField = new JTextField();
        // Selecting the box clears any typed password before unmasking; deselecting keeps the text
        // and only restores the echo char.
        showPasswordBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                if (showPasswordBox.isSelected()) {
                    passwordField.setText("");
                }
                updateEchoChar();
            }
        });
        // The marker chooser goes on the four editable fields only; the server field is left
        // without it.
        SubVarMarkerChooser.install(userField);
        SubVarMarkerChooser.install(databaseField);
        SubVarMarkerChooser.install(passwordField);
        SubVarMarkerChooser.install(schemaField);
        // Matches the checkbox height to the password field so that row keeps the same height as
        // the other rows.
        showPasswordBox.setPreferredSize(new Dimension(showPasswordBox.getPreferredSize().width,
                passwordField.getPreferredSize().height));
        JPanel pwPanel = new JPanel(new BorderLayout(0, 0));
        pwPanel.add(passwordField, STRINGS[2]);
        pwPanel.add(showPasswordBox, STRINGS[3]);
        // Both five-row grids pair labels and fields by order: the nth label added lines up with
        // the nth field, so a new row must be added to both panels at the same position.
        JPanel labelPanel = new JPanel(new GridLayout(5, 1, 0, 2));
        JPanel fieldPanel = new JPanel(new GridLayout(5, 1, 0, 2));
        labelPanel.add(new JLabel(STRINGS[10]));
        fieldPanel.add(serverField);
        labelPanel.add(new JLabel(STRINGS[11]));
        fieldPanel.add(userField);
        labelPanel.add(new JLabel(STRINGS[6]));
        fieldPanel.add(databaseField);
        labelPanel.add(new JLabel(STRINGS[4]));
        fieldPanel.add(pwPanel);
        labelPanel.add(new JLabel(STRINGS[5]));
        fieldPanel.add(schemaField);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(labelPanel, STRINGS[0]);
        panel.add(fieldPanel, STRINGS[7]);
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 0, 10, 0));
        setLayout(new BorderLayout());
        add(panel, STRINGS[8]);
        // An empty filler panel takes a second BorderLayout slot next to the form.
        add(new JPanel(), STRINGS[1]);
        // Filling runs before focus is requested, because fillFields may disable every field.
        fillFields(toSet);
        userField.selectAll();
        userField.requestFocus();
        // fillFields returns early without updating the echo char when it has no database type, so
        // this call covers that path.
        updateEchoChar();
    }

    /**
     * Echo char '\0' makes the password field show plain text.
     */
    private void updateEchoChar() {
        if (showPasswordBox.isSelected()) {
            passwordField.setEchoChar('\0');
        } else {
            passwordField.setEchoChar(defaultEchoChar);
        }
    }

    /**
     * Get the current connection source.
     *
     * @return current connection source
     */
    public ConnectionSource getConnection() {
        return connection;
    }

    /**
     * Build a connection source from the user's input in the panel.
     *
     * @return new connection source, or null if the input is invalid or building failed
     */
    public ConnectionSource buildConnection() {
        // validateInput has already shown its own error dialog when this returns null.
        if (!validateInput()) {
            return null;
        }
        try {
            // The new source takes only the database type from the current one; every other
            // setting comes from the fields.
            ConnectionSource connectionsource = new ConnectionSource(connection.getDatabaseType());
            connectionsource.setUser(userField.getText());
            connectionsource.setDatabase(databaseField.getText());
            char[] data = passwordField.getPassword();
            // An empty password field is stored as null rather than as an empty string.
            connectionsource.setPassword(data.length == 0 ? null : new String(passwordField.getPassword()));
            connectionsource.setShowPassword(showPasswordBox.isSelected());
            connectionsource.setSchema(schemaField.getText());
            return connectionsource;
        } catch (Exception e) {
            // Any exception during building is reported in a dialog, and null is returned, the
            // same result as failed validation.
            JOptionDialog.showException(STRINGS[13], e);
        }
        return null;
    }

    /**
     * Fill Database Connection Input Panel.
     *
     * @param input source with JDBC connection information
     */
    public void fillFields(ConnectionSource input) {
        // Stored even when null, so a later buildConnection reads the type of whatever was passed
        // here.
        connection = input;
        DatabaseType databasetype = null;
        if (connection != null) {
            databasetype = input.getDatabaseType();
        }
        // A null source and a source without a type end the same way: every field is cleared and
        // disabled, and the method returns before the echo-char update.
        if (databasetype == null) {
            serverField.setText("");
            userField.setText("");
            databaseField.setText("");
            passwordField.setText("");
            showPasswordBox.setSelected(false);
            schemaField.setText("");
            serverField.setEnabled(false);
            userField.setEnabled(false);
            databaseField.setEnabled(false);
            passwordField.setEnabled(false);
            showPasswordBox.setEnabled(false);
            schemaField.setEnabled(false);
            return;
        }
        serverField.setText(databasetype.getName());
        userField.setText(input.getUser());
        databaseField.setText(input.getDatabase());
        passwordField.setText(input.getPassword());
        showPasswordBox.setSelected(input.isShowPassword());
        serverField.setEnabled(true);
        userField.setEnabled(true);
        databaseField.setEnabled(true);
        passwordField.setEnabled(true);
        showPasswordBox.setEnabled(true);
        // Schema is filled only when the type supports it; otherwise the field is emptied, so
        // buildConnection copies an empty schema.
        if (databasetype.supportsSchema()) {
            schemaField.setText(input.getSchema());
            schemaField.setEnabled(true);
        } else {
            schemaField.setText("");
            schemaField.setEnabled(false);
        }
        updateEchoChar();
    }

    /** {@inheritDoc} */
    @Override
    public void requestFocus() {
        // Focus requests on the panel are sent to the user field.
        userField.requestFocus();
    }

    /**
     * Get Database Server Field.
     *
     * @return server field
     */
    public JTextField getServerField() {
        return serverField;
    }

    /**
     * Get Connection user name.
     *
     * @return userField user name in the JDBC connection
     */
    public JTextField getUserField() {
        return userField;
    }

    /**
     * Get Connection Database Name.
     *
     * @return database field
     */
    public JTextField getDatabaseField() {
        return databaseField;
    }

    /**
     * Get Input connection password.
     *
     * @return passwordField password with JDBC connection
     */
    public JPasswordField getPasswordField() {
        return passwordField;
    }

    /**
     * Get schemaField for JDBC connection.
     *
     * @return schemaField schema field
     */
    public JTextField getSchemaField() {
        return schemaField;
    }

    /**
     * Validate that all required fields are not empty.
     *
     * @return true if valid, false otherwise
     */
    public boolean validateInput() {
        // Server text comes only from fillFields, so this check fails when no database type was
        // loaded or its name is empty.
        if (serverField.getText().equals("")) {
            JOptionPane.showMessageDialog(this, STRINGS[15], STRINGS[14], JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (userField.getText().equals("")) {
            JOptionPane.showMessageDialog(this, STRINGS[17], STRINGS[16], JOptionPane.ERROR_MESSAGE);
            // Focus moves to the user field so the user can type the missing name straight away.
            userField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Validate and building connection.
     *
     * @return true if successfully connected, false otherwise
     * @throws SQLException thrown if closing the connection failed
     */
    public boolean connect() throws SQLException {
        ConnectionSource connectionsource = buildConnection();
        if (connectionsource == null) {
            return false;
        }
        try {
            connectionsource.connect();
            // The panel's source is replaced only after connect succeeds, so a failed attempt
            // leaves the earlier source and its type in place.
            connection = connectionsource;
        } catch (SQLException sqlexception) {
            JOptionDialog.showException(STRINGS[12], sqlexception);
            return false;
        } finally {
            // Close runs after both success and failure; an SQLException from close propagates to
            // the caller even after a successful connect.
            connectionsource.close();
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean flag) {
        // Only the four editable fields and the checkbox are toggled; the server field keeps its
        // own enabled state.
        userField.setEnabled(flag);
        databaseField.setEnabled(flag);
        passwordField.setEnabled(flag);
        showPasswordBox.setEnabled(flag);
        schemaField.setEnabled(flag);
        // Enabled fields get a white background and disabled ones take the panel background,
        // matching how the read-only server field is shown.
        Color color = flag ? Color.WHITE : getBackground();
        userField.setBackground(color);
        databaseField.setBackground(color);
        passwordField.setBackground(color);
        schemaField.setBackground(color);
    }
}
