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

	public static final int maxTitleLength = 40;
	
	public static final String label;
	/*
	 * Icons for the archive options button
	 */
	private static ImageIcon baseIcon;
	private static ImageIcon inIcon;
	private static ImageIcon outIcon;
	private static LayeredIcon idleIcon;
	private static LayeredIcon activeIcon;
	/*
	 * Summary table state
	 */
	protected String title;
	protected MsgSource messageSource;
	protected SimpleDateFormat dateFormat = new SimpleDateFormat(MsgSummary.stringTable[5]);
	protected int maxSize;
	protected long sequenceNumber = 0;
	protected JMsgDialog messageDialog;
	protected Vector<MsgListener> listeners = new Vector<MsgListener>();
	protected Vector<MsgEvent> entries = new Vector<MsgEvent>();
	protected InOutIconCellRenderer inOutRenderer;
	protected boolean iconsEnabled;
	protected MsgTimeSeries timeSeries;
	protected ActionEntry optionsButton;
	protected Set<ActionEntry> actions;
	private JMsgDetector detector;
	protected boolean active = true;
	/*
	 * Archive options (save summary to folder)
	 */
	private JMsgSequenceOptionsDialog optionsDialog;
	private String outputDir;
	private int maxFileSizeKb = 10000;
	private boolean autoSave;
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
	
	public MsgSummary(String paramString, MsgSource paramMsgSource, int paramInt)
	{
	    setTitle(paramString);
	    this.messageSource = paramMsgSource;
	    this.maxSize = paramInt;
	    this.optionsButton = new ActionEntry(idleIcon, stringTable[4], new ActionListener()
	    {
	      @Override
	      public void actionPerformed(ActionEvent paramAnonymousActionEvent)
	      {
	        MsgSummary.this.showOptionsDialog();
	      }
	    }, 1);
	    addAction(this.optionsButton);
	  }
	
	public MsgSummary(String paramString, MsgSource paramMsgSource, MsgEvent paramMsgEvent, int paramInt)
	{
	    this(paramString, paramMsgSource, paramInt);
	    this.entries.add(paramMsgEvent);
	  }

	  public MsgSummary(String paramString1, MsgSource paramMsgSource, Object paramObject, String paramString2, String paramString3, int paramInt)
	{
	    this(paramString1, paramMsgSource, paramInt);
	    this.entries.add(new MsgEvent(paramObject, paramString2, paramString3));
	  }
	
	public MsgSummary(String paramString1, MsgSource paramMsgSource, Date paramDate, Object paramObject, String paramString2, String paramString3, int paramInt)
	{
	    this(paramString1, paramMsgSource, paramInt);
	    this.entries.add(new MsgEvent(paramDate, paramObject, paramString2, paramString3));
	  }
	public void setOptionsEnabled(boolean paramBoolean)
	{
	    this.optionsDialog.setEnabled(paramBoolean);
	  }
	
	protected void setDetector(JMsgDetector paramJMsgDetector)
	{
	    this.detector = paramJMsgDetector;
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
	public void setTimeSeries(MsgTimeSeries paramMsgTimeSeries)
	{
	    this.timeSeries = paramMsgTimeSeries;
	  }

	  public void setShowIcons(boolean paramBoolean)
	{
	    if (paramBoolean)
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
	    this.iconsEnabled = paramBoolean;
	  }

	  public String getTitle()
	{
	    return this.title;
	  }
	

	  public void setTitle(String paramString)
	{
	    if (paramString != null)
	    {
	      if (paramString.length() <= 40) {
	        this.title = paramString;
	      } else {
	        this.title = (paramString.substring(0, 37) + stringTable[3]);
	      }
	    }
	  }
	
	  public ActionEntry[] getActions()
	{
	    if (this.actions == null) {
	      return null;
	    }
	    return (ActionEntry[])this.actions.toArray(new ActionEntry[this.actions.size()]);
	  }

	  public void addAction(ActionEntry paramActionEntry)
	{
	    if (this.actions == null) {
	      this.actions = new TreeSet<ActionEntry>();
	    }
	    this.actions.add(paramActionEntry);
	  }
	  public boolean isReadOnly()
	{
	    return false;
	  }

	  public List<Object> getMessages()
	{
	    int i = loopGuard;
	    
		List localVector = new ArrayList();
	    synchronized (this.entries)
	    {
	      for (int j = 0; j < this.entries.size(); j++)
	      {
	        localVector.add(((MsgEvent)this.entries.get(j)).source);
	        if (i != 0) {
	          break;
	        }
	      }
	    }
	    return localVector;
	  }

	  public void setMaxSize(int paramInt)
	{
	    int i = loopGuard;
	    MsgEvent localMsgEvent = null;
	    if (this.maxSize == paramInt) {
	      return;
	    }
	    synchronized (this.entries)
	    {
	      int j = this.entries.size();
	      if ((this.maxSize >= paramInt) && (paramInt <= j))
	      {
	        for (int k = j; k > paramInt; k--)
	        {
	          localMsgEvent = (MsgEvent)this.entries.remove(0);
	          if ((this.outputDir != null) && (!this.autoSave)) {
	            writeEntry(localMsgEvent);
	          }
	          if (i != 0) {
	            break;
	          }
	        }
	        if (j > paramInt) {
	          fireTableRowsDeleted(0, j - paramInt - 1);
	        }
	      }
	      this.maxSize = paramInt;
	    }
	    if ((this.timeSeries != null) && (localMsgEvent != null)) {
	      MsgTimeSeries.enqueue(this.timeSeries, localMsgEvent, -1);
	    }
	    for (int k = 0; k < this.listeners.size(); k++)
	    {
	      ((MsgListener)this.listeners.elementAt(k)).summaryRefreshed(new SummaryRefresh(this));
	      if (i != 0) {
	        break;
	      }
	    }
	  }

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
	      catch (IOException localIOException)
	      {
	        JOptionDialog.showException(stringTable[15], localIOException);
	      }
	    }
	  }

	  public void closeWriter() throws IOException
	  {
	    if (this.xmlWriter != null)
	    {
	      this.xmlWriter.flush();
	      this.xmlWriter.close();
	      this.xmlWriter = null;
	    }
	  }

	  public void stopArchive() throws IOException
	  {
	    closeWriter();
	    this.outputDir = null;
	  }

	  public boolean isArchiving()
	{
	    return this.outputDir != null;
	  }

	  private synchronized void writeEntry(MsgEvent paramMsgEvent)
	{
	    int i = loopGuard;
	    if ((paramMsgEvent != null) && (this.outputDir != null)) {
	      try
	      {
	        if (this.xmlWriter == null)
	        {
	          File localFile = new File(this.outputDir);
	          if (!localFile.exists()) {
	            localFile.mkdirs();
	          }
	          SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(stringTable[9]);
	          StringBuilder localStringBuilder = new StringBuilder();
	          for (int k = 0; (this.title != null) && (k < this.title.length()); k++)
	          {
	            char m = this.title.charAt(k);
	            if ((Character.isLetterOrDigit(m)) || (m == '-')) {
	              localStringBuilder.append(m);
	            } else {
	              localStringBuilder.append('_');
	            }
	            if (i != 0) {
	              break;
	            }
	          }
	          if ((localStringBuilder.length() > 0) && (Character.isLetterOrDigit(localStringBuilder.charAt(localStringBuilder.length() - 1)))) {
	            localStringBuilder.append("");
	          }
	          this.outputFile = new File(localFile, localStringBuilder + localSimpleDateFormat.format(new Date()) + "" + this.messageSource.getFileExtension());
	          OutputFormat localOutputFormat = OutputFormat.createPrettyPrint();
	          localOutputFormat.setNewlines(true);
	          localOutputFormat.setTrimText(false);
	          this.xmlWriter = new XMLWriter(new FileWriter(this.outputFile), localOutputFormat);
	        }
	        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(stringTable[10]);
	        this.xmlWriter.write(stringTable[6] + localSimpleDateFormat.format(paramMsgEvent.timestamp) + "" + paramMsgEvent.type + "" + (paramMsgEvent.detail != null ? paramMsgEvent.detail : "") + "\n");
	        if ((paramMsgEvent.source instanceof GenericMessage)) {
	          this.xmlWriter.write(((GenericMessage)paramMsgEvent.source).toXml());
	        } else {
	          this.xmlWriter.write(this.messageSource.toMessage(paramMsgEvent.source).toXml());
	        }
	        this.xmlWriter.write("\n");
	        this.xmlWriter.flush();
	        if (this.outputFile.length() >= maxFileSizeKb * 1000) {
	          closeWriter();
	        }
	      }
	      catch (Exception localException)
	      {
	        JOptionDialog.showException(stringTable[7], stringTable[8] + this.outputFile.getAbsolutePath().replace('\\', '/'), localException);
	        this.outputDir = null;
	        this.outputFile = null;
	      }
	    }
	  }

	  public int getMaxSize()
	{
	    return this.maxSize;
	  }

	  public void addEntries(List<MsgEvent> paramVector)
	{
	    int i = loopGuard;
	    if (this.entries.size() == this.maxSize) {
	      return;
	    }
	    int j = 0;
	    synchronized (this.entries)
	    {
	      for (int k = paramVector.size() - 1; k >= 0; k--)
	      {
	        this.entries.add(0, (MsgEvent)paramVector.get(k));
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
	      Iterator localIterator = paramVector.iterator();
	      do
	      {
	        if (!localIterator.hasNext()) {
	          break;
	        }
	        MsgEvent localMsgEvent = (MsgEvent)localIterator.next();
	        MsgTimeSeries.enqueue(this.timeSeries, localMsgEvent, 1);
	      } while (i == 0);
	    }
	  }

	  public MsgEvent addEntry(MsgEvent paramMsgEvent)
	{
	    MsgEvent localMsgEvent = null;
	    synchronized (this.entries)
	    {
	      if (this.entries.size() == this.maxSize)
	      {
	        localMsgEvent = (MsgEvent)this.entries.remove(0);
	        fireTableRowsDeleted(0, 0);
	      }
	      this.entries.add(paramMsgEvent);
	      int i = this.entries.size() - 1;
	      fireTableRowsInserted(i, i);
	      this.sequenceNumber += 1;
	    }
	    if (this.outputDir != null)
	    {
	      if (this.autoSave)
	      {
	        writeEntry(paramMsgEvent);
	      }
	      if ((!this.autoSave || loopGuard != 0) && (localMsgEvent != null)) {
	        writeEntry(localMsgEvent);
	      }
	    }
	    if (this.timeSeries != null)
	    {
	      if (localMsgEvent != null) {
	        MsgTimeSeries.enqueue(this.timeSeries, localMsgEvent, -1);
	      }
	      MsgTimeSeries.enqueue(this.timeSeries, paramMsgEvent, 1);
	    }
	    return localMsgEvent;
	  }

	  public MsgEvent removeLast()
	{
	    int i = this.entries.size();
	    if (i == 0) {
	      return null;
	    }
	    MsgEvent localMsgEvent = null;
	    synchronized (this.entries)
	    {
	      localMsgEvent = (MsgEvent)this.entries.remove(--i);
	      fireTableRowsDeleted(i, i);
	      this.sequenceNumber -= 1;
	      return localMsgEvent;
	    }
	  }

	/** number of failed requests (a request that failed at once) */
	protected int failureCount;

	public void registerFailure()
	{
	    this.failureCount += 1;
	}

	  public MsgEvent addMessage(Object paramObject, String paramString1, String paramString2)
	{
	    return addEntry(new MsgEvent(paramObject, paramString1, paramString2));
	  }
	
	public MsgEvent addMessageWithIcon(Object paramObject, String paramString1, String paramString2, ImageIcon paramImageIcon)
	  {
	    return addEntry(new MsgEvent(paramObject, paramString1, paramString2, paramImageIcon));
	  }
	
	  public MsgEvent addDatedMessage(Date paramDate, Object paramObject, String paramString1, String paramString2)
	  {
	    return 	addDatedMessageWithIcon(paramDate, paramObject, paramString1, paramString2, null);
	  }
	  	    
	  public MsgEvent addDatedMessageWithIcon(Date paramDate, Object paramObject, String paramString1, String paramString2, ImageIcon paramImageIcon)
	{
	    return addEntry(new MsgEvent(paramDate, paramObject, paramString1, paramString2, paramImageIcon));
	  }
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

	  public List<MsgEvent> getEntries()
	{
	    int i = loopGuard;
	    List localVector = new ArrayList();
	    synchronized (this.entries)
	    {
	      Iterator localIterator = this.entries.iterator();
	      do
	      {
	        if (!localIterator.hasNext()) {
	          break;
	        }
	        MsgEvent localMsgEvent = (MsgEvent)localIterator.next();
	        localVector.add(localMsgEvent);
	      } while (i == 0);
	    }
	    return localVector;
	  }

	  public int getEntryCount()
	{
	    return this.entries.size();
	  }

	  public int indexOfEntry(MsgEvent paramMsgEvent)
	{
	    return this.entries.indexOf(paramMsgEvent);
	  }

	  public MsgEvent getEntry(int paramInt)
	{
	    return (MsgEvent)this.entries.get(paramInt);
	  }

	  public Object getMessage(int paramInt)
	{
	    return ((MsgEvent)this.entries.get(paramInt)).source;
	  }

	  public Object getLastMessage()
	{
	    return ((MsgEvent)this.entries.lastElement()).source;
	  }
	
	  public void showMessageAt(int paramInt)
	{
	    MsgEvent localMsgEvent = (MsgEvent)this.entries.get(paramInt);
	    if (localMsgEvent != null) {
	      showMessage(localMsgEvent.source);
	    }
	  }
	public void showFirstMessage()
	{
	    MsgEvent localMsgEvent = (MsgEvent)this.entries.firstElement();
	    if (localMsgEvent != null) {
	      showMessage(localMsgEvent.source);
	    }
	  }

	  public void showLastMessage()
	{
	    MsgEvent localMsgEvent = (MsgEvent)this.entries.lastElement();
	    if (localMsgEvent != null) {
	      showMessage(localMsgEvent.source);
	    }
	  }

	  public void showMessage(Object paramObject)
	{
	    Vector localVector = new Vector();
	    localVector.add(paramObject);
	    showMessages(localVector);
	  }
	
	  public void showEntryMessage(int paramInt)
	{
	    showMessage(((MsgEvent)this.entries.get(paramInt)).source);
	  }

	  public void showConvertedMessageAt(int paramInt)
	{
	    showMessage(this.messageSource.toMessage(this.entries.get(paramInt).source));
	  }

	  public void promptMaxSize()
	{
	    JInputDialog localJInputDialog = new JInputDialog(JMainFrame.getInstance(), stringTable[0], stringTable[1], stringTable[2], 1100, 1, 10000);
	    localJInputDialog.setDefaultValue("" + getMaxSize());
	    localJInputDialog.setVisible(true);
	    if (localJInputDialog.getButtonAction() == 1) {
	      setMaxSize(Integer.parseInt(localJInputDialog.getInput()));
	    }
	  }

	  public void showAllMessages()
	{
	    showMessages(getMessages());
	  }
	  public void showMessages(List paramList)
{
    int i = loopGuard;
    try
    {
      if (this.messageDialog == null) {
        this.messageDialog = new JMsgDialog(this.messageSource, stringTable[17], false);
      }
      List localObject = new Vector();
      for (int j = 0; (paramList != null) && (j < paramList.size()); j++)
      {
        localObject.add(this.messageSource.toMessage(paramList.get(j)));
        if (i != 0) {
          break;
        }
      }
      this.messageDialog.getMessagePanel().setMessages(localObject);
      this.messageDialog.setVisible(true);
    }
    catch (Exception localException)
    {
      JOptionDialog.showException(stringTable[18], localException);
    }
  }

	public void openFirstMessage()
	{
		GenericMessage localGenericMessage = this.messageSource.toMessage(((MsgEvent) this.entries
				.firstElement()).source);
		ClassAvailability.chooserFor(this.messageSource).openMessage(null, localGenericMessage, false);
	}

	public void openMessageAt(int paramInt)
	{
		GenericMessage localGenericMessage = this.messageSource.toMessage(((MsgEvent) this.entries
				.get(paramInt)).source);
		ClassAvailability.chooserFor(this.messageSource).openMessage(null, localGenericMessage, false);
	}
	
	public MsgSource getMessageSource()
	{
		return this.messageSource;
	}

	public List copyMessages()
	{
		int i = loopGuard;
		Vector localVector = new Vector();
		for (int j = 0; j < this.entries.size(); j++)
		{
			localVector.add(((MsgEvent) this.entries.get(j)).source);
			if (i != 0)
				break;
		}
		return localVector;
	}

	public List<GenericMessage> getGenericMessages()
	{
	int i = loopGuard;
	Vector localVector = new Vector();
	    for (int j = 0; j < this.entries.size(); j++)
	    {
	      localVector.add(this.messageSource.toMessage(((MsgEvent)this.entries.get(j)).source));
	      if (i != 0) {
	        break;
	      }
	    }
	    return localVector;
	  }
	
	  public void exportToFile(File paramFile)
	    throws Exception
	{
	    ClassAvailability.chooserFor(this.messageSource)
	      .exportMessages(paramFile, getGenericMessages(), false);
	  }

	  public void addListener(MsgListener paramMsgListener)
	{
	    this.listeners.add(paramMsgListener);
	  }
	  
	public void removeListener(MsgListener paramMsgListener)
	{
	    this.listeners.remove(paramMsgListener);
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
		return 4;
	}

	@Override
	public String getColumnName(int paramInt)
	{
	    switch (paramInt)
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
	public Class getColumnClass(int paramInt)
	{
	    return String.class;
	  }

	  @Override
	  public boolean isCellEditable(int paramInt1, int paramInt2)
	{
	    return false;
	  }

	  @Override
	  public Object getValueAt(int paramInt1, int paramInt2)
	{
	    MsgEvent localMsgEvent = (MsgEvent)this.entries.get(paramInt1);
	    if (localMsgEvent == null) {
	      return null;
	    }
	    switch (paramInt2)
	    {
	    case 0: 
	      return this.dateFormat.format(localMsgEvent.timestamp);
	    case 1: 
	      return localMsgEvent.type;
	    case 2: 
	      return localMsgEvent.detail;
	    case 3: 
	      if ((localMsgEvent.source instanceof GenericMessage)) {
	        return ((GenericMessage)localMsgEvent.source).getDescription();
	      }
	      return localMsgEvent.source.toString();
	    }
	    return null;
	  }

	public int getColumnWidth(int paramInt)
	{
	    switch (paramInt)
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

	  public TableCellRenderer getCellRenderer()
	{
	    return this.inOutRenderer;
	  }
	  
	  class InOutIconCellRenderer extends DefaultTableCellRenderer	  {
		  
		  @Override
		  public Component getTableCellRendererComponent(JTable paramJTable, Object paramObject, boolean paramBoolean1, boolean paramBoolean2, int paramInt1, int paramInt2)
		  {
		    JLabel localJLabel = (JLabel)super.getTableCellRendererComponent(paramJTable, paramObject, paramBoolean1, paramBoolean2, paramInt1, paramInt2);
		    if (paramInt2 == 0)
		    {
		      localJLabel.setIcon(((MsgEvent)MsgSummary.this.entries.get(paramInt1)).icon);
		      if (MsgSummary.loopGuard == 0)
		      {
		        return localJLabel;
		      }
			}
		    localJLabel.setIcon(null);
		    return localJLabel;
		  }
	  }

}
