package app.lottery.types;

/**
 * 选号类型枚举。
 */
public enum SelectionType {
	/**
	 * Held in PickConfig.selectionType.
	 */
	RENXUAN, // 任选
	ZHIXUAN, // 直选
	ZHUXUAN // 组选
}
