package unnamed;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.prefs.Preferences;

/**
 * Loads and saves a class's public static non-final fields (int, double, boolean, String, Color) as
 * the user's settings under a key.
 */
public class Settings {
	public static void load(Class cl, String key) {
		Preferences p = Preferences.userRoot().node("talvitec/" + key);
		for (Field f : cl.getFields()) {
			String v = p.get(f.getName(), null);
			Class t = f.getType();
			try {
				if (v != null && stored(f)) {
					f.set(null, t == int.class ? (Object)Integer.valueOf(v) : t == double.class ? (Object)Double.valueOf(v)
						: t == boolean.class ? (Object)Boolean.valueOf(v) : t == Color.class ? new Color(Integer.parseInt(v), true) : v);
				}
			} catch (Exception e) {
				// a bad value keeps the default
			}
		}
	}

	public static void save(Class cl, String key) {
		Preferences p = Preferences.userRoot().node("talvitec/" + key);
		try {
			for (Field f : cl.getFields()) {
				Object v = f.get(null);
				if (stored(f) && v != null) {
					p.put(f.getName(), v instanceof Color ? "" + ((Color)v).getRGB() : "" + v);
				}
			}
			p.flush();
		} catch (Exception e) {
			// settings are not saved
		}
	}

	private static boolean stored(Field f) {
		Class t = f.getType();
		int m = f.getModifiers();
		return Modifier.isStatic(m) && !Modifier.isFinal(m)
			&& (t == int.class || t == double.class || t == boolean.class || t == String.class || t == Color.class);
	}
}
