/*
 * Displays run notices in one of two views chosen at construction: a table whose rows read a
 * shared Vector of Notice objects, or a read-only styled text pane. addNotices appends to the
 * Vector under its lock, then updates both the table and the styled document on the Swing event
 * thread, so the document holds the text even in table mode. clear and setText empty both views,
 * and a shared popup menu offers printing and clearing on either one. Table colors come from each
 * notice's type, and a double click in the text column opens a property dialog for that notice
 * instead of editing it.
 */
package com.velbelix.opensphere.notice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Shows the notices of a run: a table of time and text, or - when styled - a text pane. A notice's detail is shown
 * in a dialog on double click; the pane can be printed.
 */
public class JMessagePane extends JComponent {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Time", "Message" };
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

	/** Types of notices shown in the error and success colors. */
	public static final String ERROR = "error";
	public static final String SEVERE = "severe";
	public static final String SUCCESS = "success";

	/**
	 * Fixed at construction; it decides which view is placed in the scroll pane, while both keep
	 * being filled.
	 */
	boolean styled;
	/**
	 * Locked wherever its size and contents must agree, because notices may be added from program
	 * threads while the event thread renders.
	 */
	Vector<Notice> messages = new Vector<Notice>();
	JTextPane editorPane = new JTextPane();
	/**
	 * Replaced by clear rather than emptied; code running on the event thread reads the field
	 * anew, so later inserts go to the new document.
	 */
	DefaultStyledDocument styledDocument = new DefaultStyledDocument();

	private final NoticeTableModel tableModel = new NoticeTableModel();
	private final JTable table = new JTable(tableModel);

	private Color successColor = new Color(0, 128, 0);
	private Color errorColor = new Color(200, 0, 0);
	private Color textColor = Color.black;
	private Color backgroundColor = Color.white;

	public JMessagePane() {
		this(false);
	}

	/**
	 * @param styled true to show the notices as styled text instead of a table
	 */
	public JMessagePane(boolean styled) {
		this.styled = styled;
		setLayout(new BorderLayout());
		editorPane.setEditable(false);
		editorPane.setStyledDocument(styledDocument);
		table.setBackground(backgroundColor);
		table.setShowGrid(false);
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(0).setMaxWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(600);
		table.setDefaultRenderer(Object.class, new NoticeRenderer());
		table.getColumnModel().getColumn(1).setCellEditor(new MessageTableCellEditor());
		// Only one view joins the component hierarchy; the other still receives every notice.
		add(new JScrollPane(styled ? (JComponent) editorPane : table), BorderLayout.CENTER);
		PopupListener popupListener = new PopupListener();
		table.addMouseListener(popupListener);
		editorPane.addMouseListener(popupListener);
	}

	/**
	 * Appends a message.
	 *
	 * @param text  the message
	 * @param style its style (type)
	 */
	public void addMessage(String text, String style) {
		// The style is also used as the notice type, so a style named error or success also picks
		// the table color.
		addNotices(new Notice[] { new Notice(style, style, text) });
	}

	public void addNotices(final Notice[] notices) {
		if (notices == null || notices.length == 0)
			return;
		final int first;
		synchronized (messages) {
			// Captured under the lock so that the inserted rows are exactly first to
			// first+length-1; for example, with 3 stored notices and 2 added, rows 3 to 4 are
			// announced.
			first = messages.size();
			for (Notice n : notices)
				messages.add(n);
		}
		// Model events and document changes happen on the event thread; runOnEdt runs inline there
		// and otherwise queues in call order, so a clear followed by an add from one thread keeps
		// its order.
		runOnEdt(() -> {
			tableModel.fireTableRowsInserted(first, first + notices.length - 1);
			// also when shown as a table: Print... prints this text
			for (Notice n : notices) {
				try {
					styledDocument.insertString(styledDocument.getLength(), n.getText() + "\n",
							n.style == null ? null : editorPane.getStyle(n.style));
				} catch (BadLocationException e) {
					// cannot happen at the document's end
				}
			}
			// In styled mode the table is not showing, so the scroll is skipped.
			if (table.isShowing())
				table.scrollRectToVisible(table.getCellRect(tableModel.getRowCount() - 1, 0, true));
		});
	}

	/**
	 * Replaces all messages with the given text.
	 */
	public void setText(String text) {
		clear();
		// Null or empty text leaves the pane cleared, with no blank row added.
		if (text != null && text.length() > 0)
			addMessage(text, null);
	}

