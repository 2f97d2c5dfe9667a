package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

/**
 * A model loaded in the engine: the Document it came from, its initial state and its processes.
 */
public class LoadedModel {
	public Document a_3;
	public SystemState a_4;
	/** Per process: its name and the name of its template. */
	public String[] processes, templates;
	/** The names of the int variables, in the order a state holds them. */
	public String[] variables;
}
