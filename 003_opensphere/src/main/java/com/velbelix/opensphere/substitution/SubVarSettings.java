package com.velbelix.opensphere.substitution;

import com.velbelix.opensphere.datastore.DataStore;
import com.velbelix.opensphere.datastore.function.FunctionUtil;
import com.velbelix.opensphere.script.FuncDef;
import com.velbelix.opensphere.script.ScriptLookup;
import com.velbelix.xml.XMLElement;
import com.velbelix.xml.XMLSupplier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Element;

/**
 * The global substitution settings: the markers that enclose a variable in a text, and the
 * variables. {@link #substitute} replaces each marked key of a text by, in this order, the value
 * of a run's variable, of a global variable, the result of a script function call
 * (<code>name(arg, ...)</code>) or of a data store reference (see {@link FunctionUtil}).
 */
public class SubVarSettings implements XMLSupplier {

    private static final Logger LOG = Logger.getLogger(SubVarSettings.class.getName());

    public static final String DEFAULT_MARKER_START = "${";
    public static final String DEFAULT_MARKER_END = "}";

    private static final String TAG = "substitution";
    private static final String ATTR_START = "markerStart";
    private static final String ATTR_END = "markerEnd";

    private String markerStart = DEFAULT_MARKER_START;
    private String markerEnd = DEFAULT_MARKER_END;
    private SubVarCollection variables = new SubVarCollection();

    public SubVarSettings() {
    }

    /**
     * Reads settings written by {@link com.velbelix.xml.XMLWriter} from this object.
     */
    public SubVarSettings(Element xml) {
        // Missing or empty markers keep the defaults.
        setMarkers(xml.attributeValue(ATTR_START), xml.attributeValue(ATTR_END));
        for (Object o : xml.elements(SubVariable.TAG)) {
            // A variable of a missing or unknown kind is logged and skipped.
            SubVariable<?> variable = create((Element) o);
            if (variable != null) {
                variables.add(variable);
            }
        }
    }

    private static SubVariable<?> create(Element xml) {
        SubVarType type;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a missing one; both are caught.
            type = SubVarType.valueOf(xml.attributeValue(SubVariable.ATTR_TYPE));
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, xml.asXML(), e);
            return null;
        }
        switch (type) {
        case SystemProperty:
            return new SubVarSystemProp(xml);
        case Sequence:
            return new SubVarSequence(xml);
        case StringAppender:
            return new SubVarStringAppender(xml);
        case UUID:
            return new SubVarUUID(xml);
        case Text:
            return new SubVarText(xml);
        case Password:
            return new SubVarPassword(xml);
        case EnvironmentVariable:
            return new SubVarEnvironmentVariable(xml);
        default:
            return new SubVarString(xml);
        }
    }

    public String getMarkerStart() {
        return markerStart;
    }

    public String getMarkerEnd() {
        return markerEnd;
    }

    public void setMarkers(String start, String end) {
        // Both markers change together or not at all; an empty marker would match at every
        // position of a text.
        if (start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
            markerStart = start;
            markerEnd = end;
        }
    }

    public SubVarCollection getVariables() {
        return variables;
    }

    public void setVariables(List<SubVariable<?>> list) {
        // A new collection holding the given variables themselves, not copies.
        variables = new SubVarCollection();
        for (SubVariable<?> variable : list) {
            variables.add(variable);
        }
    }

    /**
     * @param key a variable name, with or without its markers
     * @return the global variable of that name, or null
     */
    public SubVariable<?> findVariable(String key) {
        if (key == null) {
            return null;
        }
        // Markers are stripped only when both are present without overlapping, e.g. "${x}" gives
        // "x", while with "$$" as both markers "$$$" stays as it is.
        if (key.startsWith(markerStart) && key.endsWith(markerEnd)
                && key.length() >= markerStart.length() + markerEnd.length()) {
            key = key.substring(markerStart.length(), key.length() - markerEnd.length());
        }
        return variables.find(key);
    }

    public void addVariable(SubVariable<?> variable) {
        variables.add(variable);
    }

    /**
     * Replaces the marked keys of a text (see the class comment). A key nothing resolves stays.
     *
     * @param text the text, may be null
     * @param runVariables variables of the current run, or null
     * @param store the data store for data store references, or null
     */
    public String substitute(String text, SubVarCollection runVariables, DataStore store) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = text.indexOf(markerStart, pos);
            if (start < 0) {
                break;
            }
            // The end is searched after the start marker, so a start marker is never taken as its
            // own end.
            int end = text.indexOf(markerEnd, start + markerStart.length());
            if (end < 0) {
                // An unclosed start marker ends the scan; the rest is copied as it is.
                break;
            }
            // The first end marker closes the key, so "${a${b}}" gives the key "a${b".
            String key = text.substring(start + markerStart.length(), end);
            String value = resolve(key, runVariables, store);
            out.append(text, pos, start);
            // An unresolved key keeps its markers, e.g. "a${x}b" stays as it is when nothing
            // resolves x, and becomes "a1b" when x is 1.
            out.append(value != null ? value : text.substring(start, end + markerEnd.length()));
            // Scanning goes on after the end marker, so inserted values are never substituted
            // again.
            pos = end + markerEnd.length();
        }
        out.append(text.substring(pos));
        return out.toString();
    }

    private String resolve(String key, SubVarCollection runVariables, DataStore store) {
        // A run variable hides a global variable of the same name.
        SubVariable<?> variable = runVariables == null ? null : runVariables.find(key);
        if (variable == null) {
            variable = variables.find(key);
        }
        if (variable != null) {
            // A null value, e.g. from a failing script variable, also leaves the key unreplaced.
            return variable.getValue();
        }
        if (FuncDef.isValid(key)) {
            ScriptLookup lookup = FuncDef.parse(key);
            // A function that fails throws IllegalStateException, which is not caught here and
            // ends the substitution.
            return lookup.getDocument().resolve(lookup.getKey());
        }
        if (store != null && FunctionUtil.isValid(key)) {
            String value = new FunctionUtil(store).evaluate(key);
            return key.equals(value) ? null : value; // unchanged: no such table, column or row
        }
        return null;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(ATTR_START, markerStart);
        attributes.put(ATTR_END, markerEnd);
        return attributes;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getCData() {
        return null;
    }

    /**
     * @return the variables, each written without attributes that have no name
     */
    @Override
    public XMLSupplier[] getDependents() {
        List<SubVariable<?>> list = variables.toList();
        if (list.isEmpty()) {
            // No variables means no child elements.
            return null;
        }
        XMLSupplier[] rc = new XMLSupplier[list.size()];
        for (int i = 0; i < rc.length; i++) {
            SubVariable<?> variable = list.get(i);
            // Copied so the removal leaves the variable's own attributes alone.
            Map<String, String> attributes = new HashMap<String, String>(variable.getAttributes());
            attributes.remove("");
            // a variable has attributes only
            rc[i] = new XMLElement(variable.getTagName(), attributes);
        }
        return rc;
    }
}