	public void clear() {
		synchronized (messages) {
			messages.clear();
		}
		runOnEdt(() -> {
			tableModel.fireTableDataChanged();
			styledDocument = new DefaultStyledDocument();
			editorPane.setStyledDocument(styledDocument);
		});
	}

	public void refresh() {
		runOnEdt(() -> {
			tableModel.fireTableDataChanged();
			repaint();
		});
	}

	/**
	 * Prints the messages, in the background.
	 */
	public void print() {
		new JMessagePane$1(this).start();
	}

	/**
	 * @return the model of the notices: columns time and text; column -1 gives the {@link Notice} of a row
	 */
	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	public Color getSuccessColor() {
		return successColor;
	}

	public Color getErrorColor() {
		return errorColor;
	}

	public Color getTextColor() {
		return textColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	private static void runOnEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Types are matched ignoring case, so SEVERE gives errorColor; null, empty or unknown types
	 * fall back to textColor.
	 */
	Color colorOf(Notice notice) {
		String type = notice.getType();
		if (type == null || type.length() == 0)
			return textColor;
		if (type.equalsIgnoreCase(ERROR) || type.equalsIgnoreCase(SEVERE))
			return errorColor;
		if (type.equalsIgnoreCase(SUCCESS))
			return successColor;
		return textColor;
	}

	/**
	 * Offers printing and clearing the messages.
	 */
	class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			showPopup(e);
		}

		private void showPopup(MouseEvent e) {
			// Checked on both press and release because platforms differ in which of the two is
			// the popup trigger.
			if (!e.isPopupTrigger())
				return;
			JPopupMenu menu = new JPopupMenu();
			JMenuItem printItem = new JMenuItem("Print...");
			printItem.addActionListener(ev -> print());
			menu.add(printItem);
			JMenuItem clearItem = new JMenuItem("Clear");
			clearItem.addActionListener(ev -> clear());
			menu.add(clearItem);
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	class NoticeTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return messages.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		public Object getValueAt(int row, int column) {
			Notice notice;
			synchronized (messages) {
				// Bounds are checked under the lock because a concurrent clear may shrink the list
				// after the table has asked for a row.
				if (row < 0 || row >= messages.size())
					return null;
				notice = messages.get(row);
			}
			switch (column) {
			// Column -1 is not a real column; the renderer and the detail code use it to fetch the
			// Notice itself.
			case -1:
				return notice;
			case 0:
				return TIME_FORMAT.format(notice.time);
			default:
				return notice.getText();
			}
		}
	}

	class NoticeRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row,
				int column) {
			// The super call resets the foreground of this shared renderer, so the notice color
			// must be set after it; selected rows keep the selection color.
			super.getTableCellRendererComponent(t, value, selected, focus, row, column);
			Notice notice = (Notice) tableModel.getValueAt(row, -1);
			if (!selected && notice != null)
				setForeground(colorOf(notice));
			return this;
		}
	}

	/**
	 * Shows the detail of a notice in a dialog on double click.
	 */
	class MessageTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;

		NoticePropertyDialog detailDialog;
		boolean showPending;

		public boolean isCellEditable(EventObject e) {
			// Never starts editing: a double click only opens the detail, and returning false
			// keeps the table out of edit mode even though the model marks column 1 editable.
			if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() >= 2) {
				// rowAtPoint gives -1 outside any row; getValueAt then returns null and showDetail
				// stops.
				showDetail(table.rowAtPoint(((MouseEvent) e).getPoint()));
			}
			return false;
		}

		public Object getCellEditorValue() {
			return null;
		}

		public Component getTableCellEditorComponent(JTable t, Object value, boolean selected, int row, int column) {
			return new JLabel(value == null ? "" : value.toString());
		}

		private void showDetail(int row) {
			Notice notice = (Notice) tableModel.getValueAt(row, -1);
			// showPending keeps the dialog from being refilled while a showing is still pending.
			if (notice == null || showPending)
				return;
			if (detailDialog == null)
				detailDialog = new NoticePropertyDialog();
			// The dialog is created once and reused, and its rows are replaced each time with the
			// time, type and text of the notice.
			DefaultTableModel model = (DefaultTableModel) detailDialog.getPropertyTable().getModel();
			model.setRowCount(0);
			model.addRow(new Object[] { COLUMNS[0], TIME_FORMAT.format(notice.time) });
			model.addRow(new Object[] { "Type", notice.getType() });
			model.addRow(new Object[] { COLUMNS[1], notice.getText() });
			// Set before the thread starts, so a double click arriving in the meantime returns
			// early at the check above.
			showPending = true;
			new JMessagePane$MessageTableCellEditor$3(this).start();
		}
	}
}
