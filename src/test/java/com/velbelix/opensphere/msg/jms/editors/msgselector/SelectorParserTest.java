/*
 * Checks a selector parser against an editor pane: each valid selector must leave no highlight,
 * and an incomplete one must get exactly one highlight and a tooltip. Text is set on the event
 * thread, and validate runs after each set.
 */
package com.velbelix.opensphere.msg.jms.editors.msgselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The message selector check of the listener dialog: an invalid selector is underlined, a valid one is not. */
class SelectorParserTest {

	@Test
	void parserAcceptsValidSelectorAndMarksInvalidOne() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		// A one-element array holds the pane so the lambda below can assign it.
		JMsgSelectorEditorPane[] pane = new JMsgSelectorEditorPane[1];
		SwingUtilities.invokeAndWait(() -> pane[0] = new JMsgSelectorEditorPane(new JDialog(), 2, 40));
		Parser parser = new Parser(pane[0]);

		// "JMSPriority > 3 * 2" is a complete comparison with arithmetic, so no highlight is
		// expected.
		SwingUtilities.invokeAndWait(() -> pane[0].setText("JMSPriority > 3 * 2"));
		parser.validate();
		assertEquals(0, pane[0].getHighlighter().getHighlights().length);

		// The comparison has no right operand, so the parser is expected to mark one spot and give
		// the pane a tooltip.
		SwingUtilities.invokeAndWait(() -> pane[0].setText("JMSPriority > "));
		parser.validate();
		assertEquals(1, pane[0].getHighlighter().getHighlights().length);
		assertTrue(pane[0].getToolTipText() != null);

		// After a valid text the earlier mark must be cleared again, so validate also removes old
		// highlights.
		SwingUtilities.invokeAndWait(() -> pane[0].setText("JMSPriority >= 4"));
		parser.validate();
		assertEquals(0, pane[0].getHighlighter().getHighlights().length);
	}
}
