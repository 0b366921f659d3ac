/*
 * Statistic and filter kinds, each with a fixed Chinese display label. Nothing beyond the label is
 * attached to a constant.
 */
package app.lottery.types;

public enum StatisticType {
	LAST("上期号码"), SUM("和值"), SUMTAIL("和尾"), AVG("平均值"), AC("AC值"),
	SPAN("跨度"), JOINCOUNT("连号个数"), JOINGROUP("连号组数"), JOINSITE("连号位置"),
	DS("单数个数"), DX("大码个数"), ZH("质数个数"),
	DS2("双数个数"), DX2("小码个数"), ZH2("合数个数"), 
	LM("邻码个数"),CM("重码个数"),SAMETAILGROUPCOUNT("同尾组数"),
	TAILSUM("尾数和"),TAILCOUNT("尾数个数"),ZOT("012路"),MAXNUM("最大号码"),MAXSPAN("最大间距"),MINSPAN("最小间距"),
	REPEATTAIL("相同尾数"),ODDSITE("奇号连续"),EVENSITE("偶号连续"),LASTSAMETAIL("重尾尾数"),LASTSAMETAILCOUNT("重尾个数"),HISTORYREPEATNUM("历史重码"),
	FIRSTODDEVEN("首位奇偶"),LASTODDEVEN("末位奇偶"),ODDEVENLOCATION("奇偶定位"),ODDEVENRATIO("奇偶比"),SUBAREA("分区"),TAILLOCATION("尾数定位"),NUMLOCATION("号码定位"),
	TAILGROUPING("分组尾数"),SAMETAILMANYNUM("同尾多码"),COMBINATION("组合过滤"),KILLFIRSTTAIL("杀龙头尾"),KILLLASTTAIL("杀凤尾尾"),SECONDFILTER("二次过滤");
	
	/**
	 * Set once by the constructor from the constant's argument; getLabel returns it unchanged.
	 */
	private String label;

	private StatisticType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}
}
