/*
 * Listens on a Rendezvous bus and spreads each received message over a list of summaries: the main
 * summary gets every message, filtered summaries get the ones their filter accepts, and two system
 * summaries get reserved-subject traffic. attach must run first, because it stores the detector
 * and creates the main summary that most other methods use without a null check. run connects the
 * transport, builds one queue and one listener per subject, then blocks on a dispatcher until
 * stopListening destroys it. The dialog methods rebuild the summaries and reconnect the transport
 * and publisher, which sendMessages then uses.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.MsgFactory;
import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.rv.RvPublisher;
import com.velbelix.opensphere.msg.rv.ui.JRvListenerDefDialog;
import com.velbelix.opensphere.msg.rv.ui.JTransportOptionDialog;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.DefaultAction;
import com.velbelix.swing.control.action.JLFAbstractAction;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * TIBCO Rendezvous implementation of the MessageListener interface.
 */
public class RvMessageListener implements MsgListener, TibrvMsgCallback {

    // TIBRV transport used to connect to the Rendezvous bus.
    protected TibrvRvdTransport transport;
    // Main listener queue if required.
    protected TibrvQueue queue;
    // Listeners, one per subject.
    protected List<TibrvListener> listeners;
    // TIBRV disptacher.
    protected TibrvDispatcher dispatcher;
    // Default transport configuration dialog.
    protected JTransportOptionDialog transportDialog = new JTransportOptionDialog(strings[43], true);
    // Message factory for all messages received in this session.
    protected RvMsgFactory msgFactory = new RvMsgFactory();
    // Publisher used to send messages.
    protected RvPublisher publisher;
    // Send messages action.
    protected MsgMenuItem sendMessageAction;
    /**
     * Resends every message of a summary; exposed with sendMessageAction through getEntries.
     */
    protected MsgActionAware sendAllMessageAction;
    /**
     * Opens the listener definition dialog; run disables it while listening and re-enables it in
     * its finally block.
     */
    protected JLFAbstractAction listenerAction;
    // Filter action.
    protected JLFAbstractAction filterAction;
    // Transport action.
    protected JLFAbstractAction transportAction;
    // Owner detector.
    protected JMsgDetector detector;
    // Summary receiving all messages.
    protected RvMessageSummary summary;
    // Rendezvous system summary.
    protected RvSystemSummary plainSummary, rawSummary;

    /**
     * Holds the main summary first, then filtered summaries, with the system summaries appended at
     * the tail by run; showFilterDialog computes insertion indexes from that layout.
     */
    protected List<MsgSummary> summaries = new ArrayList<MsgSummary>();

    // Filter.
    protected JMsgFilterDialog filterDialog = new JMsgFilterDialog();
    /**
     * Assigned in the static block at the end of the class, as are icon and label.
     */
    private static Logger logger;
    // Icon used for the filter action.
    private static ImageIcon icon;

    /**
     * Set from the first decoded entry of the static block, ahead of the 54 entries copied into
     * strings.
     */
    public static final String label;

