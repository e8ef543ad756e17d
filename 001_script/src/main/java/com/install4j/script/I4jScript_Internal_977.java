/*
 * Condition script that returns the installer variable componentHornetQ as a boolean; evaluate
 * casts the context and screen out of the parameter array, calls eval and wraps the primitive
 * result for the runtime.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_977 extends Script{
	
	private static final long serialVersionUID = 1L;

	private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
    return context.getBooleanVariable("componentHornetQ");
  }

  protected Object evaluate(Object[] parameters) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)parameters[0], (InstallerScreen)parameters[1]));
    }
}
