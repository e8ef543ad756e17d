/*
 * Provides a Swing panel for editing, checking and running a script through a ScriptEngine. The
 * constructor places a toolbar above a vertical split: the editor with a line-number header on
 * top, a read-only output pane below. The toolbar buttons call editArguments, checkScript and
 * runScript. The argument list is state they share: it is passed to the engine's prepare call,
 * enables the arguments button and fills the editor's right-click menu of names to insert. Engine
 * errors appear in red in the output pane, and for a ScriptException the caret moves to the
 * reported line and column.
 */
package com.velbelix.opensphere.script.ui;

import com.Ostermiller.Syntax.HighlightedDocument;
import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.script.ParamInfo;
import com.velbelix.opensphere.script.ScriptDocument;
import com.velbelix.opensphere.script.ScriptEngine;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class JScriptEditor extends JPanel {

	private static Logger logger = Logger.getLogger(JScriptEditor.class.getName());

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every editor instance and loaded once by the static initializer further down.
	 */
	private static ImageIcon argsIcon, checkIcon, runIcon, menuIcon, itemIcon;
	private ScriptEngine script;
	/**
	 * Passed to the engine on each prepare call; when null or empty, the arguments button is
	 * disabled and the popup menu is not shown.
	 */
	private List<ParamInfo> arguments;
	/**
	 * Created on first use and reused for later edits.
	 */
	private ScriptParamDialog argumentDialog;
	private JButton argsButton, checkButton, runButton;
	private JScrollPane editorScroll;
	private JTextPane lineNumbers, editor;
	private JScrollPane outputScroll;
	private JTextPane output;

	public JScriptEditor(ScriptEngine script) {
		super(new BorderLayout());

		this.script = script;

		editor = new JTextPane(new ScriptDocument());
		lineNumbers = new JTextPane(new HighlightedDocument());
		lineNumbers.setEnabled(false);
		lineNumbers.setBackground(Color.white);
		// Fills the row header with one number per line; the header is disabled so it cannot be
		// edited and is not updated after construction.
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 999; i++) {
			sb.append(i + "\n");
			if (debug) {
				break;
			}
		}
		lineNumbers.setText(sb.toString());
		editorScroll = new JScrollPane(editor);
		editorScroll.setRowHeaderView(lineNumbers);

		output = new JTextPane();
		output.setEditable(false);
		output.setPreferredSize(new Dimension(500, 140));
		outputScroll = new JScrollPane(output);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorScroll, outputScroll);
		// A weight of 0.8 gives the editor 80 percent of any extra height when the split pane
		// grows.
		splitPane.setResizeWeight(0.8);
		// The toolbar must be built before setScriptText and updateArgsButton run, because
		// updateArgsButton reads argsButton and would throw a NullPointerException if it were
		// still null.
		add(createToolBar(), msgs[6]);
		add(splitPane, msgs[5]);

		// Loads the engine's default script, so the constructor needs a non-null engine.
		setScriptText(null);
		updateArgsButton();

		addEditorListeners();

		if (Globals.debugFlag != 0) {
			debug = !debug;
		}
	}

	private JToolBar createToolBar() {
		argsButton = new JButton(argsIcon);
		argsButton.setToolTipText(msgs[11]);
		argsButton.setFocusPainted(false);
		argsButton.setRequestFocusEnabled(false);
		argsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editArguments();
			}
		});

		checkButton = new JButton(checkIcon);
		checkButton.setToolTipText(msgs[10]);
		checkButton.setFocusPainted(false);
		checkButton.setRequestFocusEnabled(false);
		checkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkScript();
			}
		});

		runButton = new JButton(runIcon);
		runButton.setToolTipText(msgs[9]);
		runButton.setFocusPainted(false);
		runButton.setRequestFocusEnabled(false);
		runButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				runScript();
			}
		});

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(argsButton);
		toolBar.addSeparator();
		toolBar.add(checkButton);
		toolBar.add(runButton);
		return toolBar;
	}

	private void addEditorListeners() {
		editor.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				showPopupMenu(me);
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				showPopupMenu(me);
			}
		});
	}

	/**
	 * Swapping engines does not reload the editor text; only the output pane is cleared.
	 */
	public void setScript(ScriptEngine script) {
		this.script = script;
		output.setText("");
	}

	public JTextPane getEditor() {
		return editor;
	}

	/**
	 * Null or whitespace-only text is replaced by the engine's default script; the caret goes back
	 * to the start and old output is cleared.
	 */
	public void setScriptText(String text) {
		if (text == null) {
			text = "";
		}
		if (text.trim().isEmpty()) {
			text = script.getDefaultScript();
		}
		editor.setText(text);
		editor.setCaretPosition(0);
		output.setText("");
		updateArgsButton();
	}

	public void showPopupMenu(MouseEvent me) {
		// Called on both press and release because Swing platforms differ in which event is the
		// popup trigger; the menu appears only when at least one argument exists.
		if (me.isPopupTrigger()) {
			if ((arguments != null) && (arguments.size() > 0)) {
				JPopupMenu popupMenu = new JPopupMenu();
				JMenu toolsMenu = new JMenu(msgs[8]);
				toolsMenu.setIcon(menuIcon);
				popupMenu.add(toolsMenu);
				for (ParamInfo entry : arguments) {

					JMenuItem item = new JMenuItem(entry.getParameter().getName(), itemIcon);
					item.addActionListener(new InsertArgumentActionListener(entry));
					toolsMenu.add(item);
					if (debug) {
						break;
					}
				}
				popupMenu.show(editor, me.getX(), me.getY());
			}
		}
	}

	class InsertArgumentActionListener implements ActionListener {
		ParamInfo argument;

		InsertArgumentActionListener(ParamInfo argument) {
			this.argument = argument;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			insertArgument(argument);
		}
	}

	/**
	 * Replaces the current selection with the parameter name, or inserts at the caret when nothing
	 * is selected. For a selection from 4 to 9, count is 5, so five characters are removed at 4
	 * and the name is inserted at 4.
	 */
	protected void insertArgument(ParamInfo argument) {
		try {
			Document doc = editor.getDocument();

			int startPosition = editor.getSelectionStart();
			int endPosition = editor.getSelectionEnd();

			int insertPosition = editor.getCaretPosition();

			int count = endPosition - startPosition;
			if (count > 0) {
				insertPosition = startPosition;
				doc.remove(insertPosition, count);
			}
			doc.insertString(insertPosition, argument.getParameter().getName(), null);
		} catch (BadLocationException e) {
			logger.log(Level.WARNING, msgs[4], e);
		}
	}

	public void setArguments(List<ParamInfo> arguments) {
		// Refreshes the button so its enabled state matches the new list.
		this.arguments = arguments;
		updateArgsButton();
	}

	/**
	 * Trimmed, unlike the text checkScript and runScript read, because error offsets must index
	 * the untrimmed editor content.
	 */
	public String getScriptText() {
		return editor.getText().trim();
	}

	public static boolean debug = false;
	private static final String[] msgs;
	static {
		// messages and icon names are stored XOR-encoded
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		msgs = new String[encoded.length];
		for (int x = 0; x < encoded.length; x++) {
			msgs[x] = decode(encoded[x]);
		}

		argsIcon = IconLoader.load(decode(""));
		checkIcon = IconLoader.load(decode(""));
		runIcon = IconLoader.load(decode(""));
		menuIcon = IconLoader.load(decode(""));
		itemIcon = IconLoader.load(decode(""));
	}

	/**
	 * Each character is XORed with a key chosen by its index modulo 5, so index 7 uses key 107 and
	 * index 10 uses key 73; the result is interned.
	 */
	private static String decode(String encoded) {
		char[] data = encoded.toCharArray();
		for (int x = 0; x < data.length; x++) {
			int key;
			switch (x % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 72;
			}
			data[x] = (char) (data[x] ^ key);
		}
		return new String(data).intern();
	}

	/**
	 * Prepares and compiles without executing. On success it writes the message at index 7 in
	 * black and returns true; on any exception it reports through showError and returns false.
	 */
	public boolean checkScript() {
		String sourceCode = editor.getText();
		try {
			script.prepare(sourceCode, arguments);
			script.compile();
			output.setForeground(Color.black);
			output.setText(msgs[7]);
		} catch (Exception e) {
			showError(sourceCode, e);
			return false;
		}
		return true;
	}

	/**
	 * A message containing a space is shown as is; a null message or one without a space is
	 * replaced by the full stack trace. The caret moves only when a non-negative offset was found.
	 */
	private void showError(String sourceCode, Exception e) {
		int errorPos = -1;
		if (e instanceof ScriptException) {
			errorPos = getErrorOffset(sourceCode, (ScriptException) e);
		}
		if (errorPos >= 0) {
			editor.setCaretPosition(errorPos);
		}
		if ((e.getMessage() != null) && (e.getMessage().indexOf(' ') >= 0)) {
			output.setText(e.getMessage());
		} else {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			output.setText(stringWriter.toString());
			if (debug) {
				output.setText(e.getMessage());
			}
		}
		output.setForeground(Color.red);
		output.setCaretPosition(0);
		// Returns focus to the editor so the caret placed at the error is visible.
		editor.requestFocus();
	}

	public static int getErrorOffset(String source, ScriptException e) {
		int reportedLine = e.getLineNumber();
		if (reportedLine < 0) {
			return -1;
		}

		int line = 1;
		int offset = 0;
		BufferedReader reader;
		try {
			reader = new BufferedReader(new StringReader(source));
			String lineStr;
			boolean first = true;
			while (first) {
				if ((lineStr = reader.readLine()) == null) {
					first = false;
				} else {
					line++;
					if (line > reportedLine) {
						if (!debug) {
							first = false;
							continue;
						}
					}
					offset += (lineStr.length() + 1);
					if (debug) {
						first = false;
					}
				}
			}
			reader.close();

			if (e.getColumnNumber() > 0) {
				offset += e.getColumnNumber();
			}
		} catch (IOException e1) {
			logger.log(Level.WARNING, msgs[2], e1);
		}
		// Writes the reported line, column and computed offset to standard output.
		System.out.println(msgs[1] + e.getLineNumber() + msgs[3] + e.getColumnNumber() + msgs[0] + offset + "");
		return offset;
	}

	public void updateArgsButton() {
		argsButton.setEnabled((arguments != null) && (arguments.size() > 0));
	}

	/**
	 * The dialog is built and centered once, then refilled from the current arguments on each
	 * call. The list is replaced only when the dialog closes with OK; cancelling keeps the old
	 * list.
	 */
	final void editArguments() {

		if (argumentDialog == null) {
			argumentDialog = new ScriptParamDialog();
			argumentDialog.centerDialog();
		}
		argumentDialog.layoutParameters(arguments, null);
		argumentDialog.setVisible(true);
		if (argumentDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
			arguments = argumentDialog.getParameters();
		}
	}

	/**
	 * Both buttons are disabled for the whole run and re-enabled in finally, even on an early
	 * return or an exception. checkScript compiles first, and on failure it has already shown the
	 * error. The script is then prepared again before execute, and a non-null result replaces the
	 * output text.
	 */
	final synchronized void runScript() {
		String sourceCode = editor.getText();
		try {
			checkButton.setEnabled(false);
			runButton.setEnabled(false);
			boolean compiled = checkScript();
			if (!compiled) {
				return;
			}
			script.prepare(sourceCode, arguments);

			String result = script.execute();
			if (result != null) {
				output.setText(result.toString());
				output.setCaretPosition(0);
			}
		} catch (Exception e) {
			showError(sourceCode, e);
		} finally {
			checkButton.setEnabled(true);
			runButton.setEnabled(true);
		}
	}
}
