package com.velbelix.opensphere.msg;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Abstract class for custom data editor components to derive from.
 * <p>
 * The data value of the editor is set through the setData() method and accessed
 * by getData().
 */
public abstract class JCustomDataEditor extends JComponent {
    /** Implementing classes should always return TRUE for this method. */
    public boolean isEditable() {
        // The base default reports the editor as not editable, so editing is enabled only by a
        // subclass override.
        return false;
    }

    /**
     * Editors without searchable text inherit null here, so callers must handle a null result.
     */
    public JTextComponent getSearchableTextComponent() {
        return null;
    }

    /**
     * The base default returns null whatever was passed to setData(), so subclasses that keep data
     * override this.
     */
    public Object getData() {
        return null;
    }

    /**
     * Set the data object for the component. The type of the data object should be controlled by
     * the implementing classes.
     *
     * @param data The data object for the data editor.
     * @throws Exception If there is an exception processing the data object.
     */
    abstract public void setData(Object data) throws Exception;
}
