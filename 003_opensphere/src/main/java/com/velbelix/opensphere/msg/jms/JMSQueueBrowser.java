/*
 * Browses a JMS queue without consuming its messages, as a program step whose lifecycle is tracked
 * in ExecutionStates. getType does the preparation: it opens a non-transacted, auto-acknowledge
 * session, resolves the queue, creates a QueueBrowser with or without the message selector, and
 * starts the connection. execute needs the READY state. It walks the browser's enumeration and
 * passes each message to handleMessage, which applies the optional MsgFilter, writes and logs the
 * message and adds it to the shared summary. execute then closes the connection and calls
 * finishRun. Settings round-trip through XML via getDependents and setDependentNode.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.collector.JMSMsgListener;
import com.velbelix.opensphere.msg.collector.JMsgSummaryBrowser;
import com.velbelix.opensphere.msg.collector.MsgEvent;
import com.velbelix.opensphere.msg.jms.ui.JMSQueueBrowserDialog;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.web.element.HtmlHelper;
import com.velbelix.xml.XMLSupplier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.JMenuItem;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * The state, connection, session, destination, settings, summary, browser, dialog and stopped
 * fields come from JMSProgram and are shared between preparation, a run and the UI.
 */
public class JMSQueueBrowser extends JMSProgram
{
   /**
    * JDK logger, used beside the program's own log methods for a failed close during preparation
    * and for severe run errors.
    */
   private static Logger logger = Logger.getLogger(JMSQueueBrowser.class.getName());
   /**
    * Never null once set through setMessageSelector. Empty means the browser is created without a
    * selector, so the broker returns every message.
    */
   protected String messageSelector = "";
   /**
    * Client-side filter applied in handleMessage after the broker-side selector. Null means every
    * browsed message is shown.
    */
   protected MsgFilter msgFilter;
   /**
    * Created in getType and enumerated in execute. It is only usable until execute closes the
    * connection, which is why each run goes back through preparation.
    */
   protected QueueBrowser queueBrowser;
   // pause between two messages, 0 for none
   protected int timeout;

   /**
    * Last message that passed the filter. execute does not clear it, so it can still point into a
    * previous run.
    */
   protected Message lastMessage;

   // number of messages shown in the current run
   private int messageCount;

   /**
    * Uses the first provider registered with JmsProviderManager.
    */
   public JMSQueueBrowser()
   {
      this(JmsProviderManager.getInstance().getFirstProvider());
   }

   /**
    * The program name is entry 0 of lookupStrings, which the static block fills before any
    * instance is built.
    */
   public JMSQueueBrowser(JMSProvider provider)
   {
      this(lookupStrings[0], provider);
   }

   public JMSQueueBrowser(String p_name, JMSProvider provider)
   {
      super(p_name, provider);
      icon = IconLoader.getIcon(lookupStrings[33]);
      // getType later casts browser.getSource() to JMSMsgListener, so the source handed to the
      // summary browser here must be of that type.
      browser = new JMsgSummaryBrowser(null, new com.velbelix.opensphere.msg.collector.JMSQueueBrowser(provider), summary);
   }

   @Override
   public String getTypeName()
   {
      return lookupStrings[40];
   }

   @Override
   public Set<String> getReferencedFiles()
   {
      // A fresh set is built on each call. It holds the buffer file path only when one is
      // configured and is empty otherwise.
      Set<String> alreadyUsedNames = new HashSet<String>();
      if (!StringUtils.isEmpty(getMsgBufferFilePath()))
      {
         alreadyUsedNames.add(getMsgBufferFilePath());
      }
      return alreadyUsedNames;
   }

   /**
    * @return the messageSelector
    */
   public String getMessageSelector()
   {
      return messageSelector;
   }

   /**
    * @param messageSelector
    *           the messageSelector to set
    */
   public void setMessageSelector(String messageSelector)
   {
      // Normalising null to the empty string keeps getDependents from writing the text "null" and
      // keeps getType on the selector-less browser.
      if (messageSelector == null)
      {
         messageSelector = "";
      }
      this.messageSelector = messageSelector;
   }

   /**
    * @return the msgFilter
    */
   public MsgFilter getMsgFilter()
   {
      return msgFilter;
   }

