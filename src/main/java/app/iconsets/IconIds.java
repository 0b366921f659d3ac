package app.iconsets;

public abstract class IconIds {
	/**
	 * Hard-coded resource ids. They stay valid only while the generated resource table assigns
	 * these same values.
	 */
	public static final int[] titleIcons = new int[] { 2130837601 };
	public static final int[] redBallIcons = new int[] { 2130837572, 2130837591,
			2130837699, 2130837700, 2130837743, 2130837746 };
	public static final int[] blueBallIcons = new int[] { 2130837776 };
	public static final int[] tagIcons = new int[] { 2130837604, 2130837680 };
	public static final int[] arrowIcons = new int[] { 2130837621, 2130837720,
			2130837757 };
	public static final int[] dotIcons = new int[] { 2130837673 };
}
