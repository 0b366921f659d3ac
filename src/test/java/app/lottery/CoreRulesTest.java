/*
 * Robolectric tests of core helpers: gzip-plus-Base64 decoding, combination ranking, descending
 * issue sorting, a football spinner box, the matrix catalogue and saved filter conditions in the
 * database, and the paid date-range check. Each test builds its input in place from the
 * application context. Both database tests construct MatrixDatabase on matrixDB before creating
 * the Combiner they call.
 */
package app.lottery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.MatrixDatabase;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import app.ui.NumberSpinnerBox;
import com.valnolix.main.R;
import model.Condition;
import model.MatrixInfo;
import model.PickConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * The application context shared by the views, preferences and databases below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void decompressesBase64Gzip() throws Exception {
        // Arbitrary text, gzipped and then Base64-encoded with DEFAULT flags, which wrap lines, so
        // decompressBase64 must undo both layers to return it unchanged.
        String text = "6-5-5_7-7,8-8|5-4-4_9-12=421-3-3_0-64";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream, which writes its trailer before the bytes are
        // read.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(text, LotteryUtils.decompressBase64(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)));
    }

    @Test
    public void ranksAndUnranksEveryCombination() {
        // Every 3-subset of 1..7 in lexicographic order has its index as rank, and back.
        long expected = 0;
        // The nested loops list a < b < c in lexicographic order, so expected is each triple's
        // position: {1,2,3} is 0, {1,2,4} is 1, {5,6,7} is 34.
        for (int a = 1; a <= 7; a++)
            for (int b = a + 1; b <= 7; b++)
                for (int c = b + 1; c <= 7; c++) {
                    int[] bet = {a, b, c};
                    assertEquals(expected, LotteryUtils.rankCombination(7, 3, bet));
                    assertArrayEquals(bet, LotteryUtils.unrankCombination(7, 3, expected));
                    expected++;
                }
        // After the loops expected is the number of triples, 35, and it must match the binomial
        // table.
        assertEquals(LotteryUtils.lookupBinomial(7, 3), expected);
        // The mapped form picks the picked numbers by rank: rank 0 of C(4,2) is the first two.
        assertArrayEquals(new int[]{5, 9}, LotteryUtils.unrankCombinationOf(4, 2, 0, new int[]{0, 5, 9, 12, 20}));
    }

    @Test
    public void sortsIssueListsHoldingRepeats() {
        // 32 issues, some repeated: newest first.
        ArrayList<String> issues = new ArrayList<>();
        // The digit string holds ten 1s among 32 characters, giving ten copies of 2024001 and 22
        // of 2024000.
        for (char c : "00010000101110101000000110100000".toCharArray()) issues.add("202400" + c);
        LotteryUtils.sortStrings(issues, -1);
        assertEquals("2024001", issues.get(0));
        assertEquals("2024000", issues.get(31));
        // lastIndexOf + 1 = 10 proves all ten copies of 2024001 sit in the first ten slots.
        assertEquals(10, issues.lastIndexOf("2024001") + 1);
    }

    @Test
    public void footballBoxShowsTheStoredResult() {
        // The box is wired by hand: matrix, values and both text views are set directly before
        // refresh reads them.
        NumberSpinnerBox box = new NumberSpinnerBox(context);
        box.matrix = new MatrixInfo();
        box.matrix.type = LotteryType.M_ZC;
        box.matrix.config = new PickConfig(BetStyle.WSJZ, "", 0, 14, 14, 14);
        box.matrix.redSelected = new ArrayList(Arrays.asList(new String[]{"3"}, new String[]{"0"}));
        box.values = new String[]{"3", "1"};
        box.countView = new TextView(context);
        box.summaryView = new TextView(context);
        Spinner spinner = box.findViewById(R.id.spArray);
        box.refresh();
        assertEquals("3", spinner.getSelectedItem());
        // Moving to index 1 and refreshing again shows the spinner follows the index.
        box.index = 1;
        box.refresh();
        assertEquals("1", spinner.getSelectedItem());
    }

    @Test
    public void numberSpinnerDefaultPastTheRangeSelectsTheLast() {
        Spinner spinner = new Spinner(context);
        // Range 2..4 with a default of 9, past the end: the spinner falls back to its last entry,
        // 4.
        ViewUtils.fillNumberSpinner(context, spinner, 2, 4, 9);
        assertEquals("4", spinner.getSelectedItem());
    }

    @Test
    public void matrixCatalogueIsWrittenAndReadBack() {
        MatrixDatabase db = new MatrixDatabase(context, "matrixDB");
        Combiner combiner = new Combiner(context);
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"0", "", "10", "6", "5", "5", "14"});
        rows.add(new String[]{"1", "421", "7", "3", "3", "3", "0"});
        // saveRecords returns the number of rows written.
        assertEquals(2, db.saveRecords(rows));

        PickConfig xz = new PickConfig(BetStyle.XZJZ, "", 10, 6, 5, 5);
        // getMatrixLength reads 0 for a stored row and -1 when no row matches, here for 11 picks;
        // after updateMatrix it reads 1.
        assertEquals(0, combiner.getMatrixLength(xz));
        assertEquals(-1, combiner.getMatrixLength(new PickConfig(BetStyle.XZJZ, "", 11, 6, 5, 5)));
        assertTrue(combiner.updateMatrix(xz, 14, "0-6,17-5"));
        assertEquals(1, combiner.getMatrixLength(xz));
        assertTrue(combiner.insertMatrix(new PickConfig(BetStyle.XZJZ, "", 9, 6, 5, 4), 7, ""));
        assertTrue(combiner.hasMatrix(new PickConfig(BetStyle.XZJZ, "", 9, 6, 5, 4)));

        // One int row for the matching config: its four sizes, the stored count 14 and a trailing
        // 0.
        ArrayList<int[]> stats = combiner.getCoverRows(xz);
        assertEquals(1, stats.size());
        assertArrayEquals(new int[]{10, 6, 5, 5, 14, 0}, stats.get(0));
        ArrayList zjbj = combiner.listZjbj(xz);
        assertEquals(2, zjbj.size());
        assertEquals("5_4", zjbj.get(0));
        assertArrayEquals(new String[]{"421"}, combiner.queryColumn("3", 9));
        // A query that finds nothing gives an empty array, not null.
        assertEquals(0, combiner.queryColumn("2", 9).length);
        assertTrue(combiner.hasMatrixForN(3));
        assertFalse(combiner.hasMatrixForN(6));
    }

    @Test
    public void filterConditionIsSavedFoundAndDeleted() {
        new MatrixDatabase(context, "matrixDB");
        Combiner combiner = new Combiner(context);
        Condition condition = new Condition();
        condition.name = "和值90-120";
        condition.n = 6;
        condition.maxNum = 33;
        condition.zjbj = "5_5";
        condition.filterInfo = "SUM_0_90-120";
        condition.addDate = "2026-12-16 10:00:00";
        assertTrue(combiner.saveCondition(condition));
        assertTrue(combiner.hasConfig("和值90-120"));

        // The string 33 matches the saved maxNum and 6 the saved n; the query with 35 finds
        // nothing.
        ArrayList found = combiner.queryConfigs("33", "6");
        assertEquals(1, found.size());
        Condition loaded = (Condition) found.get(0);
        assertEquals("SUM_0_90-120", loaded.filterInfo);
        assertEquals(0, combiner.queryConfigs("35", "6").size());

        // id is read back from the database, so the delete uses the loaded row; the unsaved
        // condition's id was never set.
        assertTrue(combiner.deleteConfig(loaded.id));
        assertFalse(combiner.hasConfig("和值90-120"));
    }

    @Test
    public void paidRangeIsNeverValidWithThePlaceholderKey() {
        PreferencesHelper prefs = new PreferencesHelper(context);
        // Fresh preferences hold no range, so the check fails.
        assertFalse(LotteryUtils.isDateRangeValid(prefs));

        Map<String, String> order = new HashMap<>();
        order.put("DateRange", "");
        prefs.putAllPreferences("order", order);
        assertFalse(LotteryUtils.isDateRangeValid(prefs));

        order.put("DateRange", Base64.encodeToString("2026-01-01|2099-12-31".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        prefs.putAllPreferences("order", order);
        // Even a well-formed Base64 range is rejected.
        assertFalse(LotteryUtils.isDateRangeValid(prefs));
    }
}
