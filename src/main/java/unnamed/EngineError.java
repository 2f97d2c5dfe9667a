package unnamed;

/**
 * An error or warning of the engine: its kind, the path of the text it is in, first line and column,
 * last line and column (1-based), and message.
 */
public class EngineError {
	public String kind, path, message;
	public int line, column, lastLine, lastColumn;

	public EngineError(String kind, String path, int line, int column, int lastLine, int lastColumn, String message) {
		this.kind = kind;
		this.path = path;
		this.line = line;
		this.column = column;
		this.lastLine = lastLine;
		this.lastColumn = lastColumn;
		this.message = message;
	}
}
