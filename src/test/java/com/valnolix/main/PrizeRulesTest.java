package com.valnolix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * BonusCalculator's prize rules, entered through its spinners and 计算 and checked against
 * figures worked out by hand from the screen's own prize table.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeRulesTest {
    BonusCalculator screen;

    @Before
    public void open() {
        Served.pointApp(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(BonusCalculator.class).setup().get();
        assertTrue(Served.runUntil(() -> screen.issueNoSpinner.getCount() == 30 && settled(), 15000));
    }

    @Test
    public void shuangSeQiu() {
        // 组合投注 7 red + 1 blue, all six reds and the blue hit: C(7,6) = 7 tickets; one is
        // 6+1 (first prize, floating), the six that miss one red are 5+1 at 3000.
        choose(screen.redCountBetSpinner, "7");
        choose(screen.redCountWinSpinner, "6");
        choose(screen.blueCountWinSpinner, "1");
        assertEquals("共7注14元", screen.betInfoText.getText().toString());
        screen.calculateButton.performClick();
        assertEquals("中6+1：1注      浮动奖金\n中5+1：6注      18000.0元\n", screen.winInfoText.getText().toString());
        assertEquals("18000元+浮动奖金", screen.totalMoneyText.getText().toString());

        // 胆拖 2 red cores (both hit) + 6 drags (3 hit), 2 blue (1 hit): C(6,4) x 2 = 30 tickets.
        // Drag hits 3/2/1 in C(3,3)C(3,1)=3, C(3,2)C(3,2)=9, C(3,1)C(3,3)=3 red sets, each once
        // with the hit blue and once without: 5+1 3x3000, 5+0 3x200, 4+1 9x200, 4+0 9x10,
        // 3+1 3x10, 3+0 pays nothing.
        screen.coreDragButtonLayout.performClick();
        choose(screen.redCountBetSpinner, "2");
        choose(screen.redDragCountBetSpinner, "6");
        choose(screen.redCountWinSpinner, "2");
        choose(screen.redDragCountWinSpinner, "3");
        choose(screen.blueCountBetSpinner, "2");
        choose(screen.blueCountWinSpinner, "1");
        assertEquals("共30注60元", screen.betInfoText.getText().toString());
        screen.calculateButton.performClick();
        assertEquals("11520元", screen.totalMoneyText.getText().toString());
    }

    @Test
    public void daLeTou() {
        choose(screen.lotteryTypeSpinner, "大乐透");
        assertTrue(Served.runUntil(() -> "5".equals(screen.redCountBetSpinner.getItemAtPosition(0)) && settled(), 15000));
        // 组合投注 6 red (4 hit) + 3 blue (2 hit): C(6,5) x C(3,2) = 18 tickets. Reds: 2 sets
        // with 4 hits, 4 with 3; blue pairs: 1 with both, 2 with one.
        // 4+2 2x5000, 4+1 4x300, 3+2 4x150, 3+1 8x15.
        choose(screen.redCountBetSpinner, "6");
        choose(screen.blueCountBetSpinner, "3");
        choose(screen.redCountWinSpinner, "4");
        choose(screen.blueCountWinSpinner, "2");
        assertEquals("共18注36元", screen.betInfoText.getText().toString());
        screen.calculateButton.performClick();
        assertEquals("11920元", screen.totalMoneyText.getText().toString());

        // 胆拖 1 red core (hit) + 6 drags (3 hit), 1 blue core (hit) + 3 blue drags (1 hit):
        // C(6,4) x 3 = 45 tickets. Red sets 3 with 4 hits, 9 with 3, 3 with 2; blue 1 +2, 2 +1.
        // 4+2 3x5000, 4+1 6x300, 3+2 9x150, 3+1 18x15, 2+2 3x15, 2+1 6x5.
        screen.coreDragButtonLayout.performClick();
        choose(screen.redCountBetSpinner, "1");
        choose(screen.redDragCountBetSpinner, "6");
        choose(screen.redCountWinSpinner, "1");
        choose(screen.redDragCountWinSpinner, "3");
        choose(screen.blueCountBetSpinner, "1");
        choose(screen.blueDragCountBetSpinner, "3");
        choose(screen.blueCountWinSpinner, "1");
        choose(screen.blueDragCountWinSpinner, "1");
        assertEquals("共45注90元", screen.betInfoText.getText().toString());
        screen.calculateButton.performClick();
        assertEquals("18495元", screen.totalMoneyText.getText().toString());
    }

    @Test
    public void kuaiLe8SelectFive() {
        choose(screen.lotteryTypeSpinner, "快乐8");
        assertTrue(Served.runUntil(() -> screen.redCountBetSpinner.getCount() == 76 && settled(), 15000));
        // 选五 with 7 numbers, 4 hit: C(7,5) = 21 tickets; C(4,4)C(3,1) = 3 hit four (20 each),
        // C(4,3)C(3,2) = 12 hit three (3 each), the other 6 hit two and pay nothing.
        choose(screen.redCountBetSpinner, "7");
        choose(screen.redCountWinSpinner, "4");
        assertEquals("共21注42元", screen.betInfoText.getText().toString());
        screen.calculateButton.performClick();
        assertEquals("中4：3注      60.0元\n中3：12注      36.0元\n", screen.winInfoText.getText().toString());
        assertEquals("96元", screen.totalMoneyText.getText().toString());
    }

    // True once no download is running or waiting to be shown: the screen fetches the draws both
    // from onCreate and from the game spinner's first selection, and a late one refills the spinners.
    static boolean settled() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    // Picks the entry with this text as a user would and lets the screen's listeners run.
    static void choose(Spinner spinner, String text) {
        int index = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                index = i;
            }
        }
        assertTrue(text + " not offered", index >= 0);
        spinner.setSelection(index);
        Served.runUntil(() -> false, 100);
        assertEquals(text, spinner.getSelectedItem().toString());
    }
}
