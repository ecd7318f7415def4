/*
 * Part of the stand-in for the game's native C++ engine (see ShadowJavaToC and
 * ShadowAndriodChatUILayer): every call that the Java side makes into the engine, in order,
 * as [name, arguments...].
 */
package engine;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EngineCalls {
	public static final List<List<Object>> calls = new CopyOnWriteArrayList<List<Object>>();

	private EngineCalls() {
	}

	static void record(Object... nameAndArguments) {
		calls.add(Arrays.asList(nameAndArguments));
	}
}
