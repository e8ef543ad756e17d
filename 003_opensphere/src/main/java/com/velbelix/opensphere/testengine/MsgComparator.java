/*
 * Runs a test step that compares a file of recorded messages against a reference file of messages.
 * getType validates both configured paths and sets READY or PREPARATION_FAILED. execute then reads
 * both files and either compares them with MessageComparator or opens an editor where a person
 * rules pass or fail. onFinish sets a flag that execute checks between steps and forwards
 * cancellation to the running comparator. The option dialog, the parameter list and the
 * file-resource list expose the same fields: the two paths, the popup flag, the compare type, the
 * excluded paths and the verbose flag.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MessageComparator;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgCompareOptionDialog;
import com.velbelix.opensphere.msg.ui.JMultiMsgDocEditor;
import com.velbelix.opensphere.msg.ws.WSMessageFactory;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.opensphere.xml.JXMLNodeDefinitionDialog;
import com.velbelix.swing.JBaseDialog;
import com.velbelix.util.XString;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MsgComparator extends AbstractExecutable implements ConfigurableStep {
	/**
	 * Every text the class uses is looked up in this table by index, filled once by the static
	 * block below.
	 */
	private static final String[] STRINGS;

	private static Logger logger;
	/**
	 * Shared by every instance as the icon of both file resources returned by getResources.
	 */
	private static ImageIcon icon2;

	static {
		// Each entry is passed through decode, so STRINGS[i] holds the result for encoded[i] and
		// the two arrays stay index-aligned.
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
		logger = Logger.getLogger(MsgComparator.class.getName());
		icon2 = IconLoader.loadIcon(decode(""));
	}

	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with period five. For example, the character at index 7 uses 7 % 5 =
			// 2, so key 33; the character at index 10 starts the cycle again with key 24. XOR with
			// the same key is its own inverse.
			switch (i % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 33;
				break;
			case 3:
				key = 85;
				break;
			default:
				key = 11;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the canonical pooled instance for equal text.
		return new String(chars).intern();
	}

	/**
	 * Kept as a field only so that onFinish can cancel a comparison that is still running; it is
	 * replaced on each non-popup run.
	 */
	private MessageComparator comparator;
	private boolean popupDialog;
	/**
	 * Static, so every instance shares it. It is null until the first popup editor closes, and
	 * later popups reopen at the size and position of the last one.
	 */
	private static Rectangle dialogBounds;
	private String refFilePath = "";
	private String filePath = "";
	private List<GenericMessage> messages = null;
	private List<GenericMessage> refMessages = null;

	private String compareType = STRINGS[24];
	private String[] excludedPaths = MessageComparator.DEFAULT_EXCLUDED_PATHS;

	private boolean verbose;

	private JMessagePane messagePane = new JMessagePane();

	/**
	 * Set by onFinish and cleared each time getType revalidates; execute checks it before reading
	 * each file.
	 */
	private boolean cancelled;

	public MsgComparator() {
		super(STRINGS[22], false);
		this.icon = IconLoader.loadIcon(STRINGS[23]);
		// The dialog is built from the field values at construction time. The boolean fields are
		// still false here, and updateState later pushes the current values into it.
		this.dialog = new JMsgCompareOptionDialog(null, this, this.popupDialog, null, null, this.compareType, XString
				.getListedElements(this.excludedPaths, STRINGS[25]),
				this.verbose);
		this.dialog.centerDialog();
	}

	public MsgComparator(TestStep node) {
		this();
		// holdingNode must be set before refresh runs; execute and updateState cast it to
		// TestStep.
		this.holdingNode = node;
		refresh();
	}

	@Override
	public int getType() {
		// Validation runs only when the state is neither READY nor PREPARED. A step already READY
		// returns at once without rechecking its paths.
		if ((this.state != ExecutionStates.READY) && (this.state != ExecutionStates.PREPARED)) {
			this.cancelled = false;
			this.messagePane.setText("");
			try {
				// Validation checks the reference path first, then the compared path. Both must be
				// non-empty and different, and each must resolve after variable substitution to a
				// message source. The first failing check supplies the logged message.
				if ((this.refFilePath != null) && (!this.refFilePath.equals(""))) {
					if ((this.filePath != null) && (!this.filePath.equals(""))) {
						if (this.refFilePath.equals(this.filePath)) {
							throw new Exception(STRINGS[27]);
						}
						MsgSource refSource = ClassAvailability.sourceNamed(RuntimeEnv.getInstance()
								.replaceSubstitutionVars(
										this.refFilePath));
						if (refSource == null) {
							throw new Exception(STRINGS[30]);
						}
						MsgSource fileSource = ClassAvailability.sourceNamed(RuntimeEnv
								.getInstance().replaceSubstitutionVars(
										this.filePath));
						if (fileSource == null) {
							throw new Exception(STRINGS[28]);
						}
						// This compares references, not equals, so both paths must resolve to the
						// very same MsgSource object.
						if (refSource != fileSource) {
							throw new Exception(STRINGS[31]);
						}
					} else {
						throw new Exception(STRINGS[26]);
					}
				} else {
					throw new Exception(STRINGS[29]);
				}
				this.state = ExecutionStates.READY;
			} catch (Exception ex) {
				logSevere(ex.getMessage());
				this.state = ExecutionStates.PREPARATION_FAILED;
			}
			// Listeners are notified on every validation, both success and failure.
			notifyListeners(ExecutionEvent.STATE_CHANGED);
		}
		return this.state;
	}

	@Override
	public String getTypeName() {
		return STRINGS[37];
	}

	@Override
	public JComponent createComponent() {
		return null;
	}

	@Override
	public void prepareFiles(Set<File> files) throws IOException {
		// Adds the compared file before the reference file, each after substitution; an empty or
		// null path adds nothing.
		if ((this.filePath != null) && (!this.filePath.equals(""))) {
			files.add(new File(
					RuntimeEnv.getInstance().replaceSubstitutionVars(
							this.filePath)));
		}
		if ((this.refFilePath == null) || (this.refFilePath.equals(""))) {
			return;
		}
		files.add(new File(RuntimeEnv.getInstance().replaceSubstitutionVars(
				this.refFilePath)));
	}

	@Override
	public void cleanupPane(JMessagePane oldPane, Map<File, File> filesMapping) {
		// Each path is rebuilt as a File the same way prepareFiles built it, so it matches a key
		// of filesMapping. A matched path is replaced by the mapped file's absolute path with
		// backslashes turned to slashes, for example C:\data\a.xml becomes C:/data/a.xml. The pane
		// records the step, the old path and the new path.
		if (this.refFilePath != null) {
			File refFile = new File(RuntimeEnv.getInstance()
					.replaceSubstitutionVars(this.refFilePath));
			if (filesMapping.containsKey(refFile)) {
				oldPane.addMessage(STRINGS[46] + this.holdingNode.getPathString(), STRINGS[43]);
				oldPane.addMessage(STRINGS[44] + this.refFilePath, STRINGS[40]);
				this.refFilePath = filesMapping.get(refFile)
						.getAbsolutePath().replace('\\', '/');
				oldPane.addMessage(STRINGS[41] + this.refFilePath,
						STRINGS[48]);
			}
		}
		if (this.filePath != null) {
			File file = new File(RuntimeEnv.getInstance()
					.replaceSubstitutionVars(this.filePath));
			if (filesMapping.containsKey(file)) {
				oldPane.addMessage(STRINGS[45] + this.holdingNode.getPathString(), STRINGS[42]);
				oldPane.addMessage(STRINGS[39] + this.filePath, STRINGS[49]);
				this.filePath = filesMapping.get(file)
						.getAbsolutePath().replace('\\', '/');
				oldPane.addMessage(STRINGS[38] + this.filePath, STRINGS[47]);
			}
		}
	}

	@Override
	public String getLabel() {
		return STRINGS[13] + RuntimeEnv.getInstance().replaceSubstitutionVars(this.refFilePath) + STRINGS[14] + STRINGS[18] + STRINGS[7] + STRINGS[12]
				+ STRINGS[19] + RuntimeEnv.getInstance().replaceSubstitutionVars(this.filePath)
				+ STRINGS[2] + STRINGS[20] + STRINGS[11] + STRINGS[8] + STRINGS[5] + this.compareType
				+ STRINGS[15] + STRINGS[10] + STRINGS[9] + STRINGS[16] + STRINGS[6]
				+ XString.getListedElements(this.excludedPaths, STRINGS[21]) + STRINGS[17] + STRINGS[4]
				+ STRINGS[3];
	}

	@Override
	public JMessagePane getMessagePane() {
		return this.messagePane;
	}

	@Override
	public void execute() {
		// getType may revalidate here. On any result other than READY the step logs, re-enables
		// the option dialog and returns without the final notifications.
		if (getType() != ExecutionStates.READY) {
			logSevere(STRINGS[66]);
			if (this.dialog != null) {
				this.dialog.setEnabled(true);
			}
			return;
		}
		this.state = ExecutionStates.RUNNING;
		super.notifyListeners(ExecutionEvent.STATE_CHANGED);
		// Waits a fixed 1000 ms before reading. A cancel that arrives during this pause is caught
		// by the check just below.
		pause(1000L);
		try {
			if (this.cancelled) {
				throw new Exception(STRINGS[63]);
			}
			String filePath = RuntimeEnv.getInstance().replaceSubstitutionVars(this.filePath);
			File files = new File(filePath);

			logInfo(STRINGS[76] + filePath);

			// The compared file is read and logged before the reference file; the first message is
			// also logged as XML.
			this.messages = ClassAvailability.chooserFor((MsgSource) null).readMessages(files);
			logInfo(STRINGS[65] + this.messages.size() + STRINGS[68]);
			logger.info(this.messages.get(0).toXml());

			if (this.cancelled) {
				throw new Exception(STRINGS[81]);
			}
			String refPath = RuntimeEnv.getInstance().replaceSubstitutionVars(this.refFilePath);
			File refFile = new File(refPath);
			logInfo(STRINGS[73] + refPath);
			this.refMessages = ClassAvailability.chooserFor((MsgSource) null).readMessages(refFile);
			logInfo(STRINGS[64] + this.refMessages.size() + STRINGS[77]);

			((TestStep) this.holdingNode).getTestCase().stepStarted(getName(), this.messagePane, getIcon());

			// Popup mode shows both files in a modal editor. The outcome is the user's answer to a
			// yes/no confirmation: option type 0 is YES_NO_OPTION, and a return of 0 is YES, which
			// gives DONE while any other answer gives FAILED.
			if (this.popupDialog) {
				List withExcludedprops = new ArrayList();
				for (int i = 0; this.messages != null && i < this.messages.size(); i++) {
					GenericMessage s_new = this.messages.get(i);
					withExcludedprops.add(s_new);
				}
				MsgSource source = ClassAvailability.sourceNamed(filePath);
				JMultiMsgDocEditor multiMsgDocEditor = new JMultiMsgDocEditor(source, refPath, filePath);

				JMsgCompareOptionDialog options = multiMsgDocEditor.getCompareOptionDialog();
				options.setCompareType(this.compareType);
				options.setExcludedPaths(this.excludedPaths);
				options.setVerbose(this.verbose);

				JBaseDialog dialog = new JBaseDialog(STRINGS[80], true);
				dialog.setJMenuBar(multiMsgDocEditor.getJMenuBar());
				dialog.setContentPane(multiMsgDocEditor.getContentPane());

				if (dialogBounds == null) {
					dialog.maximize();
				} else {
					dialog.setBounds(dialogBounds);
				}
				dialog.setVisible(true);
				// Read after the modal dialog returns, so the user's final resize or move is kept
				// for the next popup.
				dialogBounds = dialog.getBounds();
				if (JOptionPane.showConfirmDialog(JMainFrame.getFrame(), STRINGS[70],
						STRINGS[72], 0) == 0) {
					this.messagePane.addMessage(STRINGS[75], STRINGS[71]);
					this.state = ExecutionStates.DONE;
				} else {
					this.messagePane.addMessage(STRINGS[78], STRINGS[79]);
					this.state = ExecutionStates.FAILED;
				}
			} else {
				// In automatic mode the result comes from MessageComparator.compare with the
				// configured compare type, excluded paths and verbose flag: true gives DONE and
				// false gives FAILED.
				this.comparator = new MessageComparator(this.messagePane);
				logInfo(STRINGS[67]);
				if (this.comparator.compare(this.messages, this.refMessages, this.compareType, this.excludedPaths, this.verbose)) {
					logInfo(STRINGS[74]);
					this.state = ExecutionStates.DONE;
				} else {
					logSevere(STRINGS[69]);
					this.state = ExecutionStates.FAILED;
				}
			}
		} catch (Exception ex) {
			// Any exception in the run, including a cancellation thrown above, ends the step as
			// FAILED.
			logException(ex, false, true);
			this.state = ExecutionStates.FAILED;
		} finally {
			// The option dialog is re-enabled whether the run passed, failed or threw.
			if (this.dialog != null) {
				this.dialog.setEnabled(true);
			}
		}
		super.notifyListeners(ExecutionEvent.STATE_CHANGED);
		((TestStep) this.holdingNode).getTestCase().stepFinished(getName(), this.messagePane, getIcon());
	}

	/**
	 * Launches the multi-message editor alone: it registers the three message factories and then
	 * opens the editor in a maximized modal dialog.
	 */
	public static void main(String[] args) {
		try {
			Locale.setDefault(Locale.ENGLISH);
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Set messageFactories = new HashSet();
			messageFactories.add(new RvMsgFactory());
			messageFactories.add(new JMSMessageFactory());
			messageFactories.add(new WSMessageFactory());
			ClassAvailability.registerFactories((File) null, messageFactories);

			JMultiMsgDocEditor multiMsgDocEditor = new JMultiMsgDocEditor(null, STRINGS[33], STRINGS[36]);
			JXMLNodeDefinitionDialog.initialize(STRINGS[34], new JFrame());
			JBaseDialog dialog = new JBaseDialog(STRINGS[35], true);

			dialog.setJMenuBar(multiMsgDocEditor.getJMenuBar());
			dialog.setContentPane(multiMsgDocEditor.getContentPane());
			dialog.maximize();
			dialog.setInsideScreen(20);
			dialog.centerDialog();
			dialog.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Parameter[] getParameters() {
		// Six parameters in fixed order: reference path, compared path, popup flag, compare type,
		// verbose flag and excluded paths. The two paths are converted to parameter form.
		Parameter[] parameters = new Parameter[6];

		parameters[0] = new Parameter(STRINGS[53], RuntimeEnv
				.getInstance().toParameterPath(this.refFilePath));

		parameters[1] = new Parameter(STRINGS[60], RuntimeEnv.getInstance().toParameterPath(this.filePath));

		parameters[2] = new Parameter(STRINGS[59], this.popupDialog ? STRINGS[55] : STRINGS[56]);
		parameters[3] = new Parameter(STRINGS[54], this.compareType);
		parameters[4] = new Parameter(STRINGS[58], this.verbose ? STRINGS[52] : STRINGS[61]);

		parameters[5] = new Parameter(STRINGS[57], XString
				.getListedElements(this.excludedPaths, STRINGS[62]));

		return parameters;
	}

	public void setMsgRefFilePath(String path) {
		this.refFilePath = RuntimeEnv.getInstance().normalizePath(path);
	}

	public void setMsgFilePath(String path) {
		this.filePath = RuntimeEnv.getInstance().normalizePath(path);
	}

	public void setPopupDialog(boolean popupDialog) {
		this.popupDialog = popupDialog;
	}

	public void setPopupDialog(String popupDialog) {
		// Only an exact match with the table entry sets true; a null argument throws
		// NullPointerException.
		this.popupDialog = popupDialog.equals(STRINGS[32]);
	}

	public void setCompareType(String type) {
		this.compareType = type;
	}

	public void setExcludedPaths(String strVal) {
		// Null or empty input clears the list to a zero-length array. Otherwise each token is
		// trimmed and stored in order.
		if ((strVal == null) || (strVal.equals(""))) {
			this.excludedPaths = new String[0];
			return;
		}
		StringTokenizer st = new StringTokenizer(strVal, "");
		this.excludedPaths = new String[st.countTokens()];
		for (int i = 0; i < this.excludedPaths.length; i++) {
			this.excludedPaths[i] = st.nextToken().trim();
		}
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setVerbose(String verbose) {
		this.verbose = verbose.equals(STRINGS[0]);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onFinish() {
		// The flag stops execute at its next check, and cancel stops a comparison already in
		// progress.
		this.cancelled = true;
		if (this.comparator != null) {
			this.comparator.cancel();
		}
	}

	public static boolean containsItem(JComboBox box, Object item) {
		// Compares items with equals, in index order, and stops at the first match.
		for (int i = 0; i < box.getItemCount(); i++) {
			if (box.getItemAt(i).equals(item)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public JNodePropertyDialog getDialog() {
		return this.dialog;
	}

	@Override
	public void updateState() {
		// Builds the path choices offered by the dialog from the output refs of every child step
		// of the test case.
		TestCase tc = ((TestStep) this.holdingNode).getTestCase();

		List refPaths = new ArrayList();

		// The step's own path goes first; output refs follow in child order, and a name already in
		// the list is not added again.
		refPaths.add(this.refFilePath);
		for (int i = 0; i < tc.getChildCount(); i++) {
			TestStep testNode = (TestStep) tc.getChildAt(i);
			if (testNode.onFinish() != null) {
				Set outref = testNode.onFinish().getOutputRefs();
				if (outref != null) {
					Iterator iter = outref.iterator();
					while (iter.hasNext()) {
						String outname = (String) iter.next();
						if (!refPaths.contains(outname)) {
							refPaths.add(outname);
						}
					}
				}
			}
		}
		List paths = new ArrayList();

		paths.add(this.filePath);
		// The compared-path list is built the same way, starting from filePath instead.
		for (int i = 0; i < tc.getChildCount(); i++) {
			TestStep testNode = (TestStep) tc.getChildAt(i);
			if (testNode.onFinish() != null) {
				Set outref = testNode.onFinish().getOutputRefs();
				if (outref != null) {
					Iterator iter = outref.iterator();
					while (iter.hasNext()) {
						String outname = (String) iter.next();
						if (!paths.contains(outname)) {
							paths.add(outname);
						}
					}
				}
			}
		}
		this.dialog.setName(this.name);
		((JMsgCompareOptionDialog) this.dialog).setPopupDialog(this.popupDialog);

		((JMsgCompareOptionDialog) this.dialog).setRefPaths(refPaths);
		((JMsgCompareOptionDialog) this.dialog).setPaths(paths);

		((JMsgCompareOptionDialog) this.dialog).setCompareType(this.compareType);
		((JMsgCompareOptionDialog) this.dialog).setExcludedPathsText(XString.getListedElements(this.excludedPaths, STRINGS[1]));
		((JMsgCompareOptionDialog) this.dialog).setVerbose(this.verbose);
		// All fields are pushed into the dialog before it is shown.
		this.dialog.setVisible(true);
	}

	@Override
	public List<FileResource> getResources() {
		List fileResources = new ArrayList();
		// Type code 40 marks the reference file and 50 the compared file; setFileResources reads
		// the same codes back.
		fileResources.add(new FileResource(this, 40, this.refFilePath, STRINGS[50], icon2));

		fileResources.add(new FileResource(this, 50, this.filePath, STRINGS[51], icon2));

		return fileResources;
	}

	@Override
	public void setFileResources(List<FileResource> fileResources) {
		if ((fileResources != null) && (fileResources.size() > 0)) {
			for (Iterator iter = fileResources.iterator(); iter
					.hasNext();) {
				FileResource resource = (FileResource) iter.next();
				// Each path passes through its setter, so it is normalized. Any other type code is
				// ignored, and if a code appears twice the later entry wins.
				switch (resource.getResourceType()) {
				case 40:
					setMsgRefFilePath(resource.getPath());
					break;
				case 50:
					setMsgFilePath(resource.getPath());
				}
			}
		}
	}
}
