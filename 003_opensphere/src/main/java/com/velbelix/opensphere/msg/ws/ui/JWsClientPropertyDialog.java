/*
 * Shows and edits the settings of one WsClient: name, protocol, host and port, proxy and proxy
 * login, connect and response timeouts, HTTP login and key store, send control, message retention
 * and the list of operations and messages. setVisible copies the client's values into the
 * controls. The OK button and the extra action button both run validateInput and then
 * applyToClient, which writes every control back to the client. updateControlStates keeps
 * dependent controls enabled or disabled to match their parent check boxes, the protocol and the
 * dialog-wide enabled flag, and almost every listener calls it again. All visible text comes from
 * strings2, a table filled once when the class loads. Acting as a SubstitutionContext, the dialog
 * offers the driving rowset's column names as variable names.
 */
package com.velbelix.opensphere.msg.ws.ui;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.database.RowsetDefinition;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;
import com.velbelix.opensphere.msg.ui.JMsgSendControlPanel;
import com.velbelix.opensphere.msg.ws.WSMessageFactory;
import com.velbelix.opensphere.msg.ws.WsClient;
import com.velbelix.opensphere.ssl.JKeyStorePanel;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionOpenFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class JWsClientPropertyDialog extends JNodePropertyDialog implements SubstitutionContext
{
    /**
     * When set, every dialog built afterwards adds one to Globals.nodeCount at the end of its
     * constructor. Nothing else in this class reads it.
     */
    public static boolean flag;
    private static final long serialVersionUID = 1L;
    /**
     * The client being edited. setVisible reads from it, applyToClient writes to it, and
     * validateInput uses its holding node to check the name.
     */
    private WsClient client;
    protected JComboBox<String> protocolBox;
    protected JTextField hostField;
    protected JTextField portField;
    protected JCheckBox useProxyBox;
    protected JTextField proxyHostField;
    protected JIntegerField proxyPortField;
    protected JCheckBox proxyAuthBox;
    protected JTextField proxyAuthUsernameField;
    protected JTextField proxyAuthPasswordField;
    /**
     * Both timeout fields start at 0 and are limited to 0..100000. applyToClient passes their
     * values to the client through getIntValue.
     */
    protected JIntegerField connectTimeoutField = new JIntegerField(0L, 0L, 100000L);
    protected JIntegerField responseTimeoutField = new JIntegerField(0L, 0L, 100000L);
    /**
     * This is built while the instance fields are initialised, before the constructor body runs.
     * It can read strings2 because the static block has already filled the table by then.
     */
    protected JMsgSendControlPanel sendControlPanel = new JMsgSendControlPanel(this, strings2[32],
            strings2[19]);
    protected JCheckBox httpAuthBox;
    protected JTextField httpAuthUsernameField;
    protected JTextField httpAuthPasswordField;
    protected JKeyStorePanel keyStorePanel;
    /**
     * The retention panel receives this action as well. Its listener in addListeners runs
     * loadMessagesFromFile.
     */
    protected ActionOpenFile openFileAction = new ActionOpenFile();
    /**
     * The constructor adds this button to the button panel and points it at reset, which validates
     * and applies the settings without closing the dialog.
     */
    protected JButton actionButton = new JButton(strings2[5]);
    protected JMsgListEditor listEditor;
    protected JMsgRetentionDefPanel retentionPanel;
    /**
     * Holds the last value given to setEnabled. updateControlStates reads this field, not any
     * component's own state, to decide whether dependent controls may be switched on. It starts
     * true so that the first updateControlStates call in the constructor can enable them.
     */
    private boolean enabled = true;
    /**
     * Holds 53 entries, indexed by literal numbers throughout the class. The static block below
     * assigns it only after every slot has been stored.
     */
    private static final String[] strings2;


    // Decodes the string table; each entry is XOR-ed with a rotating five-value key
    static
    {
        // The size of 53 matches slots 0 through 52. The last slot is written by case 51.
        String[] decoded = new String[53];
        // target always points back to decoded. Each switch case reassigns it to the same array
        // before moving on.
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // The starting value of -1 matches no numbered case, so the first finished string goes
        // through the default branch into slot 0.
        int nextStep = -1;
        decode:
        while (true)
        {
            // Each pass of the outer loop works on one string: step records which one it is, and
            // pos restarts at 0.
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean checkDone = true; // the length is checked before each character
            while (true)
            {
                // checkDone alternates with each iteration. When it is false, the current
                // character has just passed the length check and is transformed here.
                if (!checkDone)
                {
                    int key;
                    // The key depends only on the position modulo 5. For example, position 7 gives
                    // 7 % 5 = 2 and so key 1, and positions 0, 5 and 10 all share key 39.
                    switch (pos % 5)
                    {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 17;
                        break;
                    }
                    // The character is replaced in place in the char array. The cast back to char
                    // keeps the 16-bit result of the int XOR.
                    chars[pos] = (char) (chars[pos] ^ key);
                    pos++;
                    checkDone = true;
                    continue;
                }
                // When pos reaches the length, every character has been transformed and the string
                // is complete.
                if (length <= pos)
                {
                    // Interning lets identical entries share one String instance. The later equals
                    // comparisons against combo box items do not depend on this.
                    String value = new String(chars).intern();
                    // The step number decides where the finished string goes. Each numbered case
                    // stores it at slot step + 1, then sets index to step + 2 and nextStep to step
                    // + 1. For example, step 5 stores at slot 6 and prepares slot 7 with nextStep
                    // 6.
                    switch (step)
                    {
                    // This branch is reached only on the first pass, when step is still -1.
                    default:
                        target[index] = value;
                        target = decoded;
                        index = 1;
                        encoded = "";
                        nextStep = 0;
                        // Continuing the labelled loop restarts the outer loop, which turns the
                        // new encoded value into a fresh char array.
                        continue decode;
                    case 0:
                        target[index] = value;
                        target = decoded;
                        index = 2;
                        encoded = "";
                        nextStep = 1;
                        continue decode;
                    case 1:
                        target[index] = value;
                        target = decoded;
                        index = 3;
                        encoded = "";
                        nextStep = 2;
                        continue decode;
                    case 2:
                        target[index] = value;
                        target = decoded;
                        index = 4;
                        encoded = "";
                        nextStep = 3;
                        continue decode;
                    case 3:
                        target[index] = value;
                        target = decoded;
                        index = 5;
                        encoded = "";
                        nextStep = 4;
                        continue decode;
                    case 4:
                        target[index] = value;
                        target = decoded;
                        index = 6;
                        encoded = "";
                        nextStep = 5;
                        continue decode;
                    case 5:
                        target[index] = value;
                        target = decoded;
                        index = 7;
                        encoded = "";
                        nextStep = 6;
                        continue decode;
                    case 6:
                        target[index] = value;
                        target = decoded;
                        index = 8;
                        encoded = "";
                        nextStep = 7;
                        continue decode;
                    case 7:
                        target[index] = value;
                        target = decoded;
                        index = 9;
                        encoded = "";
                        nextStep = 8;
                        continue decode;
                    case 8:
                        target[index] = value;
                        target = decoded;
                        index = 10;
                        encoded = "";
                        nextStep = 9;
                        continue decode;
                    case 9:
                        target[index] = value;
                        target = decoded;
                        index = 11;
                        encoded = "";
                        nextStep = 10;
                        continue decode;
                    case 10:
                        target[index] = value;
                        target = decoded;
                        index = 12;
                        encoded = "";
                        nextStep = 11;
                        continue decode;
                    case 11:
                        target[index] = value;
                        target = decoded;
                        index = 13;
                        encoded = "";
                        nextStep = 12;
                        continue decode;
                    case 12:
                        target[index] = value;
                        target = decoded;
                        index = 14;
                        encoded = "";
                        nextStep = 13;
                        continue decode;
                    case 13:
                        target[index] = value;
                        target = decoded;
                        index = 15;
                        encoded = "";
                        nextStep = 14;
                        continue decode;
                    case 14:
                        target[index] = value;
                        target = decoded;
                        index = 16;
                        encoded = "";
                        nextStep = 15;
                        continue decode;
                    case 15:
                        target[index] = value;
                        target = decoded;
                        index = 17;
                        encoded = "";
                        nextStep = 16;
                        continue decode;
                    case 16:
                        target[index] = value;
                        target = decoded;
                        index = 18;
                        encoded = "";
                        nextStep = 17;
                        continue decode;
                    case 17:
                        target[index] = value;
                        target = decoded;
                        index = 19;
                        encoded = "";
                        nextStep = 18;
                        continue decode;
                    case 18:
                        target[index] = value;
                        target = decoded;
                        index = 20;
                        encoded = "";
                        nextStep = 19;
                        continue decode;
                    case 19:
                        target[index] = value;
                        target = decoded;
                        index = 21;
                        encoded = "";
                        nextStep = 20;
                        continue decode;
                    case 20:
                        target[index] = value;
                        target = decoded;
                        index = 22;
                        encoded = "";
                        nextStep = 21;
                        continue decode;
                    case 21:
                        target[index] = value;
                        target = decoded;
                        index = 23;
                        encoded = "";
                        nextStep = 22;
                        continue decode;
                    case 22:
                        target[index] = value;
                        target = decoded;
                        index = 24;
                        encoded = "";
                        nextStep = 23;
                        continue decode;
                    case 23:
                        target[index] = value;
                        target = decoded;
                        index = 25;
                        encoded = "";
                        nextStep = 24;
                        continue decode;
                    case 24:
                        target[index] = value;
                        target = decoded;
                        index = 26;
                        encoded = "";
                        nextStep = 25;
                        continue decode;
                    case 25:
                        target[index] = value;
                        target = decoded;
                        index = 27;
                        encoded = "";
                        nextStep = 26;
                        continue decode;
                    case 26:
                        target[index] = value;
                        target = decoded;
                        index = 28;
                        encoded = "";
                        nextStep = 27;
                        continue decode;
                    case 27:
                        target[index] = value;
                        target = decoded;
                        index = 29;
                        encoded = "";
                        nextStep = 28;
                        continue decode;
                    case 28:
                        target[index] = value;
                        target = decoded;
                        index = 30;
                        encoded = "";
                        nextStep = 29;
                        continue decode;
                    case 29:
                        target[index] = value;
                        target = decoded;
                        index = 31;
                        encoded = "";
                        nextStep = 30;
                        continue decode;
                    case 30:
                        target[index] = value;
                        target = decoded;
                        index = 32;
                        encoded = "";
                        nextStep = 31;
                        continue decode;
                    case 31:
                        target[index] = value;
                        target = decoded;
                        index = 33;
                        encoded = "";
                        nextStep = 32;
                        continue decode;
                    case 32:
                        target[index] = value;
                        target = decoded;
                        index = 34;
                        encoded = "";
                        nextStep = 33;
                        continue decode;
                    case 33:
                        target[index] = value;
                        target = decoded;
                        index = 35;
                        encoded = "";
                        nextStep = 34;
                        continue decode;
                    case 34:
                        target[index] = value;
                        target = decoded;
                        index = 36;
                        encoded = "";
                        nextStep = 35;
                        continue decode;
                    case 35:
                        target[index] = value;
                        target = decoded;
                        index = 37;
                        encoded = "";
                        nextStep = 36;
                        continue decode;
                    case 36:
                        target[index] = value;
                        target = decoded;
                        index = 38;
                        encoded = "";
                        nextStep = 37;
                        continue decode;
                    case 37:
                        target[index] = value;
                        target = decoded;
                        index = 39;
                        encoded = "";
                        nextStep = 38;
                        continue decode;
                    case 38:
                        target[index] = value;
                        target = decoded;
                        index = 40;
                        encoded = "";
                        nextStep = 39;
                        continue decode;
                    case 39:
                        target[index] = value;
                        target = decoded;
                        index = 41;
                        encoded = "";
                        nextStep = 40;
                        continue decode;
                    case 40:
                        target[index] = value;
                        target = decoded;
                        index = 42;
                        encoded = "";
                        nextStep = 41;
                        continue decode;
                    case 41:
                        target[index] = value;
                        target = decoded;
                        index = 43;
                        encoded = "";
                        nextStep = 42;
                        continue decode;
                    case 42:
                        target[index] = value;
                        target = decoded;
                        index = 44;
                        encoded = "";
                        nextStep = 43;
                        continue decode;
                    case 43:
                        target[index] = value;
                        target = decoded;
                        index = 45;
                        encoded = "";
                        nextStep = 44;
                        continue decode;
                    case 44:
                        target[index] = value;
                        target = decoded;
                        index = 46;
                        encoded = "";
                        nextStep = 45;
                        continue decode;
                    case 45:
                        target[index] = value;
                        target = decoded;
                        index = 47;
                        encoded = "";
                        nextStep = 46;
                        continue decode;
                    case 46:
                        target[index] = value;
                        target = decoded;
                        index = 48;
                        encoded = "";
                        nextStep = 47;
                        continue decode;
                    case 47:
                        target[index] = value;
                        target = decoded;
                        index = 49;
                        encoded = "";
                        nextStep = 48;
                        continue decode;
                    case 48:
                        target[index] = value;
                        target = decoded;
                        index = 50;
                        encoded = "";
                        nextStep = 49;
                        continue decode;
                    case 49:
                        target[index] = value;
                        target = decoded;
                        index = 51;
                        encoded = "";
                        nextStep = 50;
                        continue decode;
                    case 50:
                        target[index] = value;
                        target = decoded;
                        index = 52;
                        encoded = "";
                        nextStep = 51;
                        continue decode;
                    case 51:
                        target[index] = value;
                        // Step 51 fills slot 52, the last one, and leaves both loops.
                        break decode;
                    }
                }
                // The next inner iteration will transform chars[pos] before it checks the length
                // again.
                checkDone = false;
            }
        }
        // The table is published only once all 53 slots hold interned strings.
        strings2 = decoded;
    }


    /**
     * Builds the whole layout and wires it up, but loads no client values; setVisible does that.
     * client must not be null, because its name is read for the title.
     */
    public JWsClientPropertyDialog(WsClient client)
            throws Exception
    {
        // The title is entry 25 followed by the client's current name.
        super(strings2[25] + client.getName(), false);
        this.client = client;
        // A client without a holding node leaves the dialog's node unset. validateInput then skips
        // the name check.
        if (client.getHoldingNode() != null)
            setNode(client.getHoldingNode());
        Border border = BorderFactory.createEtchedBorder();
        JLabel nameLabel = new JLabel(strings2[15]);
        // nameField comes from the parent dialog. Its width is fixed at 200 pixels and its
        // preferred height is kept.
        nameField.setPreferredSize(new Dimension(200, nameField.getPreferredSize().height));
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        namePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        JLabel nameDescription = new JLabel(strings2[20]);
        // The description label takes nameLabel's preferred size so the name row gets a fixed
        // label width.
        nameDescription.setPreferredSize(new Dimension(nameLabel.getPreferredSize().width, nameLabel.getPreferredSize().height));
        namePanel.add(nameDescription);
        namePanel.add(nameField);
        JPanel hostPanel = new JPanel();
        hostPanel.setLayout(new BoxLayout(hostPanel, BoxLayout.Y_AXIS));
        hostPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(border, strings2[13]), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // The combo box offers two protocol choices, entries 29 and 16. onProtocolChanged,
        // validateInput, applyToClient and updateControlStates each compare the selection with
        // entries of their own.
        this.protocolBox = new JComboBox<>(new String[]
                {strings2[29], strings2[16]});
        this.hostField = new JTextField(20);
        this.portField = new JTextField(5);
        JLabel protocolLabel = new JLabel(strings2[6]);
        JLabel hostLabel = new JLabel(strings2[34]);
        JLabel portLabel = new JLabel(strings2[22]);
        this.protocolBox.setPreferredSize(new Dimension(60, this.protocolBox.getPreferredSize().height));
        JPanel hostFieldsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        hostFieldsPanel.add(protocolLabel);
        hostFieldsPanel.add(this.protocolBox);
        hostFieldsPanel.add(hostLabel);
        hostFieldsPanel.add(this.hostField);
        hostFieldsPanel.add(portLabel);
        hostFieldsPanel.add(this.portField);
        hostPanel.add(hostFieldsPanel);
        this.useProxyBox = new JCheckBox(strings2[27]);
        this.proxyHostField = new JTextField(20);
        // The proxy port starts at 80 and is limited to 80..65535.
        this.proxyPortField = new JIntegerField(80L, 80L, 65535L);
        JLabel proxyHostLabel = new JLabel(strings2[26]);
        JLabel proxyPortLabel = new JLabel(strings2[7]);
        this.useProxyBox.setPreferredSize(new Dimension(170, this.useProxyBox.getPreferredSize().height));
        proxyHostLabel.setPreferredSize(new Dimension(65, protocolLabel.getPreferredSize().height));
        proxyPortLabel.setPreferredSize(new Dimension(83, protocolLabel.getPreferredSize().height));
        JPanel proxyFieldsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The 15-pixel top padding separates the proxy rows from the host row above them.
        proxyFieldsPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 1, 0));
        proxyFieldsPanel.add(this.useProxyBox);
        proxyFieldsPanel.add(proxyHostLabel);
        proxyFieldsPanel.add(this.proxyHostField);
        proxyFieldsPanel.add(proxyPortLabel);
        proxyFieldsPanel.add(this.proxyPortField);
        hostPanel.add(proxyFieldsPanel);
        this.proxyAuthBox = new JCheckBox(strings2[4], false);
        this.proxyAuthUsernameField = new JTextField(20);
        this.proxyAuthPasswordField = new JTextField(15);
        JLabel proxyUsernameLabel = new JLabel(strings2[30]);
        JLabel proxyPasswordLabel = new JLabel(strings2[8]);
        this.proxyAuthBox.setPreferredSize(this.useProxyBox.getPreferredSize());
        proxyUsernameLabel.setPreferredSize(proxyHostLabel.getPreferredSize());
        proxyPasswordLabel.setPreferredSize(proxyPortLabel.getPreferredSize());
        JPanel proxySecurityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        proxySecurityPanel.add(this.proxyAuthBox);
        proxySecurityPanel.add(proxyUsernameLabel);
        proxySecurityPanel.add(this.proxyAuthUsernameField);
        proxySecurityPanel.add(proxyPasswordLabel);
        proxySecurityPanel.add(this.proxyAuthPasswordField);
        hostPanel.add(proxySecurityPanel);
        JPanel connectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 2));
        JLabel ConnectLabel = new JLabel(strings2[17]);
        ConnectLabel.setPreferredSize(new Dimension(140, ConnectLabel.getPreferredSize().height));
        connectPanel.add(ConnectLabel);
        connectPanel.add(this.connectTimeoutField);
        connectPanel.add(new JLabel(strings2[9]));
        connectPanel.add(this.responseTimeoutField);
        connectPanel.add(new JLabel(strings2[11]));
        JPanel connectTimeoutPanel = new JPanel();
        connectTimeoutPanel.setLayout(new BoxLayout(connectTimeoutPanel, BoxLayout.Y_AXIS));
        connectTimeoutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(border, strings2[23]), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        connectTimeoutPanel.add(connectPanel);
        this.httpAuthBox = new JCheckBox(strings2[24], false);
        this.httpAuthUsernameField = new JTextField(15);
        this.httpAuthPasswordField = new JTextField(15);
        JPanel httpAuthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        httpAuthPanel.add(this.httpAuthBox);
        httpAuthPanel.add(new JLabel(strings2[33]));
        httpAuthPanel.add(this.httpAuthUsernameField);
        httpAuthPanel.add(new JLabel(strings2[35]));
        httpAuthPanel.add(this.httpAuthPasswordField);
        this.keyStorePanel = new JKeyStorePanel(strings2[10]);
        JPanel httpSecurityPanel = new JPanel();
        httpSecurityPanel.setLayout(new BoxLayout(httpSecurityPanel, BoxLayout.Y_AXIS));
        httpSecurityPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(border, strings2[18]), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        httpSecurityPanel.add(httpAuthPanel);
        httpSecurityPanel.add(this.keyStorePanel);
        this.retentionPanel = new JMsgRetentionDefPanel(strings2[12], this.openFileAction);
        JPanel generalPanel = new JPanel();
        generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.Y_AXIS));
        generalPanel.add(namePanel);
        generalPanel.add(hostPanel);
        generalPanel.add(connectTimeoutPanel);
        generalPanel.add(this.sendControlPanel);
        generalPanel.add(httpSecurityPanel);
        generalPanel.add(this.retentionPanel);
        JPanel generalPanelOuter = new JPanel();
        generalPanelOuter.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        generalPanelOuter.setLayout(new BorderLayout());
        // Entries 31 and 21 are used as BorderLayout constraints: one for the settings stack and
        // one for an empty filler panel.
        generalPanelOuter.add(generalPanel, strings2[31]);
        generalPanelOuter.add(new JPanel(), strings2[21]);
        // The list editor starts from the client's operations and message templates. The messages
        // themselves are loaded in setVisible.
        this.listEditor = new JMsgListEditor(client.getOperations(), client.getMessageTemplates(), false);
        this.actionButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                reset();
            }
        });
        getButtonPanel().add(this.actionButton);
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.addTab(strings2[14], generalPanelOuter);
        tabPanel.addTab(strings2[28], this.listEditor);
        getContentPane().add(tabPanel);
        // The dialog is sized to 800 by 800 before it is centred, so the centring uses that size.
        setSize(800, 800);
        centerDialog();
        // Listeners are added only after every control exists. updateControlStates then runs once
        // so the dependent controls start in a consistent state before anything is shown.
        setupSubstitutionMarkers();
        addListeners();
        updateControlStates();
        // This happens last, so it counts only dialogs whose construction finished without an
        // exception.
        if (flag) Globals.nodeCount += 1;
    }


    /**
     * Installs the substitution-variable marker chooser on seven plain text fields. The
     * JIntegerField fields (proxy port and both timeouts) are not included.
     */
    private void setupSubstitutionMarkers()
    {
        SubVarMarkerChooser.install(this.hostField);
        SubVarMarkerChooser.install(this.portField);
        SubVarMarkerChooser.install(this.proxyHostField);
        SubVarMarkerChooser.install(this.proxyAuthUsernameField);
        SubVarMarkerChooser.install(this.proxyAuthPasswordField);
        SubVarMarkerChooser.install(this.httpAuthUsernameField);
        SubVarMarkerChooser.install(this.httpAuthPasswordField);
    }


    /**
     * Replaces whatever port the user typed with a preset text: entry 1 when the selection equals
     * entry 2, and entry 3 otherwise. It then refreshes the dependent controls, since the protocol
     * decides whether proxy or key store settings apply.
     */
    final void onProtocolChanged()
    {
        if (this.protocolBox.getSelectedItem().equals(strings2[2]))
        {
            this.portField.setText(strings2[1]);
        }
        else
        {
            this.portField.setText(strings2[3]);
        }
        updateControlStates();
    }


    /**
     * Runs once from the constructor. Toggling the proxy, proxy login or HTTP login boxes only
     * refreshes control states. Changes in the send control or retention panels go through
     * validateRetention, which also refreshes them.
     */
    private void addListeners()
    {
        this.protocolBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                onProtocolChanged();
            }
        });
        if (this.useProxyBox != null)
            this.useProxyBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    updateControlStates();
                }
            });
        if (this.proxyAuthBox != null)
            this.proxyAuthBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    updateControlStates();
                }
            });
        this.sendControlPanel.addSendControlListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                validateRetention();
            }
        });
        if (this.httpAuthBox != null)
            this.httpAuthBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    updateControlStates();
                }
            });
        this.retentionPanel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                validateRetention();
            }
        });
        this.openFileAction.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                loadMessagesFromFile();
            }
        });
    }


    /**
     * Returns the driving rowset's column names only when the send control panel uses a driving
     * rowset and a definition is set. Otherwise it returns null.
     */
    @Override
    public String[] getDefinedVariableNames()
    {
        String[] result;
        if (this.sendControlPanel.isUseDrivingRowset())
        {
            RowsetDefinition ds = this.sendControlPanel.getDrivingRowsetDef();
            result = ds != null ? ds.getColumnNames() : null;
        }
        else
        {
            result = null;
        }
        return result;
    }


    @Override
    public String[] getBindVariableNames()
    {
        // No bind variables are offered, so the result is always null.
        return null;
    }


    /**
     * Only warns, and does not block, when message buffering is combined with invoking forever.
     * The refresh runs in every case so the controls follow the changed setting.
     */
    public void validateRetention()
    {
        if ((this.retentionPanel.isBufMsgs()) &&
                (this.sendControlPanel.isInvokeForEver()))
        {
            JOptionPane.showMessageDialog(this, strings2[42], strings2[41], JOptionPane.WARNING_MESSAGE);
        }
        updateControlStates();
    }


    /**
     * Opens the buffer file chooser, starting from the current buffer path. A null result, such as
     * a cancelled choice, leaves the path unchanged.
     */
    public void loadMessagesFromFile()
    {
        String inFile = ClassAvailability.selectBufferFile(new WSMessageFactory(), this.retentionPanel.getMsgBufferFilePath());
        if (inFile != null) this.retentionPanel.setMsgBufferFilePath(inFile);
    }


    /**
     * Applies the settings while keeping the dialog open. Any exception from validation or from
     * applying is shown with title entry 43 and is not passed on.
     */
    @Override
    public void reset()
    {
        try
        {
            if (validateInput())
            {
                applyToClient();
            }
        }
        catch (Exception ex)
        {
            JOptionDialog.showException(strings2[43], ex);
        }
    }


    /**
     * The dialog is closed through the parent only after validation passed and applyToClient
     * returned normally. A failed check or an exception leaves it open with the user's entries
     * intact.
     */
    @Override
    protected void butOkActionPerformed(ActionEvent e)
    {
        try
        {

            if (validateInput())
            {
                applyToClient();
                super.butOkActionPerformed(e);
            }
        }
        catch (Exception ex)
        {
            JOptionDialog.showException(strings2[40], ex);
        }
    }


    /**
     * The checks run in a fixed order. The first one that fails shows a message, moves focus to
     * the field at fault where there is one, and returns false, so later checks are skipped.
     */
    private boolean validateInput()
    {
        // Invalid edits in the list editor stop validation here. This code shows no message of its
        // own for that case.
        if (!this.listEditor.validateEdits())
        {
            return false;
        }

        // The name is trimmed, so a name made only of blanks is rejected just like an empty one.
        String name = this.nameField.getText().trim();
        if ("".equals(name))
        {
            JOptionPane.showMessageDialog(this, strings2[50], strings2[44], JOptionPane.ERROR_MESSAGE);
            this.nameField.requestFocus();
            return false;
        }

        try
        {
            // The holding node reports a rejected name by throwing IllegalArgumentException. Its
            // message is shown as it stands.
            if (this.client.getHoldingNode() != null)
                this.client.getHoldingNode().checkName(name);
        }
        catch (IllegalArgumentException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage());
            this.nameField.requestFocus();
            return false;
        }

        // A proxy user name is required only while proxy login is ticked. The test is for exact
        // emptiness, so a name of spaces passes.
        if ((this.proxyAuthBox.isSelected()) &&
                (this.proxyAuthUsernameField.getText().equals("")))
        {
            JOptionPane.showMessageDialog(this, strings2[51], strings2[48], JOptionPane.ERROR_MESSAGE);
            this.proxyAuthUsernameField.requestFocus();
            return false;
        }

        // The same rule applies to the HTTP login user name: it is required only when the box is
        // ticked, and spaces count as a value.
        if ((this.httpAuthBox.isSelected()) &&
                (this.httpAuthUsernameField.getText().equals("")))
        {
            JOptionPane.showMessageDialog(this, strings2[46], strings2[49], JOptionPane.ERROR_MESSAGE);
            this.httpAuthUsernameField.requestFocus();
            return false;
        }

        // A named key store must actually be chosen, but only when the protocol equals entry 47.
        if ((this.protocolBox.getSelectedItem().equals(strings2[47])) &&
                (this.keyStorePanel.isNamedKeyStore()) &&
                (this.keyStorePanel.getSelectedKeyStore() == null))
        {
            JOptionPane.showMessageDialog(this, strings2[52], strings2[45], JOptionPane.ERROR_MESSAGE);
            this.keyStorePanel.requestFocus();
            return false;
        }
        // Because && short-circuits, checkSettings on the send control panel runs only when the
        // retention panel's input is valid.
        return this.retentionPanel.validateInput() && this.sendControlPanel.checkSettings(this.client);
    }


    /**
     * Must be called only after validateInput has returned true. It copies every control into the
     * client, and the name is trimmed the same way it was validated.
     */
    private void applyToClient()
    {
        this.client.setName(this.nameField.getText().trim());
        // saveFile comes from the parent dialog. Once it has run, the list editor's current file
        // becomes the client's operation invocation path; with no current file the path is
        // cleared.
        saveFile(this.client, this.listEditor, false, strings2[36]);
        if (this.listEditor.getCurrentFile() == null) this.client.setOpInvocFilePath(null);
        else {
            this.client.setOpInvocFilePath(this.listEditor.getCurrentFile().getAbsolutePath());
        }
        this.client.setProtocol((String) this.protocolBox.getSelectedItem());
        this.client.setHost(this.hostField.getText());
        this.client.setPort(this.portField.getText());
        this.client.setUseProxy(this.useProxyBox.isSelected());
        this.client.setProxyHost(this.proxyHostField.getText());
        this.client.setProxyPort(this.proxyPortField.getIntValue());
        this.client.setProxyAuthenticated(this.proxyAuthBox.isSelected());
        this.client.setProxyAuthUsername(this.proxyAuthUsernameField.getText());
        this.client.setProxyAuthPassword(this.proxyAuthPasswordField.getText());
        this.client.setHttpAuthorized(this.httpAuthBox.isSelected());
        this.client.setHttpAuthUsername(this.httpAuthUsernameField.getText());
        this.client.setHttpAuthPassword(this.httpAuthPasswordField.getText());
        // When the protocol equals entry 37, a named key store sets only its name. Otherwise the
        // name is cleared and the URL and password come from the panel. For any other protocol
        // only the name is cleared, and the stored URL and password are left as they were.
        if (this.protocolBox.getSelectedItem().equals(strings2[37]))
        {
            if (this.keyStorePanel.isNamedKeyStore()) this.client.setKeyStoreName(this.keyStorePanel.getSelectedKeyStore().getName());
            else
            {
                this.client.setKeyStoreName(null);
                this.client.setKeyStoreURL(this.keyStorePanel.getKeyStoreURL());
                this.client.setKeyStorePassword(this.keyStorePanel.getKeyStorePassword());
            }
        } else this.client.setKeyStoreName(null);
        this.client.setConnectTimeout(this.connectTimeoutField.getIntValue());
        this.client.setResponseTimeout(this.responseTimeoutField.getIntValue());
        this.client.setUseDrivingRowset(this.sendControlPanel.isUseDrivingRowset());
        this.client.setDrivingRowsetDef(this.sendControlPanel.getDrivingRowsetDef());
        this.client.setNumberOfIterations(this.sendControlPanel.getNumberOfIterations());
        this.client.setInvokeForEver(this.sendControlPanel.isInvokeForEver());
        this.client.setOpInvocationInterval(this.sendControlPanel.getOpInvocationInterval());
        this.client.setOpInvocIntervalType(this.sendControlPanel.getOpInvocIntervalType());
        // Retention is applied to the list editor before the table size and buffer settings are
        // copied to the client.
        JMsgRetentionDefPanel.applyRetention(this.retentionPanel, this.listEditor);
        this.client.setMessageTableSize(this.retentionPanel.getMessageTableSize());
        this.client.setBufMsgs(this.retentionPanel.isBufMsgs());
        this.client.setMsgBufferFilePath(this.retentionPanel.getMsgBufferFilePath());
    }


    /**
     * The flag is stored before updateControlStates runs, because that method reads it. The proxy
     * fields, the login fields and the key store panel are not set here; updateControlStates
     * derives their state.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        this.enabled = enabled;

        this.protocolBox.setEnabled(enabled);
        this.hostField.setEnabled(enabled);
        this.portField.setEnabled(enabled);
        this.useProxyBox.setEnabled(enabled);


        this.connectTimeoutField.setEnabled(enabled);
        this.responseTimeoutField.setEnabled(enabled);

        this.httpAuthBox.setEnabled(enabled);

        this.listEditor.setEnabled(enabled);

        this.sendControlPanel.setEnabled(enabled);

        this.retentionPanel.setEnabled(enabled);

        updateControlStates();
    }


    /**
     * The blocks cascade, so their order matters: the protocol decides whether the proxy box is
     * enabled, the proxy box decides the proxy fields and the proxy login box, and that box
     * decides the login fields. For example, with the dialog enabled and a protocol other than
     * entry 0, the proxy box is disabled, the proxy login box is cleared and disabled, and so its
     * user name and password fields end up disabled too.
     */
    public void updateControlStates()
    {
        // The proxy settings apply only while the protocol box is enabled and shows entry 0. In
        // every other case the key store panel follows the dialog's enabled flag instead.
        if ((this.protocolBox.isEnabled()) &&
                (this.protocolBox.getSelectedItem().equals(strings2[0])))
        {
            this.useProxyBox.setEnabled(this.enabled);

            this.keyStorePanel.setEnabled(false);
        }
        else
        {
            this.useProxyBox.setEnabled(false);


            this.keyStorePanel.setEnabled(this.enabled);
        }

        // This tests the proxy box's resulting enabled state, not just its tick, so a box that is
        // ticked but disabled still disables the proxy host and port.
        if ((this.useProxyBox.isEnabled()) &&
                (this.useProxyBox.isSelected()))
        {
            this.proxyHostField.setEnabled(true);
            this.proxyHostField.setBackground(Color.white);
            this.proxyPortField.setEnabled(true);
            this.proxyPortField.setBackground(Color.white);
            this.proxyAuthBox.setEnabled(true);
        }
        else
        {
            this.proxyHostField.setEnabled(false);
            this.proxyHostField.setBackground(getBackground());
            this.proxyPortField.setEnabled(false);
            this.proxyPortField.setBackground(getBackground());
            // Clearing the tick here makes the next block disable the proxy login fields as well,
            // whatever was chosen before.
            this.proxyAuthBox.setSelected(false);
            this.proxyAuthBox.setEnabled(false);
        }

        // This block tests the dialog flag and the proxy login tick, not the login box's enabled
        // state. The block above clears that tick whenever the proxy is off.
        if ((this.enabled) &&
                (this.proxyAuthBox.isSelected()))
        {
            this.proxyAuthUsernameField.setEnabled(true);
            this.proxyAuthUsernameField.setBackground(Color.white);
            this.proxyAuthPasswordField.setEnabled(true);
            this.proxyAuthPasswordField.setBackground(Color.white);
        }
        else
        {
            this.proxyAuthUsernameField.setEnabled(false);
            this.proxyAuthUsernameField.setBackground(getBackground());
            this.proxyAuthPasswordField.setEnabled(false);
            this.proxyAuthPasswordField.setBackground(getBackground());
        }

        // The HTTP login fields follow the HTTP box's enabled state and tick. Disabled fields take
        // the dialog's background colour, and enabled ones are white.
        if ((this.httpAuthBox.isEnabled()) &&
                (this.httpAuthBox.isSelected()))
        {
            this.httpAuthUsernameField.setEnabled(true);
            this.httpAuthUsernameField.setBackground(Color.white);
            this.httpAuthPasswordField.setEnabled(true);
            this.httpAuthPasswordField.setBackground(Color.white);
        }
        else
        {
            this.httpAuthUsernameField.setEnabled(false);
            this.httpAuthUsernameField.setBackground(getBackground());
            this.httpAuthPasswordField.setEnabled(false);
            this.httpAuthPasswordField.setBackground(getBackground());
        }

        // The send control panel refreshes its own controls last, after all the state above has
        // been settled.
        this.sendControlPanel.refreshControls();
    }


    /**
     * Reloads every control from the client each time it is called, whether it is showing or
     * hiding the dialog, so unsaved edits are lost on the next call.
     */
    @Override
    public void setVisible(boolean show)
    {
        this.listEditor.validateMessages(this.client.getMessages());
        this.listEditor.setMessages(this.client.getMessages());

        this.nameField.setText(this.client.getName());
        // JComboBox.setSelectedItem fires the box's action event, which runs onProtocolChanged and
        // overwrites the port text. The client's port must therefore be written after this line.
        this.protocolBox.setSelectedItem(this.client.getProtocol());
        this.hostField.setText(this.client.getHost());
        this.portField.setText(this.client.getPort());
        this.useProxyBox.setSelected(this.client.isUseProxy());
        this.proxyHostField.setText(this.client.getProxyHost());
        this.proxyPortField.setValue(this.client.getProxyPort());
        this.proxyAuthBox.setSelected(this.client.isProxyAuthenticated());
        // Null user names and passwords from the client are shown as empty text.
        this.proxyAuthUsernameField.setText(this.client.getProxyAuthUsername() == null ? "" : this.client.getProxyAuthUsername());
        this.proxyAuthPasswordField.setText(this.client.getProxyAuthPassword() == null ? "" : this.client.getProxyAuthPassword());
        this.httpAuthBox.setSelected(this.client.isHttpAuthorized());
        this.httpAuthUsernameField.setText(this.client.getHttpAuthUsername() == null ? "" : this.client.getHttpAuthUsername());
        this.httpAuthPasswordField.setText(this.client.getHttpAuthPassword() == null ? "" : this.client.getHttpAuthPassword());
        try
        {
            this.keyStorePanel.setKeyStore(this.client.getKeyStoreName(), this.client.getKeyStoreURL(), this.client.getKeyStorePassword());
        }
        catch (Exception ex)
        {
            // When the stored key store cannot be shown, the error is reported and the panel is
            // reset, so the dialog still opens.
            JOptionDialog.showException(strings2[38], strings2[39], ex);

            this.keyStorePanel.setKeyStore(null);
        }


        this.connectTimeoutField.setValue(this.client.getConnectTimeout());
        this.responseTimeoutField.setValue(this.client.getResponseTimeout());

        this.sendControlPanel.setUseDrivingRowset(this.client.isUseDrivingRowset());
        this.sendControlPanel.setDrivingRowsetDef(this.client.getDrivingRowsetDef());
        this.sendControlPanel.setNumberOfIterations(this.client.getNumberOfIterations());
        this.sendControlPanel.setInvokeForEver(this.client.isInvokeForEver());
        this.sendControlPanel.setOpInvocationInterval(this.client.getOpInvocationInterval());
        this.sendControlPanel.setOpInvocIntervalType(this.client.getOpInvocIntervalType());

        // The table size shown comes from the client's message count, and the buffering setting
        // from isBufferMessages.
        this.retentionPanel.setMessageTableSize(this.client.getMessageCount());
        this.retentionPanel.setBufMsgs(this.client.isBufferMessages());
        this.retentionPanel.setMsgBufferFilePath(this.client.getMsgBufferFilePath());

        // Control states are refreshed after all values are loaded and before the dialog is shown,
        // so it first appears in a consistent state.
        updateControlStates();

        super.setVisible(show);
    }
}
