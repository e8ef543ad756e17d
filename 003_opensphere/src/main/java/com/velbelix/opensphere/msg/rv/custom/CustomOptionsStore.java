package com.velbelix.opensphere.msg.rv.custom;

import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.RuntimeEnv;

/**
 * Stores custom data editor options in the active project.
 */
public final class CustomOptionsStore {

	private CustomOptionsStore() {
	}

	/** Takes the definitions, decoder types and encoder class over into the active project, if there is one. */
	public static void store(RvCustomDataEditorDefList definitions, short[] decoderTypes, String encoderClass) {
		// Without an active project, the options are not stored anywhere.
		Project project = RuntimeEnv.getInstance().getActiveProject();
		if (project != null) {
			project.setCustomOptions(encoderClass, decoderTypes, definitions);
		}
	}
}
