/*
 * Gives the installer a yes-or-no condition that is true only when the boolean variable
 * executeLauncherAction is set and the installer is not running unattended.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_1000 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
if (context.getBooleanVariable("executeLauncherAction") && !context.isUnattended()) {
			return true;
		}
		return false;
	}		
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		// The first argument is cast to the context and the second to the action, so any other
		// argument order fails with ClassCastException.
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
