package com.velbelix.opensphere;

import com.velbelix.opensphere.notice.JConsole;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.swing.LayeredIcon;
import com.velbelix.xml.XMLSupplier;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.dom4j.Element;

public abstract class AbstractExecutable implements Runnable, Dependable, XMLSupplier {

    private static Logger logger = Logger.getLogger(AbstractExecutable.class.getName());

    /*
     * Icon overlays for different execution states.
     */
    protected final static ImageIcon overlayIcon = IconLoader.loadIcon(decode(""));
    protected final static ImageIcon pausedIcon = IconLoader.loadIcon(decode(""));
    protected final static ImageIcon warningIcon = IconLoader.loadIcon(decode(""));
    protected final static ImageIcon runningIcon = IconLoader.loadIcon(decode(""));
    protected final static ImageIcon completedIcon = IconLoader.loadIcon(decode(""));

    /**
     * Icon this Executable uses.
     */
    protected ImageIcon icon = IconLoader.loadIcon(messages[0]);

    /**
     * Current state of the Executable.
     */
    public int state = ExecutionStates.IDLE;

    /**
     * <p/>
     * Notifier callbacks.
     */
    protected StateListener[] listeners;

    // name of this Executable
    protected String name;

    // is this Executable enabled?
    protected boolean enabled;

    // Notices to be written to the console once one is set.
    protected Vector<Notice> notices = new Vector<Notice>();

    /**
     * Node that holds this Executable.
     */
    protected ExecutableNode holdingNode;

    /**
     * Output console for this Executable.
     */
    protected JConsole console;

    /**
     * Dialog to edit properties.
     */
    protected JNodePropertyDialog dialog;

    // all Executable instances
    private static Vector<AbstractExecutable> instances = new Vector<AbstractExecutable>();

