package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.MessagingProgram;
import com.velbelix.opensphere.msg.collector.JMsgSummaryBrowser;
import com.velbelix.opensphere.msg.collector.RvMessageListener;
import com.velbelix.opensphere.msg.collector.RvMessageSummary;
import com.velbelix.opensphere.msg.rv.ui.JTransportOptionDialog;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>RvProgram</code> is a specialization of {@link MessagingProgram}.
 *
 */
public abstract class RvProgram extends MessagingProgram {

    private static Logger logger = Logger.getLogger(RvProgram.class.getName());
    public static final String transportTypeA = decode("");
    public static final String transportTypeB = decode("");
    protected static int timeout = 10000;
    protected static final boolean debugMode = false;
    /**
     * Whether to use the {@link Project} transport, or a non-project transport.
     */
    protected boolean useProjectTransport;
    /**
     * Specification of the <code>service</code> for a {@link com.tibco.tibrv.TibrvRvdTransport} which may be used
     * instead of the {@link Project} referenced transport if {@link #useProjectTransport} is <code>false</code>.
     */
    protected String rvdService;
    /**
     * Specification of the <code>network</code> for a {@link com.tibco.tibrv.TibrvRvdTransport} which may be used
     * instead of the {@link Project} referenced transport if {@link #useProjectTransport} is <code>false</code>.
     */
    protected String rvdNetwork;
    /**
     * Specification of the <code>daemon</code> for a {@link com.tibco.tibrv.TibrvRvdTransport} which may be used
     * instead of the {@link Project} referenced transport if {@link #useProjectTransport} is <code>false</code>.
     */
    protected String rvdDaemon;
    /**
     * Name of the transport protocol in use.
     */
    protected String protocol = getString(3);
    /**
     * The name passed to the {@link com.tibco.tibrv.TibrvCmTransport}.
     */
    protected String cmName;
    /**
     * The ledger file name passed to the {@link com.tibco.tibrv.TibrvCmTransport}.
     */
    protected String ledgerName;
    /**
     * The ledger {@link File}, created from {@link #ledgerName}.
     */
    protected File ledgerFile;
    /**
     * The Rendezvous transport in use.
     */
    protected TibrvRvdTransport rvdTransport;
    /**
     * The Certified Messaging {@link TibrvCmTransport} delegate providing Rendezvous certified message delivery.
     */
    protected TibrvCmTransport cmTransport;
    /**
     * The request-old flag passed to the <code>TibrvCmTransport</code>.
     */
    protected boolean requestOld;
    /**
     * The sync-ledger flag passed to the <code>TibrvCmTransport</code>.
     */
    protected boolean syncLedger;
    protected boolean verifyLedger;
    /**
     * The subject the step sends or listens on.
     */
    protected String subject;

    /**
     * The last error message.
     */
    protected String errorMessage;

    public static int keepDetailsOnNull;

    /**
     * Default <code>RvProgram</code> constructor.
     */
    public RvProgram() {
        this(null, false);
    }

    /**
     * Creates the program together with its message summary and browser.
     */
    public RvProgram(String name, boolean faultTolerant) {
        super(name, faultTolerant);

        summary = new RvMessageSummary(getString(2), new RvMsgFactory(), 100);
        summary.setActive(true);
        browser = new JMsgSummaryBrowser(new RvMessageListener(), summary);
    }

