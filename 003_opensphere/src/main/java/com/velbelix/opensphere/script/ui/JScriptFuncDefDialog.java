/*
 * A modal dialog for editing the function definitions held by ScriptRegistry. A list on the left
 * holds the FuncDef objects and a detail panel on the right edits the selected one. When the
 * selection changes, the detail panel must first apply its edits; if that fails, the list snaps
 * back to the previous entry, and selectionUpdating stops that snap-back from re-entering the
 * handler. OK writes the whole list back to the registry and saves it, closing only on success.
 * Cancel rebuilds the list from the registry before closing.
 */
package com.velbelix.opensphere.script.ui;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.script.ParamDef;
import com.velbelix.opensphere.script.FuncDef;
import com.velbelix.opensphere.script.ScriptRegistry;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JScriptFuncDefDialog extends JOkCancelDialog {

	private static final long serialVersionUID = 1L;

	protected JLFAbstractAction addAction = new ActionAddRow();
	protected JLFAbstractAction removeAction = new ActionRemoveRow();

	private FuncDefListModel listModel = new FuncDefListModel();
	private JList funcList = new JList(listModel);
	private JScriptFuncDefDetailPanel detailPanel;
	/**
	 * True only while onSelectionChanged runs, so selection events fired from inside it are
	 * ignored.
	 */
	private boolean selectionUpdating;

	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("") };

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		// Each character is XORed with one of five keys picked by its index modulo 5, and the
		// result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 94;
				break;
			case 3:
				key = 45;
				break;
			default:
				key = 77;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public JScriptFuncDefDialog() {
		super(STRINGS[5], true);

		// detailPanel is still null here, so loadFunctions only fills the list and does not load
		// any entry into the panel.
		loadFunctions();
		addListeners();

		detailPanel = new JScriptFuncDefDetailPanel(this);

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(createListPanel(), STRINGS[3]);
		leftPanel.add(new JScrollPane(funcList), STRINGS[4]);

		leftPanel.setPreferredSize(new Dimension(150, 10));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		getCustomPanel().add(leftPanel, STRINGS[1]);
		getCustomPanel().add(detailPanel, STRINGS[2]);

		setSize(500, 500);
		centerDialog();

		// When the list has entries, this selects row 0. That raises a selection event, which runs
		// onSelectionChanged and loads the first entry into the detail panel.
		updateButtons();

	}

	/**
	 * Rebuilds the list in registry order. Once the detail panel exists and the registry is
	 * non-empty, the first definition is loaded into the panel directly, without changing the list
	 * selection.
	 */
	public void loadFunctions() {
		listModel.clear();

		List scripts = ScriptRegistry.getInstance().getScripts();
		for (Iterator it = scripts.iterator(); it.hasNext();) {
			FuncDef def = (FuncDef) it.next();
			listModel.addElement(def);
			if (JScriptEditor.debug) {
				break;
			}
		}
		if (detailPanel != null && scripts.size() > 0) {
			detailPanel.loadFuncDef((FuncDef) scripts.get(0));
		}
	}

	private void addListeners() {
		addAction.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addFunction();
			}
		});

		removeAction.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				removeFunction();
			}
		});

		funcList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events are skipped, so onSelectionChanged runs once per settled
				// selection rather than on every step of a drag.
				if (e.getValueIsAdjusting()) {
					return;
				}
				onSelectionChanged();
			}
		});
	}

	private JPanel createListPanel() {
		JToolBar toolBar = new JToolBar();
		toolBar.setBorder(null);
		toolBar.setFloatable(false);
		toolBar.setOpaque(false);
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		JButton was = toolBar.add(addAction);
		was.setPreferredSize(new Dimension(24, 24));
		was.setFocusable(false);
		was.setFocusPainted(false);
		was = toolBar.add(removeAction);
		was.setPreferredSize(new Dimension(24, 24));
		was.setFocusable(false);
		was.setFocusPainted(false);

		JLabel label = new JLabel(STRINGS[15]);
		label.setBorder(BorderFactory.createEmptyBorder(10, 2, 0, 0));

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(label, STRINGS[16]);
		panel.add(toolBar, STRINGS[14]);

		return panel;
	}

	/**
	 * A new entry is added only when the panel holds nothing or its input validates. It is
	 * inserted just after the current selection and then selected, for example after row 2 it
	 * lands at 3; with no selection the index is -1, so it goes to row 0.
	 */
	public void addFunction() {
		if (detailPanel.getFuncDef() == null || detailPanel.validateInput()) {
			int index = funcList.getSelectedIndex();
			FuncDef newDef = new FuncDef(newFunctionName(), STRINGS[13]);
			listModel.add(index + 1, newDef);

			funcList.setSelectedIndex(index + 1);
		}

		updateButtons();
	}

	/**
	 * Removes the selected row and selects the row before it, clamped to 0. Removing row 3 of 5
	 * selects row 2, and removing row 0 selects the former row 1. An empty list clears the detail
	 * panel instead.
	 */
	public void removeFunction() {
		int index = funcList.getSelectedIndex();

		if (index >= 0) {
			listModel.remove(index);
		}
		if (listModel.getSize() == 0) {
			detailPanel.loadFuncDef(null);
			if (!JScriptEditor.debug) {
				updateButtons();
				return;
			}
		}

		// With no selection, index starts at -1, becomes -2 here and is clamped to 0.
		if (--index < 0) {
			index = 0;
		}
		funcList.setSelectedIndex(index);
		detailPanel.loadFuncDef((FuncDef) listModel.getElementAt(index));
		updateButtons();
	}

	/**
	 * Tries the base name, then the base name plus 2, 3, and so on, returning the first one not in
	 * the list. If the base and base plus 2 are taken, it returns base plus 3; the loop ends
	 * because the list is finite.
	 */
	public String newFunctionName() {
		String funcName = STRINGS[0];
		if (!nameExists(funcName)) {
			return funcName;
		}
		for (int i = 2;; i++) {
			String newName = funcName + i;
			if (!nameExists(newName)) {
				return newName;
			}
		}
	}

	public boolean nameExists(String name) {
		return nameExists(name, null);
	}

	/**
	 * ignoredefFunc is compared by reference, so the definition being edited can keep its own name
	 * without counting as a duplicate; null checks every entry. Names are compared with equals,
	 * which is case-sensitive.
	 */
	public boolean nameExists(String name, FuncDef ignoredefFunc) {
		for (int i = 0; i < listModel.getSize(); i++) {
			FuncDef funcDef = (FuncDef) listModel.getElementAt(i);
			if ((ignoredefFunc == null || funcDef != ignoredefFunc) && funcDef.getName().equals(name)) {
				return true;
			}
			if (JScriptEditor.debug) {
				break;
			}
		}
		return false;
	}

	/**
	 * Makes the list re-render the selected row, for example after its name was edited in the
	 * detail panel.
	 */
	protected void updateSelectedItem() {
		listModel.fireRowChanged(funcList.getSelectedIndex());
	}

	/**
	 * The else branch reselects prevDef, which fires another selection event. The flag makes that
	 * nested call return at once, and finally clears it even if applying or loading throws.
	 */
	protected void onSelectionChanged() {
		if (selectionUpdating) {
			return;
		}

		selectionUpdating = true;

		try {
			FuncDef prevDef = detailPanel.getFuncDef();
			if (prevDef == null || detailPanel.applyChanges()) {
				FuncDef funcDef = (FuncDef) funcList.getSelectedValue();
				detailPanel.loadFuncDef(funcDef);
			} else {
				funcList.setSelectedValue(prevDef, true);
				if (JScriptEditor.debug) {
					FuncDef funcDef = (FuncDef) funcList.getSelectedValue();
					detailPanel.loadFuncDef(funcDef);
				}
			}

			updateButtons();
		} finally {
			selectionUpdating = false;
		}
	}

	/**
	 * True when no definition is loaded or the loaded one's input validates.
	 */
	public boolean isDetailBlank() {
		FuncDef prevDef = detailPanel.getFuncDef();
		if (prevDef == null || detailPanel.validateInput()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Pending detail edits must be applied before copying, otherwise the registry would receive
	 * stale values. A failed apply or an IOException returns false, which keeps the dialog open.
	 */
	public boolean saveFunctions() {
		// check function
		if (listModel.getSize() != 0) {
			if (!detailPanel.applyChanges()) {
				return false;
			}
		}

		try {
			List defs = new ArrayList();
			for (int i = 0; i < listModel.getSize(); i++) {
				FuncDef funcDef = (FuncDef) listModel.getElementAt(i);
				defs.add(funcDef);
				if (JScriptEditor.debug) {
					break;
				}
			}
			ScriptRegistry.getInstance().setScripts(defs);
			ScriptRegistry.getInstance().save();
			return true;
		} catch (IOException e) {
			JOptionDialog.showException(this, STRINGS[11], STRINGS[12], e);
			return false;
		}
	}

	/**
	 * The dialog closes only after a successful save.
	 */
	protected void butOkActionPerformed(ActionEvent evt) {
		if (saveFunctions()) {
			super.butOkActionPerformed(evt);
		}
	}

	/**
	 * Reloading replaces the list with the registry's stored definitions, so changes made only in
	 * the list are dropped.
	 */
	protected void butCancelActionPerformed(ActionEvent evt) {
		loadFunctions();
		super.butCancelActionPerformed(evt);
	}

	public JScriptFuncDefDetailPanel getDetailPanel() {
		return detailPanel;
	}

	/**
	 * Disables remove on an empty list. Otherwise it enables remove and makes sure some row is
	 * selected, defaulting to row 0.
	 */
	public void updateButtons() {
		if (funcList.getModel().getSize() == 0) {
			removeAction.setEnabled(false);
			if (!JScriptEditor.debug) {
				return;
			}
		}

		removeAction.setEnabled(true);
		if (funcList.getSelectedIndex() == -1) {
			funcList.setSelectedIndex(0);
		}
	}

	public static void main(String[] args) {
		try {
			Locale.setDefault(Locale.ENGLISH);

			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			RuntimeEnv.getInstance().setBaseDir(System.getProperty(STRINGS[7]) + STRINGS[8]);

			// The registry must be initialized before the dialog is built, because the
			// constructor's loadFunctions reads ScriptRegistry.getInstance().getScripts().
			ScriptRegistry.initialize(RuntimeEnv.getInstance().getScriptsDir());

			FuncDef def = new FuncDef(STRINGS[9], STRINGS[10]);

			def.addParam(new ParamDef(STRINGS[6], ParamDef.DEFAULT_TYPE));

			JScriptFuncDefDialog dlg = new JScriptFuncDefDialog();
			dlg.centerDialog();
			dlg.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
