/*
 * Condition script that is true only when the installer variable sys.confirmedUpdateInstallation
 * is false; evaluate casts its two parameters, calls eval and wraps the negated boolean for the
 * runtime.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_979 extends Script {

	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
		return !context.getBooleanVariable("sys.confirmedUpdateInstallation");
	}

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1]));
    }
}
