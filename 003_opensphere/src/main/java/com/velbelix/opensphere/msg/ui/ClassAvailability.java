package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.CancelledException;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgSource;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Registry of the known message kinds ({@link MsgSource}s) and the reader,
 * writer and file chooser of message files of one kind (or of any registered
 * kind when created for no source).
 * <p>
 * A message file is an XML document whose root names the factory class of
 * its kind and holds one element per message.
 */
public class ClassAvailability {

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	static final String ROOT = "messages";
	static final String KIND = "kind";

	/**
	 * Registration order is kept. It is the order of the any-kind chooser's file filters and of
	 * the kind lookups, so the first match wins.
	 */
	private static final Set<MsgSource> sources = new LinkedHashSet<MsgSource>();
	/**
	 * One reader per kind, and null is the key of the any-kind one. Reuse keeps the chosen file
	 * and directory between calls.
	 */
	private static final Map<MsgSource, ClassAvailability> choosers = new HashMap<MsgSource, ClassAvailability>();

	private final MsgSource source;
	private JFileChooser chooser;
	private File selectedFile;
	private File currentDirectory;

	private ClassAvailability(MsgSource source) {
		this.source = source;
	}

	/**
	 * Makes the given message factories known. The context is not needed
	 * here; the callers pass their home folder or application context.
	 */
	public static synchronized void registerFactories(Object context, Set<?> factories) {
		if (factories == null)
			return;
		for (Object f : factories) {
			if (f instanceof MsgSource)
				register((MsgSource) f);
		}
	}

	/**
	 * Kinds are unique by exact class: a subclass of a registered factory counts as a new kind.
	 */
	private static synchronized void register(MsgSource src) {
		for (MsgSource s : sources) {
			if (s.getClass() == src.getClass())
				return;
		}
		sources.add(src);
	}

	public static synchronized List<MsgSource> getSources() {
		return new ArrayList<MsgSource>(sources);
	}

