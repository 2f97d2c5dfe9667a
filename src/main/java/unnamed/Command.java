package unnamed;

import com.talvitec.model.core2.Document;

/**
 * An undoable command: a does it, b undoes it.
 */
public interface Command {
	void a(Document d);

	void b(Document d);
}