    /**
     * Creates a new listener, using the transport settings of the current project if any.
     */
    public RvMessageListener() {
        // Project settings, when a project exists, seed the dialog; the three-argument constructor
        // overwrites them afterwards.
        transportDialog.centerDialog();
        // apply the transport settings of the current project, if any.
        if (RuntimeEnv.getInstance().getProject() != null) {
            Project project = RuntimeEnv.getInstance().getProject();
            transportDialog.setService(project.getService());
            transportDialog.setNetwork(project.getNetwork());
            transportDialog.setDaemon(project.getDaemon());
        }
        // sendMessageActions
        sendMessageAction = new SendMessageAction();
        sendAllMessageAction = new SendAllMessageAction();
        // listenerAction
        listenerAction = new DefaultAction(strings[42], icon, strings[38], strings[36], 'S');
        // Each of the three actions only opens its dialog; all the work happens in the show
        // methods.
        listenerAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showListenerDialog();
            }
        });
        filterAction = new DefaultAction(strings[35], icon, strings[44], strings[39], 'S');
        filterAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showFilterDialog();
            }
        });
        transportAction = new DefaultAction(strings[40], icon, strings[41], strings[37], 'T');
        transportAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showTransportDialog();
            }
        });
    }

    /**
     * Creates a new default listener, with a default transport for the given service, network and daemon.
     */
    public RvMessageListener(String service, String network, String daemon) {
        // this() runs first so the project settings are applied and then replaced by the given
        // values.
        this();
        transportDialog.setService(service);
        transportDialog.setNetwork(network);
        transportDialog.setDaemon(daemon);
    }

    @Override
    public void attach(JMsgDetector detector) {
        this.detector = detector;
        // Creates the main summary, the one summary that dispatchMessage and onMsg feed
        // unconditionally and use as their lock.
        summary = new RvMessageSummary(strings[26], msgFactory, detector.summaryModel);
        summary.setDetector(detector);
        summaries.add(summary);
        // Verifies if TIBRV was opened.
        if (!Tibrv.isValid()) {
            logger.info(strings[25]);
            try {
                // A failed open is reported in a dialog, but attach still goes on to set the
                // detector description.
                Tibrv.open(2);
            } catch (Exception es) {
                JOptionDialog.showException(strings[24], es);
            }
        }

        detector.setDescription(getDescription());
    }

    public void setTransportParams(String service, String network, String daemon) {
        // Applies the values and connects at once, so the old transport is dropped when any value
        // differs.
        transportDialog.setConnection(service, network, daemon);
        connectTransport();
    }

    @Override
    public MsgFactory getSummary() {
        // Returns the factory shared by every summary created here, not a summary.
        return msgFactory;
    }

    @Override
    public void registerTransport() {
        // Hands whichever transport is current to the factory connection; before any connect this
        // is null.
        msgFactory.getConnection().setTransport(transport);
    }

    @Override
    public void removeSummary(MsgSummary summary) {
        // Clearing the matching field lets run recreate that system summary on its next start if
        // reserved subjects are still subscribed.
        summaries.remove(summary);
        if (summary == plainSummary) {
            plainSummary = null;
        }
        if (summary == rawSummary) {
            rawSummary = null;
        }
    }

    @Override
    public MsgSummary[] getSummaries() {
        // Returns a copy, so callers can iterate while the list changes.
        return summaries.toArray(new MsgSummary[summaries.size()]);
    }

    @Override
    public JLFAbstractAction[] getActions() {
        return new JLFAbstractAction[] { listenerAction, transportAction, filterAction };
    }

    @Override
    public MsgMenuItem[] getEntries() {
        return new MsgMenuItem[] { sendMessageAction, sendAllMessageAction };
    }

    @Override
    public String getTitle() {
        return strings[45];
    }

    // --------------- CUSTOM METHODS ------------------

    public void showFilterDialog() {
        // the filter is taken from the current selection if it is a filtered summary.
        MsgSummary currentSummary = detector.getSelectedSummary();
        // currentMsgSummary stays null unless a filtered summary is selected, and later branches
        // test it to decide between replacing and creating.
        RvMessageSummary currentMsgSummary = null;
        MsgFilter filter = null;
        // With nothing, the main summary or a system summary selected, the only choice is a new
        // summary, so the checkbox is forced on and locked.
        if (currentSummary == null || currentSummary == summary || !(currentSummary instanceof RvMessageSummary)) {
            filterDialog.newSummaryCheckBox.setSelected(true);
            filterDialog.newSummaryCheckBox.setEnabled(false);
        } else {
            // valid summary selected: output to selected summary
            currentMsgSummary = (RvMessageSummary) currentSummary;
            // Prefills the dialog with the selected summary's filter so it can be edited in place.
            filter = currentMsgSummary.getFilter();
            filterDialog.newSummaryCheckBox.setSelected(false);
            filterDialog.newSummaryCheckBox.setEnabled(true);
        }
        filterDialog.filterPanel.setFilter(filter);
        filterDialog.setVisible(true);
        if (filterDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
            MsgFilter newFilter = filterDialog.filterPanel.getFilter();
            if (currentMsgSummary != null) {
                // nothing to do if the selected summary would be replaced by an equal filter.
                if (!filterDialog.isCreateNew() && newFilter != null && newFilter.equals(currentMsgSummary.getFilter())) {
                    return;
                }
            }
            // A null filter adds nothing; the warning is shown only when a filtered summary was
            // selected.
            if (newFilter == null) {
                if (currentMsgSummary != null) {
                    JOptionPane.showMessageDialog(detector, strings[21], strings[19],
                            JOptionPane.WARNING_MESSAGE);
                }
            } else {
                // new filter not null.
                final RvMessageSummary newSummary = new RvMessageSummary(msgFactory, detector.summaryModel, newFilter,
                        filterAction);
                newSummary.setDetector(detector);
                // The title check receives null when creating and the selected summary when
                // replacing; the error text depends on whether the filter has an expression.
                if (detector.hasSummary(newSummary.getTitle(), (filterDialog.isCreateNew()) ? null : currentSummary)) {
                    if (newFilter.getExpression() == null) {
                        JOptionPane.showMessageDialog(detector, strings[20], strings[22],
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(detector, strings[17], strings[18],
                                JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    detector.addSummary(newSummary);
                    // replace selected summary or add new summary.
                    int index;
                    // A new summary goes just before the system summaries: with [main, f1, plain,
                    // raw] the size 4 drops by two to index 2, ahead of plain.
                    if (filterDialog.isCreateNew()) {
                        index = summaries.size();
                        if (plainSummary != null) {
                            index--;
                        }
                        if (rawSummary != null) {
                            index--;
                        }
                    } else {
                        // Replacing keeps the old summary's position; its time series is removed
                        // from the detector as well.
                        index = summaries.indexOf(currentSummary);
                        summaries.remove(currentSummary);
                        // remove the time series of the replaced summary
                        if (currentSummary.getTimeSeries() != null) {
                            detector.removeTimeSeries(currentSummary.getTimeSeries());
                        }
                    }
                    // check whether messages accepted by new filter
                    List<MsgEvent> messages;
                    // The main summary is the lock that onMsg and dispatchMessage hold while
                    // appending to it, so its entries are not being appended to while they are
                    // read here.
                    synchronized (summary) {
                        summaries.add(index, newSummary);
                        messages = summary.getEntries();
                    }
                    // Back-fills the new summary with the main summary's existing messages that
                    // its filter accepts, each source cast to TibrvMsg.
                    if (messages != null && messages.size() > 0) {
                        List<MsgEvent> filteredMessages = new ArrayList<MsgEvent>();
                        for (MsgEvent message : messages) {
                            if (newSummary.accepts((TibrvMsg) message.source)) {
                                filteredMessages.add(message);
                            }
                        }
                        newSummary.addEntries(filteredMessages);
                    }
                    // Selects the new summary by the same index it was inserted at.
                    detector.selectSummary(index);
                }
            }
        }
    }

    @Override
    public void run() {
        // Transport fields and the listener action stay locked while listening; the finally block
        // unlocks them on every exit path.
        transportDialog.setFieldsEditable(false);
        listenerAction.setEnabled(false);
        try {
            connectTransport();
            // Queue and listeners are built only when absent; stopListening nulls both, so each
            // start after a stop rebuilds them from the subject field.
            if (queue == null || listeners == null) {
                logger.info(strings[12]);
                try {
                    // instance queue and listeners
                    queue = new TibrvQueue();
                    listeners = new Vector<TibrvListener>();
                    // Each subject from the field is trimmed and gets its own listener on the
                    // shared queue, with this object as the callback.
                    String[] subjects = detector.subjectField.getText().split("");
                    boolean matchesReserved = false;
                    for (int is = 0; is < subjects.length; is++) {
                        String subject = subjects[is].trim();
                        // After the first reserved match the check is skipped for the remaining
                        // subjects, since one match decides.
                        if (!matchesReserved) {
                            // identifies subjects overlapping the reserved system subjects
                            if (matchesSubject(subject)) {
                                matchesReserved = true;
                            }
                        }
                        listeners.add(new TibrvListener(queue, this, transport, subject, null));
                        logger.info(strings[11] + subject);
                    }
                    // add system summary if required
                    boolean isChanged = false;
                    // Any reserved match creates whichever system summary is missing, appended at
                    // the tail; no match clears and removes both.
                    if (matchesReserved) {
                        if (plainSummary == null) {
                            plainSummary = new RvSystemSummary(strings[9], msgFactory, false);
                            summaries.add(plainSummary);
                            isChanged = true;
                        }
                        if (rawSummary == null) {
                            rawSummary = new RvSystemSummary(strings[15], msgFactory, true);
                            summaries.add(rawSummary);
                            isChanged = true;
                        }
                    } else {
                        if (plainSummary != null) {
                            plainSummary.clearEntries();
                            summaries.remove(plainSummary);
                            plainSummary = null;
                            isChanged = true;
                        }
                        if (rawSummary != null) {
                            rawSummary.clearEntries();
                            summaries.remove(rawSummary);
                            rawSummary = null;
                            isChanged = true;
                        }
                    }
                    // refresh the summaries if changed
                    if (isChanged) {
                        // Selecting -1 makes the detector refresh after the summary list changed.
                        detector.selectSummary(-1);
                    }
                } catch (Exception es) {
                    // A setup failure resets the listening state and leaves run before a
                    // dispatcher is created.
                    detector.setListening(false);
                    JOptionDialog.showException(strings[16], es);
                    return;
                }
            }
            logger.info(strings[10]);
            // The dispatcher dispatches the queue on its own thread, calling onMsg; join blocks
            // run until the dispatcher ends.
            dispatcher = new TibrvDispatcher(queue);
            detector.stopButton.setEnabled(true);
            try {
                // join returns or throws once stopListening destroys the dispatcher; the message
                // is shown only when no stop was requested.
                dispatcher.join();
                dispatcher = null;
                detector.setListening(false);
            } catch (Exception es) {
                detector.setListening(false);
                if (!detector.stopRequested) {
                    JOptionDialog.showMessage(strings[14], strings[13]);
                }
            }
        } finally {
            transportDialog.setFieldsEditable(true);
            listenerAction.setEnabled(true);
        }
    }

    /*
     * Verifies whether subject is reserved by Rendezvous.
     */
    private boolean matchesSubject(String subject) {
        // The reserved subject and the candidate are split into tokens with separators taken from
        // strings.
        String[] reservedSubject = strings[3].split(strings[4]);
        String[] subjectTokens = subject.split(strings[5]);
        // The candidate is rejected when it has more than six tokens, or when it has six or fewer
        // and its last token is not empty.
        if (subjectTokens.length <= 6 && !subjectTokens[subjectTokens.length - 1].equals("")) {
            return false;
        }
        if (subjectTokens.length > 6) {
            return false;
        }
        // Each remaining token must equal the reserved token at the same position or be empty; for
        // example, a three-token subject passes only if every token matches or is empty.
        for (int it = 0; it < subjectTokens.length; it++) {
            if (!subjectTokens[it].equals(reservedSubject[it]) && !subjectTokens[it].equals("")
                    && !subjectTokens[it].equals("")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void stopListening() {
        // Destroying the dispatcher first makes the join in run return; then the queue and the
        // listeners are released.
        try {
            transportDialog.setFieldsEditable(true);
            listenerAction.setEnabled(true);
            if (dispatcher != null) {
                dispatcher.destroy();
                dispatcher = null;
            }
            // Clears the detector's reference to the listening thread so a new one can be started.
            detector.listenerThread = null;
            if (queue != null) {
                queue.destroy();
                queue = null;
            }
            if (listeners != null) {
                for (TibrvListener listener : listeners) {
                    // Each listener is destroyed on its own, so one failure is logged and the rest
                    // are still destroyed.
                    try {
                        listener.destroy();
                    } catch (Exception e) {
                        logger.log(Level.WARNING, strings[8], e);
                    }
                }
            }
            listeners = null;
            System.gc();
        } catch (Exception ex) {
            // Any other failure is only logged, so stopping never throws to the caller.
            logger.log(Level.WARNING, strings[7], ex);
        }
    }

    @Override
    public void close() {
        stopListening();
    }

    @Override
    public String getDescription() {
        // An empty transport summary is replaced by a fallback text after the common prefix.
        String summary = transportDialog.getSummary();
        return strings[28] + (summary.equals("") ? strings[27] : summary);
    }

    @Override
    public void dispatchMessage(MsgEvent message) {
        // Iterates over a snapshot, so summaries added or removed during dispatch do not disturb
        // the loop.
        MsgSummary[] summaryList = summaries.toArray(new MsgSummary[summaries.size()]);
        for (MsgSummary summary : summaryList) {
            if (summary instanceof RvSystemSummary) {
                // System summaries take only message types with a given prefix, plus a field read
                // from the message; a read failure is logged and the loop continues.
                if (message.type.startsWith(strings[0])) {
                    try {
                        ((RvSystemSummary) summary).addMessage((TibrvMsg) message.source,
                                message.type, ((TibrvMsg) message.source).get(strings[2]).toString());
                    } catch (TibrvException e) {
                        logger.log(Level.SEVERE, strings[1], e);
                    }
                }
            }
            else {
                // main summary? always output to it
                if (summary == this.summary) {
                    // synchronize since could have changed during iteration
                    synchronized (this.summary) {
                        // The main summary takes every message under its own lock, the same one
                        // showFilterDialog holds while reading its entries.
                        summary.addEntry(message);
                    }
                }
                else {
                    // only if filter matches
                    if (((RvMessageSummary) summary).accepts((TibrvMsg) message.source)) {
                        summary.addEntry(message);
                    }
                }
            }
        }
        // The detector is told once per message, after all summaries were updated.
        detector.messageReceived(message.timestamp, message.source,
                message.type, message.detail);
    }

    @Override
    public void onMsg(TibrvListener tl, TibrvMsg msg) {

        // Callback run on the dispatcher thread for each message on the shared queue; it follows
        // the same fan-out as dispatchMessage.
        String messageSubject = msg.getSendSubject();
        String messageReplySubject = msg.getReplySubject();
        // A single Date is taken so every summary and the detector record the same receive time.
        Date dateTime = new Date();
        MsgSummary[] summaryList = summaries.toArray(new MsgSummary[summaries.size()]);
        for (MsgSummary summary : summaryList) {
            // verify if a system message, if so only output if plain or raw
            if (summary instanceof RvSystemSummary) {
                // Only send subjects with the reserved prefix reach the system summaries.
                if (messageSubject.startsWith(strings[48])) {
                    try {
                        ((RvSystemSummary) summary).addMessage(msg, messageSubject,
                                msg.get(strings[47]).toString());
                    } catch (TibrvException e) {
                        logger.log(Level.SEVERE, strings[49], e);
                    }
                }
            }
            else {
                // main summary? always output to it
                if (summary == this.summary) {
                    // synchronize since could have changed during iteration
                    synchronized (this.summary) {
                        summary.addDatedMessage(dateTime, msg, messageSubject, messageReplySubject);
                    }
                }
                else {
                    // only if filter matches
                    if (((RvMessageSummary) summary).accepts(msg)) {
                        summary.addDatedMessage(dateTime, msg, messageSubject, messageReplySubject);
                    }
                }
            }
        }
        detector.messageReceived(dateTime, msg, messageSubject, messageReplySubject);
    }

    /**
     * Reuses the publisher where possible: a missing one is created with a factory message, one
     * bound to another transport is rebound and restarted, and an unchanged one is restarted only
     * for status -1 or 0.
     */
    private void connectPublisher() throws Exception {
        logger.info(strings[46] + transport);
        if (publisher == null) {
            publisher = new RvPublisher();
            publisher.setRvMessage(msgFactory.createMessage(detector));
            publisher.setTibrvRvdTransport(transport);
            publisher.start();
        }
        else {
            if (publisher.getTibrvRvdTransport() != transport) {
                publisher.setTibrvRvdTransport(transport);
                publisher.start();
            }
            else {
                if (publisher.getStatus() == -1 || publisher.getStatus() == 0) {
                    publisher.start();
                }
            }
        }
        // Any status other than 15 after these steps becomes an exception carrying the publisher's
        // error message, which callers show to the user.
        if (publisher.getStatus() != 15) {
            throw new Exception(publisher.getErrorMessage());
        }
        // The factory connection then uses the same transport as the publisher.
        msgFactory.getConnection().setTransport(transport);
    }

    public void showListenerDialog() {
        // The dialog is a shared instance, so it keeps its state between calls.
        JRvListenerDefDialog dialog = JRvListenerDefDialog.getInstance();
        dialog.setVisible(true);
        if (dialog.wasClosedWith() != JOkCancelDialog.BUT_OK) {
            return;
        }
        // A cancel or an empty selection leaves all summaries and connections untouched.
        if (dialog.getSelectedDef() == null) {
            return;
        }
        try {
            // Resets the list to the main summary alone; the system summaries come back on the
            // next run if the subjects call for them.
            summaries.clear();
            summaries.add(summary);
            plainSummary = null;
            rawSummary = null;
            detector.clearSummaries();
            MsgFilter filter = dialog.getSelectedDef().getFilter();
            // A definition that has a filter contributes one filtered summary after the main one.
            if (filter != null) {
                RvMessageSummary newSummary = new RvMessageSummary(msgFactory, detector.summaryModel, filter,
                        filterAction);
                newSummary.setDetector(detector);
                summaries.add(newSummary);
                detector.addSummary(newSummary);
            }
            transportDialog.setFieldsEditable(dialog.isServiceEditable());
            // The definition's subjects go into the subject field that run reads on its next
            // start.
            detector.subjectField.setText(dialog.getSelectedDef().getSubjects());
            connectTransport();
            // publisher
            publisher = null;
            connectPublisher();
            // Index 0 is the main summary, kept first by the reset above.
            detector.selectSummary(0);
            detector.setModified(false);
        } catch (Exception es) {
            JOptionDialog.showException(strings[34], es);
        }
    }

    /**
     * Only OK reconnects; a failure is shown and leaves the publisher as connectPublisher left it.
     */
    public void showTransportDialog() {
        transportDialog.setVisible(true);
        if (transportDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
            try {
                connectTransport();
                // publisher
                publisher = null;
                connectPublisher();
            } catch (Exception es) {
                JOptionDialog.showException(strings[6], es);
            }
        }
    }

    private void connectTransport() {
        // drop the transport if the dialog settings changed
        if (transport != null) {
            // Compares the dialog's service, network and daemon with the live transport's using
            // !=, and drops the transport when any comparison reports a difference.
            if ((transportDialog.getService() != transport.getService())
                    || (transportDialog.getNetwork() != transport.getNetwork())
                    || (transportDialog.getDaemon() != transport.getDaemon())) {
                transport = null;
            }
        }
        if (transport == null) {
            logger.info(strings[53]);
            try {
                // On failure the listening state is reset and the method returns with transport
                // still null, skipping the description update.
                transport = transportDialog.getTransport();
                logger.info(strings[51] + transport);
            } catch (TibrvException err) {
                detector.setListening(false);
                JOptionDialog.showException(strings[52], err);
                return;
            }
            try {
                // Rebinds the factory connection's publisher to the new transport; a failure here
                // is only logged.
                RvPublisher publisher = msgFactory.getConnection().getPublisher();
                publisher.stop();
                publisher.setTibrvRvdTransport(transport);
            } catch (Exception e) {
                logger.log(Level.WARNING, strings[50], e);
            }
        }
        // detector is null until attach, for example when setTransportParams is called first.
        if (detector != null) {
            detector.setDescription(getDescription());
        }
    }

    public void sendMessage(TibrvMsg msg) {
        sendMessages(new TibrvMsg[] { msg });
    }

    public void sendMessages(TibrvMsg[] messages) {
        try {
            // ensure messages can be send or error detected here.
            connectPublisher();
            // start sending
            for (TibrvMsg msg : messages) {
                // Messages go out one by one; if a send throws, the ones already sent stay sent
                // and the error dialog is shown.
                publisher.getTibrvRvdTransport().send(msg);
            }
            // Picks the count-dependent suffix used in both the text and the title of the
            // confirmation.
            String messageCount = (messages.length == 1) ? "" : "";
            JOptionPane.showMessageDialog(detector, messages.length + strings[32] + messageCount
                            + strings[30] + publisher.getTransportDescription(),
                    strings[33] + messageCount + strings[29], JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception es) {
            JOptionDialog.showException(strings[31], es);
        }
    }

    @Override
    public String toString() {
        return strings[23];
    }

    // -------------- MESSAGE ACTIONS ---------------

    /**
     * Action which resends a selected message.
     */
    @SuppressWarnings("serial")
    class SendMessageAction extends MsgMenuItem {
        /**
         * Labels for this action, built in the static block below.
         */
        private static final String[] sendStrings;

        static {
            // Each character is XORed with one of five keys picked by its index modulo 5, so index
            // 7 uses the key of case 2; the result is interned.
            String[] ss = { "", "", "", "" };
            for (int index = 0; index < ss.length; index++) {
                char[] chars = ss[index].toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int key;
                    switch (j % 5) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 31;
                        break;
                    }
                    chars[j] ^= key;
                }
                ss[index] = new String(chars).intern();
            }
            sendStrings = ss;
        }

        public SendMessageAction() {
            // Label texts come from sendStrings; 'R' is the mnemonic.
            super(sendStrings[1], sendStrings[3], sendStrings[0], 'R', sendStrings[2]);
        }

        @Override
        public void execute(Object userData) {
            // userData must be a TibrvMsg, otherwise the cast throws.
            sendMessage((TibrvMsg) userData);
        }
    }

    /**
     * Action which resends all messages of a summary.
     */
    @SuppressWarnings("serial")
    class SendAllMessageAction extends MsgActionAware {
        private static final String[] sendAllStrings;

        static {
            // Same position-keyed XOR scheme as SendMessageAction, with its own five keys.
            String[] ss = { "", "", "", "" };
            for (int index = 0; index < ss.length; index++) {
                char[] chars = ss[index].toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int key;
                    switch (j % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 12;
                        break;
                    }
                    chars[j] ^= key;
                }
                ss[index] = new String(chars).intern();
            }
            sendAllStrings = ss;
        }

        public SendAllMessageAction() {
            // 'B' is the mnemonic; the label texts come from sendAllStrings.
            super(sendAllStrings[0], sendAllStrings[3], sendAllStrings[1], 'B', sendAllStrings[2]);
        }

        @Override
        public void execute(Object userData) {
            // userData must be a MsgSummary; its copied messages must all be TibrvMsg instances,
            // or toArray throws ArrayStoreException.
            final List<?> messages = ((MsgSummary) userData).copyMessages();
            final TibrvMsg[] tibrvMessages = messages.toArray(new TibrvMsg[messages.size()]);
            sendMessages(tibrvMessages);
        }
    }

    /**
     * Holds entries 1 to 54 of the decoded array, so strings[k] is entry k + 1.
     */
    private static final String[] strings;

    static {
        // decodes the label first, then the listener strings, then the icon resource
        String[] ss = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // The key cycles every five characters: index 0 and index 5 both use 121.
        for (int index = 0; index < ss.length; index++) {
            char[] chars = ss[index].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 35;
                    break;
                }
                chars[j] ^= key;
            }
            ss[index] = new String(chars).intern();
        }
        label = ss[0];
        strings = new String[54];
        // Copies 54 entries starting at index 1, leaving entry 0 for label and entry 55 for the
        // icon resource.
        System.arraycopy(ss, 1, strings, 0, strings.length);
        // Instance initializers read strings, which is safe because this static block finishes
        // before any constructor runs.
        logger = Logger.getLogger(RvMessageListener.class.getName());
        icon = IconLoader.load(ss[55]);
    }
}
