/*
 * Loads lines made of a key, a colon, one separator character and a value into the shared strings
 * table, and answers lookups from it with fallbacks. loadStrings stores every such line, while
 * loadLanguage keeps keys whose last two characters are not in the list returned by an.a and, for
 * keys whose suffix is in it, only those matching the chosen language code. readString supplies
 * the lines in UTF or byte form, and later keys overwrite earlier ones.
 */
import com.herocraft.sdk.android.an;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class Localization {

	public static Hashtable strings = new Hashtable();

	public static final int getInt(String key, int fallback) {
		String val = (String) strings.get(key);
		if (val != null) {
			try {
				fallback = Integer.parseInt(val);
			} catch (Exception e) {}
		}
		return fallback;
	}

	/**
	 * Byte form reads up to byte 13 and then skips one more byte; an empty result gives null,
	 * which stops both loaders, so a blank line ends the file.
	 */
	public static final String readString(DataInputStream in, boolean utf) throws IOException {
		String result;
		if (utf) {
			result = in.readUTF();
		} else {
			StringBuffer sb = new StringBuffer();
			int ch;
			try {
				while ((ch = in.readByte()) != 13) {
					sb.append((char) ch);
				}
				in.readByte();
			} catch (Exception e) {
			}
			result = sb.length() > 0 ? sb.toString() : null;
		}
		return result;
	}

	public static final String translate(String key) {
		String val = (String) strings.get(key);
		if (val == null) {
			val = key;
		}
		return val;
	}

	/** Translate with fallback — returns fallback if key not found. */
	public static final String translateOr(String key, String fallback) {
		String val = (String) strings.get(key);
		return val != null ? val : fallback;
	}

	public static void loadLanguage(String filename, int langIndex, boolean utf) throws IOException {
		DataInputStream stream = new DataInputStream(com.herocraft.sdk.android.a.e(filename));
		if (stream != null) {
			try {
				String langList = an.a("lang_list");
				String line;
				int sep;
				while ((line = readString(stream, utf)) != null) {
					sep = line.indexOf(':');
					if (sep > -1) {
						String key = line.substring(0, sep);
						String value = line.substring(sep + 2, line.length());
						// A matching key loses three characters, e.g. title_en with code en is
						// stored as title.
						String suffix = key.substring(key.length() - 2);
						if (langList.indexOf(suffix) > -1) {
							if (suffix.equals(Main.languageCodes[langIndex])) {
								strings.put(key.substring(0, key.length() - 3), value);
							}
						} else {
							strings.put(key, value);
						}
					}
				}
			} catch (EOFException e) {
			}
			com.herocraft.sdk.android.a.a(stream);
			System.gc();
		}
	}

	public static void loadStrings(String filename, boolean utf) throws IOException {
		DataInputStream stream = new DataInputStream(com.herocraft.sdk.android.a.e(filename));
		if (stream != null) {
			try {
				String line;
				int sep;
				while ((line = readString(stream, utf)) != null) {
					sep = line.indexOf(':');
					if (sep > -1) {
						String key = line.substring(0, sep);
						String value = line.substring(sep + 2, line.length());
						strings.put(key, value);
					}
				}
			} catch (EOFException e) {
			}
			com.herocraft.sdk.android.a.a(stream);
			System.gc();
		}
	}

	/**
	 * Only these three exact spellings give true; any other stored value gives false, not the
	 * fallback.
	 */
	public static final boolean getBoolean(String key, boolean fallback) {
		String val = (String) strings.get(key);
		if (val != null) {
			fallback = "true".equals(val) || "TRUE".equals(val) || "1".equals(val);
		}
		return fallback;
	}
}
