package app.iconsets;

public abstract class IconIds {
	/**
	 * redBallIcons and arrowIcons are hard-coded numbers that no code reads; they do not name any
	 * resource of this build.
	 */
	public static final int[] redBallIcons = new int[] { 2130837572, 2130837591,
			2130837699, 2130837700, 2130837743, 2130837746 };
	public static final int[] arrowIcons = new int[] { 2130837621, 2130837720,
			2130837757 };
}
