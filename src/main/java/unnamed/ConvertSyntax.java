package unnamed;

import com.talvitec.model.core2.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites every text of a document from the old syntax to the new one: assignments "x := 1"
 * become "x = 1".
 */
public class ConvertSyntax implements Command {
	private List<SetProperty> edits;

	public void execute(Document d) {
		if (edits == null) {
			final List<SetProperty> list = new ArrayList<SetProperty>();
			d.visit(new Visitor() {
				public void visit(PropertyNode node) {
					if (node.value instanceof String && ((String)node.value).contains(":=")) {
						list.add(new SetProperty(node.parent, node.key(), ((String)node.value).replace(":=", "=")));
					}
				}
			});
			edits = list;
		}
		for (SetProperty edit : edits) {
			edit.execute(d);
		}
	}

	public void undo(Document d) {
		for (int i = edits.size() - 1; i >= 0; i--) {
			edits.get(i).undo(d);
		}
	}
}
