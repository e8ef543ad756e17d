/*
 * Gives a screen condition that is the inverse of the installer variable
 * sys.confirmedUpdateInstallation.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_964 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
return !context.getBooleanVariable("sys.confirmedUpdateInstallation");
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		// Here the second argument is cast to InstallerScreen, not to an action.
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
	}
}
