/*
 * Two ball colors. BallState uses this choice to pick a label map and a maximum number.
 */
package app.lottery.types;

/**
 * 彩球颜色类型。
 */
public enum BallColor {
	RED, BLUE
}