   @Override
   public void setDependentNode(Element node) throws Throwable
   {
      String name = node.getName();
      // The child node named by entry 22 is parsed into a MsgFilter; every other node is left to
      // the superclass. This mirrors getDependents, which writes the filter as its own child.
      if (name.equals(lookupStrings[22]))
      {
         setMsgFilter(node);
      }
      else
      {
         super.setDependentNode(node);
      }
   }

   /**
    * @param msgFilter
    *           the msgFilter to set
    */
   public void setMsgFilter(MsgFilter msgFilter)
   {
      this.msgFilter = msgFilter;
   }

   /**
    * @param msgFilterNode
    *           the node of the msgFilter to set
    */
   public void setMsgFilter(Element msgFilterNode)
   {
      // A null node clears any filter that was set before.
      if (msgFilterNode == null)
      {
         this.msgFilter = null;
      }
      else
      {
         this.msgFilter = new MsgFilter(msgFilterNode);
      }
   }

   public void setTimeout(String p_timeoutVdosse)
   {
      // Integer.parseInt throws NumberFormatException on null or non-numeric text, and timeout
      // then keeps its previous value.
      timeout = Integer.parseInt(p_timeoutVdosse);
   }

   public void setTimeout(int p_timeout)
   {
      timeout = p_timeout;
   }

   public int getTimeout()
   {
      return timeout;
   }

   @Override
   public JMenuItem[] getMenuItems()
   {
      // Callers receive null, not an empty array.
      return null;
   }

   @Override
   public int getType()
   {
      // A program that is already READY or PREPARED is returned as is, so repeated calls do not
      // open a second session. After a run the state is DONE or FAILED, so the next call prepares
      // again from scratch.
      if (state == ExecutionStates.READY || state == ExecutionStates.PREPARED)
      {
         return state;
      }

      // PREPARED is set and announced before the superclass prepares, because the superclass
      // result is compared against PREPARED just below.
      state = ExecutionStates.PREPARED;
      notifyListeners(ExecutionEvent.STATE_CHANGED);
      logInfo(lookupStrings[45]);
      if (super.getType() != ExecutionStates.PREPARED)
      {
         // The state field is returned here, not the superclass result, so whatever state the
         // superclass left is reported.
         return state;
      }

      try
      {
         // create the session
         if (connection instanceof QueueConnection)
            session = ((QueueConnection) connection).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
         else
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

         // The queue is looked up only once, after substitution variables in the destination name
         // are replaced. It is then reused across runs.
         if (destination == null)
            destination = (session.createQueue(RuntimeEnv.getInstance().replaceSubstitutionVars(settings.destinationName)));

         // An empty selector selects the plain createBrowser overload, and a non-empty one is
         // passed through to the broker.
         if (messageSelector == null || messageSelector.equals(""))
            queueBrowser = session.createBrowser((Queue) destination);
         else
            queueBrowser = session.createBrowser((Queue) destination, messageSelector);

         // Delivery is started on the connection before execute enumerates the browser.
         connection.start();
         
         JMSMsgListener l = (JMSMsgListener) browser.getSource();
         // Registers these destination settings with the listener behind the summary browser.
         l.addDestination(settings);

      }
      catch (Exception e)
      {
         // Any failure in session, queue or browser creation lands here. It is logged, the
         // connection is closed with a close failure only logged as a warning, and
         // PREPARATION_FAILED is returned.
         logException(new Exception(lookupStrings[44], e), false, true);

         if (connection != null)
            try
            {
               connection.close();
            }
            catch (Exception e1)
            {
               logger.log(Level.WARNING, lookupStrings[42], e1);
            }
         state = ExecutionStates.PREPARATION_FAILED;
         notifyListeners(ExecutionEvent.STATE_CHANGED);
         return state;
      }

      state = ExecutionStates.READY;
      logInfo(lookupStrings[43]);
      notifyListeners(ExecutionEvent.STATE_CHANGED);
      return state;
   }

