/*
 * Keeps a size-limited list of message events and presents it as a four-column Swing table model,
 * firing row insert and delete events whenever entries are added, evicted, trimmed or cleared. New
 * entries normally go to the end through addEntry, which evicts the oldest entry at index 0 once
 * maxSize is reached. Added and evicted entries can also be written to an XML archive file in a
 * chosen folder, and counted in a MsgTimeSeries with weights of +1 and -1. The archive settings
 * come from an options dialog reached through an action button; the writer is opened lazily on the
 * first write and closed when the file grows past the size limit or the folder changes. Changes to
 * the list are synchronized on the entries Vector, and setDetector must be called before the
 * options dialog is shown, because that dialog queries the detector.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.collector.chart.MsgTimeSeries;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgDialog;
import com.velbelix.swing.JInputDialog;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.LayeredIcon;
import com.velbelix.util.XString;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class MsgSummary extends
		AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * setTitle uses the literals 40 and 37 rather than this constant: a 50-character title is cut
	 * to its first 37 characters plus a suffix taken from the string table.
	 */
	public static final int maxTitleLength = 40;
	
	public static final String label;
	/*
	 * Icons for the archive options button
	 */
	private static ImageIcon baseIcon;
	/**
	 * Each pair is layered over baseIcon: idleIcon uses inIcon and is shown while no archive
	 * folder is set, and activeIcon uses outIcon and is shown once a folder is chosen.
	 */
	private static ImageIcon inIcon;
	private static ImageIcon outIcon;
	private static LayeredIcon idleIcon;
	private static LayeredIcon activeIcon;
	/*
	 * Summary table state
	 */
	protected String title;
	protected MsgSource messageSource;
	/**
	 * Formats the timestamp shown in column 0; the static block fills the string table before any
	 * instance is built, so the pattern is ready when this field initializes.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat(MsgSummary.stringTable[5]);
	/**
	 * Capacity of the list: addEntry evicts as soon as the size equals this value, and setMaxSize
	 * trims the list when the value shrinks.
	 */
	protected int maxSize;
	/**
	 * Goes up on every added entry, including those that cause an eviction, and goes down only in
	 * removeLast, so it can exceed the current entry count; clearEntries sets it back to 0.
	 */
	protected long sequenceNumber = 0;
	protected JMsgDialog messageDialog;
	/**
	 * Only setMaxSize notifies these listeners.
	 */
	protected Vector<MsgListener> listeners = new Vector<MsgListener>();
	/**
	 * Ordered oldest first, and also used as the lock for every change to the list.
	 */
	protected Vector<MsgEvent> entries = new Vector<MsgEvent>();
	protected InOutIconCellRenderer inOutRenderer;
	protected boolean iconsEnabled;
	protected MsgTimeSeries timeSeries;
	protected ActionEntry optionsButton;
	/**
	 * A TreeSet, so entries are kept in their compareTo order, and an entry that compares equal to
	 * one already present is not added.
	 */
	protected Set<ActionEntry> actions;
	private JMsgDetector detector;
	protected boolean active = true;
	/*
	 * Archive options (save summary to folder)
	 */
	private JMsgSequenceOptionsDialog optionsDialog;
	/**
	 * A non-null value means archiving is on; isArchiving, addEntry and writeEntry all test this
	 * field.
	 */
	private String outputDir;
	/**
	 * Limit in units of 1000 bytes: the default of 10000 closes a file once it reaches 10,000,000
	 * bytes.
	 */
	private int maxFileSizeKb = 10000;
	/**
	 * When true, each new entry is archived as it arrives; when false, entries are archived only
	 * when they are evicted or trimmed.
	 */
	private boolean autoSave;
	/**
	 * Both stay null until the first write and are reset by closeWriter, so the next write starts
	 * a new file.
	 */
	private File outputFile;
	private XMLWriter xmlWriter;
	public static int loopGuard;
	private static final String[] stringTable;

	static {
		label = decode("");
		stringTable = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode("") };
		// The two layered icons are built from the loaded images, so the images must be loaded
		// first.
		baseIcon = IconLoader.load(decode(""));
		inIcon = IconLoader.load(decode(""));
		outIcon = IconLoader.load(decode(""));
		idleIcon = new LayeredIcon(baseIcon, inIcon);
		activeIcon = new LayeredIcon(baseIcon, outIcon);
	}

	/*
	 * Reverses the XOR scrambling of the string constants.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 5)
			{
			case 0:
				key = 78;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 48;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	// -------------------------------------------------------------------------
	// Public interface
	// -------------------------------------------------------------------------
	
	public MsgSummary(String title, MsgSource messageSource, int maxSize)
	{
	    setTitle(title);
	    this.messageSource = messageSource;
	    this.maxSize = maxSize;
	    this.optionsButton = new ActionEntry(idleIcon, stringTable[4], new ActionListener()
	    {
	      @Override
	      public void actionPerformed(ActionEvent event)
	      {
	        MsgSummary.this.showOptionsDialog();
	      }
	    }, 1);
	    addAction(this.optionsButton);
	  }
	
	/**
	 * These constructors put their first entry straight into the list without firing table events,
	 * archiving, updating the time series or raising sequenceNumber.
	 */
	public MsgSummary(String title, MsgSource messageSource, MsgEvent event, int maxSize)
	{
	    this(title, messageSource, maxSize);
	    this.entries.add(event);
	  }

	  public MsgSummary(String title, MsgSource messageSource, Object message, String type, String detail, int maxSize)
	{
	    this(title, messageSource, maxSize);
	    this.entries.add(new MsgEvent(message, type, detail));
	  }
	
	public MsgSummary(String title, MsgSource messageSource, Date timestamp, Object message, String type, String detail, int maxSize)
	{
	    this(title, messageSource, maxSize);
	    this.entries.add(new MsgEvent(timestamp, message, type, detail));
	  }
	public void setOptionsEnabled(boolean enabled)
	{
	    // Has no effect until showOptionsDialog has created the dialog for the first time.
	    if (this.optionsDialog != null)
	      this.optionsDialog.setEnabled(enabled);
	  }
	
	protected void setDetector(JMsgDetector detector)
	{
	    this.detector = detector;
	  }

	/** Whether the summary takes in messages. */
	public boolean isActive()
	{
	    return this.active;
	  }

	public void setActive(boolean active)
	{
	    this.active = active;
	  }

	  public MsgTimeSeries getTimeSeries()
	{
	    return this.timeSeries;
	  }
	public void setTimeSeries(MsgTimeSeries timeSeries)
	{
	    this.timeSeries = timeSeries;
	  }

	  /**
	   * iconsEnabled also widens column 0 in getColumnWidth, from 155 to 170.
	   */
	  public void setShowIcons(boolean showIcons)
	{
	    if (showIcons)
	    {
	      this.inOutRenderer = new InOutIconCellRenderer();
	      if (loopGuard != 0) {
	        this.inOutRenderer = null;
	      }
	    }
	    else
	    {
	      this.inOutRenderer = null;
	    }
	    this.iconsEnabled = showIcons;
	  }

	  public String getTitle()
	{
	    return this.title;
	  }
	

	  /**
	   * A null title is ignored, and the previous title is kept.
	   */
	  public void setTitle(String title)
	{
	    if (title != null)
	    {
	      if (title.length() <= 40) {
	        this.title = title;
	      } else {
	        this.title = (title.substring(0, 37) + stringTable[3]);
	      }
	    }
	  }
	
	  public ActionEntry[] getActions()
	{
	    if (this.actions == null) {
	      return null;
	    }
	    // Returns a new array in the set's order, so callers cannot change the set through it.
	    return this.actions.toArray(new ActionEntry[this.actions.size()]);
	  }

	  public void addAction(ActionEntry action)
	{
	    if (this.actions == null) {
	      this.actions = new TreeSet<ActionEntry>();
	    }
	    this.actions.add(action);
	  }
	  public boolean isReadOnly()
	{
	    return false;
	  }

	  /**
	   * Copies the source object of each entry, oldest first, while holding the entries lock.
	   */
	  public List<Object> getMessages()
	{
	    int i = loopGuard;
	    
		List messages = new ArrayList();
	    synchronized (this.entries)
	    {
	      for (int j = 0; j < this.entries.size(); j++)
	      {
	        messages.add(this.entries.get(j).source);
	        if (i != 0) {
	          break;
	        }
	      }
	    }
	    return messages;
	  }

	  /**
	   * When the size shrinks, the oldest entries are removed from the front until the count
	   * equals newSize: with 8 entries and a newSize of 5, loop values 8, 7 and 6 remove three
	   * entries and rows 0 to 2 are reported deleted. Growing the size only stores the new value.
	   * Listeners receive a SummaryRefresh in both cases.
	   */
	  public void setMaxSize(int newSize)
	{
	    int i = loopGuard;
	    MsgEvent removed = null;
	    if (this.maxSize == newSize) {
	      return;
	    }
	    synchronized (this.entries)
	    {
	      int j = this.entries.size();
	      if ((this.maxSize >= newSize) && (newSize <= j))
	      {
	        for (int k = j; k > newSize; k--)
	        {
	          removed = this.entries.remove(0);
	          // With autoSave on, these entries were already written when they were added, so they
	          // are written now only without autoSave.
	          if ((this.outputDir != null) && (!this.autoSave)) {
	            writeEntry(removed);
	          }
	          if (this.timeSeries != null) {
	            MsgTimeSeries.enqueue(this.timeSeries, removed, -1);
	          }
	          if (i != 0) {
	            break;
	          }
	        }
	        if (j > newSize) {
	          fireTableRowsDeleted(0, j - newSize - 1);
	        }
	      }
	      this.maxSize = newSize;
	    }
	    for (int k = 0; k < this.listeners.size(); k++)
	    {
	      this.listeners.elementAt(k).summaryRefreshed(new SummaryRefresh(this));
	      if (i != 0) {
	        break;
	      }
	    }
	  }

	  /**
	   * The dialog is created once and reused, and it is filled from the current settings each
	   * time. It is disabled while the detector is running, so detector must already be set.
	   */
	  public void showOptionsDialog()
	{
	    if (this.optionsDialog == null)
	    {
	      this.optionsDialog = new JMsgSequenceOptionsDialog();
	      this.optionsDialog.centerDialog();
	    }
	    this.optionsDialog.setTitle(stringTable[16] + getTitle());
	    this.optionsDialog.setPath(this.outputDir);
	    this.optionsDialog.setInterval(this.maxFileSizeKb);
	    this.optionsDialog.setFirstRadioSelected(this.autoSave);
	    this.optionsDialog.setEnabled(!this.detector.isRunning());
	    this.optionsDialog.setVisible(true);
	    if (this.optionsDialog.wasClosedWith() == JOkCancelDialog.BUT_OK)
	    {
	      try
	      {
	        String path = this.optionsDialog.getPath();
	        // A changed folder closes the current file, so the next write opens a file in the new
	        // folder. If closing throws, the lines below are skipped and the previous settings
	        // stay in force.
	        if (!XString.isEqual(this.outputDir, path, true))
	        {
	          closeWriter();
	          this.optionsButton.setIcon(path == null ? idleIcon : activeIcon);
	          this.detector.refresh(-1);
	        }
	        this.outputDir = this.optionsDialog.getPath();
	        this.maxFileSizeKb = this.optionsDialog.getInterval();
	        this.autoSave = this.optionsDialog.isFirstRadioSelected();
	      }
	      catch (IOException e)
	      {
	        JOptionDialog.showException(stringTable[15], e);
	      }
	    }
	  }

	  /**
	   * Flushes before closing and then drops the writer, so a second call does nothing and the
	   * next writeEntry opens a fresh file.
	   */
	  public void closeWriter() throws IOException
	  {
	    if (this.xmlWriter != null)
	    {
	      this.xmlWriter.flush();
	      this.xmlWriter.close();
	      this.xmlWriter = null;
	    }
	  }

	  /**
	   * If closing throws, outputDir stays set and archiving continues.
	   */
	  public void stopArchive() throws IOException
	  {
	    closeWriter();
	    this.outputDir = null;
	  }

	  public boolean isArchiving()
	{
	    return this.outputDir != null;
	  }

	  /**
	   * Synchronized on this object rather than on entries. Each record is a header line (time,
	   * type, and the detail, or an empty string when the detail is null), followed by the message
	   * XML and a newline, and the writer is flushed after every record.
	   */
	  private synchronized void writeEntry(MsgEvent event)
	{
	    int i = loopGuard;
	    if ((event != null) && (this.outputDir != null)) {
	      try
	      {
	        if (this.xmlWriter == null)
	        {
	          File dir = new File(this.outputDir);
	          if (!dir.exists()) {
	            dir.mkdirs();
	          }
	          SimpleDateFormat stampFormat = new SimpleDateFormat(stringTable[9]);
	          StringBuilder baseName = new StringBuilder();
	          // Builds a file-name-friendly base from the title: letters, digits and '-' are kept,
	          // and everything else becomes '_', so "Queue A/1" becomes "Queue_A_1".
	          for (int k = 0; (this.title != null) && (k < this.title.length()); k++)
	          {
	            char m = this.title.charAt(k);
	            if ((Character.isLetterOrDigit(m)) || (m == '-')) {
	              baseName.append(m);
	            } else {
	              baseName.append('_');
	            }
	            if (i != 0) {
	              break;
	            }
	          }
	          if ((baseName.length() > 0) && (Character.isLetterOrDigit(baseName.charAt(baseName.length() - 1)))) {
	            baseName.append("");
	          }
	          // The timestamp in the name gives each new file, including a rollover file, a
	          // different name.
	          this.outputFile = new File(dir, baseName + stampFormat.format(new Date()) + "" + this.messageSource.getFileExtension());
	          OutputFormat format = OutputFormat.createPrettyPrint();
	          format.setNewlines(true);
	          format.setTrimText(false);
	          this.xmlWriter = new XMLWriter(new FileWriter(this.outputFile), format);
	        }
	        SimpleDateFormat timeFormat = new SimpleDateFormat(stringTable[10]);
	        this.xmlWriter.write(stringTable[6] + timeFormat.format(event.timestamp) + "" + event.type + "" + (event.detail != null ? event.detail : "") + "\n");
	        // Sources that are not already GenericMessage objects are converted by the message
	        // source before serializing.
	        if ((event.source instanceof GenericMessage)) {
	          this.xmlWriter.write(((GenericMessage)event.source).toXml());
	        } else {
	          this.xmlWriter.write(this.messageSource.toMessage(event.source).toXml());
	        }
	        this.xmlWriter.write("\n");
	        this.xmlWriter.flush();
	        // Checked after the flush, so the length includes this record; a file can therefore
	        // end a little past the limit before it is closed.
	        if (this.outputFile.length() >= maxFileSizeKb * 1000) {
	          closeWriter();
	        }
	      }
	      catch (Exception e)
	      {
	        JOptionDialog.showException(stringTable[7], stringTable[8] + this.outputFile.getAbsolutePath().replace('\\', '/'), e);
	        // Any failure turns archiving off until a folder is chosen again in the options
	        // dialog.
	        this.outputDir = null;
	        this.outputFile = null;
	      }
	    }
	  }

	  public int getMaxSize()
	{
	    return this.maxSize;
	  }

	  /**
	   * Returns at once when the list is full, and the batch never evicts anything. Events are
	   * inserted at index 0 from last to first, so the batch ends up before the existing entries
	   * in its original order. With maxSize 5, 2 existing entries and events e0 to e3, the loop
	   * inserts e3, e2 and e1, then stops at size 5 with j = 3, so rows 0 to 2 are inserted and e0
	   * is dropped.
	   */
	  public void addEntries(List<MsgEvent> events)
	{
	    int i = loopGuard;
	    if (this.entries.size() == this.maxSize) {
	      return;
	    }
	    int j = 0;
	    synchronized (this.entries)
	    {
	      for (int k = events.size() - 1; k >= 0; k--)
	      {
	        this.entries.add(0, events.get(k));
	        this.sequenceNumber += 1;
	        j++;
	        if ((this.entries.size() == this.maxSize) && (i == 0)) {
	          break;
	        }
	        if (i != 0) {
	          break;
	        }
	      }
	      fireTableRowsInserted(0, j - 1);
	    }
	    if (this.timeSeries != null)
	    {
	      // The last j events of the batch are exactly the ones inserted, so only those are
	      // counted in the time series. Batch entries are not archived.
	      Iterator it = events.subList(events.size() - j, events.size()).iterator();
	      do
	      {
	        if (!it.hasNext()) {
	          break;
	        }
	        MsgEvent event = (MsgEvent)it.next();
	        MsgTimeSeries.enqueue(this.timeSeries, event, 1);
	      } while (i == 0);
	    }
	  }

	  /**
	   * When the list is full, the oldest entry is removed and row 0 is reported deleted before
	   * the new row is reported at the end, so row indices in the events stay consistent for the
	   * table. Returns the evicted entry, or null when nothing was evicted.
	   */
	  public MsgEvent addEntry(MsgEvent event)
	{
	    MsgEvent removed = null;
	    synchronized (this.entries)
	    {
	      if (this.entries.size() == this.maxSize)
	      {
	        removed = this.entries.remove(0);
	        fireTableRowsDeleted(0, 0);
	      }
	      this.entries.add(event);
	      int i = this.entries.size() - 1;
	      fireTableRowsInserted(i, i);
	      this.sequenceNumber += 1;
	    }
	    if (this.outputDir != null)
	    {
	      if (this.autoSave)
	      {
	        writeEntry(event);
	      }
	      if ((!this.autoSave || loopGuard != 0) && (removed != null)) {
	        writeEntry(removed);
	      }
	    }
	    if (this.timeSeries != null)
	    {
	      if (removed != null) {
	        MsgTimeSeries.enqueue(this.timeSeries, removed, -1);
	      }
	      // The evicted entry is counted as -1 before the new one is counted as +1, so the series
	      // tracks what the list currently holds.
	      MsgTimeSeries.enqueue(this.timeSeries, event, 1);
	    }
	    return removed;
	  }

	  /**
	   * Removes the newest entry and lowers sequenceNumber, but does not archive it or change the
	   * time series.
	   */
	  public MsgEvent removeLast()
	{
	    int i = this.entries.size();
	    if (i == 0) {
	      return null;
	    }
	    MsgEvent last = null;
	    synchronized (this.entries)
	    {
	      last = this.entries.remove(--i);
	      fireTableRowsDeleted(i, i);
	      this.sequenceNumber -= 1;
	      return last;
	    }
	  }

	/** number of failed requests (a request that failed at once) */
	protected int failureCount;

	public void registerFailure()
	{
	    this.failureCount += 1;
	}

	  public MsgEvent addMessage(Object message, String type, String detail)
	{
	    return addEntry(new MsgEvent(message, type, detail));
	  }
	
	public MsgEvent addMessageWithIcon(Object message, String type, String detail, ImageIcon icon)
	  {
	    return addEntry(new MsgEvent(message, type, detail, icon));
	  }
	
	  public MsgEvent addDatedMessage(Date timestamp, Object message, String type, String detail)
	  {
	    // Delegates with a null icon, so column 0 shows no icon for this entry.
	    return 	addDatedMessageWithIcon(timestamp, message, type, detail, null);
	  }
	  	    
	  public MsgEvent addDatedMessageWithIcon(Date timestamp, Object message, String type, String detail, ImageIcon icon)
	{
	    return addEntry(new MsgEvent(timestamp, message, type, detail, icon));
	  }
	  /**
	   * sequenceNumber is reset only when there were entries, but the time series is cleared in
	   * every case; an open archive file is left open.
	   */
	  public void clearEntries()
	{
	    synchronized (this.entries)
	    {
	      int i = this.entries.size();
	      if (i > 0)
	      {
	        this.entries.clear();
	        this.sequenceNumber = 0;
	        fireTableRowsDeleted(0, i - 1);
	      }
	      if (this.timeSeries != null) {
	        this.timeSeries.clear();
	      }
	    }
	  }

	  public long getSequenceNumber()
	{
	    return this.sequenceNumber;
	  }

	  /**
	   * A snapshot list: later changes to the summary do not change it, although the MsgEvent
	   * objects themselves are shared.
	   */
	  public List<MsgEvent> getEntries()
	{
	    int i = loopGuard;
	    List copy = new ArrayList();
	    synchronized (this.entries)
	    {
	      Iterator it = this.entries.iterator();
	      do
	      {
	        if (!it.hasNext()) {
	          break;
	        }
	        MsgEvent event = (MsgEvent)it.next();
	        copy.add(event);
	      } while (i == 0);
	    }
	    return copy;
	  }

	  public int getEntryCount()
	{
	    return this.entries.size();
	  }

	  public int indexOfEntry(MsgEvent event)
	{
	    // Uses equals, and returns -1 when the event is not in the list.
	    return this.entries.indexOf(event);
	  }

	  public MsgEvent getEntry(int index)
	{
	    return this.entries.get(index);
	  }

	  public Object getMessage(int index)
	{
	    return this.entries.get(index).source;
	  }

	  public Object getLastMessage()
	{
	    // lastElement throws NoSuchElementException on an empty list, so callers need at least one
	    // entry; the same applies to firstElement in showFirstMessage and openFirstMessage.
	    return this.entries.lastElement().source;
	  }
	
	  public void showMessageAt(int index)
	{
	    MsgEvent event = this.entries.get(index);
	    if (event != null) {
	      showMessage(event.source);
	    }
	  }
	public void showFirstMessage()
	{
	    MsgEvent event = this.entries.firstElement();
	    if (event != null) {
	      showMessage(event.source);
	    }
	  }

	  public void showLastMessage()
	{
	    MsgEvent event = this.entries.lastElement();
	    if (event != null) {
	      showMessage(event.source);
	    }
	  }

	  public void showMessage(Object message)
	{
	    Vector messages = new Vector();
	    messages.add(message);
	    showMessages(messages);
	  }
	
	  public void showEntryMessage(int index)
	{
	    showMessage(this.entries.get(index).source);
	  }

	  /**
	   * The converted message is passed through messageSource.toMessage again inside showMessages.
	   */
	  public void showConvertedMessageAt(int index)
	{
	    showMessage(this.messageSource.toMessage(this.entries.get(index).source));
	  }

	  public void promptMaxSize()
	{
	    // The current capacity is the default input. A button action of 1 applies the value, and
	    // Integer.parseInt throws NumberFormatException if the text is not a whole number.
	    JInputDialog dialog = new JInputDialog(JMainFrame.getInstance(), stringTable[0], stringTable[1], stringTable[2], 1100, 1, 10000);
	    dialog.setDefaultValue("" + getMaxSize());
	    dialog.setVisible(true);
	    if (dialog.getButtonAction() == 1) {
	      setMaxSize(Integer.parseInt(dialog.getInput()));
	    }
	  }

	  public void showAllMessages()
	{
	    showMessages(getMessages());
	  }
	  /**
	   * The message dialog is created once and reused. A null list shows an empty dialog, and any
	   * exception during conversion or display is reported in an error dialog rather than thrown.
	   */
	  public void showMessages(List messages)
{
    int i = loopGuard;
    try
    {
      if (this.messageDialog == null) {
        this.messageDialog = new JMsgDialog(this.messageSource, stringTable[17], false);
      }
      List converted = new Vector();
      for (int j = 0; (messages != null) && (j < messages.size()); j++)
      {
        converted.add(this.messageSource.toMessage(messages.get(j)));
        if (i != 0) {
          break;
        }
      }
      this.messageDialog.getMessagePanel().setMessages(converted);
      this.messageDialog.setVisible(true);
    }
    catch (Exception e)
    {
      JOptionDialog.showException(stringTable[18], e);
    }
  }

	public void openFirstMessage()
	{
		GenericMessage message = this.messageSource.toMessage(this.entries
				.firstElement().source);
		ClassAvailability.chooserFor(this.messageSource).openMessage(null, message, false);
	}

	public void openMessageAt(int index)
	{
		GenericMessage message = this.messageSource.toMessage(this.entries
				.get(index).source);
		ClassAvailability.chooserFor(this.messageSource).openMessage(null, message, false);
	}
	
	public MsgSource getMessageSource()
	{
		return this.messageSource;
	}

	/**
	 * Unlike getMessages, this copy is made without holding the entries lock.
	 */
	public List copyMessages()
	{
		int i = loopGuard;
		Vector messages = new Vector();
		for (int j = 0; j < this.entries.size(); j++)
		{
			messages.add(this.entries.get(j).source);
			if (i != 0)
				break;
		}
		return messages;
	}

	public List<GenericMessage> getGenericMessages()
	{
	int i = loopGuard;
	Vector messages = new Vector();
	    for (int j = 0; j < this.entries.size(); j++)
	    {
	      messages.add(this.messageSource.toMessage(this.entries.get(j).source));
	      if (i != 0) {
	        break;
	      }
	    }
	    return messages;
	  }
	
	  /**
	   * Converts every entry and passes the whole list to the chooser for the source; any failure
	   * is thrown to the caller.
	   */
	  public void exportToFile(File file)
	    throws Exception
	{
	    ClassAvailability.chooserFor(this.messageSource)
	      .exportMessages(file, getGenericMessages(), false);
	  }

	  public void addListener(MsgListener listener)
	{
	    this.listeners.add(listener);
	  }
	  
	public void removeListener(MsgListener listener)
	{
	    this.listeners.remove(listener);
	  }

	  // -------------------------------------------------------------------------
	  // Table model methods
	  // -------------------------------------------------------------------------
	  
	@Override
	public int getRowCount()
	{
	    return this.entries.size();
	  }
	@Override
	public int getColumnCount() {
		// Must match the four cases handled in getColumnName and getValueAt.
		return 4;
	}

	@Override
	public String getColumnName(int column)
	{
	    switch (column)
	    {
	    case 0: 
	      return stringTable[14];
	    case 1: 
	      return stringTable[13];
	    case 2: 
	      return stringTable[12];
	    case 3: 
	      return stringTable[11];
	    }
	    return "";
	  }

	@Override
	public Class getColumnClass(int column)
	{
	    return String.class;
	  }

	  @Override
	  public boolean isCellEditable(int row, int column)
	{
	    return false;
	  }

	  @Override
	  public Object getValueAt(int row, int column)
	{
	    MsgEvent event = this.entries.get(row);
	    if (event == null) {
	      return null;
	    }
	    switch (column)
	    {
	    case 0: 
	      return this.dateFormat.format(event.timestamp);
	    case 1: 
	      return event.type;
	    case 2: 
	      return event.detail;
	    case 3: 
	      if ((event.source instanceof GenericMessage)) {
	        return ((GenericMessage)event.source).getDescription();
	      }
	      return event.source.toString();
	    }
	    return null;
	  }

	/**
	 * Column 3 and any unknown column fall through to 300.
	 */
	public int getColumnWidth(int column)
	{
	    switch (column)
	    {
	    case 0: 
	      return this.iconsEnabled ? 170 : 155;
	    case 1: 
	      return 300;
	    case 2: 
	      return 250;
	    }
	    return 300;
	  }

	  /**
	   * Returns null while icons are turned off.
	   */
	  public TableCellRenderer getCellRenderer()
	{
	    return this.inOutRenderer;
	  }
	  
	  /**
	   * DefaultTableCellRenderer hands back the same label for every cell, so the icon is set on
	   * column 0 and cleared on every other column; otherwise an icon would carry over into cells
	   * that should have none.
	   */
	  class InOutIconCellRenderer extends DefaultTableCellRenderer	  {
		  
		  @Override
		  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		  {
		    JLabel cellLabel = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    if (column == 0)
		    {
		      cellLabel.setIcon(MsgSummary.this.entries.get(row).icon);
		      if (MsgSummary.loopGuard == 0)
		      {
		        return cellLabel;
		      }
			}
		    cellLabel.setIcon(null);
		    return cellLabel;
		  }
	  }

}
