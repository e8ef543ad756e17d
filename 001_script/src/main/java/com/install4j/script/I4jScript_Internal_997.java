/*
 * Condition that passes through the boolean installer variable createDesktopLinkAction, letting a
 * step depend on that choice; the InstallAction argument is unpacked by evaluate but unused.
 */
package com.install4j.script;

public class I4jScript_Internal_997 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        return context.getBooleanVariable("createDesktopLinkAction");
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