   /**
    * If the Queue is empty, this method will just end. If the queue contains messages, this method will only end after all messages from the queue have been read (or
    * an error occurred or the run was stopped).
    */
   @Override
   public void execute()
   {
      // getType prepares on demand. If the result is not READY, nothing is browsed, the dialog is
      // re-enabled so the user can retry, and the connection is left untouched.
      if (getType() != ExecutionStates.READY)
      {
         logSevere(lookupStrings[28]);
         if (dialog != null)
            dialog.setEnabled(true);
         return;
      }

      // Resetting the flag here discards any stop requested between runs.
      stopped = false;
      try
      {
         state = ExecutionStates.RUNNING;
         notifyListeners(ExecutionEvent.STATE_CHANGED);
         Enumeration items = queueBrowser.getEnumeration();
         // Counts only messages that pass the filter, because handleMessage increments it after
         // filtering.
         messageCount = 0;
         // stopped is checked between messages, so a stop takes effect only after the current
         // message and its pause are done.
         while (items.hasMoreElements() && !stopped)
         {
            Message listItem = (Message) items.nextElement();
            handleMessage(listItem);
            // A timeout of zero skips the pause entirely, and any other value is passed to pause
            // as a long.
            if (timeout != 0)
               pause((long) timeout);
         }
         logInfo(messageCount + lookupStrings[24] + (messageCount == 1 ? "" : "") + lookupStrings[29] + ((Queue) destination).getQueueName());

         state = ExecutionStates.DONE;
      }
      catch (Exception e)
      {
         String errorMsg = lookupStrings[23];
         // An exception raised after a stop request counts as a normal end (DONE). Otherwise the
         // run becomes FAILED and is reported to both loggers.
         if (stopped)
         {
            logInfo(errorMsg);
            state = ExecutionStates.DONE;
         }
         else
         {
            logger.severe(errorMsg);
            logSevere(errorMsg);
            state = ExecutionStates.FAILED;
         }
      }
      finally
      {
         notifyListeners(ExecutionEvent.STATE_CHANGED);
         // The connection is closed after every run, whether it succeeded, failed or was stopped,
         // which invalidates the session and queueBrowser.
         if (connection != null)
            try
            {
               connection.close();
            }
            catch (Exception e1)
            {
               logException(new Exception(lookupStrings[31], e1), false, true);
            }
      }

      try
      {
         // A failure in finishRun turns the state into FAILED even when browsing ended with DONE.
         finishRun();
      }
      catch (Exception e)
      {
         logException(new Exception(lookupStrings[26], e), true, true);
         state = ExecutionStates.FAILED;
      }

      if (dialog != null)
         dialog.setEnabled(true);

      // This second notification lets listeners see any state change made by finishRun.
      notifyListeners(ExecutionEvent.STATE_CHANGED);
      logInfo(lookupStrings[27] + getName() + lookupStrings[30]);
   }

   public void handleMessage(final Message message) throws Exception
   {
      // The payload is the text of a TextMessage, the factory's payload of a BytesMessage, and
      // otherwise the message's toString.
      String msgToString = message.toString();
      String msgPayload = message instanceof TextMessage ? ((TextMessage) message).getText() : msgToString;

      //check if we have a byte message
      if (message instanceof BytesMessage)
      {
         // new String(byte[]) decodes with the platform default charset.
         msgPayload = new String(factory.getPayload((BytesMessage) message).getBytes());

      }

      //check filter
      if (msgFilter != null)
      {
         // String.matches must match the whole payload, whereas contains accepts a substring. For
         // example, expression ERR with payload ERROR 5 fails the regex check but passes the
         // contains check. An invalid regex throws PatternSyntaxException, which ends the run as
         // FAILED.
         if (msgFilter.isRegex())
         { //regex
            // Inverted means exclude: a message whose payload matches is dropped. Without
            // inversion, only matching messages go on.
            if (msgFilter.isInverted())
            { //excludes
              //if regex matches payload don't show message
               if (msgPayload.matches(msgFilter.getExpression()))
               {
                  return;
               }
            }
            else
            { //includes
               //if regex doesn't match payload don't show message
               if (!msgPayload.matches(msgFilter.getExpression()))
               {
                  return;
               }
            }
         }

         else
         { //contains
            // The same include/exclude rule as above, using a plain substring test instead of a
            // regex.
            if (msgFilter.isInverted())
            { //excludes
               if (msgPayload.contains(msgFilter.getExpression()))
               {
                  return;
               }
            }
            else
            { //includes
               if (!msgPayload.contains(msgFilter.getExpression()))
               {
                  return;
               }
            }

         }
      }

      //remember last message
      lastMessage = message;

      // Only messages that pass the filter are written, counted and added to the summary.
      this.writeMessage(factory.toMessage((Object) message));

      //message info
      if (message instanceof BytesMessage)
      {
         msgToString = msgToString + lookupStrings[36] + msgPayload + lookupStrings[35];
      }
      // The pre-increment makes the first shown message log as number 1.
      logInfo(lookupStrings[37] + (++messageCount) + lookupStrings[34] + settings.destinationName);

      String routingString = null;
      try
      {
         // If reading the reply-to destination fails, the error is logged, entry 39 is used as the
         // routing string, and the message is still added to the summary.
         routingString = JMSProvider.getRoutingString(message.getJMSReplyTo());
      }
      catch (JMSException jmsEx)
      {
         logException(new Exception(lookupStrings[38], jmsEx), false, true);
         routingString = lookupStrings[39];
      }

      // Entries are tagged QUEUE_BROWSED so the summary can tell them apart from other message
      // events.
      summary.addMessageWithIcon(message, settings.destinationName, routingString, MsgEvent.QUEUE_BROWSED);

   }

