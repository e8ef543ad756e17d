/*
 * Provides one shared popup-and-highlighting helper for Swing text components, used to insert
 * substitution markers made from the marker start and end strings in the runtime SubVarSettings.
 * The static install methods attach the single instance as mouse, motion, ancestor and key
 * listener, and can record a SubstitutionContext per component in a static map. A right click, or
 * the XML container's own popup action in an XMLEditor, rebuilds the menus from the settings, the
 * context, environment variables, system properties, scripts and the datastore. Choosing an item
 * calls insertMarker, which splices the marker text in at the caret. Key releases, ancestor
 * additions and each insertion call refreshHighlights, which recolours every marker occurrence,
 * and the shared currentComponent field, set by mouse events, tells the menu actions which
 * component to edit.
 */
package com.velbelix.opensphere.substitution.chooser;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.datastore.DataStore;
import com.velbelix.opensphere.datastore.DataTable;
import com.velbelix.opensphere.datastore.function.FunctionUtil;
import com.velbelix.opensphere.script.FuncDef;
import com.velbelix.opensphere.script.ScriptRegistry;
import com.velbelix.opensphere.substitution.SubVarCollection;
import com.velbelix.opensphere.substitution.SubVarEnvironmentVariable;
import com.velbelix.opensphere.substitution.SubVarSettings;
import com.velbelix.opensphere.substitution.SubVarSystemProp;
import com.velbelix.opensphere.substitution.SubVariable;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.JOptionDialog;
import com.japisoft.xmlpad.PopupModel;
import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.action.XMLAction;
import com.japisoft.xmlpad.editor.XMLEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Only one instance exists (INSTANCE); because the private constructor fills the environment and
 * system-property menus once, system properties added later in the process never show up in them.
 */
public class SubVarMarkerChooser extends MouseAdapter implements ActionListener, KeyListener, AncestorListener {

