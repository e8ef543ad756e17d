package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.ui.JComparisonRulePanel;
import com.velbelix.opensphere.xml.extraction.ui.JValueDefPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Editor of one message: the message's node tree on the left, the editor
 * panel of the selected node on the right (top part), and an optional
 * bottom part showing the message's XML (the "editor pane" as first bottom,
 * the "viewer pane" as second bottom).
 */
public class JMsgEditor extends JSplitPane {
	private static final long serialVersionUID = 1L;

	/** plain editing */
	public static final int MODE_EDIT = 0;
	/** nodes can be flagged for comparison */
	public static final int MODE_COMPARISON = 1;
	/** nodes can be flagged for extraction */
	public static final int MODE_EXTRACTION = 2;

	public JMessageTree tree;
	public JComponent firstBottom;
	public JComponent secondBottom;

	private final JMsgListEditor listEditor;
	private final JSplitPane topPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final DetailPane detailPane = new DetailPane();
	private final ActionState actions = new ActionState();
	private GenericMessage message;
	private AbstractMsgEditorPanel panel;
	private int mode;
	private JComparisonRulePanel comparisonPanel;
	private JValueDefPanel extractionPanel;

	public JMsgEditor(JMsgListEditor listEditor, boolean comparisonMode) {
		super(JSplitPane.VERTICAL_SPLIT);
		this.listEditor = listEditor;
		// The constructor only chooses between edit and comparison mode; extraction is reached
		// through setMode.
		this.mode = comparisonMode ? MODE_COMPARISON : MODE_EDIT;
		tree = new JMessageTree(topPane, this);
		tree.setModel(new DefaultTreeModel(null));
		tree.setCellRenderer(new MsgNodeRenderer(this));
		// The previous lead path is passed on so the shown panel's edits are stored into the node
		// that was left, not the newly selected one.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object node = tree.getLastSelectedPathComponent();
				if (node instanceof BaseMessageNode)
					showEditor(((BaseMessageNode) node).getEditor(), e.getOldLeadSelectionPath());
			}
		});
		topPane.setLeftComponent(new JScrollPane(tree));
		topPane.setRightComponent(detailPane);
		topPane.setDividerLocation(200);
		setTopComponent(topPane);
		setBottomComponent(null);
		setOneTouchExpandable(true);
	}

	public JMsgListEditor getListEditor() {
		return listEditor;
	}

	public JMessageTree getTree() {
		return tree;
	}

	public GenericMessage getMessage() {
		return message;
	}

	/** shows a message (null clears the editor). */
	public void setMessage(GenericMessage msg) {
		this.message = msg;
		// The rule panels are dropped so they are rebuilt from the new message's tables on demand.
		comparisonPanel = null;
		extractionPanel = null;
		detailPane.reset();
		// Clearing the panel first means the old panel's pending edits are not stored into a node
		// of the new message.
		panel = null;
		if (msg == null) {
			tree.setModel(new DefaultTreeModel(null));
		} else {
			msg.setTree(tree);
			tree.setModel(new DefaultTreeModel(msg));
			tree.setSelected(msg, true);
			showEditor(msg.getEditor());
		}
		updateView();
	}

	public void clear() {
		setMessage(null);
	}

	/** the panel holding the editor of the selected node. */
	public DetailPane getDetailPane() {
		return detailPane;
	}

	/** the editor panel of the selected node, or null. */
	public AbstractMsgEditorPanel getPanel() {
		return panel;
	}

	/** shows the editor panel of a node. */
	public void showEditor(AbstractMsgEditorPanel editorPanel) {
		showEditor(editorPanel, tree.getSelectionPath());
	}

	/** shows the editor panel of a node; the shown panel's edits go to the node it was shown for (at <code>left</code>). */
	private void showEditor(AbstractMsgEditorPanel editorPanel, TreePath left) {
		// Showing the panel already shown does nothing, so it is neither stored into its own node
		// nor added twice.
		if (panel == editorPanel && editorPanel != null)
			return;
		if (panel != null && left != null && left.getLastPathComponent() instanceof BaseMessageNode)
			panel.storeMessage((BaseMessageNode) left.getLastPathComponent());
		panel = editorPanel;
		detailPane.reset();
		if (editorPanel != null) {
			// Called on every showing, and only when there is a list editor.
			if (listEditor != null)
				editorPanel.onEditorAttached(listEditor);
			detailPane.add(editorPanel, BorderLayout.CENTER);
		}
		detailPane.revalidate();
		detailPane.repaint();
	}

	/** whether the edits of the shown node are complete. */
	public boolean isContentValid() {
		// No panel shown counts as complete.
		return panel == null || panel.isReady();
	}

	/** asks before leaving a node whose edits are incomplete; true if the message may be left. */
	public boolean confirmLeave() {
		if (isContentValid())
			return true;
		return JOptionPane.showConfirmDialog(this, "Discard the incomplete changes of this message?", null,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** refreshes the tree after the message changed. */
	public void refreshView() {
		if (message != null && tree.getModel() instanceof DefaultTreeModel)
			((DefaultTreeModel) tree.getModel()).nodeStructureChanged(message);
		updateView();
	}

	/** refreshes the XML shown in the bottom panes. */
	public void updateView() {
		String xml = message == null ? "" : message.toXml();
		if (firstBottom != null)
			((XmlView) firstBottom).setXml(xml);
		if (secondBottom != null)
			((XmlView) secondBottom).setXml(xml);
	}

	/** builds the XML element of the shown message. */
	public org.dom4j.Element createElement(boolean isXmlLeaf) {
		return message == null ? null : message.createElement(isXmlLeaf);
	}

	public void setEditorPane(boolean visible) {
		// Both panes share the one bottom slot: showing one replaces the other on screen, but the
		// other field stays set and is still refreshed by updateView. The divider puts 70% above.
		firstBottom = visible ? new XmlView() : null;
		setBottomComponent(firstBottom);
		if (visible)
			setDividerLocation(0.7);
		updateView();
	}

	public void setViewerPane(boolean visible) {
		secondBottom = visible ? new XmlView() : null;
		setBottomComponent(secondBottom);
		if (visible)
			setDividerLocation(0.7);
		updateView();
	}

	public boolean hasFirstBottom() {
		return firstBottom != null;
	}

	public boolean hasSecondBottom() {
		return secondBottom != null;
	}

	public void setMode(int mode) {
		this.mode = mode;
		tree.repaint();
	}

	public boolean isComparisonMode() {
		return mode == MODE_COMPARISON;
	}

	public boolean isExtractionMode() {
		return mode == MODE_EXTRACTION;
	}

	/** whether extraction items may be edited. */
	public boolean isExtractionEnabled() {
		return mode == MODE_EXTRACTION;
	}

	public boolean isComparisonEnabled() {
		return mode == MODE_COMPARISON;
	}

	/** flags or unflags a node for comparison. */
	public void setComparisonSelected(BaseMessageNode node, boolean selected) {
		if (!selected)
			node.setComparisonItems((List<Criterion>) null);
		node.applyState(selected);
		updateView();
	}

	/** flags or unflags a node for extraction. */
	public void setExtractionSelected(BaseMessageNode node, boolean selected) {
		if (!selected)
			node.setExtractionItems(null);
		node.applyState(selected);
		updateView();
	}

	/** the comparison rules of the shown message. */
	public JComparisonRulePanel getComparisonRulePanel() {
		if (comparisonPanel == null && message != null)
			comparisonPanel = new JComparisonRulePanel(message.getComparisonTable());
		return comparisonPanel;
	}

	/** the extraction rules of the shown message. */
	public JValueDefPanel getExtractionRulePanel() {
		if (extractionPanel == null && message != null)
			extractionPanel = new JValueDefPanel(message.getExtractionTable());
		return extractionPanel;
	}

	/** whether the editor pane (first bottom) is shown. */
	public boolean isTextViewActive() {
		// True only while the editor pane is the one actually in the bottom slot.
		return firstBottom != null && getBottomComponent() == firstBottom;
	}

	public XmlView getTextView() {
		return (XmlView) firstBottom;
	}

	/** whether the viewer pane (second bottom) is shown. */
	public boolean isRawViewActive() {
		return secondBottom != null && getBottomComponent() == secondBottom;
	}

	public XmlView getRawView() {
		return (XmlView) secondBottom;
	}

	public ActionState getActions() {
		return actions;
	}

	/** the enabled state of the node actions of the tree. */
	public class ActionState {
		public boolean canPaste() {
			// Without a list editor, pasting is always allowed.
			return listEditor == null || listEditor.isEnabled();
		}

		public boolean canMoveUp() {
			Object n = tree.getLastSelectedPathComponent();
			// A node without a parent (the root) or the first child cannot move up.
			return n instanceof BaseMessageNode && ((BaseMessageNode) n).getParent() != null
					&& ((BaseMessageNode) n).getParent().getIndex((BaseMessageNode) n) > 0;
		}

		public boolean canMoveDown() {
			Object n = tree.getLastSelectedPathComponent();
			if (!(n instanceof BaseMessageNode) || ((BaseMessageNode) n).getParent() == null)
				return false;
			BaseMessageNode b = (BaseMessageNode) n;
			return b.getParent().getIndex(b) < b.getParent().getChildCount() - 1;
		}
	}

	/** panel showing the editor of the selected node. */
	public static class DetailPane extends JPanel {
		private static final long serialVersionUID = 1L;

		DetailPane() {
			super(new BorderLayout());
		}

		public void reset() {
			removeAll();
			revalidate();
			repaint();
		}
	}

	/** read-only view of the message XML. */
	public static class XmlView extends JScrollPane {
		private static final long serialVersionUID = 1L;
		private final JTextArea area = new JTextArea();

		XmlView() {
			area.setEditable(false);
			setViewportView(area);
		}

		void setXml(String xml) {
			area.setText(xml);
			area.setCaretPosition(0);
		}

		/** selects the next occurrence of the text after the caret; true if found. */
		public boolean find(String text, boolean matchCase) {
			// Case is ignored by upper-casing both texts. The search starts at the selection end
			// and wraps to the start, e.g. "ab" in "xabab" with 1 to 3 selected finds index 3.
			String all = matchCase ? area.getText() : area.getText().toUpperCase();
			String t = matchCase ? text : text.toUpperCase();
			int i = all.indexOf(t, area.getSelectionEnd());
			if (i < 0)
				i = all.indexOf(t);
			if (i < 0)
				return false;
			area.select(i, i + t.length());
			return true;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		tree.setEnabled(enabled);
		// Only the panel shown now follows this call.
		Component c = panel;
		if (c != null)
			c.setEnabled(enabled);
	}
}
