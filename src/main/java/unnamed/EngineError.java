package unnamed;

/**
 * An error or warning of the engine: kind a, path b of the text it is in, first line a_2 and
 * column b_2, last line c and column d (1-based), message c_2.
 */
public class EngineError {
	public String a, b, c_2;
	public int a_2, b_2, c, d;

	public EngineError(String kind, String path, int line, int column, int lastLine, int lastColumn, String message) {
		a = kind;
		b = path;
		a_2 = line;
		b_2 = column;
		c = lastLine;
		d = lastColumn;
		c_2 = message;
	}
}