    private static final String[] messages = new String[38];

    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };

        for (int i = 0; i < encoded.length; i++) {
            messages[i] = decode(encoded[i]);
        }
    }

    /**
     * Reverses the XOR masking applied to the stored strings.
     *
     * @param data masked string.
     * @return the unmasked, interned string.
     */
    private static String decode(final String data) {
        final char[] chars = data.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x63;
                    break;
                case 1:
                    chars[i] ^= 0x10;
                    break;
                case 2:
                    chars[i] ^= 0x45;
                    break;
                case 3:
                    chars[i] ^= 0x6f;
                    break;
                default:
                    chars[i] ^= 0x04;
                    break;
            }
        }

        return new String(chars).intern();
    }

    /**
     * Constructor; sets {@link #name the Executable's name}, whether it's {@link #enabled enabled}, and registers itself to the
     * {@link #instances instance collection}.
     *
     * @param name   Executable's name.
     * @param enable Whether or not the Executable is enabled.
     */
    public AbstractExecutable(final String name, final boolean enable) {
        this.name = name;
        this.enabled = enable;

        AbstractExecutable.instances.add(this);
    }

    /**
     * Creates the component the implementing class needs to edit its properties.
     */
    public abstract JComponent createComponent();

    /**
     * Get the Executable's working directory, based on the holding node's parent path.
     *
     * @return the Executable's working directory.
     */
    public String getPath() {
        if (holdingNode == null) {
            return RuntimeEnv.getInstance().getDefaultPath();
        } else {
            return RuntimeEnv.getInstance().getBasePath() + ((Globals) holdingNode.getParent())
                    .getPathString().replace(' ', '_');
        }
    }

    /**
     * Invokes the matching setter for each of the given parameters.
     *
     * @param params parameters to apply.
     * @throws Exception if a setter can't be found or invoked.
     */
    public void setParameters(final Parameter[] params) throws Exception {
        final Class[] set = {new String().getClass()};

        for (int i = 0; (params != null) && (i < params.length); i++) {
            final String tarName = params[i].name;
            final String methGetName = messages[4]
                    + tarName.substring(0, 1).toUpperCase() + tarName.substring(1);

            try {
                getClass().getMethod(methGetName, set).invoke(this, params[i].value);
            } catch (final Exception e) {
                AbstractExecutable.logger.severe(messages[1] + getClass().getName()
                        + "" + methGetName + messages[2] + params[i].value + messages[3]);
                AbstractExecutable.logger.throwing(AbstractExecutable.class.getName(),
                        messages[5], e);

                throw e;
            }
        }
    }

    /**
     * Invokes the setter matching the given element.
     *
     * @param data element to apply.
     * @throws Throwable if a setter can't be found or invoked.
     */
    public void setDependentNode(final Element data) throws Throwable {
        Class[] set;
        String methName;
        Object toSend;

        if (data.getName().equals(messages[24])) {
            set = new Class[]{new String().getClass()};

            final String value = data.attributeValue(messages[18]);
            final String nameToGet = data.attributeValue(messages[20]);
            toSend = data.getText();

            if (nameToGet != null) {
                toSend = nameToGet;
            }

            methName = messages[17]
                    + value.substring(0, 1).toUpperCase() + value.substring(1);
        } else {
            set = new Class[]{data.getClass()};

            methName = messages[19]
                    + data.getName().substring(0, 1).toUpperCase()
                    + data.getName().substring(1);
            toSend = data;
        }

        try {
            getClass().getMethod(methName, set).invoke(this, toSend);
        } catch (final Exception e) {
            AbstractExecutable.logger.severe(messages[22] + getClass().getName()
                    + "" + methName + messages[23] + toSend + messages[21]);

            throw e;
        }
    }

    /**
     * Returns a collection of {@link com.velbelix.opensphere.ressource.FileResource}s the Executable uses, if any.
     *
     * @return a collection of FileResources the Executable uses, if any.
     */
    public abstract List<FileResource> getResources();

    /**
     * Sets the Executable's collection of {@link com.velbelix.opensphere.ressource.FileResource}s.
     *
     * @param fileResources Collection of FileResources.
     */
    public abstract void setFileResources(List<FileResource> fileResources);

    public void preparePane(final JMessagePane pane, final Map<File, File> fileInfo) {
        // Override in subclass.
    }

    public void prepareFiles(final Set<File> filePathsToWriteTo) throws IOException {
        // Override in subclass.
    }

    public void cleanupPane(final JMessagePane p, final Map<File, File> fileInfo) {
        // Override in subclass.
    }

    /**
     * Pause this process for the elapsed amount of time.
     *
     * @param delayTime_MS Time to pause, in milliseconds.
     */
    public void pause(final long delayTime_MS) {
        try {
            Thread.sleep(delayTime_MS);
        } catch (final InterruptedException e) {
            AbstractExecutable.logger.warning(messages[36] + delayTime_MS
                    + messages[37]);
        }
    }

    /**
     * Whether or not this Executable is enabled.
     *
     * @return whether or not this Executable is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the {@link #holdingNode}.
     *
     * @param holder Node to hold this.
     */
    public void setHoldingNode(final ExecutableNode holder) {
        holdingNode = holder;

        if (dialog != null) {
            dialog.setNode(holdingNode);
        }
    }

    /**
     * Get this Executable's type name.
     *
     * @return this Executable's type name.
     */
    public abstract String getTypeName();

    /**
     * Gets the Executable's current name.
     *
     * @return the Executable's current name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the object's name. The name is also checked by the holding node, set as the title of its window, and passed on to the
     * {@link #dialog} (if not {@code null}).
     *
     * @param name Value to set.
     */
    public void setName(final String name) {
        if (holdingNode != null) {
            holdingNode.checkName(name);

            if (holdingNode.getWindow() != null) {
                holdingNode.getWindow().setTitle(name);
            }
        }

        this.name = name;

        if (dialog != null) {
            dialog.setTitle(messages[27] + name);
            dialog.setNodeName(name);
        }
    }

    /**
     * Sets console that the Executable is to use. This flushes the {@link #notices} cache.
     *
     * @param console
     *          <p/>
     *          Console to use.
     */
    public void setConsole(final JConsole console) {
        if (!enabled) {
            return;
        }

        synchronized (notices) {
            try {
                this.console = console;

                while (notices.size() > 0) {
                    final Notice d = notices.remove(0);
                    console.addMessage(d.text, d.type);
                }
            } catch (final Exception e) {
                AbstractExecutable.logger.severe(messages[10]);
                AbstractExecutable.logger.throwing(AbstractExecutable.class.getName(),
                        messages[9], e);
            }
        }
    }

    /**
     * Gets option-specific {@link JMenuItem}s, if any. For adding things to the popup menu.
     *
     * @return option-specific {@link JMenuItem}s, or {@code null} if there are none.
     */
    public JMenuItem[] getMenuItems() {
        return null;
    }

    /**
     * Returns the {@link com.velbelix.opensphere.Parameter Parameter}s of the Executable.
     *
     * @return the Parameters of the Executable.
     */
    public abstract Parameter[] getParameters();

    /**
     * Resolves the reference to a file. If no file is given, the reference string is used instead.
     *
     * @param file The file to reference / resolve.
     * @param refP Reference to use when {@code file} is {@code null}.
     * @return the resolved reference, or {@code null} if both arguments are {@code null}.
     */
    public String resolvePath(final File file, final String refP) {
        if ((file == null) && (refP == null)) {
            return null;
        }
        if ((file == null) && refP.startsWith("")) {
            return refP;
        }

        File theFile = file;

        if (theFile == null) {
            theFile = new File(refP);
        }

        return RuntimeEnv.getInstance().relativize(theFile.getAbsolutePath().replace('\\', '/'));

    }

    /**
     * Returns the execution state of this Executable.
     *
     * @return the execution state of this Executable.
     */
    public int getState() {
        return state;
    }

    public String getStateName() {
        return ExecutionStates.getName(state);
    }

    /**
     * Takes care of returning the icon based on Executable execution states.
     *
     * @return the icon.
     */
    public final ImageIcon getIcon() {
        // Add an icon overlay to reflect the current execution state.
        switch (state) {
            case ExecutionStates.DONE:
                return new LayeredIcon(icon, AbstractExecutable.completedIcon);
            case ExecutionStates.PREPARATION_FAILED:
            case ExecutionStates.FAILED:
                return new LayeredIcon(icon, AbstractExecutable.runningIcon);
            case ExecutionStates.RUNNING:
                return new LayeredIcon(icon, AbstractExecutable.warningIcon);
            case ExecutionStates.READY:
                return new LayeredIcon(icon, AbstractExecutable.pausedIcon);
            case ExecutionStates.PREPARED:
                return new LayeredIcon(icon, AbstractExecutable.overlayIcon);
            default:
                return icon;
        }
    }

    /**
     * Returns this Executable's logging {@link com.velbelix.opensphere.notice.JConsole}.
     *
     * @return an instance of the {@link JConsole}.
     */
    public JConsole getConsole() {
        return console;
    }

    public ExecutableNode getHoldingNode() {
        return holdingNode;
    }

    public abstract int getType();

    @Override
    public void run() {
        if (dialog != null) {
            dialog.setEnabled(false);
        }

        execute();
    }

    public abstract void execute();

    public final void finish() {
        onFinish();

        if (dialog != null) {
            dialog.setEnabled(true);
        }
    }

    public abstract void onFinish();

    public abstract void dispose();

    public final void refresh() {
        updateState();

        if (dialog != null) {
            dialog.setEnabled(state != ExecutionStates.RUNNING);
        }
    }

    public abstract void updateState();

    public JNodePropertyDialog getDialog() {
        return dialog;
    }

    public Set<String> getDependencyNames() {
        return null;
    }

    public abstract String getLabel();

    public String formatPair(final String name, final String value) {
        return messages[33] + name + messages[35] + value + messages[34];
    }

    /**
     * Adds a {@link com.velbelix.opensphere.notice.Notice} to either the Executable's console, if one's been set, or to
     * {@link #notices}, logging it in the latter case.
     *
     * @param notice <p/>
     *               Notice to add.
     */
    public void addNotice(final Notice notice) {
        if (console == null) {
            Level level = Level.INFO;

            if (notice.getType().equals(messages[8])) {
                level = Level.WARNING;
            } else if (notice.getType().equals(messages[7])) {
                level = Level.SEVERE;
            }

            AbstractExecutable.logger.log(level, notice.getText());

            notices.add(notice);
        } else {
            console.addMessage(notice.getText(), notice.getType());
        }
    }

    /**
     * Writes an informational message to the Executable's {@link #console}.
     *
     * @param text Text to write.
     */
    public void logInfo(final String text) {
        if (console == null) {
            AbstractExecutable.logger.log(Level.INFO, text);
            notices.add(new Notice(messages[25], null, text));
        } else {
            console.addMessage(text, messages[26]);
        }
    }

    /**
     * Writes a warning message to the Executable's {@link #console}.
     *
     * @param text Text to write.
     */
    public void logWarning(final String text) {
        if (console == null) {
            AbstractExecutable.logger.log(Level.WARNING, text);
            notices.add(new Notice(messages[32], null, text));
        } else {
            console.addMessage(text, messages[31]);
        }
    }

    /**
     * Writes a severe message to the Executable's {@link #console}.
     *
     * @param text Text to write.
     */
    public void logSevere(final String text) {
        if (console == null) {
            AbstractExecutable.logger.log(Level.SEVERE, text);
            notices.add(new Notice(messages[28], null, text));
        } else {
            console.addMessage(text, messages[29]);
        }
    }

    /**
     * Logs the {@link Throwable}'s {@link Throwable#getMessage() message} to the console.
     *
     * @param t           Throwable
     * @param traceOutput whether to write the full stack trace to the console.
     * @param logTrace    whether to also log the Throwable to the logger.
     */
    public void logException(final Throwable t, final boolean traceOutput, final boolean logTrace) {
        Throwable cause = t;

        if (traceOutput || (cause instanceof NullPointerException)) {
            final StringWriter strWriter = new StringWriter();

            cause.printStackTrace(new PrintWriter(strWriter));
            logSevere(strWriter.toString());
        } else {
            while (cause != null) {
                final String msg = cause.getMessage();

                if ((msg == null) || msg.isEmpty()) {
                    final StringWriter strWriter = new StringWriter();

                    cause.printStackTrace(new PrintWriter(strWriter));
                    logSevere(strWriter.toString());

                    cause = cause.getCause();

                    continue;
                }

                if (msg.indexOf(' ') == -1) {
                    logSevere(cause.getClass().getSimpleName() + messages[6] + msg);
                } else {
                    logSevere(msg);
                }

                cause = cause.getCause();
            }
        }

        if (logTrace) {
            AbstractExecutable.logger.log(Level.SEVERE, "", t);
        }
    }

    /**
     * Gets the next message in the collection, removing it.
     *
     * @return the next message, or {@code null} if there are none.
     */
    public Notice pollNotice() {
        try {
            return notices.remove(0);
        } catch (final ArrayIndexOutOfBoundsException ex) {
            AbstractExecutable.logger.info(messages[15]);
        }

        return null;
    }

    public boolean hasNotices() {
        return notices.size() > 0;
    }

    /**
     * Removes all message objects from the {@link #notices} list.
     */
    public void clearNotices() {
        notices.removeAllElements();
    }

    public String getErrorMessages() {
        if (notices.size() == 0) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();

        for (final Notice d : notices) {
            if (d.type.equals(messages[12]) || d.type.equals(messages[11])) {
                builder.append(d.text + "\n");
            }
        }

        return (builder.length() == 0) ? null : builder.toString();
    }

    public final String getTagName() {
        return messages[16];
    }

    public final Map<String, String> getAttributes() {
        final Map<String, String> map = new HashMap<String, String>();

        map.put(messages[13], getName());
        map.put(messages[14], getClass().getName());

        return map;
    }

    public final String getText() {
        return null;
    }

    public final String getCData() {
        return null;
    }

    public XMLSupplier[] getDependents() {
        return getParameters();
    }

    /**
     * Adds a {@link StateListener} to this Executable's {@link #listeners} collection.
     *
     * @param listener <p/>
     *                 Listener to add.
     */
    public void addListener(final StateListener listener) {
        if (listeners == null) {
            listeners = new StateListener[1];
            listeners[0] = listener;
        } else {
            final StateListener[] newArr = new StateListener[listeners.length + 1];

            for (int i = 0; i < listeners.length; i++) {
                if (listener == listeners[i]) {
                    AbstractExecutable.logger.warning(messages[30]);

                    return;
                }

                newArr[i] = listeners[i];
            }

            newArr[newArr.length - 1] = listener;
            listeners = newArr;
        }
    }

    /**
     * Clears the {@link #listeners}.
     */
    public void clearListeners() {
        listeners = null;
    }

    /**
     * Removes a listener from the {@link #listeners} collection.
     *
     * @param listener <p/>
     *                 Listener to remove.
     */
    public void removeListener(final StateListener listener) {
        if (listeners == null) {
            return;
        }

        final StateListener[] newList = new StateListener[listeners.length - 1];

        for (int i = 0, j = 0; i < listeners.length; i++) {
            if (listeners[i] == listener) {
                continue;
            }

            if (j + 1 == listeners.length) {
                return;
            }

            newList[j++] = listeners[i];
        }

        listeners = newList;
    }

    /**
     * Sets execution state of the Executable.
     *
     * @param state
     *          <p/>
     *          Value to set.
     */
    public void setExecutionState(final int state) {
        this.state = state;
        notifyListeners(ExecutionEvent.STATE_CHANGED);
    }

    /**
     * Notify the {@link #listeners} of a change.
     *
     * @param mask kind of change.
     */
    protected void notifyListeners(final int mask) {
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onExecutionEvent(new ExecutionEvent(this, mask));
        }
    }

    @Override
    public void finalize() {
        dispose();

        AbstractExecutable.instances.remove(this);
    }

    /**
     * Gets instances of this class.
     *
     * @return an array of instances of the class.
     */
    public static AbstractExecutable[] getInstances() {
        final AbstractExecutable[] retCol = new AbstractExecutable[AbstractExecutable.instances.size()];

        for (int i = 0; (retCol != null) && (i < retCol.length); i++) {
            retCol[i] = AbstractExecutable.instances.get(i);
        }

        return retCol;
    }

    /**
     * Gets the paths of the files this Executable uses, offered to the steps of the same test case.
     *
     * @return the paths of the {@link #getResources() resources}, or {@code null} if there are none.
     */
    public Set<String> getOutputRefs() {
        final List<FileResource> resources = getResources();
        if (resources == null) {
            return null;
        }
        final Set<String> refs = new java.util.LinkedHashSet<String>();
        for (final FileResource resource : resources) {
            if (resource.getPath() != null) {
                refs.add(resource.getPath());
            }
        }
        return refs;
    }
}
