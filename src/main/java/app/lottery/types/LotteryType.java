/*
 * Lottery kinds. They serve as keys into the Constants maps and are tested by MatrixInfo
 * predicates.
 */
package app.lottery.types;

/**
 * 彩种类型枚举。
 */
public enum LotteryType {
	M_TY_2,
	M_TY_3,
	M_TY_4,
	M_TY_5,
	M_TY_6,
	M_TY_7,
	M_TY_8,
	M_TY_9,
	M_TY_10,
	M_TY_11,
	M_TY_12,
	M_TY_13,
	M_TY_14,
	M_TY_15,
	M_SSQ,
	M_11_5,
	M_DLT,
	M_QLC,
	M_QXC,
	M_3D,
	M_P3,
	M_P5,
	M_ZC
}