	/**
	 * Tells whether messages of the given factory class can be handled: a
	 * factory not registered yet is created (which needs its libraries) and
	 * registered.
	 */
	public static synchronized boolean isAvailable(Class<? extends MsgSource> factoryClass) {
		// isInstance also accepts instances of subclasses, unlike register.
		for (MsgSource s : sources) {
			if (factoryClass.isInstance(s))
				return true;
		}
		try {
			register(factoryClass.getDeclaredConstructor().newInstance());
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/** the reader/writer/chooser of message files of the given kind (null: any registered kind). */
	public static synchronized ClassAvailability chooserFor(MsgSource source) {
		ClassAvailability ca = choosers.get(source);
		if (ca == null) {
			ca = new ClassAvailability(source);
			choosers.put(source, ca);
		}
		return ca;
	}

	/**
	 * The registered kind of a message file, by the file's extension or else
	 * by the kind written in the file; null if none.
	 */
	public static synchronized MsgSource sourceNamed(String fileName) {
		if (fileName == null)
			return null;
		String lower = fileName.toLowerCase();
		for (MsgSource s : sources) {
			String ext = s.getFileExtension();
			// Empty and "xml" extensions are skipped because they do not tell kinds apart; such
			// files are recognised by the kind attribute instead. The match ignores case.
			if (ext != null && !ext.isEmpty() && !ext.equals("xml") && lower.endsWith("." + ext.toLowerCase()))
				return s;
		}
		File f = new File(fileName);
		if (f.isFile()) {
			try {
				// A root without a kind attribute yields null, which matches no class name. Parse
				// errors also give null.
				String kind = new SAXReader().read(f).getRootElement().attributeValue(KIND);
				for (MsgSource s : sources) {
					if (s.getClass().getName().equals(kind))
						return s;
				}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/** asks the user for one of the registered kinds; null if cancelled. */
	public static MsgSource chooseSource() {
		List<ComponentEntry> entries = new ArrayList<ComponentEntry>();
		for (MsgSource s : getSources())
			entries.add(new ComponentEntry(s));
		if (entries.isEmpty())
			return null;
		// A single kind is returned without asking.
		if (entries.size() == 1)
			return entries.get(0).item;
		Collections.sort(entries);
		Object sel = JOptionPane.showInputDialog(null, null, null, JOptionPane.QUESTION_MESSAGE, null,
				entries.toArray(), entries.get(0));
		return sel == null ? null : ((ComponentEntry) sel).item;
	}

	/**
	 * Lets the user pick a message file of the given kind, starting from the
	 * given path; returns the chosen path or null if cancelled.
	 */
	public static String selectBufferFile(MsgSource source, String path) {
		ClassAvailability ca = chooserFor(source);
		JFileChooser fc = ca.getChooser();
		if (path != null && !path.isEmpty())
			fc.setSelectedFile(new File(path));
		if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		ca.selectedFile = fc.getSelectedFile();
		return ca.selectedFile.getPath();
	}

	/**
	 * Filters are built once, on first use. Kinds registered later do not appear in an any-kind
	 * chooser that already exists.
	 */
	private JFileChooser getChooser() {
		if (chooser == null) {
			chooser = new JFileChooser();
			final List<MsgSource> kinds = new ArrayList<MsgSource>();
			if (source != null)
				kinds.add(source);
			else
				kinds.addAll(getSources());
			for (final MsgSource s : kinds) {
				chooser.addChoosableFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.isDirectory() || f.getName().toLowerCase().endsWith("." + s.getFileExtension().toLowerCase());
					}

					@Override
					public String getDescription() {
						return s.getFileDescription();
					}
				});
			}
		}
		// The remembered directory is applied each time the chooser is handed out.
		if (currentDirectory != null)
			chooser.setCurrentDirectory(currentDirectory);
		return chooser;
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	public void setCurrentDirectory(File dir) {
		this.currentDirectory = dir;
		if (chooser != null)
			chooser.setCurrentDirectory(dir);
	}

	/**
	 * Loads the messages of a file; with no file the user picks one.
	 *
	 * @throws CancelledException if the user cancels the choice
	 */
	public List<GenericMessage> load(File file) throws Exception {
		// A cancelled choice throws rather than returning null, so callers can tell it from an
		// empty file.
		if (file == null) {
			JFileChooser fc = getChooser();
			if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
				throw new CancelledException();
			file = fc.getSelectedFile();
		}
		selectedFile = file;
		return readMessages(file);
	}

	/** reads the messages of a message file. */
	public List<GenericMessage> readMessages(File file) throws Exception {
		Document doc = new SAXReader().read(file);
		Element root = doc.getRootElement();
		// Without a fixed kind the kind attribute decides. An unknown or absent kind throws
		// IOException naming the file and the kind.
		MsgSource src = source;
		if (src == null) {
			String kind = root.attributeValue(KIND);
			for (MsgSource s : getSources()) {
				if (s.getClass().getName().equals(kind))
					src = s;
			}
			if (src == null)
				throw new IOException("no registered message kind for " + file + " (" + kind + ")");
		}
		List<GenericMessage> list = new ArrayList<GenericMessage>();
		for (Object o : root.elements()) {
			// The copy detaches each element from the parsed document. Elements the source reads
			// as null are skipped.
			GenericMessage m = src.readMessage(((Element) o).createCopy());
			if (m != null)
				list.add(m);
		}
		return list;
	}

	/**
	 * Saves messages to a file; with no file, or for "save as", the user picks
	 * one. Returns the file written.
	 */
	public File save(File file, List<GenericMessage> messages, boolean saveAs) throws Exception {
		if (file == null || saveAs) {
			JFileChooser fc = getChooser();
			if (file != null)
				fc.setSelectedFile(file);
			if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
				throw new CancelledException();
			file = fc.getSelectedFile();
			MsgSource s = source;
			// Only a fixed kind adds its extension, and only when the name has no dot, e.g.
			// "orders" becomes "orders." plus the extension.
			if (s != null && file.getName().indexOf('.') < 0)
				file = new File(file.getPath() + "." + s.getFileExtension());
		}
		selectedFile = file;
		// Saving always replaces the file, never appends.
		exportMessages(file, messages, false);
		return file;
	}

	/** writes messages to a file, replacing it or appending to the messages it holds; with no file, the user picks one. */
	public void exportMessages(File file, List<GenericMessage> messages, boolean append) throws Exception {
		// With no file this goes through save, which picks one and then calls back here with it,
		// replacing the file.
		if (file == null) {
			save(null, messages, false);
			return;
		}
		Document doc;
		// Appending keeps the existing root and its kind attribute. A missing file is written new.
		if (append && file.isFile()) {
			doc = new SAXReader().read(file);
		} else {
			doc = DocumentHelper.createDocument();
			Element root = doc.addElement(ROOT);
			MsgSource s = source;
			// The kind comes from the fixed source, then the file name or content, then the user.
			// If the user cancels, the root gets no kind, and the file can later be read only by a
			// reader with a fixed kind.
			if (s == null)
				s = sourceNamed(file.getPath());
			if (s == null)
				s = chooseSource();
			if (s != null)
				root.addAttribute(KIND, s.getClass().getName());
		}
		for (GenericMessage m : messages)
			doc.getRootElement().add(m.createElement(false).createCopy());
		// Missing parent folders are created. A bare file name has no parent and is written
		// relative to the working directory.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setTrimText(false); // message text keeps its spaces and line breaks
			XMLWriter w = new XMLWriter(out, format);
			w.write(doc);
			w.flush();
		} finally {
			out.close();
		}
	}

	/** shows one message in a dialog. */
	public void openMessage(Component parent, GenericMessage message, boolean modal) {
		// A null message opens an empty dialog with no title.
		JMsgDialog dialog = new JMsgDialog(source, message == null ? null : message.toString(), modal);
		List<GenericMessage> list = new ArrayList<GenericMessage>();
		if (message != null)
			list.add(message);
		dialog.getMessagePanel().setMessages(list);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
