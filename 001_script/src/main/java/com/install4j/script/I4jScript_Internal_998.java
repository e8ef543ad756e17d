/*
 * True only on macOS according to Util.isMacOS; unlike the single-argument macOS checks, this one
 * also receives an InstallAction, which it ignores.
 */
package com.install4j.script;

import com.install4j.api.Util;

public class I4jScript_Internal_998 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        return Util.isMacOS();
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
