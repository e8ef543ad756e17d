/*
 * Condition that mirrors the componentRV installer variable, so dependent steps run only when the
 * RV component was selected; the action argument is ignored.
 */
package com.install4j.script;

public class I4jScript_Internal_995 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        return context.getBooleanVariable("componentRV");
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
