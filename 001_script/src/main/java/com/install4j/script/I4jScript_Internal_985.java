/*
 * Action condition that is true when the installer variable rvHome holds any value, even an empty
 * string, and false when it is null; a stored non-string value makes the cast throw
 * ClassCastException.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_985 extends Script {

	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		String rvHome = (String) context.getVariable("rvHome");
		if(rvHome != null){ return true; }
		return false;
	}

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallAction)parameters[1]));
    }
}
