/**
 * Holds one menu row: its code, label, level and whether it is shown.
 */
class MenuEntry {
	public int code;
	public String label;
	public int level;
	public boolean visible;

	MenuEntry(int code, String label, int level, boolean visible) {
		this.code = code;
		this.label = label;
		this.level = level;
		this.visible = visible;
	}
}
