package ralbevel.android.insectillustratedreferencebook;

/**
 * Explains how BackUp's export and import work, in the same plain screen as Help.
 */
public class Method extends Help {

	/**
	 * Only the string changes; the layout is Help's.
	 */
	@Override
	protected int text() {
		return R.string.method_text;
	}
}