   @Override
   public Parameter[] getParameters()
   {
      // Callers receive null, not an empty array.
      return null;
   }

   @Override
   public XMLSupplier[] getDependents()
   {
      // Writes the name, timeout, selector, the filter when set, message count, buffer flag,
      // buffer path when set, and the settings, in that order. The filter is read back by
      // setDependentNode; the other children are left to the superclass.
      List<XMLSupplier> dependents = new ArrayList<XMLSupplier>();
      dependents.add(new Parameter(lookupStrings[52], getName()));
      dependents.add(new Parameter(lookupStrings[46], "" + timeout));
      dependents.add(new Parameter(lookupStrings[47], "" + getMessageSelector()));
      if (msgFilter != null)
      {
         dependents.add(msgFilter);
      }
      dependents.add(new Parameter(lookupStrings[48], "" + getMessageCount()));
      dependents.add(new Parameter(lookupStrings[51], isBufferMessages() ? lookupStrings[50] : lookupStrings[53]));
      if (!StringUtils.isEmpty(getMsgBufferFilePath()))
      {
         // The buffer path is stored relative through RuntimeEnv.toRelativePath.
         dependents.add(new Parameter(lookupStrings[49], RuntimeEnv.getInstance().toRelativePath(getMsgBufferFilePath())));
      }
      dependents.add(settings);

      return dependents.toArray(new XMLSupplier[dependents.size()]);
   }

   /**
    * Returns the data of this object as HTML code.
    * 
    * @return HTML code as String
    */
   @Override
   public String getSummary()
   {
      // Concatenates fixed fragments from lookupStrings with live values. The provider URL and
      // buffer path have substitution variables replaced, the selector is HTML-escaped and omitted
      // when empty, the filter renders its own HTML, and the buffer section appears only when
      // buffering is on.
      return lookupStrings[10] + getName() + lookupStrings[19] + lookupStrings[18] + settings.provider.getName() + lookupStrings[7] + lookupStrings[17] + lookupStrings[4]
            + RuntimeEnv.getInstance().replaceSubstitutionVars(getProviderUrl()) + lookupStrings[3] + lookupStrings[8] + lookupStrings[12] + lookupStrings[11] + lookupStrings[14]
            + lookupStrings[1] + timeout + lookupStrings[5] + lookupStrings[16]
            + (messageSelector == null || messageSelector.equals("") ? "" : (lookupStrings[2] + HtmlHelper.replaceSpecialCharacters(messageSelector) + lookupStrings[6] + lookupStrings[20]))
            + (msgFilter == null ? "" : msgFilter.toHtml()) + (isBufferMessages() ? (lookupStrings[13] + RuntimeEnv.getInstance().replaceSubstitutionVars(getMsgBufferFilePath()) + lookupStrings[15] + lookupStrings[21]) : "")
            + lookupStrings[9];
   }

