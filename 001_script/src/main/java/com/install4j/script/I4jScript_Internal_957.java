/*
 * Supplies a condition that is true only when Util.isMacOS reports that the installer runs on
 * macOS.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_957 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallAction action) throws java.lang.Exception {
return Util.isMacOS();
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		// Both casts still run, so wrong argument types fail here even though eval ignores them.
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
	}
}
