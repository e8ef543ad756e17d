/*
 * Condition that holds on any platform other than Windows when the RV_LIB_PATH variable is
 * anything other than the empty string.
 */
package com.install4j.script;

import com.install4j.api.Util;

public class I4jScript_Internal_991 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        // A null variable also passes, since "".equals(null) is false.
        if (!Util.isWindows() && !"".equals(context.getVariable("RV_LIB_PATH"))) {
            return true;
        }
        return false;
    }

    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