   protected void createDialog()
   {
      // The dialog is built and centred once, then reused by every later updateState call.
      if (dialog == null)
      {
         dialog = new JMSQueueBrowserDialog(this);
         dialog.centerDialog();
      }
   }

   @Override
   public void updateState()
   {
      // The dialog fields are refreshed from this program before it is shown, so edits made
      // elsewhere are visible.
      createDialog();
      ((JMSQueueBrowserDialog) dialog).updateFields();
      dialog.setVisible(true);
   }

   @Override
   public void requestStop()
   {
      // Only raises the flag. execute stops at its next check between messages, and the connection
      // is not touched here.
      stopped = true;
   }

   // -------------------------------------------------------------------------

   @Override
   public List<FileResource> getResources()
   {
      // A fresh list is built on each call and is empty when no buffer path is set. Type 30 here
      // must match the case handled in setFileResources.
      List<FileResource> result = new ArrayList<FileResource>();
      if (!StringUtils.isEmpty(getMsgBufferFilePath()))
      {
         // 30: resource type of the message buffer file
         result.add(new FileResource(this, 30, getMsgBufferFilePath(), lookupStrings[41], UiFlags.BUFFER_FILE));
      }
      return result;
   }

   @Override
   public void setFileResources(final List<FileResource> fileResources)
   {
      // Null or empty input leaves the buffer path unchanged.
      if ((fileResources == null) || (fileResources.size() <= 0)) return;
      for (FileResource fr : fileResources)
      {
         // Unknown resource types are ignored. If several type-30 entries arrive, the last one
         // sets the path.
         switch (fr.getType())
         {
            // message buffer file
            case 30:
               setMsgBufferFilePath(fr.getPath());
               break;
            default:
               break;
         }
      }
   }

