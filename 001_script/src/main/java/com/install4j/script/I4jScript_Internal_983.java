/*
 * Action condition that is true only when the installer variable componentEMS is false; evaluate
 * casts its two parameters, calls eval and wraps the negated boolean.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_983 extends Script {

	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		return !context.getBooleanVariable("componentEMS");
	}

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
    }
}
