/*
 * Fills, once at class load, lookup tables of each lottery type's fixed facts and some shared
 * label arrays. The static block passes each type through put, which writes its name, ball counts,
 * highest number and labels into the maps. The helpers build zero-padded number labels, a 1-based
 * copy with a blank slot at index 0, and lists of odd/even patterns.
 */
package model;

import app.lottery.LotteryUtils;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed facts of each lottery type: ball rows, highest ball number, names and labels.
 */
public class Constants {
    /**
     * Raw maps keyed by LotteryType: counts hold Integer, names String and labels String[], so
     * readers must cast what they get.
     */
    public static final Map redBallCounts = new HashMap();
    public static final Map blueBallCounts = new HashMap();
    // Highest ball number: how many balls there are to pick from, except for the digit games,
    // whose balls run 0 to 9.
    public static final Map highestNumbers = new HashMap();
    public static final Map typeNames = new HashMap();
    public static final Map lotteryNames = new HashMap();
    public static final Map titles = new HashMap();
    public static final Map redBallLabels = new HashMap();
    public static final Map blueBallLabels = new HashMap();
    public static final Map positionTitles = new HashMap();
    public static final Map<BetStyle, String> styleNames = new HashMap<>();
    public static final Map<String, LotteryType> typeByName = new HashMap<>();

    // "01" to "80".
    public static final String[] numberLabels = labels(1, 80, true);
    // Index 0 is unused: the labels are read by 1-based ball indexes.
    public static final String[] PRIMARY_LABELS = withBlankFirst(numberLabels);
    /**
     * Labels 01..16 with the same blank index 0, 17 entries in all.
     */
    public static final String[] SECONDARY_LABELS = withBlankFirst(labels(1, 16, true));
    // Every 奇/偶 pattern of five and six positions.
    public static final String[] ODD_EVEN_FIVE = oddEvenPatterns(5);
    /**
     * Sixty-four patterns; entry k spells k's six bits from the highest, 0 as 奇 and 1 as 偶.
     */
    public static final String[] ODD_EVEN_SIX = oddEvenPatterns(6);

    static {
        styleNames.put(BetStyle.XZJZ, "旋转矩阵");
        styleNames.put(BetStyle.WSJZ, "位势矩阵");

        // Index i holds the pick-(i+2) game, so the loop derives each name and red count from the
        // position: i = 0 gives 选2型 with two reds out of 80.
        LotteryType[] series = {LotteryType.M_TY_2, LotteryType.M_TY_3, LotteryType.M_TY_4, LotteryType.M_TY_5,
                LotteryType.M_TY_6, LotteryType.M_TY_7, LotteryType.M_TY_8, LotteryType.M_TY_9, LotteryType.M_TY_10,
                LotteryType.M_TY_11, LotteryType.M_TY_12, LotteryType.M_TY_13, LotteryType.M_TY_14,
                LotteryType.M_TY_15};
        // numberLabels is already set here because static initializers run in textual order;
        // moving this block above its declaration would store null labels.
        for (int i = 0; i < series.length; i++) {
            put(series[i], "选" + (i + 2) + "型", i + 2, 0, 80, numberLabels, null);
        }
        // Unpadded 0..9 labels, one array shared by the four digit games.
        String[] digits = labels(0, 9, false);
        put(LotteryType.M_SSQ, "双色球", 6, 1, 33, labels(1, 33, true), null);
        // put takes no blue labels, so the two games with blue balls get theirs here: 16 for 双色球,
        // 12 for 大乐透.
        blueBallLabels.put(LotteryType.M_SSQ, labels(1, 16, true));
        put(LotteryType.M_DLT, "大乐透", 5, 2, 35, labels(1, 35, true), null);
        blueBallLabels.put(LotteryType.M_DLT, labels(1, 12, true));
        put(LotteryType.M_QLC, "七乐彩", 7, 0, 30, labels(1, 30, true), null);
        put(LotteryType.M_11_5, "11选5", 5, 0, 11, labels(1, 11, true), null);
        put(LotteryType.M_3D, "3D", 3, 0, 9, digits, new String[]{"百位", "十位", "个位"});
        put(LotteryType.M_P3, "排列3", 3, 0, 9, digits, new String[]{"百位", "十位", "个位"});
        put(LotteryType.M_P5, "排列5", 5, 0, 9, digits,
                new String[]{"万位", "千位", "百位", "十位", "个位"});
        put(LotteryType.M_QXC, "七星彩", 7, 0, 9, digits,
                new String[]{"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位"});
        // Titles 第1场 to 第14场 for the 14 positions; each position's labels are 3, 1 and 0, with
        // highest number 3.
        String[] matches = new String[14];
        for (int i = 0; i < matches.length; i++) {
            matches[i] = "第" + (i + 1) + "场";
        }
        put(LotteryType.M_ZC, "竞彩足球", 14, 0, 3, new String[]{"3", "1", "0"}, matches);
    }

    /**
     * Records one type in every table: the same name goes to typeNames, lotteryNames and titles,
     * and typeByName maps it back, so a repeated name would leave typeByName pointing at the last
     * type put. Position titles are stored only when given.
     */
    private static void put(LotteryType type, String name, int redCount, int blueCount, int highest,
            String[] redLabels, String[] positions) {
        typeByName.put(name, type);
        typeNames.put(type, name);
        lotteryNames.put(type, name);
        titles.put(type, name);
        redBallCounts.put(type, redCount);
        blueBallCounts.put(type, blueCount);
        highestNumbers.put(type, highest);
        redBallLabels.put(type, redLabels);
        if (positions != null) {
            positionTitles.put(type, positions);
        }
    }

    /**
     * Gives to - from + 1 labels for from..to inclusive; with twoDigits each is padded to two
     * characters, so labels(1, 3, true) gives 01, 02, 03.
     */
    private static String[] labels(int from, int to, boolean twoDigits) {
        String[] result = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            result[i - from] = twoDigits ? LotteryUtils.padZero(i, 2) : String.valueOf(i);
        }
        return result;
    }

    /**
     * Returns a copy one longer with "" at index 0, so a 1-based ball number indexes its own
     * label.
     */
    private static String[] withBlankFirst(String[] values) {
        String[] result = new String[values.length + 1];
        result[0] = "";
        System.arraycopy(values, 0, result, 1, values.length);
        return result;
    }

    /**
     * Builds 2^length patterns; the inner loop reads mask bits from the highest down, so for
     * length 5 mask 1 gives 奇奇奇奇偶 and mask 31 gives 偶偶偶偶偶.
     */
    private static String[] oddEvenPatterns(int length) {
        String[] result = new String[1 << length];
        for (int mask = 0; mask < result.length; mask++) {
            StringBuilder pattern = new StringBuilder();
            for (int p = length - 1; p >= 0; p--) {
                pattern.append((mask >> p & 1) == 0 ? "奇" : "偶");
            }
            result[mask] = pattern.toString();
        }
        return result;
    }
}