    /**
     * Opens TIB/Rendezvous if needed and creates the transports.
     *
     * @return <code>5</code> on success, or the failed state <code>10</code>.
     */
    @Override
    public int getType() {
        try {
            summary.clearEntries();
            resetBuffer();

            /* If this Tibrv instance is not valid, then we must open it. */
            if (!Tibrv.isValid()) {
                logInfo(getString(22));

                try {
                    Tibrv.open(2);
                    ledgerFile = null;
                } catch (Exception ex) {
                    logger.log(Level.WARNING, getString(14), ex);
                    logSevere(getString(15) + ex.getMessage());
                    state = ExecutionStates.PREPARATION_FAILED;
                    notifyListeners(ExecutionEvent.STATE_CHANGED);
                    return state;
                }
            }

            if (protocol.equals(getString(28))) {
                cmTransport = null;
            }

            if (protocol.equals(getString(34)) && (null == ledgerFile)) {
                try {
                    if (null != ledgerName) {
                        logInfo(getString(29) + ledgerName);
                        ledgerFile = new File(ledgerName);

                        if (!ledgerFile.exists()) {
                            ledgerFile.createNewFile();
                        }
                    }
                    cmTransport = null;
                } catch (Exception ex) {
                    errorMessage = getString(18) + ledgerName;
                    logger.log(Level.WARNING, errorMessage, ex);
                    logSevere(errorMessage + getString(31) + ex.getMessage());
                    state = ExecutionStates.PREPARATION_FAILED;
                    notifyListeners(ExecutionEvent.STATE_CHANGED);
                    return state;
                }
            }

            // Drop an existing transport whose settings no longer match.
            if (useProjectTransport) {
                Project proj = RuntimeEnv.getInstance().getProject();
                if ((rvdTransport != null)
                    && ((proj != null) && (!Objects.equals(rvdTransport.getService(), proj.getService()) || !Objects.equals(rvdTransport.getNetwork(), proj.getNetwork()) || !Objects.equals(rvdTransport
                        .getDaemon(), proj.getDaemon())))) {
                    rvdTransport = null;
                    cmTransport = null;
                }
            } else if (rvdTransport != null
                && (!Objects.equals(rvdTransport.getService(), rvdService) || !Objects.equals(rvdTransport.getNetwork(), rvdNetwork) || !Objects.equals(rvdTransport.getDaemon(), rvdDaemon))) {
                rvdTransport = null;
                cmTransport = null;
            }

            if (rvdTransport == null || cmTransport == null && protocol.equals(getString(33)))

            {
                logInfo(getString(35));

                try {
                    if (rvdTransport == null) {
                        rvdTransport = createTransport();
                    }

                    if (protocol.equals(getString(26))) {
                        if (null == cmTransport) {
                            logInfo(getString(23));
                            cmTransport = new TibrvCmTransport(rvdTransport, cmName, requestOld, ledgerName, syncLedger);
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, getString(30), ex);
                    logSevere(getString(21) + ex.getMessage());
                    state = ExecutionStates.PREPARATION_FAILED;
                    notifyListeners(ExecutionEvent.STATE_CHANGED);
                    return state;
                }
            }

            logInfo(getString(16) + describeTransport());

            if (cmTransport != null) {
                logInfo(getString(20) + cmTransport.getName() + getString(17) + cmTransport.getLedgerName()
                    + getString(19) + (cmTransport.getRequestOld() ? getString(27) : getString(25)) + getString(24)
                    + (cmTransport.getSyncLedger() ? getString(32) : getString(36)));
            }

            ((RvMessageListener) browser.getSource()).setTransportParams(rvdTransport.getService(),
                rvdTransport.getNetwork(), rvdTransport.getDaemon());

            return ExecutionStates.PREPARED;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the message buffer file path, if there is one, as the only dependency.
     *
     * @return the Set of dependency paths, or an empty Set.
     */
    @Override
    public Set<String> getDependencyNames() {
        Set<String> externals = new HashSet<>();

        if (getMsgBufferFilePath() != null) {
            externals.add(getMsgBufferFilePath());
        }

        return externals;
    }

    /**
     * Construct a description for the transport built from the current settings.
     *
     * @return String describing the transport.
     */
    public String describeTransport() {
        try {
            TibrvRvdTransport trans = createTransport();

            if (null == trans) {
                return getString(9);
            }

            StringBuilder buffer = new StringBuilder();

            buffer.append(getString(8)).append((null == trans.getService()) ? getString(11) : trans.getService());
            buffer.append(getString(5)).append((null == trans.getNetwork()) ? "" : trans.getNetwork());
            buffer.append(getString(6)).append((null == trans.getDaemon()) ? getString(10) : trans.getDaemon());
            trans.destroy();

            return buffer.toString();
        } catch (TibrvException e) {
            logger.log(Level.WARNING, getString(7), e);
            return getString(4);
        }
    }

    /**
     * Whether a transport has been created.
     *
     * @return <code>true</code> if the internal transport is set.
     */
    public boolean isTransportOpen() {
        return (rvdTransport != null);
    }

    /**
     * Create a {@link TibrvRvdTransport} from the project settings, or from this object's members.
     *
     * @return A newly created {@link TibrvRvdTransport}.
     */
    public TibrvRvdTransport createTransport() throws TibrvException {
        Project proj = RuntimeEnv.getInstance().getProject();

        if (useProjectTransport && proj != null) {
            return RvMsgFormat.createTransport(proj.getService(), proj.getNetwork(),
                proj.getDaemon());
        }

        return RvMsgFormat.createTransport(
            RuntimeEnv.getInstance().replaceSubstitutionVars(rvdService),
            RuntimeEnv.getInstance().replaceSubstitutionVars(rvdNetwork),
            RuntimeEnv.getInstance().replaceSubstitutionVars(rvdDaemon));
    }

    /**
     * Take over the settings of the given transport and drop the current {@link RvProgram#rvdTransport}.
     *
     * @param value The {@link com.tibco.tibrv.TibrvRvdTransport} whose settings are taken over.
     */
    public void setTibrvRvdTransport(TibrvRvdTransport value) {
        if (null == value) {
            rvdService = null;
            rvdNetwork = null;
            rvdDaemon = null;

            if (0 != keepDetailsOnNull) {
                rvdService = value.getService();
                rvdNetwork = value.getNetwork();
                rvdDaemon = value.getDaemon();
            }
        } else {
            rvdService = value.getService();
            rvdNetwork = value.getNetwork();
            rvdDaemon = value.getDaemon();
        }

        if (ExecutionStates.READY == getState()) {
            setExecutionState(ExecutionStates.IDLE);
        }

        rvdTransport = null;
    }

    /**
     * The service of the project when the project transport is used, else {@link #rvdService}.
     *
     * @return the service.
     */
    public String resolveService() {
        Project proj = RuntimeEnv.getInstance().getProject();

        if (useProjectTransport && proj != null) {
            return proj.getService();
        }

        return rvdService;
    }

    /**
     * The network of the project when the project transport is used, else {@link #rvdNetwork}.
     *
     * @return the network.
     */
    public String resolveNetwork() {
        Project proj = RuntimeEnv.getInstance().getProject();

        if (useProjectTransport && proj != null) {
            return proj.getNetwork();
        }

        return rvdNetwork;
    }

    /**
     * The daemon of the project when the project transport is used, else {@link #rvdDaemon}.
     *
     * @return the daemon.
     */
    public String resolveDaemon() {
        Project proj = RuntimeEnv.getInstance().getProject();

        if (useProjectTransport && proj != null) {
            return proj.getDaemon();
        }

        return rvdDaemon;
    }

    /**
     * Whether to use a {@link Project} service for the identity of the Rendezvous transport. Turned off when there is
     * no project.
     *
     * @return <code>true</code> if the {@link Project} transport is used.
     */
    public boolean checkProjectTransport() {
        if (RuntimeEnv.getInstance().getProject() == null) {
            useProjectTransport = false;
        }

        return useProjectTransport;
    }

    /**
     * Set {@link #useProjectTransport} from a string value.
     *
     * @param value The new {@link #useProjectTransport} value.
     */
    public void setUseProjectTransport(String value) {
        useProjectTransport = value.equals(getString(0));
    }

    /**
     * Set the {@link #useProjectTransport} value.
     *
     * @param value <code>true</code> if the project transport is to be used, <code>false</code> otherwise.
     */
    public void setUseProjectTransport(boolean value) {
        useProjectTransport = value;
    }

    public String getRvdService() {
        return rvdService;
    }

    public String getRvdNetwork() {
        return rvdNetwork;
    }

    public String getRvdDaemon() {
        return rvdDaemon;
    }

    public boolean isUseProjectTransport() {
        return useProjectTransport;
    }

    public TibrvRvdTransport getTibrvRvdTransport() {
        return rvdTransport;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * An RV step is labelled with its name.
     */
    @Override
    public String getLabel() {
        return getName();
    }

    /**
     * The RV steps take no changed file resources.
     */
    @Override
    public void setFileResources(List<FileResource> fileResources) {
    }

    /**
     * The subject with its substitution variables replaced.
     */
    protected String substitutedSubject() {
        return RuntimeEnv.getInstance().replaceSubstitutionVars(subject);
    }

    /**
     * The transport messages go out on: the certified one if there is one, else the Rendezvous one.
     */
    protected TibrvTransport sendTransport() {
        return cmTransport != null ? cmTransport : rvdTransport;
    }

    /**
     * Adds the transport settings and the subject to a step's parameters.
     */
    protected void addTransportParameters(List<Parameter> p) {
        p.add(new Parameter("useProjectTransport", String.valueOf(useProjectTransport)));
        addParameter(p, "rvdService", rvdService);
        addParameter(p, "rvdNetwork", rvdNetwork);
        addParameter(p, "rvdDaemon", rvdDaemon);
        addParameter(p, "subject", subject);
    }

    /**
     * Adds the parameter if it has a value.
     */
    static void addParameter(List<Parameter> p, String name, String value) {
        if (value != null) {
            p.add(new Parameter(name, value));
        }
    }

    /**
     * Assign {@link #rvdService}.
     *
     * @param value The service to assign to {@link #rvdService}.
     */
    public void setRvdService(String value) {
        rvdService = value;
    }

    /**
     * Assign {@link #rvdNetwork}.
     *
     * @param value The network to assign to {@link #rvdNetwork}.
     */
    public void setRvdNetwork(String value) {
        rvdNetwork = value;
    }

    /**
     * Assign {@link #rvdDaemon}.
     *
     * @param value The daemon to assign to {@link #rvdDaemon}.
     */
    public void setRvdDaemon(String value) {
        rvdDaemon = value;
    }

    /**
     * Presents the configuration dialog for the {@link #rvdTransport} and takes over changed settings.
     *
     * @return <code>true</code> if the configuration dialog was confirmed, false otherwise.
     */
    public boolean configureTransport() {
        JTransportOptionDialog dialog = new JTransportOptionDialog(getString(13));

        if (rvdTransport == null) {
            dialog.setConnection(rvdService, rvdNetwork, rvdDaemon);

            if (0 != keepDetailsOnNull) {
                dialog.setTransport(rvdTransport);
            }
        } else {
            dialog.setTransport(rvdTransport);
        }

        dialog.centerDialog();
        dialog.setFieldsEditable((getState() != ExecutionStates.READY) && (getState() != ExecutionStates.RUNNING));
        dialog.setVisible(true);

        if (!dialog.isServiceEditable() || dialog.wasClosedWith() != JOkCancelDialog.BUT_OK) {
            return false;
        }

        try {
            TibrvRvdTransport transport = dialog.getTransport();
            /*
             * If the transport has changed, take over the dialog's settings.
             */
            if ((rvdTransport == null) || !rvdTransport.equals(transport)) {
                rvdTransport = null;
                rvdService = dialog.getService();
                rvdNetwork = dialog.getNetwork();
                rvdDaemon = dialog.getDaemon();
            }

            return true;
        } catch (TibrvException ex) {
            JOptionDialog.showException(getString(12), ex);
            return false;
        }
    }

    /**
     * @return Returns the protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Set {@link #protocol} to the argument.
     *
     * @param newName The new protocol name.
     */
    public void setProtocol(String newName) {
        protocol = newName;
    }

    /**
     * @return Returns the cmName.
     */
    public String getCmName() {
        return cmName;
    }

    /**
     * Set {@link #cmName} to the argument.
     *
     * @param value The new Certified Messaging name.
     */
    public void setCmName(String value) {
        cmName = value;
    }

    /**
     * @return Returns the ledgerName.
     */
    public String getLedgerName() {
        return ledgerName;
    }

    /**
     * @return Returns the requestOld.
     */
    public boolean isRequestOld() {
        return requestOld;
    }

    /**
     * @return Returns the syncLedger.
     */
    public boolean isSyncLedger() {
        return syncLedger;
    }

    /**
     * Set the ledger name to the argument.
     *
     * @param value The new {@link #ledgerName} value.
     */
    public void setLedgerName(String value) {
        ledgerName = value;
    }

    /**
     * Set the {@link #requestOld} property.
     *
     * @param value The new {@link #requestOld} value.
     */
    public void setRequestOld(boolean value) {
        requestOld = value;
    }

    /**
     * Set the {@link #requestOld} property from a string value.
     *
     * @param value The string value.
     */
    public void setRequestOld(String value) {
        requestOld = value.equals(getString(37));
    }

    /**
     * Set the {@link #syncLedger} property.
     *
     * @param value The new {@link #syncLedger} value.
     */
    public void setSyncLedger(boolean value) {
        syncLedger = value;
    }

    /**
     * Set the {@link #syncLedger} property from a string value.
     *
     * @param value The string value.
     */
    public void setSyncLedger(String value) {
        syncLedger = value.equals(getString(1));
    }

    /**
     * Reverses the XOR encoding of the string constants.
     */
    private static String decode(String str) {
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 65;
                    break;
                case 1:
                    k = 20;
                    break;
                case 2:
                    k = 39;
                    break;
                case 3:
                    k = 91;
                    break;
                default:
                    k = 75;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }

    private static String getString(int i) {
        return strings[i];
    }

    private static final String[] strings = new String[38];
    static
    {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex)
            throws T {
        throw (T) ex;
    }
}
