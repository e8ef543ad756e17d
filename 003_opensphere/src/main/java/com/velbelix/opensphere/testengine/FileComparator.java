/*
 * Test step that compares an XML file with a reference file. getType checks that both paths are
 * set and moves the step to READY or PREPARATION_FAILED; execute repeats that check, reads both
 * files after variable substitution in their paths, and passes them to XmlComparator in the mode
 * named by comparisonType. The comparator's notices go to the message pane and to the step's
 * notices, and the result sets DONE or FAILED. The two paths are also exposed as file resources,
 * so getResources and setFileResources must use the same type codes.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.XmlComparator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Test step program comparing an XML file with a reference file, in one of the
 * {@link #COMPARISON_TYPES} the XML editor offers as well.
 */
public class FileComparator extends AbstractExecutable implements MessagePaneProvider {

	/** Whole documents, with the comparison rules as criteria, by the criteria only. */
	public static final String[] COMPARISON_TYPES = { "Documents", "With criteria", "By criteria" };

	private String refFilePath = "";
	private String filePath = "";
	/**
	 * Any value other than the second or third entry of COMPARISON_TYPES falls through to the
	 * whole-document comparison in execute.
	 */
	private String comparisonType = COMPARISON_TYPES[0];
	private final JMessagePane messagePane = new JMessagePane();

	public FileComparator() {
		super("File comparison", false);
	}

	@Override
	public JMessagePane getMessagePane() {
		return messagePane;
	}

	@Override
	public int getType() {
		// Once the state is READY or PREPARED it is returned unchanged; the paths are checked
		// again only from other states.
		if (state != ExecutionStates.READY && state != ExecutionStates.PREPARED) {
			state = (refFilePath == null || refFilePath.equals("") || filePath == null || filePath.equals("")) ? ExecutionStates.PREPARATION_FAILED : ExecutionStates.READY;
			if (state == ExecutionStates.PREPARATION_FAILED)
				logSevere("Both files must be set.");
			notifyListeners(ExecutionEvent.STATE_CHANGED);
		}
		return state;
	}

	@Override
	public void execute() {
		// The run goes ahead only when getType yields READY, so a missing path stops it before any
		// file is read.
		if (getType() != ExecutionStates.READY)
			return;
		state = ExecutionStates.RUNNING;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
		// A failure to read either file, or any exception during the comparison, ends in FAILED
		// through the catch.
		try {
			String ref = read(refFilePath);
			String doc = read(filePath);
			Vector<Notice> errors = new Vector<Notice>();
			XmlComparator comparator = new XmlComparator();
			boolean equal;
			if (comparisonType.equals(COMPARISON_TYPES[1])) {
				equal = comparator.compareWithCriteria(ref, doc, new Criterion[0], errors, "", false, false);
			} else if (comparisonType.equals(COMPARISON_TYPES[2])) {
				equal = comparator.compareByCriteria(ref, doc, new Criterion[0], errors, "", false);
			} else {
				equal = comparator.compareDocuments(ref, doc, true, true, false, null, null, errors, "", false);
			}
			for (Notice notice : errors) {
				messagePane.addMessage(notice.text, notice.style);
				addNotice(notice);
			}
			// Notices are copied even when the documents are equal; only the boolean result
			// chooses between DONE and FAILED.
			state = equal ? ExecutionStates.DONE : ExecutionStates.FAILED;
		} catch (Exception e) {
			logException(e, false, true);
			state = ExecutionStates.FAILED;
		}
		notifyListeners(ExecutionEvent.STATE_CHANGED);
	}

	private static String read(String path) throws Exception {
		// Substitution variables in the path are replaced first, e.g. ${dir}/ref.xml; File
		// resolves a relative result against the working directory.
		File file = new File(RuntimeEnv.getInstance().replaceSubstitutionVars(path));
		// Reads the whole file into memory and decodes it as UTF-8, whatever encoding the file
		// declares.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[] { new Parameter("refFilePath", refFilePath), new Parameter("filePath", filePath),
				new Parameter("comparisonType", comparisonType) };
	}

	public void setRefFilePath(String path) {
		refFilePath = path;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public void setComparisonType(String type) {
		comparisonType = type;
	}

	@Override
	public List<FileResource> getResources() {
		List<FileResource> resources = new ArrayList<FileResource>();
		// Type codes 40 and 50 tie these resources to refFilePath and filePath; setFileResources
		// maps them back the same way.
		resources.add(new FileResource(this, 40, refFilePath, "Reference file", null));
		resources.add(new FileResource(this, 50, filePath, "File", null));
		return resources;
	}

	@Override
	public void setFileResources(List<FileResource> fileResources) {
		// A null list leaves both paths unchanged, and resources of any other type are skipped.
		for (int i = 0; fileResources != null && i < fileResources.size(); i++) {
			FileResource resource = fileResources.get(i);
			if (resource.getResourceType() == 40)
				refFilePath = resource.getPath();
			else if (resource.getResourceType() == 50)
				filePath = resource.getPath();
		}
	}

	@Override
	public String getTypeName() {
		return "File comparison";
	}

	@Override
	public JComponent createComponent() {
		return null;
	}

	@Override
	public String getLabel() {
		return comparisonType + ": " + refFilePath + " / " + filePath;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void updateState() {
	}
}
