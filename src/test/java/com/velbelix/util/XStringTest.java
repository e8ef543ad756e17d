package com.velbelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;

class XStringTest {

	/** SettingValue stores array settings through XString with its empty separator. */
	@Test
	void settingValueArraysRoundTrip() {
		String text = new SettingValue("ports", new int[] { 7500, -1, 42 }).valueAsString();
		SettingValue back = new SettingValue(SettingValue.intArrayTypeName);
		back.setValue(text);
		assertArrayEquals(new int[] { 7500, -1, 42 }, (int[]) back.getValue());

		SettingValue doubles = new SettingValue(SettingValue.doubleArrayTypeName);
		doubles.setValue(new SettingValue("d", new double[] { 1.5, -2.25 }).valueAsString());
		assertArrayEquals(new double[] { 1.5, -2.25 }, (double[]) doubles.getValue());
	}

	@Test
	void splitKeepsEmptyPartsAndJoinReverses() {
		String[] parts = XString.split("svc;;tcp:host:7500;", ";");
		assertArrayEquals(new String[] { "svc", "", "tcp:host:7500", "" }, parts);
		assertEquals("svc;;tcp:host:7500;", XString.getListedElements(parts, ";"));
		assertArrayEquals(new short[] { 1, 2, 3 }, XString.string2ShortArray(" 1 2\t3 ", ""));
	}

	@Test
	void replaceAndIsEqual() {
		assertEquals("Test_Step_1", XString.replace("Test Step 1", " ", "_"));
		assertEquals("abc", XString.replace("abc", "", "x"));
		assertTrue(XString.isEqual(null, "", true));
		assertFalse(XString.isEqual(null, "", false));
		assertFalse(XString.isEqual("A", "a", true));
	}
}
