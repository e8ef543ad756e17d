package com.velbelix.opensphere.testengine.publish;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.ReportPublisher;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.testengine.TestCase;
import com.velbelix.opensphere.testengine.TestStep;
import com.velbelix.opensphere.testengine.TestSuite;
import com.velbelix.swing.LayeredIcon;
import com.velbelix.web.element.HtmlHelper;
import com.velbelix.web.menu.TreeMenuNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the HTML report of test runs into the publishing folder (key
 * {@value #DIRECTORY_KEY} of tool.properties): one page per suite, case and
 * step, and an index listing them as a tree.
 */
public class Publisher implements ReportPublisher {
	private static Logger logger = Logger.getLogger(Publisher.class.getName());

	/** Key of the publishing folder in tool.properties. */
	public static final String DIRECTORY_KEY = "test.publishing.directory";

	/** Name of the index page in the publishing folder. */
	public static final String INDEX_FILE = "index.html";

	private final File directory;

	/**
	 * A publisher writing into the folder set in tool.properties (by default the
	 * folder publish in the home directory).
	 */
	public Publisher() {
		this(null);
	}

	public Publisher(File directory) {
		this.directory = directory;
	}

	public File getDirectory() {
		if (directory != null)
			return directory;
		RuntimeEnv env = RuntimeEnv.getInstance();
		String dir = env.getProperty(DIRECTORY_KEY);
		// A blank or unset property means the folder publish in the home directory; a home of
		// /opt/x gives /opt/x/publish. The property is read again on every call, so a change
		// applies to the next publish.
		return new File(dir == null || dir.trim().equals("") ? env.getHomeDirectory() + File.separator + "publish" : dir);
	}

	/**
	 * Publishes the report of a suite, case or step.
	 */
	public void publish(Globals node, String command) {
		try {
			if (node instanceof TestStep) {
				publish((TestStep) node);
			} else if (node instanceof TestSuite) {
				// A single suite goes through the array overload, so publishing it also rewrites
				// the index.
				publish(new TestSuite[] { (TestSuite) node });
			} else if (node instanceof TestCase) {
				((TestCase) node).exportHtml(getDirectory());
				published(((TestCase) node).getFile());
			}
		} catch (IOException e) {
			// The failure is only logged and shown; this overload throws nothing to its caller.
			logger.log(Level.WARNING, "Report of " + node + " not published", e);
			RuntimeEnv.getInstance().getStatusBar().setMessage("Report of " + node + " not published: " + e);
		}
	}

	private static void published(File file) {
		logger.info("Report published: " + file);
		if (RuntimeEnv.getInstance().getStatusBar() != null)
			RuntimeEnv.getInstance().getStatusBar().setMessage("Report published: " + file);
	}

	/**
	 * Publishes the report of one step.
	 *
	 * @return the step's page
	 */
	public File publish(TestStep step) throws IOException {
		File dir = getDirectory();
		// The folder must exist before the exports write into it.
		dir.mkdirs();
		step.exportHtml(dir);
		// The image export takes the folder as a path string ending in the separator, not as a
		// File.
		step.exportImage(dir.getAbsolutePath() + File.separator);
		published(step.getFile());
		return step.getFile();
	}

	/**
	 * Publishes the reports of the suites (those that have run) and an index of
	 * them.
	 *
	 * @return the index page
	 */
	public File publish(TestSuite[] suites) throws IOException {
		File dir = getDirectory();
		dir.mkdirs();
		for (int i = 0; i < suites.length; i++) {
			// Only suites that have run get pages, but the index node below is built from every
			// suite passed in.
			if (suites[i].isPublishable())
				suites[i].exportHtml(dir);
		}
		File index = new File(dir, INDEX_FILE);
		BufferedWriter writer = new BufferedWriter(new FileWriter(index));
		try {
			writer.write("<html><head><title>Test report</title></head><body>\n<h1>Test report</h1>\n");
			writeNode(writer, new PublishNode(suites));
			writer.write("</body></html>\n");
		} finally {
			// Closed in finally so the file is released when writing a node fails; published is
			// then never reached.
			writer.close();
		}
		published(index);
		return index;
	}

	/** Writes the node's children as a nested list of links. */
	private void writeNode(BufferedWriter writer, TreeMenuNode node) throws IOException {
		TreeMenuNode[] children = node.getChildren();
		if (children == null || children.length == 0)
			return;
		writer.write("<ul>\n");
		for (int i = 0; i < children.length; i++) {
			String link;
			try {
				// A node whose detail view cannot be computed is listed as plain text instead of
				// aborting the whole index.
				link = children[i].getDetailView();
			} catch (RuntimeException e) {
				link = null;
			}
			File image = new File(getDirectory(), children[i].getNodeImage(false));
			// The page refers to each node image by a path relative to the folder, so a missing
			// image gets a blank PNG written there.
			if (!image.exists()) // no art written for it: a blank placeholder
				new LayeredIcon(IconLoader.loadIcon(""), null).writeAsPNG(image.getPath());
			writer.write("<li>");
			writer.write("<img src=\"" + HtmlHelper.replaceSpecialCharacters(children[i].getNodeImage(false)) + "\"/> ");
			String text = HtmlHelper.replaceSpecialCharacters(children[i].toString());
			if (link != null)
				writer.write("<a href=\"" + HtmlHelper.replaceSpecialCharacters(link) + "\" target=\""
						+ children[i].getTarget() + "\">" + text + "</a>");
			else
				writer.write(text);
			writer.write("\n");
			// The children's list is nested inside this item; the recursion stops at nodes without
			// children.
			writeNode(writer, children[i]);
			writer.write("</li>\n");
		}
		writer.write("</ul>\n");
	}
}
