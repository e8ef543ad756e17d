/*
 * Runs installer scripts by their number through ScriptHost, each against a variables map, inside
 * a temporary folder. Each test checks the Boolean the script returns and the variables it leaves
 * in the map, then adds files and runs the same script again to see its choice change. Console
 * mode is switched on once before any script runs.
 */
package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.install4j.runtime.installer.helper.InstallerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerScriptsTest {

	/**
	 * A fresh empty folder for each test, so every test starts with no jars and no properties
	 * file.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void console() {
		InstallerUtil.setConsole(true);
	}

	/**
	 * The assertions on vars after a run expect the script's results to be written back into the
	 * same map passed in.
	 */
	private Object run(String number, Map<String, Object> variables) throws Exception {
		return ScriptHost.evaluate(number, ScriptHost.createContext(variables));
	}

	@Test
	void rvFolderIsValidatedByItsJar() throws Exception {
		Map<String, Object> vars = new HashMap<>();
		vars.put("rvHome", dir.toString());
		// Without lib/tibrvj.jar the folder is rejected and no jar variable is set.
		assertEquals(Boolean.FALSE, run("967", vars));
		assertFalse(vars.containsKey("rvJarFile"));

		Files.createDirectories(dir.resolve("lib"));
		Files.createFile(dir.resolve("lib/tibrvj.jar"));
		assertEquals(Boolean.TRUE, run("967", vars));
		assertEquals(dir.resolve("lib/tibrvj.jar").toString(), vars.get("rvJarFile"));

		Files.createFile(dir.resolve("lib/tibrvnative.jar"));
		// With both jars present the test expects tibrvnative.jar to be chosen over tibrvj.jar.
		assertEquals(Boolean.TRUE, run("967", vars));
		assertEquals(dir.resolve("lib/tibrvnative.jar").toString(), vars.get("rvJarFile"));
	}

	@Test
	void activeMqJarIsFoundInHomeThenInLib() throws Exception {
		Map<String, Object> vars = new HashMap<>();
		vars.put("activeMQHome", dir.toString());
		assertEquals(Boolean.FALSE, run("974", vars));

		Files.createDirectories(dir.resolve("lib"));
		Files.createFile(dir.resolve("lib/activemq-core-5.7.jar"));
		assertEquals(Boolean.TRUE, run("974", vars));
		assertEquals(dir.resolve("lib/activemq-core-5.7.jar").toString(), vars.get("amqJarFile"));

		// A jar directly in the home folder is expected to win over the one in lib.
		Files.createFile(dir.resolve("activemq-all-5.18.jar"));
		assertEquals(Boolean.TRUE, run("974", vars));
		assertEquals(dir.resolve("activemq-all-5.18.jar").toString(), vars.get("amqJarFile"));
	}

	@Test
	void toolPropertiesAreWrittenUnderTheUserHome() throws Exception {
		Map<String, Object> vars = new HashMap<>();
		vars.put("sys.userHome", dir.toString());
		assertEquals(Boolean.TRUE, run("986", vars));
		File file = dir.resolve(".opensphere/bin/tool.properties").toFile();
		Properties props = new Properties();
		try (java.io.FileReader reader = new java.io.FileReader(file)) {
			props.load(reader);
		}
		// The stored path uses forward slashes, so the expectation converts a backslash-separated
		// temp path the same way.
		assertEquals(dir.toString().replace('\\', '/') + "/.opensphere/projects", props.getProperty("project.directory"));
		// A second run must succeed with the properties file already in place.
		assertEquals(Boolean.TRUE, run("986", vars), "an existing file is replaced");
	}
}
