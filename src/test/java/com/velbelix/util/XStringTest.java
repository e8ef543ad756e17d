package com.velbelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;

class XStringTest {

	/** SettingValue stores array settings through XString with its empty separator. */
	@Test
	void settingValueArraysRoundTrip() {
		// -1 checks that a negative element survives the round trip through the text.
		String text = new SettingValue("ports", new int[] { 7500, -1, 42 }).valueAsString();
		SettingValue back = new SettingValue(SettingValue.intArrayTypeName);
		back.setValue(text);
		assertArrayEquals(new int[] { 7500, -1, 42 }, (int[]) back.getValue());
	}

	/** Criterion, MsgSummary and the toolbar take null and "" as equal; the data-store comparison does not. */
	@Test
	void isEqualTakesNullAsEmptyOnlyWhenAsked() {
		assertTrue(XString.isEqual(null, "", true));
		assertFalse(XString.isEqual(null, "", false));
		// The third argument concerns only null and empty; case still matters.
		assertFalse(XString.isEqual("A", "a", true));
	}
}
