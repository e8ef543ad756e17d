/*
 * Builds the application's main toolbar as a left-aligned, gapless row of buttons taken from
 * ActionType. Separators group the buttons into save, project, import/export, run, editor,
 * message, detector and other sections. Most buttons send their clicks to the frame, to the
 * project actions from RuntimeEnv, or to static JMainFrame methods. Several buttons start
 * disabled, and updateProjectButtons or setButtonEnabled switch them later; both reach the buttons
 * again through ActionType.getjButton(), because the toolbar keeps no fields for them. Detector
 * buttons are added only when RV support or the JMS factory class is reported available, and the
 * remaining public methods change listeners, enablement and tooltips for each action.
 */
package com.velbelix.opensphere;

import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.JToolBarButton;
import com.velbelix.util.XString;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Main Tool Bar component
 *
 */
public class JMainToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;
	/**
	 * Text shown with the exception details when saving fails; unmask produces it once, when the
	 * class is loaded.
	 */
	private static final String SAVE_ERROR_MESSAGE = unmask("");
	private JMainFrame mainFrame;

	/**
	 * Creates the toolBar for the application
	 * 
	 * @param mainFrame the application frame the buttons act on
	 */
	public JMainToolBar(JMainFrame mainFrame) {
		super();
		this.mainFrame = mainFrame;
		// Left alignment with zero horizontal and vertical gaps packs the buttons edge to edge, so
		// the separators added below are the only spacing.
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JButton butSave = ActionType.SAVE.getjButton();
		// Save starts disabled and can be enabled later through setButtonEnabled(ActionType.SAVE,
		// true).
		butSave.setEnabled(false);
		butSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exceptions from the static save are caught and shown in an exception dialog, so
				// they do not propagate out of the event-dispatch listener.
				try {
					JMainFrame.save();
				} catch (Exception x) {
					JOptionDialog.showException(SAVE_ERROR_MESSAGE, x);
				}
			}
		});
		
		add(butSave);

		// Groups operations
		// ---------------------------------------------------------------------------------------------------
		JButton butAddFolder = ActionType.ADD_FOLDER.getjButton();
		// Starts disabled; updateProjectButtons enables it once it is passed a non-null project,
		// and the same holds for the test-suite button.
		butAddFolder.setEnabled(false);
		
		add(butAddFolder);
		butAddFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RuntimeEnv.getInstance().getProjectActions().addFolder();
			}
		});

		JButton butAddTestSuite = ActionType.ADD_TESTSUITE.getjButton();
		butAddTestSuite.setEnabled(false);
		add(butAddTestSuite);
		butAddTestSuite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RuntimeEnv.getInstance().getProjectActions().addTestSuite();
			}
		});

		JButton butAddTestCase = ActionType.ADD_TESTCASE.getjButton();
		butAddTestCase.setEnabled(false);
		add(butAddTestCase);

	

		// Each separator is 2 pixels wide at the standard button height; the same size is used for
		// every group below.
		addSeparator(new Dimension(2, JToolBarButton.BUT_HEIGHT));	// INPORT EXPORT BUTTON
		JButton butImport = ActionType.IMPORT.getjButton();
		butImport.setEnabled(false);
		add(butImport);

		JButton butExport = ActionType.EXPORT.getjButton();
		butExport.setEnabled(false);
		add(butExport);

		// Run commands
		// ---------------------------------------------------------------------------------------------------
		addSeparator(new Dimension(2, JToolBarButton.BUT_HEIGHT));
		JButton butStart = ActionType.START.getjButton();
		butStart.setEnabled(false);
		add(butStart);

		JButton butStop = ActionType.STOP.getjButton();
		butStop.setEnabled(false);
		add(butStop);

		// Editors
		// ---------------------------------------------------------------------------------------------------
		addSeparator(new Dimension(2, JToolBarButton.BUT_HEIGHT));
		JButton butXMLEditor = ActionType.XML_EDITOR.getjButton();
		butXMLEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.openXmlEditor();
			}
		});
		add(butXMLEditor);

		JButton butHexEditor = ActionType.HEX_EDITOR.getjButton();
		butHexEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.openHexEditor();
			}
		});
		add(butHexEditor);

		// Msg generator
		// ---------------------------------------------------------------------------------------------------
		addSeparator(new Dimension(2, JToolBarButton.BUT_HEIGHT));
		JButton butMsgDlg = ActionType.MSG_DLG.getjButton();
		butMsgDlg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JMainFrame.openMessageDialog();
			}
		});
		add(butMsgDlg);

		JButton multiMessageGeneratorButton = ActionType.MULTI_MSG_DOC_EDITOR.getjButton();
		multiMessageGeneratorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JMainFrame.openMultiMessageDocEditor();
			}
		});
		add(multiMessageGeneratorButton);

		// Message detectors
		// ---------------------------------------------------------------------------------------------------
		if (RuntimeEnv.getInstance().isRvAvailable()) {
			JButton butRvMsgDetector = ActionType.RV_MSG_DETECTOR.getjButton();
			butRvMsgDetector.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainFrame.openRvMessageDetector();
				}
			});
			add(butRvMsgDetector);
		}
		// The topic and queue detector buttons are added together, and only when ClassAvailability
		// reports JMSMessageFactory as available.
		if (ClassAvailability.isAvailable(JMSMessageFactory.class)) {
			JButton butJMSTopicMsgDetector = ActionType.JMS_TOPIC_MSG_DETECTOR.getjButton();
			butJMSTopicMsgDetector.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainFrame.openJmsTopicMessageDetector();
				}
			});
			add(butJMSTopicMsgDetector);	// JMS TOPIC DETECTOR
			
			JButton butJMSQueueMsgDetector = ActionType.JMS_QUEUE_MSG_DETECTOR.getjButton();
			butJMSQueueMsgDetector.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mainFrame.openJmsQueueMessageDetector();
				}
			});
			add(butJMSQueueMsgDetector);	// JMS QUEUE DETECTOR
		}

		// Others
		// ---------------------------------------------------------------------------------------------------
		addSeparator(new Dimension(2, JToolBarButton.BUT_HEIGHT));
		JButton butRespPane = ActionType.TOGGLE_WORK_TABS.getjButton();
		// Starts disabled and, when clicked, acts directly on the frame's mainPanel field.
		butRespPane.setEnabled(false);
		butRespPane.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.mainPanel.toggleWorkTabs();
			}
		});
		add(butRespPane);

		JButton butPublishTestReport = ActionType.PUBLISH_TEST.getjButton();
		butPublishTestReport.setEnabled(false);
		butPublishTestReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RuntimeEnv.getInstance().getProjectActions().publishTest();
			}
		});
		add(butPublishTestReport);

		// Publish and export-war start disabled; together with add-folder and add-test-suite they
		// are the buttons that updateProjectButtons switches.
		JButton butExportProject = ActionType.EXPORT_WAR.getjButton();
		butExportProject.setEnabled(false);
		butExportProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RuntimeEnv.getInstance().getProjectActions().exportWar();
			}
		});
		add(butExportProject);

		addSeparator(new Dimension(2, JToolBarButton.BUT_HEIGHT));
		JButton butHelp = ActionType.HELP.getjButton();
		butHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JMainFrame.showHelp();
			}
		});
		add(butHelp);

	}

	/**
	 * Updates the state of buttons for a project
	 * 
	 * @param runConfig the current project, or null when none is open
	 */
	public void updateProjectButtons(Project runConfig) {

		// A non-null project enables these four project-scoped buttons and null disables them;
		// save, test case, import, export, run and toggle buttons are left unchanged.
		ActionType.ADD_FOLDER.getjButton().setEnabled(runConfig != null);
		ActionType.ADD_TESTSUITE.getjButton().setEnabled(runConfig != null);
		ActionType.PUBLISH_TEST.getjButton().setEnabled(runConfig != null);
		ActionType.EXPORT_WAR.getjButton().setEnabled(runConfig != null);
	}

	/**
	 * Adds a listener to the button of an action, optionally removing the existing ones first.
	 * 
	 * @param actionType
	 * @param listener
	 * @param clearAll true to remove all current listeners before adding
	 */
	public void setActionListener(ActionType actionType, ActionListener listener, boolean clearAll) {

		// With clearAll false, the new listener is added next to the existing ones, including
		// those set in the constructor, so one click fires all of them.
		if (clearAll)
			removeActionListeners(actionType);
		actionType.getjButton().addActionListener(listener);
	}

	/**
	 * Removes all action listeners from the button of an action.
	 * 
	 * @param actionType
	 */
	public void removeActionListeners(ActionType actionType) {

		JButton button = actionType.getjButton();
		// getListeners returns an array, so removing listeners while looping over it does not
		// disturb the loop; every ActionListener is removed, including the constructor's.
		ActionListener[] listeners = button.getListeners(java.awt.event.ActionListener.class);
		for (int i = 0, c = listeners.length; i < c; i++)
			button.removeActionListener(listeners[i]);
	}

	/**
	 * @param actionType
	 * @param enabled
	 */
	public void setButtonEnabled(ActionType actionType, boolean enabled) {

		// Reads the button model and calls setEnabled only when the requested state differs from
		// the current one.
		if (actionType.getjButton().getModel().isEnabled() != enabled)
			actionType.getjButton().getModel().setEnabled(enabled);
	}

	/**
	 * @param actionType
	 * @param s
	 */
	public void setButtonToolTip(ActionType actionType, String s) {

		// The tooltip is replaced only when XString.isEqual reports that the new text differs from
		// the current tooltip.
		if (!XString.isEqual(s, actionType.getjButton().getToolTipText(), true))
			actionType.getjButton().setToolTipText(s);
	}

	/**
	 * Restores a text stored XOR-masked in the class file.
	 */
	private static String unmask(String masked) {

		// Each character is XORed with a key chosen by its index modulo 5; for example, index 7
		// gives 7 % 5 = 2 and key 96, and applying the same keys again gives back the input. The
		// result is interned, so equal texts share one instance.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 125;
				break;
			case 1:
				key = 36;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 30;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
