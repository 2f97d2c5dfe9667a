package unnamed;

import com.talvitec.engine.Engine;

/**
 * A task run with the engine on SystemInspector's executor.
 */
public abstract class fb {
	public abstract void a(Engine engine) throws Exception;

	public static void a(Throwable t) {
	}
}