    /**
     * Texts for menu labels, tooltips, dialogs and log entries, read by index everywhere below;
     * indexes 0 to 32 are valid. Static fields initialise in textual order, so this array must
     * stay above the icons and INSTANCE, whose constructor reads it.
     */
    private static final String[] messages = new String[] { decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
        decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
        decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
        decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
        decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""),
        decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage(""), decodeMessage("") };

    /**
     * Receives warnings when a highlight range is rejected by the component's Highlighter.
     */
    private static Logger logger = Logger.getLogger(SubVarMarkerChooser.class.getName());
    /**
     * Icons are loaded once at class initialisation and shared by every menu and item built later.
     */
    private static Icon datastoreIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon markerIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon functionIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon variableIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon environmentIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon systemPropIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon dataIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon historyIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon datastoreItemIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon bindIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon scriptIcon = IconLoader.IconLoader(decodeMessage(""));
    private static Icon variableItemIcon = IconLoader.IconLoader(decodeMessage(""));

    public static final String tokenOne = decodeMessage("");
    public static final String tokenTwo = decodeMessage("");
    public static final String tokenThree = decodeMessage("");
    public static final String tokenFour = decodeMessage("");
    public static final String tokenFive = decodeMessage("");
    public static final String tokenSix = decodeMessage("");
    public static final String tokenSeven = decodeMessage("");
    public static final String tokenEight = decodeMessage("");

    /**
     * matchPainter marks settings variables, partialPainter marks context-defined and bind names,
     * plainPainter marks delimited expressions that pass validation and invalidPainter marks those
     * that fail.
     */
    private static final Highlighter.HighlightPainter matchPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(0, 220, 0));
    private static final Highlighter.HighlightPainter partialPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(0, 180, 0));
    private static final Highlighter.HighlightPainter plainPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(220, 220, 0));
    private static final Highlighter.HighlightPainter invalidPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 128, 128));
    /**
     * refreshHighlights removes only highlights whose painter is one of these four, so other
     * highlights on the component, such as ones added by other code, survive a refresh.
     */
    private static Highlighter.HighlightPainter[] allPainters = new Highlighter.HighlightPainter[] { matchPainter, partialPainter, plainPainter, invalidPainter };

    /**
     * Created while the class is still initialising: the fields declared below it, including
     * noVariablesItem, componentDefinitions and trackedComponents, are still null while the
     * constructor runs, so the constructor must not touch them.
     */
    private static final SubVarMarkerChooser INSTANCE = new SubVarMarkerChooser();

    /**
     * Reused for every popup; showPopupMenu clears and refills it each time rather than building a
     * new one.
     */
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenu allMenu = new JMenu(messages[21]);
    private JMenu definedMenu = new JMenu(messages[24]);
    private JMenu bindMenu = new JMenu(messages[27]);
    private JMenu insertMenu = new JMenu(messages[28]);
    private JMenu envMenu = new JMenu(messages[26]);
    private JMenu systemPropMenu = new JMenu(messages[25]);
    private JMenu datastoreMenu = new JMenu(messages[22]);
    private JMenu scriptMenu = new JMenu(messages[23]);
    /**
     * Re-registered with the XML container's popup model on each press so it carries the latest
     * mouse event.
     */
    private InsertSubMarkerToXMLPanelMenuItem xmlMenuItem = new InsertSubMarkerToXMLPanelMenuItem();

    /**
     * One disabled placeholder shared by all popups, shown in the insert menu when the settings
     * hold no variables; it is disabled in the static block below.
     */
    private final static JMenuItem noVariablesItem = new JMenuItem(messages[32]);

    /**
     * Last component that received a press, click or move; actionPerformed, showPopupMenu and the
     * dialogs in addVariable all act on it, so it must be set by a mouse event before a menu
     * action fires.
     */
    private JTextComponent currentComponent;

    /**
     * Maps a component to the context whose defined and bind names feed its menus, tooltips and
     * highlights; components without an entry get only the settings, environment and
     * system-property entries.
     */
    private static Map<JTextComponent, SubstitutionContext> componentDefinitions = new HashMap<JTextComponent, SubstitutionContext>();
    /**
     * Only components added here get the script and datastore submenus in their popup.
     */
    private static Set<JTextComponent> trackedComponents = new HashSet<JTextComponent>();

    /**
     * Builds the fixed menus; the environment and system-property lists are read only here, while
     * the other submenus are rebuilt per popup.
     */
    private SubVarMarkerChooser() {
        allMenu.setIcon(markerIcon);

        datastoreMenu.setIcon(dataIcon);
        scriptMenu.setIcon(scriptIcon);
        definedMenu.setIcon(variableIcon);
        bindMenu.setIcon(historyIcon);
        insertMenu.setIcon(functionIcon);
        envMenu.setIcon(environmentIcon);
        systemPropMenu.setIcon(systemPropIcon);
        populateEnvMenu();
        populateSystemPropMenu();
    }

    public static SubVarMarkerChooser getInstance() {
        return INSTANCE;
    }

    static {
        // Runs after INSTANCE has been constructed, because static initialisers execute in textual
        // order.
        noVariablesItem.setEnabled(false);
    }

    /**
     * Decodes a string constant of this class.
     */
    private static String decodeMessage(String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, for
        // example position 7 uses the case-2 key; applying the same method twice restores the
        // input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Decodes a string constant of the XML panel menu item.
     */
    private static String decodeLabel(String encoded) {
        // Same position-cycled XOR as decodeMessage but with its own five keys, so strings made
        // for one method cannot be read with the other.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Builds the environment menu in two passes over the sorted names: the first counts names per
     * upper-cased first letter and creates a submenu for a letter when its second name appears;
     * the second places each item in its letter's submenu or directly in envMenu.
     */
    private void populateEnvMenu() {
        Map<String, AtomicInteger> counter = new HashMap<String, AtomicInteger>();
        Map<String, JMenu> groupedMenus = new HashMap<String, JMenu>();
        String[] envNames = System.getenv().keySet().toArray(new String[System.getenv().size()]);
        Arrays.sort(envNames);
        for (String name : envNames) {
            String key = ("" + name.charAt(0)).toUpperCase();
            AtomicInteger count = counter.get(key);
            if (count == null) {
                counter.put(key, new AtomicInteger(1));
            } else {
                int newCount = count.incrementAndGet();
                // Example: for HOME, PATH and PWD, P reaches 2 at PWD and gets a submenu holding
                // PATH and PWD, while HOME, alone under H, is added directly to envMenu after all
                // submenus, since those were added in the first pass.
                if (newCount == 2) {
                    JMenu menu = new JMenu(key + messages[14]);
                    menu.setIcon(environmentIcon);
                    groupedMenus.put(key, menu);
                    envMenu.add(menu);
                }
            }
        }
        for (String name : envNames) {
            EnvVarItem envItem = new EnvVarItem(name);
            envItem.addActionListener(this);
            String key = ("" + name.charAt(0)).toUpperCase();
            JMenu nameStartMenu = groupedMenus.get(key);
            if (nameStartMenu == null) {
                envMenu.add(envItem);
            } else {
                nameStartMenu.add(envItem);
            }
        }
    }

    /**
     * Groups system properties the same way as populateEnvMenu, but the group key is the text
     * before the first dot rather than the first letter.
     */
    private void populateSystemPropMenu() {
        Map<String, AtomicInteger> counter = new HashMap<String, AtomicInteger>();
        Map<String, JMenu> groupedMenus = new HashMap<String, JMenu>();
        // Copying into a String array throws ArrayStoreException if any property key is not a
        // String, which would abort building the shared instance.
        String[] propertyNames = Arrays.copyOf(System.getProperties().keySet().toArray(), System.getProperties().size(), String[].class);
        Arrays.sort(propertyNames);
        for (String name : propertyNames) {
            String key = topLevelPrefix(name);
            AtomicInteger count = counter.get(key);
            if (count == null) {
                counter.put(key, new AtomicInteger(1));
            } else {
                int newCount = count.incrementAndGet();
                // A prefix gets its submenu only once a second property shares it; a prefix held
                // by one property keeps that property at the top level.
                if (newCount == 2) {
                    JMenu menu = new JMenu(key + messages[0]);
                    menu.setIcon(systemPropIcon);
                    groupedMenus.put(key, menu);
                    systemPropMenu.add(menu);
                }
            }
        }
        for (String name : propertyNames) {
            SystemPropItem propItem = new SystemPropItem(name);
            propItem.addActionListener(this);
            String key = topLevelPrefix(name);
            JMenu nameStartMenu = groupedMenus.get(key);
            if (nameStartMenu == null) {
                systemPropMenu.add(propItem);
            } else {
                nameStartMenu.add(propItem);
            }
        }
    }

    /**
     * Rebuilt on every popup: one submenu per table that has at least one column, with one item
     * per column bound to the context; a table whose column lookup throws is reported in a dialog
     * and the loop moves on to the next table.
     */
    private JMenu buildDatastoreMenu(SubstitutionContext context) {
        datastoreMenu.removeAll();
        DataStore datastore = RuntimeEnv.getInstance().getDataStore();

        if (datastore != null) {
            for (DataTable table : datastore.getTables()) {
                try {
                    final String[] columnNames = table.getTable().getColumnNames();
                    if (columnNames != null && columnNames.length > 0) {
                        JMenu subMenu = new JMenu(table.getName());
                        subMenu.setIcon(datastoreIcon);
                        datastoreMenu.add(subMenu);

                        for (String name : columnNames) {
                            DataStoreVarItem item = new DataStoreVarItem(table, name, context);
                            item.addActionListener(this);
                            subMenu.add(item);
                        }
                    }
                } catch (Exception e) {
                    JOptionDialog.showException(messages[16], messages[17] + table.getName() + messages[15], e);
                }
            }
        }
        // Left disabled when the datastore is null or no table yielded a submenu, so the user sees
        // the entry but cannot open it.
        datastoreMenu.setEnabled(datastoreMenu.getMenuComponentCount() > 0);
        return datastoreMenu;
    }

    /**
     * Rebuilt on every popup with one item per registered script; the menu is disabled when the
     * registry has none.
     */
    private JMenu buildScriptMenu(SubstitutionContext context) {
        scriptMenu.removeAll();

        for (FuncDef script : ScriptRegistry.getInstance().getScripts()) {
            ScriptItem scriptItem = new ScriptItem(script, context);
            scriptItem.addActionListener(this);
            scriptMenu.add(scriptItem);
        }
        scriptMenu.setEnabled(scriptMenu.getMenuComponentCount() > 0);
        return scriptMenu;
    }

    /**
     * Returns the text before the first dot, e.g. "java.version" gives "java"; a name with no dot
     * or with a dot at position 0, such as ".x", is returned whole.
     */
    private String topLevelPrefix(String propertyName) {
        int firstDot = propertyName.indexOf('.');
        if (firstDot > 0)
            return propertyName.substring(0, firstDot);
        else
            return propertyName;
    }

    /**
     * Attach the given JTextComponent to this instance of {@link SubVarMarkerChooser}, setting up
     * various mouseListeners
     * 
     * @param component
     *            jTextComponent to attach
     */
    public static void install(JTextComponent component) {
        installTracked(component, true);
    }

    /**
     * Attach the given JTextComponent to this instance of {@link SubVarMarkerChooser}, setting up
     * various mouseListeners
     * 
     * @param component
     *            jTextComponent to attach
     */
    public static void installTracked(JTextComponent component, boolean trackForRemoval) {
        MouseListener[] registeredListeners = component.getMouseListeners();
        if (registeredListeners != null) {
            for (MouseListener registered : registeredListeners) {
                if (registered == INSTANCE)
                    return;
            }
        }
        component.addMouseListener(INSTANCE);
        component.addMouseMotionListener(INSTANCE);
        component.addAncestorListener(INSTANCE);
        component.addKeyListener(INSTANCE);

        if (trackForRemoval)
            trackedComponents.add(component);
    }

    /**
     * Same as installWithDefinitionTracked with trackForRemoval set to true.
     */
    public static void installWithDefinition(JTextComponent component, SubstitutionContext namesSelector) {
        installWithDefinitionTracked(component, namesSelector, true);
    }

    /**
     * The context is stored even when the component was already installed, replacing any earlier
     * one; a null context leaves an existing entry untouched.
     */
    public static void installWithDefinitionTracked(JTextComponent component, SubstitutionContext namesSelector, boolean trackForRemoval) {
        installTracked(component, trackForRemoval);
        if (namesSelector != null)
            componentDefinitions.put(component, namesSelector);
    }

    /**
     * Installs the chooser on the editor component of the given combo box.
     */
    public static void installOnComboBox(JComboBox comboBox, SubstitutionContext namesSelector, boolean trackForRemoval) {
        // Throws ClassCastException if the combo box editor component is not a JTextComponent.
        installWithDefinitionTracked((JTextComponent) comboBox.getEditor().getEditorComponent(), namesSelector, trackForRemoval);
    }

    /**
     * XMLContainer editors get the same listeners, but their popup goes through
     * InsertSubMarkerToXMLPanelMenuItem instead of mouseClicked.
     */
    public static void installOnXml(XMLContainer xmlContainer) {
        installTracked(xmlContainer.getUIAccessibility().getEditor(), true);
    }

    public static void installOnXmlWithDefinition(XMLContainer xmlContainer, SubstitutionContext namesSelector) {
        installWithDefinitionTracked(xmlContainer.getUIAccessibility().getEditor(), namesSelector, true);
    }

    @Override
    public synchronized void mousePressed(MouseEvent e) {
        if (RuntimeEnv.getInstance().getCurrentSession() != null && e.getSource() instanceof XMLEditor) {
            currentComponent = ((XMLEditor) e.getSource());
            XMLContainer container = ((XMLEditor) e.getSource()).getXMLContainer();
            PopupModel popup = container.getPopupModel();
            popup.removeAction(xmlMenuItem);
            xmlMenuItem.setPendingEvent(e);
            popup.addAction(xmlMenuItem);
        }
    }

    @Override
    public synchronized void mouseClicked(MouseEvent e) {
        if (!(e.getSource() instanceof XMLEditor) && SwingUtilities.isRightMouseButton(e)) {
            currentComponent = (JTextComponent) e.getSource();
            if (!currentComponent.isEditable() || !currentComponent.isEnabled())
                return;
            showPopupMenu(e);
            return;
        }

        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
            SubVarSettings settings = RuntimeEnv.getInstance().getSubVarSettings();
            currentComponent = (JTextComponent) e.getSource();
            String leftToken = settings.getMarkerStart();
            String rightToken = settings.getMarkerEnd();

            String text = currentComponent.getText();
            String selectedText = currentComponent.getSelectedText();
            int selectionStart = currentComponent.getSelectionStart();
            int selectionEnd = currentComponent.getSelectionEnd();
            // The selection must be longer than both markers together, so a selection that is only
            // marker text is left as is.
            if (selectedText != null && selectedText.length() > leftToken.length() + rightToken.length()) {
                if (selectionStart > leftToken.length() - 1 && (selectionEnd + rightToken.length()) <= text.length()
                        && text.substring(selectionStart - leftToken.length(), selectionStart).equals(leftToken) && text.substring(selectionEnd, selectionEnd + rightToken.length()).equals(rightToken)) {
                    currentComponent.setSelectionStart(selectionStart - 1);
                    currentComponent.setSelectionEnd(selectionEnd + 1);
                } else if (selectionStart > leftToken.length() - 1 && selectedText.endsWith(rightToken)
                        && text.substring(selectionStart - leftToken.length(), selectionStart).equals(leftToken)) {
                    currentComponent.setSelectionStart(selectionStart - 1);
                }
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        currentComponent = (JTextComponent) e.getSource();
        String selectedText = currentComponent.getSelectedText();
        SubVarSettings settings = RuntimeEnv.getInstance().getSubVarSettings();
        SubstitutionContext context = componentDefinitions.get(currentComponent);
        String value = null;
        if (selectedText != null && settings != null) {
            if (context != null) {
                if (containsMarkedValue(context.getBindVariableNames(), selectedText, settings.getMarkerStart(), settings.getMarkerEnd())) {
                    value = messages[18];
                } else if (containsMarkedValue(context.getDefinedVariableNames(), selectedText, settings.getMarkerStart(), settings.getMarkerEnd())) {
                    value = messages[20];
                }
            }
            if (value == null) {
                SubVariable<?> subVariable = settings.findVariable(selectedText);
                if (subVariable != null)
                    value = messages[19] + subVariable.getValue() + "";
            }
        }

        currentComponent.setToolTipText(value);
    }

    /**
     * Wraps each name in prefix and suffix and compares with the whole selection, so a selection
     * with extra characters around a marker does not match.
     */
    private boolean containsMarkedValue(String[] values, String selectedText, String prefix, String suffix) {
        if (values != null && selectedText != null)
            for (String value : values)
                if ((prefix + value + suffix).equals(selectedText)) {
                    return true;
                }
        return false;
    }

    /**
     * Does nothing without a current session. XMLEditor popups list the submenus directly, while
     * other components nest them under allMenu; the context comes from currentComponent, which the
     * callers set to the event's source beforehand.
     */
    private void showPopupMenu(MouseEvent e) {
        if (RuntimeEnv.getInstance().getCurrentSession() == null) {
            return;
        }

        SubstitutionContext context = componentDefinitions.get(currentComponent);

        JTextComponent c = (JTextComponent) e.getSource();
        boolean isEditor = c instanceof XMLEditor;

        popupMenu.removeAll();
        if (isEditor) {
            popupMenu.add(insertMenu);
            popupMenu.add(envMenu);
            popupMenu.add(systemPropMenu);
            // Script and datastore submenus are rebuilt here for tracked components only.
            if (trackedComponents.contains(c)) {
                popupMenu.add(buildScriptMenu(context));
                popupMenu.add(buildDatastoreMenu(context));
            }
        } else {
            popupMenu.add(allMenu);
            allMenu.removeAll();

            allMenu.add(insertMenu);
            allMenu.add(envMenu);
            allMenu.add(systemPropMenu);
            if (trackedComponents.contains(c)) {
                allMenu.add(buildScriptMenu(context));
                allMenu.add(buildDatastoreMenu(context));
            }
        }

        // Cleared on every popup because the menu objects are shared and would otherwise keep the
        // previous popup's items.
        definedMenu.removeAll();
        bindMenu.removeAll();
        insertMenu.removeAll();

        if (context != null) {
            String[] definedVariableNames = context.getDefinedVariableNames();
            if (definedVariableNames != null && definedVariableNames.length > 0) {
                if (isEditor) {
                    // Inserted at index 0; the bind menu is inserted at 0 afterwards, so when both
                    // exist bind comes first and defined second.
                    popupMenu.insert(definedMenu, 0);
                } else {
                    allMenu.insert(definedMenu, 0);
                }

                for (String key : definedVariableNames) {
                    MarkerItem item = new MarkerItem(key, variableItemIcon);
                    item.addActionListener(this);
                    definedMenu.add(item);
                }
            }

            String[] bindVariableNames = context.getBindVariableNames();
            if (bindVariableNames != null && bindVariableNames.length > 0) {
                if (isEditor) {
                    popupMenu.insert(bindMenu, 0);
                } else {
                    allMenu.insert(bindMenu, 0);
                }

                for (String key : bindVariableNames) {
                    MarkerItem item = new MarkerItem(key, bindIcon);
                    item.addActionListener(this);
                    bindMenu.add(item);
                }
            }
        }

        // The settings are assumed non-null here, unlike mouseMoved and refreshHighlights, which
        // check for null.
        SubVarCollection variables = RuntimeEnv.getInstance().getSubVarSettings().getVariables();
        if (variables.size() == 0) {
            insertMenu.add(noVariablesItem);
        } else {
            for (SubVariable<?> var : variables) {
                MarkerItem item = new MarkerItem(var.getName(), var.getValue(), datastoreItemIcon);
                item.addActionListener(this);
                insertMenu.add(item);
            }
        }

        // Shows the menu at the mouse position of the triggering event.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        insertMarker(currentComponent, e);
    }

    /**
     * Builds the text to insert from the item type: script and datastore items supply their own
     * text; environment and system-property items first register a variable named from a prefix
     * plus the chosen name; any other item's toString is used as the key, wrapped in the marker
     * start and end. The current selection is then removed and the text goes in at the caret.
     */
    public void insertMarker(JTextComponent component, ActionEvent e) {
        String sourceToString;
        if (e.getSource() instanceof ScriptItem) {
            sourceToString = ((ScriptItem) e.getSource()).getInsertText();
        } else if (e.getSource() instanceof DataStoreVarItem) {
            sourceToString = ((DataStoreVarItem) e.getSource()).getInsertText();
        } else {
            String key;
            if (e.getSource() instanceof EnvVarItem) {
                String varName = e.getSource().toString();
                key = messages[1] + varName;
                SubVariable var = new SubVarEnvironmentVariable(key, varName);
                addVariable(var);
            } else if (e.getSource() instanceof SystemPropItem) {
                String varName = e.getSource().toString();
                key = messages[2] + varName;
                SubVariable var = new SubVarSystemProp(key, varName);
                addVariable(var);
            } else {
                key = e.getSource().toString();
            }

            sourceToString = RuntimeEnv.getInstance().getSubVarSettings().getMarkerStart() + key + RuntimeEnv.getInstance().getSubVarSettings().getMarkerEnd();
        }

        String left = "";
        String right = "";
        String text = component.getText();
        int caretPos = component.getCaretPosition();
        int start = component.getSelectionStart();
        int finish = component.getSelectionEnd();
        // Removes the selection and moves the caret to match: for "abcdef" with selection 1..4 and
        // caret 4, the text becomes "aef" and, since the caret is not inside the selection, it
        // moves back 3 to 1; a caret inside the selection snaps to its start.
        if (finish != start) {
            if (start == 0)
                text = text.substring(finish); // remove from left
            else if (finish == text.length())
                text = text.substring(0, start);// remove from right
            else
                text = text.substring(0, start) + text.substring(finish);// remove from middle
            // make sure caret remains in proper place
            if (caretPos > start)
                if (caretPos < finish)
                    caretPos = start;
                else
                    caretPos -= finish - start;
        }
        if (caretPos > 0)
            left = text.substring(0, caretPos);
        if (caretPos < text.length())
            right = text.substring(caretPos);
        // Replaces the whole document, which is why highlights are rebuilt next and the caret is
        // then placed right after the inserted text.
        component.setText(left + sourceToString + right);

        refreshHighlights(component);

        component.setCaretPosition(caretPos + sourceToString.length());
        component.requestFocus();
    }

    /**
     * A variable already in the collection is reused silently; one whose name is taken by a
     * different variable is refused with an error dialog; otherwise the user is told of it before
     * it is added to the settings.
     */
    private void addVariable(SubVariable<?> var) {
        SubVarCollection variables = RuntimeEnv.getInstance().getSubVarSettings().getVariables();
        if (!variables.contains(var)) {
            if (variables.containsName(var.getName())) {
                JOptionPane.showMessageDialog(currentComponent, messages[9]
                        + var.getName() + messages[3]
                        + var.getValue() + " " + var.getDescription() + messages[6],
                        messages[4], JOptionPane.ERROR_MESSAGE);
                return;
            }
            JOptionPane.showMessageDialog(currentComponent, messages[11]
                    + var.getName() + messages[8]
                    + var.getValue() + messages[5]
                    + messages[10], messages[7], JOptionPane.INFORMATION_MESSAGE);
            RuntimeEnv.getInstance().getSubVarSettings().addVariable(var);
        }
    }

    /**
     * Removes this class's own highlights, then paints context-defined and bind names, settings
     * variables and finally the delimited expressions; overlapping matches each get their own
     * highlight. Null settings leave any existing highlights in place.
     */
    public void refreshHighlights(JTextComponent component) {
        SubVarSettings settings = RuntimeEnv.getInstance().getSubVarSettings();
        if (settings == null) {
            return;
        }
        SubVarCollection variables = settings.getVariables();

        String leftToken = settings.getMarkerStart();
        String rightToken = settings.getMarkerEnd();
        final SubstitutionContext context = componentDefinitions.get(component);
        final String text = component.getText();

        Highlighter highlighter = component.getHighlighter();
        // getHighlights returns an array, so removing highlights while looping over it does not
        // disturb the iteration.
        for (Highlighter.Highlight highlight : highlighter.getHighlights()) {
            for (Highlighter.HighlightPainter painter : allPainters) {
                if (highlight.getPainter() == painter) {
                    highlighter.removeHighlight(highlight);
                    break;
                }
            }
        }

        if (context != null) {
            String[] scriptVariableNames = context.getDefinedVariableNames();
            for (int i = 0; scriptVariableNames != null && i < scriptVariableNames.length; i++) {
                String key = leftToken + scriptVariableNames[i] + rightToken;
                highlightPlain(text, key, highlighter, partialPainter);
            }

            String[] bindings = context.getBindVariableNames();
            System.out.println(context);
            for (int i = 0; bindings != null && i < bindings.length; i++) {
                String key = leftToken + bindings[i] + rightToken;
                highlightPlain(text, key, highlighter, partialPainter);
            }
        }

        // variables with value substituted
        for (SubVariable var : variables) {
            String key = leftToken + var.getName() + rightToken;
            highlightPlain(text, key, highlighter, matchPainter);
        }

        highlightDelimited(text, messages[30], "", highlighter);
        highlightDelimited(text, messages[31], "", highlighter);
    }

    /**
     * Scans for each occurrence of token and highlights from it through the next closeToken,
     * choosing the invalid painter when validation fails: FuncDef.isValid when token equals
     * messages[13], FunctionUtil.isValid otherwise. An empty token highlights nothing, and a token
     * with no closeToken after it ends the scan.
     */
    private void highlightDelimited(String text, String token, String closeToken, Highlighter highlighter) {
        int start = token.isEmpty() ? -1 : text.indexOf(token);
        while (start != -1) {
            int end = text.indexOf(closeToken, start + token.length());
            if (end == -1) {
                start = -1;
            } else {
                String key = text.substring(start, end + closeToken.length());
                Highlighter.HighlightPainter painter = plainPainter;
                if (token.equals(messages[13])
                        ? !FuncDef.isValid(key)
                        : !FunctionUtil.isValid(key))
                    painter = invalidPainter;
                try {
                    highlighter.addHighlight(start, end + closeToken.length(), painter);
                } catch (BadLocationException e) {
                    logger.log(Level.WARNING, messages[12] + key, e);
                }
                // The next search starts after the close token, so highlighted ranges never
                // overlap.
                start = text.indexOf(token, end + closeToken.length());
            }
        }
    }

    /**
     * Highlights every non-overlapping occurrence of key: in "[a][a]" the key "[a]" is found at 0
     * and then searched for again from 3, where it is found again.
     */
    private void highlightPlain(String text, String key, Highlighter highlighter, Highlighter.HighlightPainter painter) {
        for (int start = text.indexOf(key); start != -1; start = text.indexOf(key, start + key.length())) {
            try {
                highlighter.addHighlight(start, start + key.length(), painter);
            } catch (BadLocationException e) {
                logger.log(Level.WARNING, messages[29] + key, e);
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Re-highlights after each key release so markers being typed are coloured at once.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        JTextComponent c = (JTextComponent) e.getSource();
        refreshHighlights(c);
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        JTextComponent c = (JTextComponent) event.getSource();
        refreshHighlights(c);
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }

    /**
     * Popup action registered with the XML container by mousePressed; when chosen, it opens this
     * class's popup at the press position stored in pendingEvent.
     */
    class InsertSubMarkerToXMLPanelMenuItem extends XMLAction {

        MouseEvent pendingEvent;
        private final static String labels[] = new String[] { decodeLabel(""), decodeLabel(""), decodeLabel("") };

        public InsertSubMarkerToXMLPanelMenuItem() {
            // Sets two action properties from the decoded labels; the second one is given
            // markerIcon.
            putValue(labels[2], labels[1]);
            putValue(labels[0], markerIcon);
        }

        public void setPendingEvent(MouseEvent pendingEvent) {
            this.pendingEvent = pendingEvent;
        }

        public boolean isPopable() {
            return true;
        }

        @Override
        public boolean notifyAction() {
            // Depends on mousePressed having stored an event first, since showPopupMenu reads the
            // source and position from it.
            showPopupMenu(pendingEvent);
            return true;
        }
    }
}
