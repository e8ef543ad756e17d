/*
 * Condition that is true when the showFileAction variable is set and the installer is not running
 * unattended, so in unattended mode it is false whatever the variable holds.
 */
package com.install4j.script;

public class I4jScript_Internal_999 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        if (context.getBooleanVariable("showFileAction") && !context.isUnattended()) {
            return true;
        }
        return false;
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
