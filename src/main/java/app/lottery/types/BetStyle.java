/*
 * Two bet styles. MatrixInfo and MatrixPanel branch on this choice for counts, titles and layout.
 */
package app.lottery.types;

/**
 * 投注样式枚举。
 */
public enum BetStyle {
	XZJZ,
	WSJZ
}