   // -------------------------------------------------------------------------
   private static final String[] lookupStrings;
   /**
    * Fills the 54 entries of lookupStrings at class initialisation, before any constructor or
    * method can index them. Each pass XORs the characters of inString in place, interns the
    * result, stores it at index cur, and moves on to the next index.
    */
   static
   {
      String[] out = new String[54];
      String inString;
      char[] inChars;
      int cur;
      int i = 0;
      int len;
      char c;
      inString = "";
      cur = 0;
      decodeLoop: while (true)
      {
         i = 0;
         inChars = inString.toCharArray();
         len = inChars.length;
         // xor each character with a five byte key
         while (i < len)
         {
            // The key cycles by position i % 5: positions 0 and 5 use 111, position 1 uses 22,
            // position 7 uses 2, and position 9 uses 116.
            switch (i % 5)
            {
               case 0:
                  c = 111;
                  break;
               case 1:
                  c = 22;
                  break;
               case 2:
                  c = 2;
                  break;
               case 3:
                  c = 77;
                  break;
               default:
                  c = 116;
                  break;
            }
            // XOR with the same key is its own inverse, so applying the loop twice restores the
            // input.
            inChars[i] = (char) (inChars[i] ^ c);
            i++;
         }
         inString = new String(inChars);
         String outString = inString.intern();

         // Each case stores one entry, resets the input and selects the next index, so entries are
         // filled strictly from 0 to 53.
         switch (cur)
         {
            case 0:
               out[cur] = outString;
               inString = "";
               cur = 1;
               break;

            case 1:
               out[cur] = outString;
               inString = "";
               cur = 2;
               break;

            case 2:
               out[cur] = outString;
               inString = "";
               cur = 3;
               break;

            case 3:
               out[cur] = outString;
               inString = "";
               cur = 4;
               break;

            case 4:
               out[cur] = outString;
               inString = "";
               cur = 5;
               break;

            case 5:
               out[cur] = outString;
               inString = "";
               cur = 6;
               break;

            case 6:
               out[cur] = outString;
               inString = "";
               cur = 7;
               break;

            case 7:
               out[cur] = outString;
               inString = "";
               cur = 8;
               break;

            case 8:
               out[cur] = outString;
               inString = "";
               cur = 9;
               break;

            case 9:
               out[cur] = outString;
               inString = "";
               cur = 10;
               break;

            case 10:
               out[cur] = outString;
               inString = "";
               cur = 11;
               break;

            case 11:
               out[cur] = outString;
               inString = "";
               cur = 12;
               break;

            case 12:
               out[cur] = outString;
               inString = "";
               cur = 13;
               break;

            case 13:
               out[cur] = outString;
               inString = "";
               cur = 14;
               break;

            case 14:
               out[cur] = outString;
               inString = "";
               cur = 15;
               break;

            case 15:
               out[cur] = outString;
               inString = "";
               cur = 16;
               break;

            case 16:
               out[cur] = outString;
               inString = "";
               cur = 17;
               break;

            case 17:
               out[cur] = outString;
               inString = "";
               cur = 18;
               break;

            case 18:
               out[cur] = outString;
               inString = "";
               cur = 19;
               break;

            case 19:
               out[cur] = outString;
               inString = "";
               cur = 20;
               break;

            case 20:
               out[cur] = outString;
               inString = "";
               cur = 21;
               break;

            case 21:
               out[cur] = outString;
               inString = "";
               cur = 22;
               break;

            case 22:
               out[cur] = outString;
               inString = "";
               cur = 23;
               break;

            case 23:
               out[cur] = outString;
               inString = "";
               cur = 24;
               break;

            case 24:
               out[cur] = outString;
               inString = "";
               cur = 25;
               break;

            case 25:
               out[cur] = outString;
               inString = "";
               cur = 26;
               break;

            case 26:
               out[cur] = outString;
               inString = "";
               cur = 27;
               break;

            case 27:
               out[cur] = outString;
               inString = "";
               cur = 28;
               break;

            case 28:
               out[cur] = outString;
               inString = "";
               cur = 29;
               break;

            case 29:
               out[cur] = outString;
               inString = "";
               cur = 30;
               break;

            case 30:
               out[cur] = outString;
               inString = "";
               cur = 31;
               break;

            case 31:
               out[cur] = outString;
               inString = "";
               cur = 32;
               break;

            case 32:
               out[cur] = outString;
               inString = "";
               cur = 33;
               break;

            case 33:
               out[cur] = outString;
               inString = "";
               cur = 34;
               break;

            case 34:
               out[cur] = outString;
               inString = "";
               cur = 35;
               break;

            case 35:
               out[cur] = outString;
               inString = "";
               cur = 36;
               break;

            case 36:
               out[cur] = outString;
               inString = "";
               cur = 37;
               break;

            case 37:
               out[cur] = outString;
               inString = "";
               cur = 38;
               break;

            case 38:
               out[cur] = outString;
               inString = "";
               cur = 39;
               break;

            case 39:
               out[cur] = outString;
               inString = "";
               cur = 40;
               break;

            case 40:
               out[cur] = outString;
               inString = "";
               cur = 41;
               break;

            case 41:
               out[cur] = outString;
               inString = "";
               cur = 42;
               break;

            case 42:
               out[cur] = outString;
               inString = "";
               cur = 43;
               break;

            case 43:
               out[cur] = outString;
               inString = "";
               cur = 44;
               break;

            case 44:
               out[cur] = outString;
               inString = "";
               cur = 45;
               break;

            case 45:
               out[cur] = outString;
               inString = "";
               cur = 46;
               break;

            case 46:
               out[cur] = outString;
               inString = "";
               cur = 47;
               break;

            case 47:
               out[cur] = outString;
               inString = "";
               cur = 48;
               break;

            case 48:
               out[cur] = outString;
               inString = "";
               cur = 49;
               break;

            case 49:
               out[cur] = outString;
               inString = "";
               cur = 50;
               break;

            case 50:
               out[cur] = outString;
               inString = "";
               cur = 51;
               break;

            case 51:
               out[cur] = outString;
               inString = "";
               cur = 52;
               break;

            case 52:
               out[cur] = outString;
               inString = "";
               cur = 53;
               break;

            case 53:
               out[cur] = outString;
               // The labelled break is needed because a plain break would only leave the switch
               // and the endless loop would continue.
               break decodeLoop;
         }
      }
      // The final field is assigned only after all 54 entries are filled.
      lookupStrings = out;
   }
}
