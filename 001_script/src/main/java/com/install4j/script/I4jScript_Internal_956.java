/*
 * Sets the installation directory to /Applications and always reports success, as an action run by
 * the installer.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_956 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
// Replaces any directory chosen earlier; the fixed path is not checked for existence before it is
// set.
context.setInstallationDirectory(new File("/Applications"));
		return true;
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
