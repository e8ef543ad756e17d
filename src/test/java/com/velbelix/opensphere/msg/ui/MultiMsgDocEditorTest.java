package com.velbelix.opensphere.msg.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.velbelix.opensphere.LostText;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The multi-message document editor opens two message files side by side. Its layout positions are lost text. */
class MultiMsgDocEditorTest {

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a load error shows a modal dialog
	void editorOpensTwoMessageFiles(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		JMSMessageFactory factory = new JMSMessageFactory();
		File first = dir.resolve("first.jms").toFile();
		File second = dir.resolve("second.jms").toFile();
		ClassAvailability.chooserFor(factory).exportMessages(first, List.<GenericMessage>of(new JMSMessage(), new JMSMessage()), false);
		ClassAvailability.chooserFor(factory).exportMessages(second, List.<GenericMessage>of(new JMSMessage(), new JMSMessage()), false);

		JMultiMsgDocEditor editor = LostText.assumeBuilt(() -> new JMultiMsgDocEditor(factory, first.getPath(), second.getPath()));
		try {
			assertEquals(2, editor.getActiveEditor().getMessages().size());
		} finally {
			editor.dispose();
		}
	}
}
