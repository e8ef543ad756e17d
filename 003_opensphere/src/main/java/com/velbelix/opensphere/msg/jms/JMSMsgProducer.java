package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.GuardSwitch;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.database.DrivingRowsetDef;
import com.velbelix.opensphere.database.RowsetReader;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.collector.JMsgSummaryBrowser;
import com.velbelix.opensphere.msg.collector.JmsTopicListener;
import com.velbelix.opensphere.msg.collector.MsgEvent;
import com.velbelix.opensphere.msg.jms.ui.JMSMsgProducerPropertyDialog;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.opensphere.substitution.SubVarCollection;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.xml.XMLSupplier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class JMSMsgProducer extends JMSProgram implements SubstitutionContext {
    private static Logger logger = Logger.getLogger(JMSMsgProducer.class.getName());

    public static final String DEFAULT_SEND_TYPE;
    public static final String DEFAULT_DESTINATION_TYPE;

    private static final String[] strings;

    protected List<GenericMessage> messageList = new ArrayList<GenericMessage>();

    protected String sendType = strings[9];

    protected long timeToLiveSecs;

    protected int requestTimeout = 10;

    protected boolean errorOnRequestTimeout;

    protected int numberOfIterations = 1;

    protected boolean sendForEver;

    protected int msgInterval = 100;

    protected String msgIntervalType = strings[7];

    protected boolean useDrivingRowset;

    protected DrivingRowsetDef drivingRowsetDef;

    protected RowsetReader drivingRowset;

    protected String[] substitutionValues;

    protected Object messageProducer;

    protected Message lastMessage;

    protected Exception lastException;

    protected String msgFilePath;

    protected File msgFile;

    public JMSMsgProducer() {
        this(JmsProviderManager.getInstance().getFirstProvider());
    }

    public JMSMsgProducer(JMSProvider activeProvider) {
        this(strings[0], activeProvider);
    }

    public JMSMsgProducer(String programName, JMSProvider activeProvider) {
        this(programName, null, activeProvider);
    }

    public JMSMsgProducer(String programName, JMSMessageFactory factory, JMSProvider activeProvider) {
        super(programName, factory, activeProvider);
        icon = IconLoader.getIcon(strings[8]);
        this.factory.register(this);
        browser = new JMsgSummaryBrowser(null, new JmsTopicListener(activeProvider), summary);
    }

    @Override
    public String getTypeName() {
        return strings[42];
    }

    @Override
    public Set<String> getReferencedFiles() {
        Set<String> ret = new HashSet<String>();
        if (this.msgFile != null) {
            ret.add(msgFile.getAbsolutePath().replace('\\', '/'));
        }
        if (!StringUtils.isEmpty(getMsgBufferFilePath())) {
            ret.add(getMsgBufferFilePath());
        }
        return ret;
    }

    public void setMsgFile(File file) {
        this.msgFile = file;
    }

    /**
     * @return the msgFile
     */
    public File getMsgFile() {
        return this.msgFile;
    }

    /**
     * @param msgFilePath
     *            the msgFilePath to set
     */
    public void setMsgFilePath(String msgFilePath) {
        if (msgFilePath == null || msgFilePath.isEmpty()) {
            this.msgFilePath = null;
            if (Guard.counter != 0) {
                this.msgFilePath = msgFilePath.trim();
            }
        } else {
            this.msgFilePath = msgFilePath.trim();
        }
        this.msgFile = null;
    }

    /**
     * @return the msgFilePath
     */
    public String getMsgFilePath() {
        return this.msgFilePath;
    }

    public void setMsgInterval(int interval) {
        msgInterval = interval;
    }

    public void setMsgInterval(String str) {
        msgInterval = Integer.parseInt(str);
    }

    public int getMsgInterval() {
        return msgInterval;
    }

    public String getMsgIntervalType() {
        return msgIntervalType;
    }

    public void setMsgIntervalType(String type) {
        msgIntervalType = type;
    }

    public void setSendForEver(boolean b) {
        sendForEver = b;
    }

    public void setSendForEver(String arg) {
        sendForEver = arg.equals(strings[41]);
    }

    /**
     * @return the useDrivingRowset
     */
    public boolean isUseDrivingRowset() {
        return useDrivingRowset;
    }

    /**
     * @param useDrivingRowset
     *            the useDrivingRowset to set
     */
    public void setUseDrivingRowset(boolean useDrivingRowset) {
        this.useDrivingRowset = useDrivingRowset;
    }

    /**
     * @param useDrivingRowset
     *            the useDrivingRowset to set
     */
    public void setUseDrivingRowset(String useDrivingRowset) {
        this.useDrivingRowset = useDrivingRowset.equals(strings[43]);
    }

    /**
     * @return the drivingRowsetDef
     */
    public DrivingRowsetDef getDrivingRowsetDef() {
        return drivingRowsetDef;
    }

    /**
     * @param drivingRowsetDef
     *            the drivingRowsetDef to set
     */
    public void setDrivingRowsetDef(DrivingRowsetDef drivingRowsetDef) {
        this.drivingRowsetDef = drivingRowsetDef;
    }

    public boolean isSendForEver() {
        return sendForEver;
    }

    /**
     * @return the timeToLiveSecs
     */
    public long getTimeToLiveSecs() {
        return timeToLiveSecs;
    }

    /**
     * @param timeToLiveSecs
     *            the timeToLiveSecs to set
     */
    public void setTimeToLiveSecs(long timeToLiveSecs) {
        this.timeToLiveSecs = timeToLiveSecs;
    }

    /**
     * @param timeToLiveSecs
     *            the timeToLiveSecs to set
     */
    public void setTimeToLiveSecs(String timeToLiveSecs) {
        this.timeToLiveSecs = Long.parseLong(timeToLiveSecs);
    }

    /**
     * @return the requestTimeout
     */
    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(String timeout) {
        requestTimeout = Integer.parseInt(timeout);
    }

    /**
     * @param requestTimeout
     *            the requestTimeout to set
     */
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setErrorOnRequestTimeout(String flag) {
        errorOnRequestTimeout = flag.equals(strings[10]);
    }

    public boolean isErrorOnRequestTimeout() {
        return errorOnRequestTimeout;
    }

    public void setErrorOnRequestTimeout(boolean errorOnRequestTimeout) {
        this.errorOnRequestTimeout = errorOnRequestTimeout;
    }

    public void setNumberOfIterations(int numberOfIterations) {
        this.numberOfIterations = numberOfIterations;
    }

    public void setNumberOfIterations(String str) {
        numberOfIterations = Integer.parseInt(str);
    }

    public int getNumberOfIterations() {
        return numberOfIterations;
    }

    // ==============================================================================================
    // JMS specific methods
    // ==============================================================================================

    @Override
    public void execute() {
        int guard = Guard.counter;
        if (getType() != ExecutionStates.READY) {
            logSevere(strings[14]);
            if (dialog != null) {
                dialog.setEnabled(true);
            }
            return;
        }
        stopped = false;
        state = ExecutionStates.RUNNING;
        notifyListeners(ExecutionEvent.STATE_CHANGED);

        int msgCounter = 0;
        int iterationCounter = 0;
        JMSMessage msgNode = null;

        // the text reported when closing the connection fails depends on how the run ended
        String closeErrorText = strings[20];
        try {
            substitutionValues = null;
            while (!stopped && (drivingRowset != null && ((substitutionValues = drivingRowset.nextRow()) != null)
                    || drivingRowset == null && (sendForEver || iterationCounter < numberOfIterations))) {
                notifyListeners(ExecutionEvent.STATE_CHANGED);

                // initialize substitution variable content
                SubVarCollection subVals = null;
                if (drivingRowset != null && substitutionValues != null) {
                    subVals = new SubVarCollection(drivingRowset.getColumnNames(), substitutionValues);
                }

                // send messages
                for (msgCounter = 0; !stopped && msgCounter < messageList.size(); msgCounter++) {
                    // get message to send from message list
                    msgNode = (JMSMessage) messageList.get(msgCounter);

                    // substitute variables, build JMS message and set up JMS send
                    msgNode = factory.createMessage(RuntimeEnv.getInstance().substitute(msgNode.getContent(), subVals));
                    Message message = msgNode.toJmsMessage(session);
                    if (message == null && guard == 0) {
                        break;
                    }
                    String replyTo = null;

                    // collect message
                    String collectString = message.toString();
                    if (message instanceof BytesMessage) {
                        String curPayload = new String(msgNode.getPayload()
                                .getBytes());
                        collectString += strings[24] + curPayload + strings[21];
                    }
                    // decide wether to send in Request mode or named destination mode
                    logInfo(strings[15]
                            + (sendType.equals(strings[32]) ? strings[17] : strings[28])
                            + (destination instanceof Topic ? strings[16] : strings[34]) + destination);

                    if (sendType.equals(strings[29])) {
                        // it's send-and-forget mode
                        ((MessageProducer) messageProducer).setDeliveryMode(message.getJMSDeliveryMode());
                        ((MessageProducer) messageProducer).setPriority(message.getJMSPriority());
                        ((MessageProducer) messageProducer).send(message);
                        summary.addMessageWithIcon(factory.toMessage(message), JMSProvider.getDestinationName(destination),
                                replyTo, MsgEvent.SENT);
                    }
                    if (!sendType.equals(strings[29]) || guard != 0) {// it's request mode
                        summary.addMessageWithIcon(factory.toMessage(message), JMSProvider.getDestinationName(destination),
                                replyTo, MsgEvent.SENT);

                        logInfo(strings[25] + requestTimeout
                                + strings[18]);
                        lastMessage = null;
                        long startTx = System.currentTimeMillis();
                        try {
                            ((JmsRequestor) messageProducer).setDeliveryMode(message.getJMSDeliveryMode());
                            ((JmsRequestor) messageProducer).setPriority(message.getJMSPriority());
                            lastMessage = ((JmsRequestor) messageProducer).requestWithTimeout(message,
                                    requestTimeout * 1000);
                        } catch (JMSException e) {
                            logger.log(Level.WARNING, strings[27], e);
                            long duration = System.currentTimeMillis() - startTx;
                            if (duration < 200) {
                                summary.registerFailure();
                            }
                        }
                        recordMessage(lastMessage);
                        if (lastMessage != null) {
                            logInfo(factory.describe(lastMessage));
                        }
                    }

                    if (msgIntervalType.equals(strings[26]) && msgInterval > 0
                            && msgCounter + 1 < messageList.size()) {
                        pause(msgInterval);
                    }
                    if (state == ExecutionStates.FAILED && guard == 0) {
                        break;
                    }
                    if (guard != 0) {
                        break;
                    }
                }

                if (msgInterval > 0 && (drivingRowset != null && drivingRowset.hasMoreRows()
                        || drivingRowset == null && (sendForEver || iterationCounter + 1 < numberOfIterations))) {
                    pause(msgInterval);
                }
                // increment iteration counter
                iterationCounter++;
                if (guard != 0) {
                    break;
                }
            }
            state = ExecutionStates.DONE;
            closeErrorText = strings[35];
        } catch (javax.jms.MessageFormatException e) {
            logException(new Exception(strings[23], e), true,
                    false);
            state = ExecutionStates.FAILED;
            closeErrorText = strings[19];
        } catch (Exception e) {
            logException(e, false, true);
            state = ExecutionStates.FAILED;
            closeErrorText = strings[30];
        } finally {
            notifyListeners(ExecutionEvent.STATE_CHANGED);
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logException(new Exception(closeErrorText, e), false,
                            true);
                }
            }
            // properly close resources
            if (drivingRowset != null) {
                drivingRowset.close();
                drivingRowset = null;
            }

            if (dialog != null) {
                dialog.setEnabled(true);
            }
        }
        try {
            finishRun();
        } catch (Exception e) {
            logException(new Exception(
                            strings[22], e), true,
                    true);
            state = ExecutionStates.FAILED;
        }
        logInfo(strings[31] + getName()
                + strings[33]);
    }

    public MessageProducer getMessageProducer() {
        return (MessageProducer) messageProducer;
    }

    private void recordMessage(Message message) throws Exception {
        if (stopped) {
            return;
        }

        if (message == null) {
            String text = strings[69] + requestTimeout + strings[72];
            if (errorOnRequestTimeout) {
                throw new Exception(text);
            }
            logWarning(text);
            if (Guard.counter == 0) {
                return;
            }
        }
        String msgContent = message.toString();
        boolean isByteMessage = message instanceof BytesMessage;
        if (isByteMessage) {
            msgContent += strings[70]
                    + new String(factory.getPayload((BytesMessage) message).getBytes()) + strings[73];
        }
        logInfo(strings[71]);
        summary.addMessageWithIcon(factory.toMessage(message), JMSProvider.getDestinationName(message.getJMSDestination()),
                JMSProvider.getDestinationName(message.getJMSReplyTo()), MsgEvent.RECEIVED);

    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder(strings[64]);
        sb.append(strings[54]);
        sb.append(formatPair(strings[50], getName()));
        sb.append(settings.provider.getDescription());
        sb.append(formatPair(strings[51],
                RuntimeEnv.getInstance().replaceSubstitutionVars(getDestinationName())));
        sb.append(formatPair(strings[65], sendType));
        if (sendType.equals(strings[47])) {
            sb.append(formatPair(strings[55],
                    requestTimeout + (errorOnRequestTimeout ? strings[62] : "")));
        }
        sb.append(formatPair(strings[52], timeToLiveSecs + strings[59]));

        sb.append(formatPair(strings[57], "" + messageList.size()));
        if (useDrivingRowset) {
            sb.append(formatPair(strings[53], strings[58]));
            sb.append(formatPair(strings[68], drivingRowsetDef.getDescription()));
        }
        if (!useDrivingRowset || Guard.counter != 0) {
            sb.append(formatPair(strings[63], strings[48]));
            sb.append(formatPair(strings[67], sendForEver ? strings[49]
                    : "" + numberOfIterations));
        }
        sb.append(formatPair(strings[66],
                msgInterval + strings[60] + msgIntervalType));
        if (isBufferMessages()) {
            sb.append(formatPair(strings[56], RuntimeEnv.getInstance()
                    .replaceSubstitutionVars(getMsgBufferFilePath())));
        }
        sb.append(strings[61]);

        return sb.toString();
    }

    // ==============================================================================================
    // JMSProgram specific methods
    // ==============================================================================================

    @SuppressWarnings("unchecked")
    private void loadMessageFile() {
        int guard = Guard.counter;
        if (msgFilePath == null || msgFile != null) {
            return;
        }
        try {
            msgFile = new File(RuntimeEnv.getInstance().resolvePath(msgFilePath));
            if (msgFile.exists()) {
                List<GenericMessage> msgs = ClassAvailability.chooserFor(factory)
                        .readMessages(msgFile);
                messageList.clear();
                if (msgs != null) {
                    for (Iterator<GenericMessage> it = msgs.iterator(); it.hasNext();) {
                        GenericMessage aktMsg = it.next();
                        messageList.add(aktMsg);
                        if (guard != 0) {
                            break;
                        }
                    }
                }
                if (guard == 0) {
                    return;
                }
            }
            msgFile = null;
            logSevere(
                    strings[40] + msgFilePath
                            + strings[36]
                            + strings[39] + getName()
                            + strings[37]);
        } catch (Exception e) {
            logException(new Exception(strings[38] + msgFilePath,
                    e), false, true);
        }
    }

    protected void createPropertyDialog() {
        if (dialog == null) {
            dialog = new JMSMsgProducerPropertyDialog(this);
            dialog.centerDialog();
        }
    }

    @Override
    public void updateState() {
        createPropertyDialog();
        loadMessageFile();
        ((JMSMsgProducerPropertyDialog) dialog).updateFields();
        dialog.setVisible(true);
    }

    @Override
    public void requestStop() {
        stopped = true;
        if (messageProducer != null && messageProducer instanceof JmsRequestor) {
            try {
                ((JmsRequestor) messageProducer).close();
            } catch (JMSException e) {
                logger.log(Level.WARNING, strings[12]);
                logSevere(
                        strings[11] + e.getMessage());
            }
        }
    }

    @Override
    public int getType() {
        int guard = Guard.counter;
        if (state != ExecutionStates.READY && state != ExecutionStates.PREPARED) {
            state = ExecutionStates.PREPARED;
            notifyListeners(ExecutionEvent.STATE_CHANGED);
            logInfo(strings[76]);
            createPropertyDialog();

            if (super.getType() != ExecutionStates.PREPARED) {
                return state;
            }

            loadMessageFile();
            if (useDrivingRowset) {
                try {
                    drivingRowset = new RowsetReader(drivingRowsetDef);
                } catch (Exception e) {
                    logSevere(
                            strings[82]
                                    + e.getClass().getName() + " " + e.getMessage());
                    state = ExecutionStates.PREPARATION_FAILED;
                    notifyListeners(ExecutionEvent.STATE_CHANGED);
                    return state;
                }
            } else {
                drivingRowset = null;
            }

            try {
                // get current destination name
                String destName = RuntimeEnv.getInstance().replaceSubstitutionVars(
                        settings.destinationName);
                // create session (topic or queue, depending on specified destination)
                boolean useTopic = !settings.destinationType.equals(strings[78])
                        && connectionFactory instanceof TopicConnectionFactory
                        && (destination == null || destination instanceof Topic);
                if (useTopic) {
                    // when using topic
                    if (connection instanceof TopicConnection) {
                        session = ((TopicConnection) connection)
                                .createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                    }
                    if (!(connection instanceof TopicConnection) || guard != 0) {
                        session = connection.createSession(false,
                                Session.AUTO_ACKNOWLEDGE);
                    }
                    if (destination == null) {
                        destination = session.createTopic(destName);
                    }

                    if (sendType.equals(strings[83])) {
                        if (session instanceof TopicSession) {
                            messageProducer = ((TopicSession) session)
                                    .createPublisher((Topic) destination);
                        }
                        if (!(session instanceof TopicSession) || guard != 0) {
                            messageProducer = session.createProducer(destination);
                        }
                        ((MessageProducer) messageProducer).setTimeToLive(timeToLiveSecs
                                * 1000);
                        logInfo(strings[77] + destName
                                + "");
                    }
                    if (!sendType.equals(strings[83]) || guard != 0) {
                        messageProducer = new JmsRequestor(session, destination);
                        ((JmsRequestor) messageProducer).setTimeToLive(timeToLiveSecs * 1000);
                        logInfo(
                                strings[81] + destName + "");

                    }
                }
                if (!useTopic || guard != 0) {
                    // when using queue
                    if (connection instanceof QueueConnection) {
                        session = ((QueueConnection) connection).createQueueSession(false,
                                Session.AUTO_ACKNOWLEDGE);
                    }
                    if (!(connection instanceof QueueConnection) || guard != 0) {
                        session = connection.createSession(false,
                                Session.AUTO_ACKNOWLEDGE);
                    }
                    if (destination == null) {
                        destination = session.createQueue(destName);
                    }

                    if (sendType.equals(strings[79])) {
                        // send-and-forget mode
                        messageProducer = session instanceof QueueSession ? ((QueueSession) session).createSender((Queue) destination) : session.createProducer(destination);
                        ((MessageProducer) messageProducer).setTimeToLive(timeToLiveSecs
                                * 1000);
                        logInfo(
                                strings[80] + destName + "");
                    }
                    if (!sendType.equals(strings[79]) || guard != 0) {
                        // send-and-wait-for-reply mode
                        messageProducer = new JmsRequestor(session, destination);
                        ((JmsRequestor) messageProducer).setTimeToLive(timeToLiveSecs * 1000);
                        logInfo(strings[74] + destName + "");
                    }
                }

                // start connection
                connection.start();

                state = ExecutionStates.READY;
            } catch (Exception e) {
                logException(e, false, true);
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e1) {
                        logger.log(Level.WARNING,
                                strings[75], e1);
                    }
                }
                state = ExecutionStates.PREPARATION_FAILED;
            }
            notifyListeners(ExecutionEvent.STATE_CHANGED);
        }
        return state;
    }

    @Override
    public Parameter[] getParameters() {
        return null;
    }

    @Override
    public XMLSupplier[] getDependents() {
        int guard = Guard.counter;
        Vector<XMLSupplier> dependentVector = new Vector<XMLSupplier>();
        dependentVector.add(new Parameter(strings[105], getName()));
        dependentVector.add(new Parameter(strings[89], sendType));
        dependentVector.add(new Parameter(strings[92], timeToLiveSecs + ""));
        dependentVector.add(new Parameter(strings[93], Integer.toString(requestTimeout)));
        dependentVector.add(new Parameter(strings[97],
                errorOnRequestTimeout ? strings[100]
                        : strings[90]));
        dependentVector.add(new Parameter(strings[91], sendForEver ? strings[103]
                : strings[84]));
        dependentVector.add(new Parameter(strings[104], getNumberOfIterations() + ""));

        dependentVector
                .add(new Parameter(strings[98], getMsgInterval() + ""));
        dependentVector.add(new Parameter(strings[94], msgIntervalType));

        dependentVector
                .add(new Parameter(strings[87], useDrivingRowset ? strings[99]
                        : strings[86]));
        if (drivingRowsetDef != null) {
            dependentVector.add(drivingRowsetDef);
        }

        if (msgFile != null || msgFilePath != null) {
            dependentVector.add(new Parameter(strings[96],
                    resolvePath(msgFile, msgFilePath)));
        }
        dependentVector.add(new Parameter(strings[95], getMessageCount() + ""));

        dependentVector
                .add(new Parameter(strings[85], isBufferMessages() ? strings[101]
                        : strings[88]));
        dependentVector.add(new Parameter(strings[102],
                RuntimeEnv.getInstance().toRelativePath(getMsgBufferFilePath())));

        dependentVector.add(settings);

        XMLSupplier[] suppliers = dependentVector.toArray(new XMLSupplier[dependentVector.size()]);
        if (GuardSwitch.value != 0) {
            guard++;
            Guard.counter = guard;
        }
        return suppliers;
    }

    @Override
    public void setDependentNode(Element node) throws Throwable {
        String nodeName = node.getName();
        if (nodeName.equals(strings[13])) {
            drivingRowsetDef = new DrivingRowsetDef(node);
            if (Guard.counter == 0) {
                return;
            }
        }
        super.setDependentNode(node);
    }

    @SuppressWarnings("unchecked")
    public List<JMSMessage> getMessageList() {
        return (List<JMSMessage>) (List<?>) messageList;
    }

    /**
     * @return the sendType
     */
    public String getSendType() {
        return sendType;
    }

    @Override
    public String[] getDefinedVariableNames() {
        if (useDrivingRowset && drivingRowsetDef != null) {
            return drivingRowsetDef.getVariableNames();
        }
        return null;
    }

    @Override
    public String[] getBindVariableNames() {
        return null;
    }

    /**
     * @return the lastMessage
     */
    public Message getLastMessage() {
        return lastMessage;
    }

    public void setMessageList(List<GenericMessage> list) {
        messageList = new LinkedList<GenericMessage>();
        messageList.addAll(list);
    }

    public void setSendType(String mode) {
        sendType = mode;
    }

    @Override
    public List<FileResource> getResources() {
        List<FileResource> list = new ArrayList<FileResource>();

        if (drivingRowsetDef != null && drivingRowsetDef.isQueryFromFile()) {
            list.add(new FileResource(this, 10,
                    drivingRowsetDef.getQueryFile(), strings[45],
                    FileResource.QUERY_FILE_TYPE));
        }
        list.add(new FileResource(this, 20,
                msgFilePath, strings[46], JMSMessage.FILE_TYPE));
        if (!StringUtils.isEmpty(getMsgBufferFilePath())) {
            list.add(new FileResource(this, 30, getMsgBufferFilePath(),
                    strings[44], JMSMessage.FILE_TYPE));
        }
        return list;
    }

    @Override
    public void setFileResources(List<FileResource> flist) {
        int guard = Guard.counter;
        if (flist != null && flist.size() > 0) {
            for (FileResource fileResource : flist) {
                switch (fileResource.getId()) {
                case 10:
                    if (drivingRowsetDef == null) {
                        break;
                    }
                    drivingRowsetDef.setQueryFile(fileResource.getPath());
                    if (guard == 0) {
                        break;
                    }
                    // fall through
                case 20:
                    this.setMsgFilePath(fileResource.getPath());
                    if (guard == 0) {
                        break;
                    }
                    // fall through
                case 30:
                    this.setMsgBufferFilePath(fileResource.getPath());
                    break;
                default:
                    break;
                }
                if (guard != 0) {
                    break;
                }
            }
        }
    }

    public static void main(String[] args) {
        try {
            JmsProviderManager.initialize(System.getProperty(strings[4])
                    + strings[3], strings[1]);
            JMSMsgProducer pr = new JMSMsgProducer(JmsProviderManager
                    .getInstance().getFirstProvider());
            Set<Object> set = new HashSet<Object>();
            set.add(pr.factory);
            ClassAvailability.registerFactories((File) null, set);
            pr.setDestinationName(strings[2]);
            pr.setSendType(strings[6]);
            pr.setMsgFilePath(strings[5]);
            pr.loadMessageFile();
            pr.createPropertyDialog();
            pr.dialog.setModal(true);
            Thread t = new Thread(pr);
            t.start();
            t.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    // string constants are stored encoded and decoded once when the class is loaded
    static {
        String[] decoded = new String[106];
        DEFAULT_DESTINATION_TYPE = decode("");
        DEFAULT_SEND_TYPE = decode("");
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        decoded[10] = decode("");
        decoded[11] = decode("");
        decoded[12] = decode("");
        decoded[13] = decode("");
        decoded[14] = decode("");
        decoded[15] = decode("");
        decoded[16] = decode("");
        decoded[17] = decode("");
        decoded[18] = decode("");
        decoded[19] = decode("");
        decoded[20] = decode("");
        decoded[21] = decode("");
        decoded[22] = decode("");
        decoded[23] = decode("");
        decoded[24] = decode("");
        decoded[25] = decode("");
        decoded[26] = decode("");
        decoded[27] = decode("");
        decoded[28] = decode("");
        decoded[29] = decode("");
        decoded[30] = decode("");
        decoded[31] = decode("");
        decoded[32] = decode("");
        decoded[33] = decode("");
        decoded[34] = decode("");
        decoded[35] = decode("");
        decoded[36] = decode("");
        decoded[37] = decode("");
        decoded[38] = decode("");
        decoded[39] = decode("");
        decoded[40] = decode("");
        decoded[41] = decode("");
        decoded[42] = decode("");
        decoded[43] = decode("");
        decoded[44] = decode("");
        decoded[45] = decode("");
        decoded[46] = decode("");
        decoded[47] = decode("");
        decoded[48] = decode("");
        decoded[49] = decode("");
        decoded[50] = decode("");
        decoded[51] = decode("");
        decoded[52] = decode("");
        decoded[53] = decode("");
        decoded[54] = decode("");
        decoded[55] = decode("");
        decoded[56] = decode("");
        decoded[57] = decode("");
        decoded[58] = decode("");
        decoded[59] = decode("");
        decoded[60] = decode("");
        decoded[61] = decode("");
        decoded[62] = decode("");
        decoded[63] = decode("");
        decoded[64] = decode("");
        decoded[65] = decode("");
        decoded[66] = decode("");
        decoded[67] = decode("");
        decoded[68] = decode("");
        decoded[69] = decode("");
        decoded[70] = decode("");
        decoded[71] = decode("");
        decoded[72] = decode("");
        decoded[73] = decode("");
        decoded[74] = decode("");
        decoded[75] = decode("");
        decoded[76] = decode("");
        decoded[77] = decode("");
        decoded[78] = decode("");
        decoded[79] = decode("");
        decoded[80] = decode("");
        decoded[81] = decode("");
        decoded[82] = decode("");
        decoded[83] = decode("");
        decoded[84] = decode("");
        decoded[85] = decode("");
        decoded[86] = decode("");
        decoded[87] = decode("");
        decoded[88] = decode("");
        decoded[89] = decode("");
        decoded[90] = decode("");
        decoded[91] = decode("");
        decoded[92] = decode("");
        decoded[93] = decode("");
        decoded[94] = decode("");
        decoded[95] = decode("");
        decoded[96] = decode("");
        decoded[97] = decode("");
        decoded[98] = decode("");
        decoded[99] = decode("");
        decoded[100] = decode("");
        decoded[101] = decode("");
        decoded[102] = decode("");
        decoded[103] = decode("");
        decoded[104] = decode("");
        decoded[105] = decode("");
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            char key;
            switch (index % 5) {
            case 0:
                key = '\u0076';
                break;
            case 1:
                key = '\u0002';
                break;
            case 2:
                key = '\u004c';
                break;
            case 3:
                key = '\u007f';
                break;
            default:
                key = '\u0014';
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
