package unnamed;

import java.awt.Color;
import java.util.Set;

/**
 * The token marker of the model's language: the colour of a keyword, null for other tokens.
 */
public class TokenMarker {
	private static final Set<String> KEYWORDS = Set.of("int", "clock", "chan", "process", "state", "init",
		"trans", "system", "guard", "sync", "assign", "const", "bool", "true", "false");

	public Color color(String token) {
		return KEYWORDS.contains(token) ? Color.BLUE : null;
	}
}
