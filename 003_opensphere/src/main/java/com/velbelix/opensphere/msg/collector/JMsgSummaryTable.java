/*
 * Shows a MsgSummary as a single-selection table and turns user gestures into calls on that
 * summary and on the owning browser. The constructor installs the summary as the model, sizes the
 * columns from it and wires the listeners. Settled selection changes go to
 * browser.onSelectionChanged, double clicks show the selected entry, and context clicks build a
 * fresh MenuAllMsgSummary for the clicked row. The menu reads the current selection while it is
 * built, so handlePopupTrigger selects the row first. Menu labels are decoded once in a static
 * block and are later matched by text when an item fires.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.swing.JOptionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Table showing a message summary, with a context menu for its entries.
 */
class JMsgSummaryTable extends JTable
{
	private static Logger logger = Logger.getLogger(JMsgSummaryTable.class.getName());
	protected MsgSource menuSource;
	protected JMsgSummaryBrowser browser;
	protected MsgSummary summary;

	/**
	 * Reverses the XOR obfuscation of embedded string constants.
	 */
	private static String decode(String text)
	{
		// Each char is XORed with key[i % 5], so index 7 uses key[2]. Applying the same key twice
		// restores the input, and intern makes equal results share one instance.
		int[] key = { 22, 89, 100, 10, 84 };
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	/**
	 * @param menuSource
	 * @param browser
	 * @param summary
	 */
	public JMsgSummaryTable(MsgSource menuSource, JMsgSummaryBrowser browser, MsgSummary summary)
	{
		super();

		this.menuSource = menuSource;
		this.browser = browser;
		this.summary = summary;

		this.setModel(summary);

		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setSelectionBackground(Color.lightGray);
		this.setSelectionForeground(Color.black);
		this.setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);

		// Preferred widths come from the model, one per column index, so getColumnCount and
		// getColumnWidth must agree.
		for (int i = 0, n = summary.getColumnCount(); i < n; i++)
		{
			this.getColumnModel().getColumn(i).setPreferredWidth(summary.getColumnWidth(i));
		}

		this.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Only the final event of a drag or keyboard run reaches the browser, not each
				// intermediate one.
				if (!e.getValueIsAdjusting())
				{
					JMsgSummaryTable.this.browser.onSelectionChanged(e);
				}
			}
		});

		this.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				handlePopupTrigger(e);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The row comes from the selection the first click set, not from the click
				// position.
				if (e.getClickCount() == 2)
				{
					JMsgSummaryTable.this.summary.showEntryMessage(getSelectedRow());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				handlePopupTrigger(e);
			}
		});

		if (summary.getCellRenderer() != null)
		{
			this.setDefaultRenderer(Object.class, summary.getCellRenderer());
		}
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);

		// When an insert leaves exactly one row, as when the first entry arrives in an empty
		// table, row 0 is selected so the browser is notified without a click. Later inserts leave
		// the existing selection alone.
		if (e.getType() == TableModelEvent.INSERT && this.getRowCount() == 1)
		{
			this.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Returns the source field of the entry at the selected row, so a row must be selected.
	 */
	public Object getSelectedMessage()
	{
		return summary.getEntry(this.getSelectedRow()).source;
	}

	public void handlePopupTrigger(MouseEvent e)
	{
		// Clicks with Shift, Ctrl or Alt held never open the menu.
		if (e.isShiftDown() || e.isControlDown() || e.isAltDown())
		{
			return;
		}

		// AWT sets the meta flag for right-button events, so this reacts on press or release. The
		// row is selected before the menu is built because the menu reads getSelectedMessage, and
		// clicks outside any row do nothing.
		if (e.isMetaDown())
		{
			int r = this.rowAtPoint(e.getPoint());
			if (r >= 0)
			{
				this.setRowSelectionInterval(r, r);
			}
			else
			{
				return;
			}

			// A new menu is built on every click, so its supplied entries are bound to the row
			// just selected.
			JPopupMenu popup = new MenuAllMsgSummary().getPopupMenu();
			popup.show((Component) e.getSource(), e.getX(), e.getY());
		}
	}

	public void openSelectedRow()
	{
		int row = this.getSelectedRow();
		if (row < 0)
		{
			// With no selection, showMessage(null) is called instead of showing an entry.
			summary.showMessage(null);
			return;
		}

		this.summary.showEntryMessage(row);
	}

	/**
	 * Context menu for one row, with openItem and showAllItem above the entries from menuSource,
	 * and exportItem and deleteItem below them. Each item reports to this one listener.
	 */
	class MenuAllMsgSummary extends JMenu implements ActionListener
	{
		static final String showAllLabel;
		static final String exportLabel;
		static final String openLabel;
		static final String deleteLabel;

		private ImageIcon showAllIcon = IconLoader.getIcon(labels[10]); //$NON-NLS-1$
		private JMenuItem showAllItem = new JMenuItem(labels[7], 'A');

		private ImageIcon exportIcon = IconLoader.getIcon(labels[9]); //$NON-NLS-1$
		private JMenuItem exportItem = new JMenuItem(labels[5], 'S');

		private ImageIcon openIcon = IconLoader.getIcon(labels[8]); //$NON-NLS-1$
		private JMenuItem openItem = new JMenuItem(labels[13], 'H');

		private ImageIcon deleteIcon = IconLoader.getIcon(labels[6]); //$NON-NLS-1$
		private JMenuItem deleteItem = new JMenuItem(labels[11], 'M');

		private static final String[] labels;

		/**
		 * Runs once for the class, before any instance initializer reads labels.
		 */
		static
		{
			exportLabel = decode("");
			deleteLabel = decode("");
			showAllLabel = decode("");
			openLabel = decode("");

			String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
			String[] decoded = new String[encoded.length];
			for (int i = 0; i < encoded.length; i++)
			{
				decoded[i] = decode(encoded[i]);
			}
			labels = decoded;
		}

		public MenuAllMsgSummary()
		{
			super(labels[12]); //$NON-NLS-1$
			// Each fixed item's accelerator is Ctrl plus its mnemonic letter, so openItem with 'H'
			// becomes Ctrl+H.
			int mask = InputEvent.CTRL_MASK;

			openItem.setIcon(openIcon);
			openItem.setAccelerator(KeyStroke.getKeyStroke(openItem.getMnemonic(), mask));
			openItem.addActionListener(this);
			this.add(openItem);

			showAllItem.setIcon(showAllIcon);
			showAllItem.setAccelerator(KeyStroke.getKeyStroke(showAllItem.getMnemonic(), mask));
			showAllItem.addActionListener(this);
			this.add(showAllItem);

			this.addSeparator();

			// Each supplied entry receives the summary if it is MsgActionAware and is bound to the
			// current message. After removeAllActionListeners, this menu is attached as its
			// listener, and then the entry is added.
			MsgMenuItem[] entries = menuSource.getEntries();
			if (entries != null)
			{
				for (MsgMenuItem mi : entries)
				{
					if (mi instanceof MsgActionAware)
					{
						((MsgActionAware) mi).setSummary(summary);
					}
					mi.setMessage(getSelectedMessage());

					mi.removeAllActionListeners();
					mi.addActionListener(this); // avaliar a necessidade de desatachar listeners
					this.add(mi);
				}

				this.addSeparator();
			}

			exportItem.setIcon(exportIcon);
			exportItem.setAccelerator(KeyStroke.getKeyStroke(exportItem.getMnemonic(), mask));
			exportItem.addActionListener(this);
			this.add(exportItem);

			deleteItem.setIcon(deleteIcon);
			deleteItem.setAccelerator(KeyStroke.getKeyStroke(deleteItem.getMnemonic(), mask));
			deleteItem.addActionListener(this);
			this.add(deleteItem);

		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			// Items whose Action is MsgActionAware or MsgMenuItem run that action and stop. The
			// fixed items are told apart by comparing their text with entries of labels, and text
			// that matches none of them is ignored.
			JMenuItem sourceItem = (JMenuItem) event.getSource();
			
			if(sourceItem.getAction() instanceof MsgActionAware){
				((MsgActionAware) sourceItem.getAction()).execute();
				return;
			}
			if(sourceItem.getAction() instanceof MsgMenuItem){
				((MsgMenuItem) sourceItem.getAction()).execute();
				return;
			}

			if (sourceItem.getText().equals(labels[3]))
			{
				int ix = JMsgSummaryTable.this.getSelectedRow();
				summary.showEntryMessage(ix);
				return;
			}

			if (sourceItem.getText().equals(labels[0]))
			{
				summary.showAllMessages();
				return;
			}

			if (sourceItem.getText().equals(labels[2]))
			{
				int ix = JMsgSummaryTable.this.getSelectedRow();
				summary.openMessageAt(ix);
				return;
			}

			if (!sourceItem.getText().equals(labels[4]))
			{
				return;
			}

			try
			{
				// A null file is passed to exportToFile, and any exception is handed to
				// JOptionDialog.showException with labels[1] rather than propagating.
				summary.exportToFile((File) null);
			}
			catch (Exception ex)
			{
				JOptionDialog.showException(labels[1], ex);
			}
		}
	}
}
