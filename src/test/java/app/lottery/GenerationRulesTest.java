/*
 * Checks that computeResult turns stored matrix bodies and user picks into bets: each bet draws
 * only from the picks, the required subsets stay covered, a coverage ratio and filter strings
 * shorten the list, core numbers join every bet, and WSJZ position picks keep their order and blue
 * balls. Most tests first store a body through Combiner.insertMatrix; without one, computeResult
 * returns no bets. assertCovers then checks the guarantee by brute force over every k-subset.
 */
package app.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import model.MatrixInfo;
import model.NumberGroups;
import model.PickConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NumberListLayout.computeResult on stored matrix bodies ("rank-weight" entries, as the server
 * sends them and the app stores them).
 */
@RunWith(RobolectricTestRunner.class)
public class GenerationRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // 7选6中5保5: the six 6-subsets of 1..7 that leave out 6, 5, 4, 3, 2, 1 (lexicographic ranks
    // 1..6), each weighted by the 5-subsets it newly covers (21 in all).
    private static final String BODY_7_6_5_5 = "1-6,2-5,3-4,4-3,5-2,6-1";

    /**
     * The third PickConfig argument is 0 here; primaryCount is set afterwards from the number of
     * picks.
     */
    private MatrixInfo xzjz(LotteryType type, String picks, int n, int z, int b) {
        MatrixInfo info = new MatrixInfo();
        info.type = type;
        info.config = new PickConfig(BetStyle.XZJZ, "", 0, n, z, b);
        info.config.optionCount = 80;
        info.redSelections = new ArrayList(Arrays.asList(picks.split(" ")));
        // sortedCopy gives the ascending list the matrix ranks index into, while redSelections
        // keeps the order entered.
        info.redSorted = info.sortedCopy(info.redSelections);
        info.config.primaryCount = info.redSelections.size();
        return info;
    }

    /**
     * Fails at once if the body cannot be stored, instead of later through an empty result.
     */
    private void store(PickConfig config, int count, String body) {
        assertTrue(new Combiner(context).insertMatrix(config, count, body));
    }

    /**
     * Bets come back as String[] in a raw list; this views one as a List for contains and equals.
     */
    private static List<String> row(Object bet) {
        return Arrays.asList((String[]) bet);
    }

    // Every k-subset of picks lies in some bet.
    private static void assertCovers(List<String> picks, ArrayList bets, int k, int[] idx, int from, int depth) {
        if (depth == k) {
            for (Object bet : bets) {
                boolean all = true;
                // all stays true only if every chosen pick is in this bet; the first such bet ends
                // the check for this subset.
                for (int i = 0; i < k; i++) all &= row(bet).contains(picks.get(idx[i]));
                if (all) return;
            }
            // No bet holds the subset, so the failure names its indexes into picks.
            throw new AssertionError("not covered: " + Arrays.toString(idx));
        }
        for (int i = from; i < picks.size(); i++) {
            idx[depth] = i;
            assertCovers(picks, bets, k, idx, i + 1, depth + 1);
        }
    }

    @Test
    public void xzjzBetsComeFromThePicksAndKeepTheGuarantee() {
        store(new PickConfig(BetStyle.XZJZ, "", 7, 6, 5, 5), 6, BODY_7_6_5_5);
        MatrixInfo info = xzjz(LotteryType.M_TY_6, "30 03 12 08 25 17 21", 6, 5, 5);
        new NumberListLayout(context).computeResult(info);

        assertEquals("ok", info.status);
        assertEquals(6, info.selectedRows.size());
        // Rank 1 is 1,2,3,4,5,7 of the sorted picks.
        assertEquals(Arrays.asList("03", "08", "12", "17", "21", "30"), row(info.selectedRows.get(0)));
        for (Object bet : info.selectedRows) {
            assertEquals(6, row(bet).size());
            assertTrue(info.redSorted.containsAll(row(bet)));
        }
        assertCovers(info.redSorted, info.selectedRows, 5, new int[5], 0, 0);
    }

    @Test
    public void coverageRatioCutsTheListWhereTheWeightsReachIt() {
        store(new PickConfig(BetStyle.XZJZ, "", 7, 6, 5, 5), 6, BODY_7_6_5_5);
        MatrixInfo info = xzjz(LotteryType.M_TY_6, "01 02 03 04 05 06 07", 6, 5, 5);
        // 6 + 5 of the 21 5-subsets reach 50%.
        info.scale = 0.5f;
        // Half of 21 is 10.5: the first weight, 6, falls short and 6 + 5 = 11 reaches it, so the
        // list stops after two bets.
        new NumberListLayout(context).computeResult(info);
        assertEquals(2, info.selectedRows.size());

        // Without a stored body there is nothing to build from: the message, no bets.
        info = xzjz(LotteryType.M_TY_6, "01 02 03 04 05 06 07 08", 6, 5, 5);
        // The body stored for seven picks does not serve eight.
        new NumberListLayout(context).computeResult(info);
        assertTrue(info.selectedRows.isEmpty());
        assertEquals("没有符合条件的号码组合，请调整选号或过滤条件！", info.status);
    }

    @Test
    public void coreNumbersJoinEveryBetOfTheReducedMatrix() {
        // 8选7中6保6 with main core 09: the rest (7 numbers) through the stored 7选6中5保5.
        store(new PickConfig(BetStyle.XZJZ, "", 7, 6, 5, 5), 6, BODY_7_6_5_5);
        MatrixInfo info = xzjz(LotteryType.M_TY_7, "01 02 03 04 05 06 07 09", 7, 6, 6);
        info.groups = new NumberGroups();
        info.groups.firstGroup = new ArrayList(Arrays.asList("09"));
        info.groups.secondGroup = new ArrayList();
        new NumberListLayout(context).computeResult(info);

        assertEquals("ok", info.status);
        // Six bets, one per stored rank, each of size 7: six numbers from the body plus the core.
        assertEquals(6, info.selectedRows.size());
        for (Object bet : info.selectedRows) {
            assertEquals(7, row(bet).size());
            assertTrue(row(bet).contains("09"));
        }
        List<String> rest = Arrays.asList("01", "02", "03", "04", "05", "06", "07");
        // Coverage is checked over the seven non-core picks only, at k = 5 as the reduced matrix
        // promises.
        assertCovers(rest, info.selectedRows, 5, new int[5], 0, 0);
    }

    @Test
    public void filterConditionsDropTheBetsThatFailThem() {
        store(new PickConfig(BetStyle.XZJZ, "", 7, 6, 5, 5), 6, BODY_7_6_5_5);
        MatrixInfo info = xzjz(LotteryType.M_TY_6, "01 02 03 04 05 06 07", 6, 5, 5);
        // 和值 between 22 and 24: the bets leaving out 6, 5 or 4 (sums 22, 23, 24).
        info.extraGroups = new ArrayList(Arrays.asList("SUM_0_22-24"));
        new NumberListLayout(context).computeResult(info);
        // 1..7 sums to 28; leaving out 6, 5 or 4 gives 22, 23, 24, while leaving out 3, 2 or 1
        // gives 25 to 27, so three of the six bets survive.
        assertEquals(3, info.selectedRows.size());
        for (Object bet : info.selectedRows) {
            int sum = 0;
            for (String s : row(bet)) sum += Integer.parseInt(s);
            assertTrue(sum >= 22 && sum <= 24);
        }
    }

    @Test
    public void wsjzBlueBallsStayWithTheirRedRows() {
        // 双色球 position picks with two choices at position 5: 09 before 06 is not ascending, so
        // only the 05 rows are bets, each with its own blue ball.
        MatrixInfo info = new MatrixInfo();
        info.type = LotteryType.M_SSQ;
        info.config = new PickConfig(BetStyle.WSJZ, "", 0, 7, 7, 7);
        info.config.optionCount = 33;
        info.showDetails = false;
        info.redSelected = new ArrayList(Arrays.asList(new String[]{"01"}, new String[]{"02"},
                new String[]{"03"}, new String[]{"04"}, new String[]{"05", "09"}, new String[]{"06"}));
        // One blue position with two choices, 11 and 12.
        info.blueSelected = new ArrayList(Arrays.asList((Object) new String[]{"11", "12"}));
        new NumberListLayout(context).computeResult(info);

        assertEquals("ok", info.status);
        assertEquals(2, info.selectedRows.size());
        assertEquals(Arrays.asList("01", "02", "03", "04", "05", "06"), row(info.selectedRows.get(0)));
        // redRows has one entry per bet here, two in all.
        assertEquals(2, info.redRows.size());
    }

    @Test
    public void wsjzSiteModeTakesOneNumberPerPositionInOrder() {
        // 排列3 site mode 222, 中3保2: slots 1-2 / 3-4 / 5-6; ranks 5 (1,3,5) and 14 (2,4,6) cover
        // every 3-position pick with two hits.
        PickConfig config = new PickConfig(BetStyle.WSJZ, "222", 6, 3, 3, 2);
        store(config, 2, "5-4,14-4");
        MatrixInfo info = new MatrixInfo();
        info.type = LotteryType.M_P3;
        info.config = config;
        info.config.optionCount = 9;
        // Two digits per position make the six slots in listing order: 7, 1, then 4, 3, then 9, 0.
        info.redSelected = new ArrayList(Arrays.asList(new String[]{"7", "1"}, new String[]{"4", "3"},
                new String[]{"9", "0"}));
        new NumberListLayout(context).computeResult(info);

        assertEquals("ok", info.status);
        // Positions keep their order (no sorting for the digit games).
        assertEquals(Arrays.asList("7", "4", "9"), row(info.selectedRows.get(0)));
        assertEquals(Arrays.asList("1", "3", "0"), row(info.selectedRows.get(1)));
        assertEquals(2, info.selectedRows.size());
    }
}
