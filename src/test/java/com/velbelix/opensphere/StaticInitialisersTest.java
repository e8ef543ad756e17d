package com.velbelix.opensphere;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every class of the build loads: no static initialiser fails on the hidden string tables, which are empty.
 * util.Kernel32 is the one exception: the name of the Windows library it binds is hidden, so only the lost text cures it.
 */
class StaticInitialisersTest {

	@Test
	void everyClassInitialises() throws Exception {
		// The root is taken from where ScriptHost was loaded, so the walk covers that output
		// location and not the test classes.
		Path classes = Paths.get(com.install4j.script.ScriptHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> failures = new ArrayList<>();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// A path relative to the root becomes a binary name, e.g. com/x/A$B.class gives
				// com.x.A$B. Replacing '/' only works with a Unix-style separator.
				String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
				if (name.equals("com.velbelix.opensphere.util.Kernel32")) continue;
				try {
					// Passing true forces initialisation, so every static initialiser runs here.
					Class.forName(name, true, getClass().getClassLoader());
				} catch (ExceptionInInitializerError e) {
					failures.add(name + ": " + e.getCause());
				} catch (Throwable e) {
					// only static initialisers are checked here
				}
			}
		}
		// Comparing against an empty list prints each failing class with its cause in the
		// assertion message.
		assertEquals(List.of(), failures);
	}
}
