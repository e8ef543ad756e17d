/*
 * Gives a screen condition that is true only when whichEMS equals 1 and the boolean variable
 * componentEMS is set.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_969 extends com.install4j.runtime.installer.helper.Script{

	private static final long serialVersionUID = 1;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws java.lang.Exception {
// equals(1) compares with a boxed Integer, so a stored Long 1 or the String "1" does not match;
// the null check stops a NullPointerException.
if (context.getVariable("whichEMS")!=null && context.getVariable("whichEMS").equals(1) && context.getBooleanVariable("componentEMS")) {
			return true;
		}
		return false;
	}
	
	@Override
	protected Object evaluate(Object[] args) throws java.lang.Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
	}
}
