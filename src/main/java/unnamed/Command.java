package unnamed;

import com.talvitec.model.core2.Document;

/**
 * An undoable command: a does it, b undoes it.
 */
public interface Command {
	void execute(Document d);

	void undo(Document d);
}
