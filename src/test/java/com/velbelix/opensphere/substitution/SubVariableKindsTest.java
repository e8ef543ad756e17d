/*
 * Checks each kind of substitution variable in one text: a plain string, a sequence, an appender,
 * a system property, an environment variable, a script text, a password and a UUID. A collection
 * given to substitute overrides one variable's value. The settings are then written as XML, read
 * back, and must yield the same number of variables and the same values.
 */
package com.velbelix.opensphere.substitution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.xml.XMLWriter;

import java.io.StringWriter;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class SubVariableKindsTest {

    @Test
    void eachKindYieldsItsValue() throws Exception {
        SubVarSettings settings = new SubVarSettings();
        settings.addVariable(new SubVarString("s", "plain"));
        // Starts at 5 and steps by 2, so its first use gives "5" and the second "7".
        SubVarSequence seq = new SubVarSequence("seq");
        seq.setValue("5");
        seq.setIncrement(2);
        settings.addVariable(seq);
        // Starts at "a" with suffix "b"; the first use gives "a" and the second "ab".
        SubVarStringAppender app = new SubVarStringAppender("app", "a");
        app.setSuffix("b");
        settings.addVariable(app);
        settings.addVariable(new SubVarSystemProp("sys", "java.version"));
        settings.addVariable(new SubVarUUID("id"));
        settings.addVariable(new SubVarEnvironmentVariable("env", "PATH"));
        // Holds a script, "return 6 * 7", whose result 42 is the substituted text.
        settings.addVariable(new SubVarText("txt", "return 6 * 7"));
        settings.addVariable(new SubVarPassword("pw", "secret"));
        // Maps the name "s" to "row", so a substitution given this collection uses "row" in place
        // of "plain".
        SubVarCollection run = new SubVarCollection(new String[] { "s" }, new String[] { "row" });

        // Each use of the sequence and the appender moves them on, so the order of the names in
        // this text decides the values checked below.
        String text = settings.substitute("${s}|${seq}|${seq}|${app}|${app}|${sys}|${env}|${txt}|${pw}|${id}", null, null);
        String runText = settings.substitute("${s}", run, null);

        String[] parts = text.split("\\|");
        assertEquals("plain", parts[0]);
        assertEquals("5", parts[1]);
        assertEquals("7", parts[2]);
        assertEquals("a", parts[3]);
        assertEquals("ab", parts[4]);
        assertEquals(System.getProperty("java.version"), parts[5]);
        assertEquals(System.getenv("PATH"), parts[6]);
        assertEquals("42", parts[7]);
        assertEquals("secret", parts[8]);
        // A UUID written in its usual 36-character form of hex digits and dashes.
        assertTrue(parts[9].matches("[0-9a-f-]{36}"), parts[9]);
        assertEquals("row", runText);

        StringWriter saved = new StringWriter();
        XMLWriter.write(saved, settings, null, null);
        // Rebuilds the settings from the XML text; the password must come back as "secret", and
        // the script must still give 42.
        SubVarSettings read = new SubVarSettings(DocumentHelper.parseText(saved.toString()).getRootElement());
        assertEquals(settings.getVariables().size(), read.getVariables().size());
        assertEquals("plain|secret|42", read.substitute("${s}|${pw}|${txt}", null, null));
    }
}
