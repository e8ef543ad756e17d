package com.velbelix.opensphere.msg.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.jms.MessageBodyNode;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The message editor of the multi-message document editor. */
class MultiMsgDocEditorTest {

	/** Leaving a node of a message keeps its panel's rules in that node, not in the node selected next. */
	@Test
	void leftNodeKeepsItsPanelsRules() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		List<String> stored = new ArrayList<String>();
		// A panel stub that records the node each store call receives; its other methods do
		// nothing.
		class Panel extends AbstractMsgEditorPanel {
			private static final long serialVersionUID = 1L;
			public boolean isReady() { return true; }
			public JComponent[] getToolComponents() { return null; }
			public String getTitle() { return null; }
			public void setTitle(String title) { }
			@Override public void storeMessage(BaseMessageNode node) { stored.add(node.toString()); }
		}
		Panel rootPanel = new Panel(), bodyPanel = new Panel();
		// The root and the body each return their own panel, so a store into the wrong node shows
		// up by name.
		JMSMessage message = new JMSMessage() { public AbstractMsgEditorPanel getEditor() { return rootPanel; } public String toString() { return "root"; } };
		// This clears the children a new message starts with, leaving the body as the only child.
		message.removeAllChildren();
		MessageBodyNode body = new MessageBodyNode(new byte[] { 1 }) { public AbstractMsgEditorPanel getEditor() { return bodyPanel; } };
		message.addChild(body);
		// Everything runs in one invokeAndWait, so any store caused by the selection change has
		// happened before the assert.
		SwingUtilities.invokeAndWait(() -> {
			JMsgEditor editor = new JMsgEditor(null, true);
			editor.getTree().setCellRenderer(new DefaultTreeCellRenderer()); // the message renderer's layout is lost text
			editor.setMessage(message);
			// Selecting the body leaves the root, which must store the root's panel into the root.
			editor.getTree().setSelectionPath(new TreePath(new Object[] { message, body }));
		});
		assertEquals(List.of("root"), stored); // the root's panel stored into the root, not into the body
	}
}
