/*
 * Holds a script function's name, engine, typed parameters and Groovy source, reads and writes it
 * as a function element with param children, and runs it. The nested Call parser splits text calls
 * of the form name(arg, ...). parse wraps the call it finds in a ScriptLookup, which the shared
 * ScriptDocument resolves, and isValid checks the name against ScriptRegistry. call pairs each
 * parameter with its argument as a ParamInfo, prepares a new ScriptEngine with the source and runs
 * it, and the value's text is the result.
 */
package com.velbelix.opensphere.script;

import com.velbelix.xml.XMLElement;
import com.velbelix.xml.XMLSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.dom4j.Element;

/**
 * A script function: a name, typed parameters, the script engine and the script source (its
 * "return type" in the dialogs). A text calls it as <code>name(arg, ...)</code>.
 */
public class FuncDef implements XMLSupplier {

    /**
     * setEngineName accepts only these names, and the first is the engine of a new definition.
     */
    public static final String[] ENGINE_NAMES = { ScriptEngine.GROOVY };

    private static final String TAG = "function";
    private static final String PARAM_TAG = "param";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_ENGINE = "engine";
    private static final String ATTR_TYPE = "type";

    /**
     * Shared by every ScriptLookup that parse builds; its resolve method looks the named function
     * up in ScriptRegistry.
     */
    private static final ScriptDocument RESOLVER = new ScriptDocument();

    private String name;
    private String engineName = ENGINE_NAMES[0];
    private String returnType;
    private List<ParamDef> parameters = new ArrayList<ParamDef>();

    public FuncDef(String name, String engineName) {
        this.name = name;
        setEngineName(engineName);
    }

    public FuncDef(Element element) {
        this.name = element.attributeValue(ATTR_NAME);
        setEngineName(element.attributeValue(ATTR_ENGINE));
        // Each param child becomes a ParamDef in document order, and a missing type attribute
        // becomes ParamDef's default type.
        for (Object o : element.elements(PARAM_TAG)) {
            Element param = (Element) o;
            parameters.add(new ParamDef(param.attributeValue(ATTR_NAME), param.attributeValue(ATTR_TYPE)));
        }
        String text = element.getText();
        // Blank text leaves returnType null; otherwise the trimmed text is the source, which
        // getCData writes back as CDATA.
        this.returnType = (text == null || text.trim().isEmpty()) ? null : text.trim(); // without the indentation around the parameters
    }

    public FuncDef copy() {
        FuncDef def = new FuncDef(name, engineName);
        def.returnType = returnType;
        // The copy gets its own list, so adding or removing parameters on one definition leaves
        // the other alone, while the ParamDef objects are shared.
        def.parameters = new ArrayList<ParamDef>(parameters);
        return def;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ParamDef> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParamDef> parameters) {
        // Null gives an empty list; any other list is copied, so later changes to the caller's
        // list do not reach this definition.
        this.parameters = parameters == null ? new ArrayList<ParamDef>() : new ArrayList<ParamDef>(parameters);
    }

    public void addParam(ParamDef param) {
        parameters.add(param);
    }

    public void setEngineName(String engineName) {
        // An unknown or null name matches nothing and keeps the current engine, which is the
        // default from the field initializer unless set before.
        for (String known : ENGINE_NAMES) {
            if (known.equals(engineName)) {
                this.engineName = known;
            }
        }
    }

    /**
     * @return the script source of the function
     */
    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    /**
     * Runs the function with the given argument texts, one per parameter in order.
     */
    public String call(List<String> arguments) throws ScriptException {
        List<ParamInfo> infos = new ArrayList<ParamInfo>();
        // Arguments are matched by position. A parameter without an argument gets null, which
        // ParamDef.convert passes on as null, and arguments past the last parameter are dropped:
        // for parameters (a, b) and arguments ["3"], b is bound to null.
        for (int i = 0; i < parameters.size(); i++) {
            infos.add(new ParamInfo(parameters.get(i), i < arguments.size() ? arguments.get(i) : null));
        }
        // Every call gets a new engine, so the prepared source and compiled script are not shared
        // between calls.
        ScriptEngine engine = engineFor(engineName);
        engine.prepare(returnType, infos);
        return engine.execute();
    }

    public static ScriptEngine engineFor(String engineName) {
        return new ScriptEngine();
    }

    /**
     * Finds the function call in a text.
     *
     * @return the lookup of the call; of the text itself (which resolves to itself) if it holds none
     */
    public static ScriptLookup parse(String text) {
        Call call = Call.parse(text);
        // Without a call, the whole text becomes the key; ScriptDocument.resolve then cannot parse
        // it and returns it unchanged.
        return new ScriptLookup(RESOLVER, call == null ? text : call.text);
    }

    /**
     * @return whether the text holds a call of a registered function
     */
    public static boolean isValid(String text) {
        Call call = Call.parse(text);
        if (call == null) {
            return false;
        }
        try {
            // A RuntimeException thrown while looking the name up counts as not valid instead of
            // escaping.
            return ScriptRegistry.getInstance().findScript(call.name) != null;
        } catch (RuntimeException notInitialized) {
            return false;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(ATTR_NAME, name);
        attributes.put(ATTR_ENGINE, engineName);
        return attributes;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getCData() {
        return returnType;
    }

    @Override
    public XMLSupplier[] getDependents() {
        // One param element per parameter, with name and type attributes, in the order the Element
        // constructor reads them back.
        XMLSupplier[] rc = new XMLSupplier[parameters.size()];
        for (int i = 0; i < rc.length; i++) {
            ParamDef param = parameters.get(i);
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put(ATTR_NAME, param.getName());
            attributes.put(ATTR_TYPE, param.getType());
            rc[i] = new XMLElement(PARAM_TAG, attributes);
        }
        // With no parameters the result is null, not an empty array.
        return rc.length == 0 ? null : rc;
    }

    /**
     * A call <code>name(arg, ...)</code>: arguments are separated by commas and may be quoted.
     */
    static class Call {
        /**
         * Matches an identifier, optional spaces and parentheses; DOTALL and the greedy group
         * carry the arguments across line breaks up to the last closing parenthesis. In "x =
         * sum(1, 'a,b') + 2", find skips x because "=" follows it, and matches sum(1, 'a,b').
         */
        private static final Pattern PATTERN = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*)\\s*\\((.*)\\)", Pattern.DOTALL);

        final String text;
        final String name;
        final List<String> arguments = new ArrayList<String>();

        private Call(String text, String name) {
            this.text = text;
            this.name = name;
        }

        static Call parse(String text) {
            if (text == null) {
                return null;
            }
            Matcher m = PATTERN.matcher(text);
            if (!m.find()) {
                return null;
            }
            Call call = new Call(m.group(), m.group(1));
            String args = m.group(2);
            // Blank parentheses give a call with no arguments rather than one empty argument.
            if (args.trim().isEmpty()) {
                return call;
            }
            StringBuilder current = new StringBuilder();
            char quote = 0;
            // A quote opens with ' or " and closes only at the same character. The quotes are
            // dropped, and commas and the other quote character inside stay in the argument, so 1,
            // 'a,b' yields 1 and a,b.
            for (char c : args.toCharArray()) {
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    } else {
                        current.append(c);
                    }
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == ',') {
                    call.arguments.add(current.toString().trim());
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            // The text after the last comma is always added, so f(a,) yields a and one empty
            // argument.
            call.arguments.add(current.toString().trim());
            return call;
        }
    }
}
