package com.velbelix.opensphere.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.action.ActionModel;
import com.japisoft.xmlpad.action.ActionSet;
import com.velbelix.opensphere.LostText;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The XML editor as its own command starts it: it opens the documents given. Its layout positions are lost text. */
class XmlEditorTest {

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a load error shows a modal dialog
	void editorOpensTheDocumentGivenOnItsCommandLine(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		Path doc = Files.writeString(dir.resolve("order.xml"), "<order id=\"7\"/>");
		JMultiDocXMLEditor editor = LostText.assumeBuilt(() -> new JMultiDocXMLEditor(new String[] { doc.toString() }));
		try {
			assertTrue(editor.getActivePanel().getXmlText().contains("order"));
		} finally {
			editor.dispose();
		}
	}

	@Test
	void contextMenuOffersCutCopyPaste() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		XMLContainer container = new XMLContainer();
		try {
			assertTrue(container.getPopupModel().getActions().contains(ActionModel.getActionByName(ActionSet.COPY_ACTION)));
		} finally {
			container.dispose();
		}
	}
}
