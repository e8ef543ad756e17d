/*
 * Wraps a Groovy CompilationFailedException as a javax.script ScriptException, so a script compile
 * failure can travel through the scripting API while the Groovy failure stays available.
 * getMessage builds its text on each call from the base message plus one line for each
 * exception-backed entry in the compilation unit's error collector. getLine and getColumn report
 * the failing node's position, or -1 when the failure carries no node.
 */
package com.velbelix.opensphere.script;

import java.util.Collections;
import java.util.List;

import javax.script.ScriptException;

import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.ProcessingUnit;
import org.codehaus.groovy.control.messages.ExceptionMessage;

/**
 * Use {@link #getMessage()} to find out about all entries on the error stack.
 */
public class ScriptCompileException extends ScriptException {
    /**
     * Kept so getMessage and the position getters can read the unit and node after construction.
     */
    CompilationFailedException compilation;
    
    ScriptCompileException(CompilationFailedException cause) {
        super(cause.getMessage());
        compilation = cause;
    }

    @Override
    public String getMessage() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.getMessage()).append("\n");
        // collectErrors returns an empty list when the unit, its collector or its error list is
        // null, so the loop runs zero times and only the base message and a newline remain.
        List errors = collectErrors(compilation);
        for (Object error : errors) {
            // Only ExceptionMessage entries add a line; other kinds of collected messages are
            // skipped.
            if (error instanceof ExceptionMessage) {
                buffer.append(((ExceptionMessage)error).getCause().getMessage()).append("\n");
            }
        }
        return buffer.toString();
    }

    private static List collectErrors(CompilationFailedException cause) {
        ProcessingUnit unit = cause.getUnit();
        if (unit != null) {
            ErrorCollector collector = unit.getErrorCollector();
            if (collector != null) {
                List errors = collector.getErrors();
                if (errors != null) {
                    return errors;
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    public int getLine(ASTNode node) {
        return (compilation.getNode() == null) ? -1 : compilation.getNode().getLineNumber();
    }
    
    public int getColumn(ASTNode node) {
        return (compilation.getNode() == null) ? -1 : compilation.getNode().getColumnNumber();
    }
}
