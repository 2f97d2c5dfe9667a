package unnamed;

/**
 * Loads and saves a class's public static fields as the user's settings.
 */
public class fi {
	public static void a(Class cl, String key) {
	}

	public static void b(Class cl, String key) {
	}
}
