/*
 * Lets a user pick a database connection and edit SQL text for a request, then parse that text
 * into statements. The constructor builds a connection area (connect panel plus browse button)
 * above an SQL area (status label plus highlighted text pane), then calls setState without
 * loading. setState sets the label from the request's status and can fill the fields and text
 * through loadState. executeSql validates and opens the connection, then parses the text with a
 * keyword list chosen by status. When applying, it stores the connection, text and statements back
 * into the request and closes the source in every case.
 */
package com.velbelix.opensphere.database;

import com.Ostermiller.Syntax.HighlightedDocument;
import com.velbelix.database.DataBase;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class JSQLPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * When true, loadState opens the connection chooser if the request carries no connection.
	 */
	private boolean promptOnEmpty;
	/**
	 * Owning dialog, refocused after chooseConnection ends, whether it succeeded, was cancelled or
	 * failed.
	 */
	private JDialog dialog;
	private JButton browseButton = new JButton(JSQLPanel.strings[40]);
	private JDBCConnectPanel connectPanel;
	/**
	 * Request being shown; executeSql reads its status and, when applying, writes its results into
	 * it.
	 */
	private SqlRequest state;
	private JTextPane sqlTextPane;
	private JLabel statusLabel = new JLabel();
	/**
	 * Filled once in the static initializer and used for labels, layout positions, messages and
	 * keyword lists.
	 */
	private static final String[] strings;
	
	static {
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "" };
		// The loop indexes encoded by strs.length, so both arrays must stay at 43 entries.
		String[] strs = new String[43];
		for (int index = 0; index < strs.length; index++) {
			strs[index] = decode(encoded[index]);
		}
		strings = strs;
	}

	// Reverses the XOR encoding of the string table using a five-value repeating key.
	private static String decode(String code) {
		char[] chars = code.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends on the position modulo 5, so it repeats every five characters; index
			// 7 falls in case 2.
			switch (i % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded entries share one instance.
		return new String(chars).intern();
	}
	
	public JSQLPanel(JDialog parentDialog, SqlRequest request,
			boolean promptIfEmpty) {
		this.dialog = parentDialog;
		this.promptOnEmpty = promptIfEmpty;
		this.browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JSQLPanel.this.chooseConnection();
			}
		});
		// Seeded from the request's connection here; loadState refills it later.
		this.connectPanel = new JDBCConnectPanel(request.getConnection());
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
		buttonPanel.add(this.browseButton);
		final JPanel connectionPanel = new JPanel(new BorderLayout());
		connectionPanel.add(this.connectPanel, strings[36]);
		connectionPanel.add(buttonPanel, strings[39]);
		HighlightedDocument sqlDocument = new HighlightedDocument();
		this.sqlTextPane = new JTextPane(sqlDocument);
		SubVarMarkerChooser.install(this.sqlTextPane);
		JScrollPane sqlScrollPane = new JScrollPane(this.sqlTextPane);
		JPanel sqlPanel = new JPanel(new BorderLayout(0, 0));
		sqlPanel.add(this.statusLabel, strings[37]);
		sqlPanel.add(sqlScrollPane, strings[41]);
		setLayout(new BorderLayout());
		add(connectionPanel, strings[38]);
		add(sqlPanel, strings[42]);
		// Passing false keeps construction from filling fields or opening the chooser.
		setState(request, false);
	}
	
	public void setState(SqlRequest request, boolean load) {
		this.state = request;
		// Statuses 100, 200, 250, 300 and 350 each pick a label; any other value, 400 included,
		// gets the last one.
		if (request.status == 100)
			this.statusLabel.setText(strings[5]);
		else if (request.status == 200)
			this.statusLabel.setText(strings[8]);
		else if (request.status == 250)
			this.statusLabel.setText(strings[4]);
		else if (request.status == 300)
			this.statusLabel.setText(strings[6]);
		else if (request.status == 350)
			this.statusLabel.setText(strings[1]);
		else
			this.statusLabel.setText(strings[7]);
		// Errors from loadState are shown in a dialog rather than thrown to the caller.
		if (load)
			try {
				loadState();
			} catch (Exception e) {
				JOptionDialog.showException(this, strings[2], strings[3],
						e);
			}
	}
	
	protected void loadState() throws Exception {
		this.connectPanel.fillFields(this.state.getConnection());
		// Fields are filled first, so a connection picked in the chooser overwrites them.
		if (this.state.getConnection() == null && this.promptOnEmpty)
			chooseConnection();
		// The SQL text is set whatever the chooser outcome.
		this.sqlTextPane.setText(this.state.getText());
	}
	
	private void chooseConnection() {
		try {
			// A null result means nothing was chosen; returning leaves the fields as they were.
			ConnectionSource source = ConnectionSource.open(true);
			if (source == null)
				return;
			this.connectPanel.fillFields(source);
			this.connectPanel.requestFocus();
		} catch (Exception e) {
			JOptionDialog.showException(strings[0], e);
		} finally {
			this.dialog.requestFocus();
		}
	}
	
	public boolean executeSql(boolean apply) {
		ConnectionSource source = null;
		try {
			// With apply, connect() must succeed before validateInput runs; without it, only
			// validation runs.
			if (apply)
				if (!this.connectPanel.connect())
					return false;
			if (!this.connectPanel.validateInput())
				return false;
			source = this.connectPanel.buildConnection();
			if (source == null)
				return false;
			// Opened only if needed; the finally block closes it either way.
			if (!source.isOpen())
				source.open();
			String sqlText = this.sqlTextPane.getText();
			String[] statements;
			// The status picks the keyword list passed to the parser; 100 passes true as the
			// fourth argument and 400 passes no list. An unknown status throws, which the catch
			// below reports before returning false.
			if (this.state.status == 100) {
				statements = DataBase.parseStatements(sqlText, new String[] { strings[24] }, source.getDriver(), true, -1);
			} else if (this.state.status == 200) {
				statements = DataBase.parseStatements(sqlText, new String[] { strings[32], strings[30], strings[13], strings[17] }, source.getDriver(), false, -1);
			} else if (this.state.status == 250) {
				statements = DataBase.parseStatements(sqlText, new String[] { strings[11],strings[18], strings[22] }, source.getDriver(), false, -1);
			} else if (this.state.status == 300) {
				statements = DataBase.parseStatements(sqlText, new String[] {strings[34], strings[16], strings[25],strings[19], strings[31], strings[28], strings[14], strings[23],strings[9] }, source.getDriver(), false, -1);
			} else if (this.state.status == 350) {
				statements = DataBase.parseStatements(sqlText, new String[] { strings[12], strings[21],strings[29], strings[35], strings[15],strings[10], strings[33], strings[20] }, source.getDriver(), false, -1);
			} else if (this.state.status == 400) {
				statements = DataBase.parseStatements(sqlText, null, source.getDriver(), false, -1);
			} else {
			    throw new SQLException(strings[26] + this.state.status + "");
			}	
			// Without apply the parse serves only as a check, and the request is left unchanged.
			if (apply) {
				ConnectionSource.remember(source);
				this.state.setConnection(source);
				this.state.sqlText = sqlText;
				this.state.statements = statements;
			}
		} catch (Exception e) {
			// Any failure is reported and yields false; the finally block still closes an opened
			// source.
			JOptionDialog.showException(strings[27], e);
			return false;
		} finally {
			if (source != null)
				source.close();
		}
		return true;
	}
	
	public SqlRequest getState() {
		return this.state;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the text pane and browse button change; the connect panel keeps its state.
		this.sqlTextPane.setEnabled(enabled);
		this.browseButton.setEnabled(enabled);
	}
}
