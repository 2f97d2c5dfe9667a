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

	public void a(Document d) {
		if (edits == null) {
			final List<SetProperty> list = new ArrayList<SetProperty>();
			d.b(new Visitor() {
				public void a(PropertyNode node) {
					if (node.a instanceof String && ((String)node.a).contains(":=")) {
						list.add(new SetProperty(node.b, node.a_9(), ((String)node.a).replace(":=", "=")));
					}
				}
			});
			edits = list;
		}
		for (SetProperty edit : edits) {
			edit.a(d);
		}
	}

	public void b(Document d) {
		for (int i = edits.size() - 1; i >= 0; i--) {
			edits.get(i).b(d);
		}
	}
}
