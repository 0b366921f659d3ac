/*
 * Four strategies for distributing numbers, held in MatrixInfo.distribution.
 */
package app.lottery.types;

/**
 * 分配策略类型。
 */
public enum DistributionMode {
	LOOP,
	ONEBYONE,
	EQUALSHARE,
	RANDOM,
}
