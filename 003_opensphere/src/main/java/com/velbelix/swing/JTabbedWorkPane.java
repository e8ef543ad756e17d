package com.velbelix.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane of work tabs ({@link WorkTabProvider}s) shown as the bottom part of a split pane.
 * The pane can be shown, hidden and toggled; the toggle action is enabled while there are tabs. A
 * tab is closed from its context menu, unless its provider vetoes.
 */
@SuppressWarnings("serial")
public class JTabbedWorkPane extends JTabbedPane {

	private final JSplitPane splitPane;
	private final Action toggleAction;
	private final List<WorkTabProvider> providers = new ArrayList<WorkTabProvider>();
	/**
	 * Stays -1 until the pane is first hidden. After that it holds the last divider position,
	 * reused on showing.
	 */
	private int dividerLocation = -1;

	public JTabbedWorkPane(JSplitPane splitPane, Action toggleAction) {
		super(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
		this.splitPane = splitPane;
		this.toggleAction = toggleAction;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			// Some platforms raise the popup trigger on press, others on release, so both events
			// are checked.
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		updateToggleAction();
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		// The index is taken when the menu opens. Providers are kept in tab order, so a tab index
		// picks its provider.
		final int index = indexAtLocation(e.getX(), e.getY());
		if (index < 0)
			return;
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Close");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				removeWorkTab(providers.get(index));
			}
		});
		menu.add(item);
		menu.show(this, e.getX(), e.getY());
	}

	/** Whether the pane is shown in the split pane. */
	private boolean isWorkTabsShown() {
		return splitPane.getBottomComponent() == this;
	}

	/** Shows the pane as the bottom part of the split pane, or takes it out. */
	public void showWorkTabs(boolean show) {
		if (show == isWorkTabsShown())
			return;
		if (show) {
			splitPane.setBottomComponent(this);
			// On first showing, the top part gets 70 percent of the split.
			if (dividerLocation > 0)
				splitPane.setDividerLocation(dividerLocation);
			else
				splitPane.setDividerLocation(0.7);
		} else {
			// Saved before removal, because the location is lost once the bottom component is
			// gone.
			dividerLocation = splitPane.getDividerLocation();
			splitPane.setBottomComponent(null);
		}
		splitPane.revalidate();
	}

	public void toggleWorkTabs() {
		showWorkTabs(!isWorkTabsShown());
	}

	/** Adds the tab, or selects it if its component is already shown. */
	public void addWorkTab(WorkTabProvider provider) {
		// A provider whose component is already a tab is never added twice; that tab is selected
		// instead.
		int index = indexOfComponent(provider.getComponent());
		if (index < 0) {
			providers.add(provider);
			addTab(provider.getTitle(), provider.getIcon(), provider.getComponent());
			index = getTabCount() - 1;
		}
		setSelectedIndex(index);
		updateToggleAction();
	}

	/**
	 * Closes the tab unless its provider vetoes; the veto's message is shown.
	 *
	 * @return whether the tab was closed
	 */
	private boolean removeWorkTab(WorkTabProvider provider) {
		try {
			// A throw here keeps the tab open, and nothing below runs.
			provider.workTabWillBeRemoved();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), provider.getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		int index = indexOfComponent(provider.getComponent());
		if (index >= 0)
			removeTabAt(index);
		providers.remove(provider);
		provider.workTabWasRemoved();
		// The pane hides itself when its last tab closes.
		if (getTabCount() == 0)
			showWorkTabs(false);
		updateToggleAction();
		return true;
	}

	private void updateToggleAction() {
		if (toggleAction != null)
			toggleAction.setEnabled(getTabCount() > 0);
	}
}
