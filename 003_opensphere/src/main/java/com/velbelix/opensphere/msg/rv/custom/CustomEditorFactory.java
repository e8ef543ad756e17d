package com.velbelix.opensphere.msg.rv.custom;

import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.JCustomDataEditor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the custom data editor the project's definitions name for a field.
 */
public final class CustomEditorFactory {

	private static final Logger logger = Logger.getLogger(CustomEditorFactory.class.getName());

	private CustomEditorFactory() {
	}

	/** A new editor for the field of the name, id and type, or null if no definition matches. */
	public static JCustomDataEditor createEditor(String name, int id, short type) {
		Project project = RuntimeEnv.getInstance().getProject();
		// Returns null when there is no project or it has no definitions.
		RvCustomDataEditorDefList defs = project == null ? null : project.getCustomDefinitions();
		if (defs == null) {
			return null;
		}
		for (RvCustomDataEditorDef def : defs) {
			if (def.matches(name, id, type) && def.getEditorClass() != null) {
				try {
					// Needs a no-argument constructor. A class that fails to load, build or cast
					// is logged, and the next matching definition is tried.
					return (JCustomDataEditor) Class.forName(def.getEditorClass()).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					logger.log(Level.WARNING, "cannot create the custom editor " + def.getEditorClass(), e);
				}
			}
		}
		return null;
	}
}
