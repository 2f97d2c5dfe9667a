package unnamed;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;

import java.io.IOException;

/**
 * A task run with the engine on SystemInspector's executor.
 */
public abstract class EngineTask {
	public abstract void a(Engine engine) throws Exception;

	/** Shows a task's failure: engine and I/O errors as messages, anything else as an internal error. */
	public static void report(Throwable t) {
		if (t instanceof EngineException || t instanceof IOException) {
			Main.infoError.a(t.getMessage());
		} else {
			Main.internalError.a(t, "");
		}
	}
}
