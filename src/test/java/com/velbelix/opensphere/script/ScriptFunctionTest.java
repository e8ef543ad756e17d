/*
 * Checks Groovy script functions: one with two parameters is called from a text by the
 * substitution settings, a syntax error must report its line and column, and a saved function must
 * read back with its source. The first test points the script registry at a temporary folder
 * before giving it the function.
 */
package com.velbelix.opensphere.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.substitution.SubVarSettings;

import com.velbelix.xml.XMLWriter;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class ScriptFunctionTest {

    @Test
    void functionWithParametersIsCalledFromText() throws Exception {
        // A fresh temporary folder, so the registry starts from a folder that has no scripts.
        File home = Files.createTempDirectory("scripts").toFile();
        ScriptRegistry.initialize(new File(home, "none").getPath());
        FuncDef add = new FuncDef("add", ScriptEngine.GROOVY);
        add.addParam(new ParamDef("a", "Integer"));
        add.addParam(new ParamDef("b", "Integer"));
        // setReturnType holds the function's body; the third test reads the same text back through
        // getReturnType.
        add.setReturnType("return a + b");
        ScriptRegistry.getInstance().setScripts(Collections.singletonList(add));

        // "add(2, 40)" is called with the two integers, giving 42, while an unknown variable is
        // expected to stay in the text as written.
        String text = new SubVarSettings().substitute("sum=${add(2, 40)} kept=${nothing}", null, null);

        assertEquals("sum=42 kept=${nothing}", text);
    }

    @Test
    void compileErrorIsReported() {
        ScriptEngine engine = FuncDef.engineFor(ScriptEngine.GROOVY);
        // The expression stops after "+", so compile is expected to throw and give the place where
        // the input ends.
        engine.prepare("return (1 +", null);

        ScriptCompileException e = assertThrows(ScriptCompileException.class, engine::compile);

        // The message is passed as the assert's text so a failure shows what was reported.
        assertTrue(e.getMessage().contains("line 1, column 11"), e.getMessage());
    }

    @Test
    void savedFunctionReadsBackWithItsSource() throws Exception {
        FuncDef add = new FuncDef("add", ScriptEngine.GROOVY);
        add.addParam(new ParamDef("a", "Integer"));
        add.setReturnType("return a + 1");
        StringWriter saved = new StringWriter();
        // Writes the function as XML text, which is then parsed back into a new definition.
        XMLWriter.write(saved, add, null, null);

        FuncDef read = new FuncDef(DocumentHelper.parseText(saved.toString()).getRootElement());

        assertEquals("return a + 1", read.getReturnType());
    }
}
