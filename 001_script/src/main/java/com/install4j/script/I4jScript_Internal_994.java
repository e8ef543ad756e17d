/*
 * Returns a classpath suffix made of CUSTOM_LIB_PATH and tibrvnative.jar under RV_LIB_PATH, each
 * preceded by a colon so it can be appended to an existing path; e.g. /opt/c and /opt/rv give
 * :/opt/c:/opt/rv/tibrvnative.jar.
 */
package com.install4j.script;

public class I4jScript_Internal_994 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private java.lang.Object eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        String tibrv = ":" + (String) context.getVariable("CUSTOM_LIB_PATH") + ":" + (String) context.getVariable("RV_LIB_PATH") + "/tibrvnative.jar";
        return tibrv;
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
