package app.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.db.DatabaseHelper;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import model.MatrixInfo;
import model.PickConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter strings SetFilterCondition's boxes and panels write, applied by Combiner to known
 * 6-number bets out of 1..80.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Combiner combiner = new Combiner(context);

    // sum 21, odd/even alternating, one run of six
    static final int[] LOW = {1, 2, 3, 4, 5, 6};
    // sum 103, odd/even alternating
    static final int[] MIXED = {3, 8, 11, 14, 31, 36};
    // sum 60, all odd
    static final int[] ODD = {5, 7, 9, 11, 13, 15};
    // sum 150, all even
    static final int[] EVEN = {20, 22, 24, 26, 28, 30};
    // sum 228, zones 1-27/28-54/55-80 hold 2, 3 and 1
    static final int[] SPREAD = {10, 25, 33, 47, 52, 61};

    // The bets that survive the conditions, as filterByHistory leaves them.
    private List<int[]> kept(String... conditions) {
        ArrayList rows = new ArrayList(Arrays.asList(LOW, MIXED, ODD, EVEN, SPREAD));
        combiner.filterByHistory(rows, new ArrayList(), new ArrayList(Arrays.asList(conditions)), new int[0], 80, 6, false, false);
        return rows;
    }

    private boolean passes(int[] bet, String condition) {
        return combiner.matchRule(bet, new ArrayList(Arrays.asList(condition)), new int[0], 80, false, null);
    }

    @Test
    public void rangeAndSingleValueBoxes() {
        // 和值 90-120 keeps only the bet summing to 103.
        assertEquals(Arrays.asList(MIXED), kept("SUM_0_90-120"));
        // 单数个数 given as the values 0 and 6: all-even and all-odd bets only.
        assertEquals(Arrays.asList(ODD, EVEN), kept("DS_1_0,6"));
        // Several conditions must all hold: 和值 50-200 and 大码个数 (41 and above) 0-0.
        assertEquals(Arrays.asList(MIXED, ODD, EVEN), kept("SUM_0_50-200", "DX_0_0-0"));
        // 首位奇偶 奇 and 连号个数 6.
        assertTrue(passes(LOW, "FIRSTODDEVEN_0_1-1"));
        assertFalse(passes(EVEN, "FIRSTODDEVEN_0_1-1"));
        assertTrue(passes(LOW, "JOINCOUNT_1_6"));
        assertFalse(passes(MIXED, "JOINCOUNT_1_6"));
        // Two runs of three: 连号个数 is 3 only.
        int[] twoRuns = {1, 2, 3, 7, 8, 9};
        assertTrue(passes(twoRuns, "JOINCOUNT_0_3-3"));
        assertFalse(passes(twoRuns, "JOINCOUNT_1_2"));
    }

    @Test
    public void aListRuleDoesNotLoosenTheRangeChecksAfterIt() {
        // Runs of 2 and 3, one odd pair (7, 9): 奇号连续 at 5 holds, 连号个数 2-2 does not.
        int[] bet = {1, 2, 5, 6, 7, 9};
        assertTrue(passes(bet, "ODDSITE_1_5"));
        assertFalse(combiner.matchRule(bet, new ArrayList(Arrays.asList("ODDSITE_1_5", "JOINCOUNT_0_2-2")), new int[0], 80, false, null));
    }

    @Test
    public void historyRepeatDropsBetsTooCloseToAPastDraw() {
        new DatabaseHelper(context, "matrixDB", null).getWritableDatabase()
                .execSQL("insert into wininfo_ssq(redballs) values('01,02,03,04,05,06')");
        // 历史重码 0-2: LOW repeats all six numbers of the past draw.
        assertEquals(Arrays.asList(MIXED, ODD, EVEN, SPREAD), kept("HISTORYREPEATNUM_0_0-2"));
    }

    @Test
    public void includeAndExcludeOfRatiosAndRoutes() {
        // 奇偶比 3:3 included, then excluded.
        assertEquals(Arrays.asList(LOW, MIXED), kept("ODDEVENRATIO_1_0_3:3"));
        assertEquals(Arrays.asList(ODD, EVEN, SPREAD), kept("ODDEVENRATIO_1_1_3:3"));
        // 012路 by checked ratio 2:2:2 (0路, 1路, 2路 counts).
        assertEquals(Arrays.asList(LOW, ODD, EVEN), kept("ZOT_1_0_0_2|2|2"));
        assertEquals(Arrays.asList(MIXED, SPREAD), kept("ZOT_1_0_1_2|2|2"));
        // Own setting with only 0路 = 2 filled: the empty 1路 and 2路 boxes ("-1") are open.
        assertEquals(Arrays.asList(LOW, MIXED, ODD, EVEN), kept("ZOT_1_1_0_2|-1|-1"));
    }

    @Test
    public void subareaAndOddEvenLocation() {
        // Default mode stores the checked combinations position by position: "231" and "123".
        assertEquals(Arrays.asList(SPREAD), kept("SUBAREA_1_0_0_1,27|28,54|55,80_2,1|3,2|1,3"));
        // Own setting: all six in 1..27 (20..30 reaches into zone 2), then excluded.
        assertEquals(Arrays.asList(LOW, ODD), kept("SUBAREA_1_1_0_1,27|28,54|55,80_6|0|0"));
        assertEquals(Arrays.asList(MIXED, EVEN, SPREAD), kept("SUBAREA_1_1_1_1,27|28,54|55,80_6|0|0"));
        // Whole patterns (奇偶奇偶奇偶 or all even), then per position with 2 = either.
        assertEquals(Arrays.asList(LOW, MIXED, EVEN), kept("ODDEVENLOCATION_1_0_0_1,0,1,0,1,0|0,0,0,0,0,0"));
        assertEquals(Arrays.asList(LOW, MIXED), kept("ODDEVENLOCATION_1_1_0_1,2,2,2,2,0"));
        assertEquals(Arrays.asList(ODD, EVEN, SPREAD), kept("ODDEVENLOCATION_1_1_1_1,2,2,2,2,0"));
    }

    @Test
    public void combinationPanel() {
        // Picked rows: 2 to 3 of 03,08,11 and at most 1 of 01,02.
        assertEquals(Arrays.asList(MIXED), kept("COMBINATION_1_0_0_03,08,11=2,3|01,02=0,1"));
        assertEquals(Arrays.asList(LOW, ODD, EVEN, SPREAD), kept("COMBINATION_1_0_1_03,08,11=2,3|01,02=0,1"));
        // Typed groups: a bet holding every number of one group.
        assertEquals(Arrays.asList(LOW, ODD), kept("COMBINATION_1_1_0_01,02|05,07,09"));
        assertEquals(Arrays.asList(MIXED, EVEN, SPREAD), kept("COMBINATION_1_1_1_01,02|05,07,09"));
        // Per position numbers and tails ("-1" leaves a position open).
        assertEquals(Arrays.asList(LOW, MIXED), kept("NUMLOCATION_0_01,03|-1|-1|-1|-1|-1_0|0|0|0|0|0_"));
        assertEquals(Arrays.asList(MIXED, ODD, SPREAD), kept("TAILLOCATION_0_-1|2|-1|-1|-1|-1_0|1|0|0|0|0_"));
    }

    @Test
    public void drawSizeBelowTheBetSizeChecksEachSubsetOfThatSize() {
        // 7选6中6保6 over 1..7: the seven 6-number bets, built without a stored matrix.
        MatrixInfo info = new MatrixInfo();
        info.type = LotteryType.M_TY_6;
        info.config = new PickConfig(BetStyle.XZJZ, "", 7, 6, 6, 6);
        info.config.optionCount = 80;
        info.redSorted = new ArrayList(Arrays.asList("01", "02", "03", "04", "05", "06", "07"));
        info.labelArray = new String[]{""};
        info.extraGroups = new ArrayList(Arrays.asList("SUM_0_15-16"));

        // Drawn 6: no bet sums to 15 or 16.
        info.maxSelect = 6;
        new NumberListLayout(context).computeResult(info);
        assertEquals("没有符合条件的号码组合，请调整选号或过滤条件！", info.status);

        // Drawn 5: a bet is kept when 5 of its numbers sum to 15 or 16, so its five smallest do.
        info.maxSelect = 5;
        new NumberListLayout(context).computeResult(info);
        assertEquals("ok", info.status);
        List<String> bets = new ArrayList<>();
        for (Object row : info.selectedRows) bets.add(String.join(" ", (String[]) row));
        assertEquals(Arrays.asList("01 02 03 04 05 06", "01 02 03 04 05 07", "01 02 03 04 06 07"), bets);
    }
}
