package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Example host for the installer scripts. It does the install4j runtime's part and no more: it builds an
 * InstallerContext over a map of variables, evaluates the scripts named on the command line and prints what
 * each returns and the variables afterwards. The real host is the install4j installer.
 *
 * Usage: ScriptHost [name=value ...] scriptNumber ...   (e.g. rvHome=/opt/tibrv 967)
 * Values "true"/"false" become Booleans and whole numbers Integers, as the installer's form components give them.
 */
public class ScriptHost {

	public static void main(String[] args) throws Exception {
		Map<String, Object> variables = new TreeMap<>();
		List<String> scripts = new ArrayList<>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			// Only an argument with a non-empty name before '=' sets a variable; "=x" or a bare
			// word is taken as a script number.
			if (eq > 0) {
				variables.put(arg.substring(0, eq), value(arg.substring(eq + 1)));
			} else {
				scripts.add(arg);
			}
		}
		// putIfAbsent, so a sys.userHome given on the command line wins over the JVM's user.home.
		variables.putIfAbsent("sys.userHome", System.getProperty("user.home"));
		InstallerUtil.setConsole(true); // messages of the scripts go to the console, as in an installer started with -c
		InstallerContext context = createContext(variables);
		for (String number : scripts) {
			System.out.println(number + " -> " + evaluate(number, context));
		}
		for (Map.Entry<String, Object> entry : variables.entrySet()) {
			System.out.println(entry.getKey() + "=" + entry.getValue());
		}
	}

	/** Evaluates the script I4jScript_Internal_NUMBER as the installer does, with no bean. */
	public static Object evaluate(String number, InstallerContext context) throws Exception {
		// The script class must sit in this host's package and be named after the number, with a
		// public no-argument constructor.
		Script script = (Script) Class.forName(ScriptHost.class.getPackage().getName() + ".I4jScript_Internal_" + number)
				.getDeclaredConstructor().newInstance();
		return script.evaluate(context, null, null);
	}

	/** An InstallerContext whose variables live in the given map; other calls answer as an attended installer with nothing set. */
	public static InstallerContext createContext(Map<String, Object> variables) {
		return (InstallerContext) Proxy.newProxyInstance(ScriptHost.class.getClassLoader(),
				new Class<?>[] { InstallerContext.class }, (proxy, method, a) -> {
					switch (method.getName()) {
					case "getVariable":
					case "getCompilerVariable":
						// Compiler variables are served from the same map as installer variables.
						return variables.get((String) a[0]);
					case "setVariable":
						variables.put((String) a[0], a[1]);
						return null;
					case "getBooleanVariable":
						Object v = variables.get((String) a[0]);
						// A Boolean TRUE or the string "true" counts as true; anything else,
						// including an unset variable, is false.
						return Boolean.TRUE.equals(v) || "true".equals(v);
					case "getInstallationDirectory":
						Object dir = variables.get("sys.installationDir");
						return dir == null ? null : new File(dir.toString());
					case "setInstallationDirectory":
						// Stored as a path string, so getInstallationDirectory builds a new File
						// from it each time.
						variables.put("sys.installationDir", ((File) a[0]).getPath());
						return null;
					case "toString":
						return "ScriptHost context " + variables;
					case "hashCode":
						// Identity hash and equality keep the proxy usable as a key in hash-based
						// collections.
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == a[0];
					}
					Class<?> type = method.getReturnType();
					// Unhandled methods with a primitive return type get its zero value (0, false)
					// from a one-element array, because returning null there would fail on
					// unboxing.
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
	}

	private static Object value(String text) {
		if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
		// At most nine digits, so Integer.valueOf cannot overflow; "1234567890" stays a String.
		if (text.matches("-?\\d{1,9}")) return Integer.valueOf(text);
		return text;
	}
}
