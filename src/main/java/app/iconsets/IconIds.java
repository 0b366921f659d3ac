package app.iconsets;

import com.valnolix.main.R;

public abstract class IconIds {
	/**
	 * Attribute sets for obtainStyledAttributes in the custom views. Each one is the R.styleable
	 * array aapt generates from a declare-styleable in res/values/attrs.xml, so the ids always
	 * match the built resource table. The readers switch on the index inside the array, which
	 * follows the declaration order in attrs.xml:
	 * titleIcons (BottomActioinButtons) 0 = hideButtons;
	 * blueBallIcons (NavigationButtonBox) 0 = boxTitle;
	 * dotIcons (WinBox) 0 = lotteryName;
	 * tagIcons (NounBox) 0 = nounDescribe, 1 = nounName;
	 * conditionBox (ConditionBox) 0 = conditionTitle, 1 = conditionNote (not read),
	 * 2 = conditionEnd, 3 = conditionStart.
	 * redBallIcons and arrowIcons are hard-coded numbers that no code reads; they do not name any
	 * resource of this build.
	 */
	public static final int[] titleIcons = R.styleable.BottomActioinButtons;
	public static final int[] redBallIcons = new int[] { 2130837572, 2130837591,
			2130837699, 2130837700, 2130837743, 2130837746 };
	public static final int[] blueBallIcons = R.styleable.NavigationButtonBox;
	public static final int[] tagIcons = R.styleable.NounBox;
	public static final int[] arrowIcons = new int[] { 2130837621, 2130837720,
			2130837757 };
	public static final int[] dotIcons = R.styleable.WinBox;
	public static final int[] conditionBox = R.styleable.ConditionBox;
}
