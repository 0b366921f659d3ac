/*
 * Exercises the filter-condition screen opened for a ten-number 选6型 中5保5 matrix, and the result
 * screen that follows it. Each condition set is read back by pressing 生成矩阵 and taking
 * MatrixInfo.extraGroups from the intent it starts, so conditionsOf and generate turn the screen's
 * state into strings such as SUM_0_90-120. The helpers drive spinners, check boxes, dialog buttons
 * and ball grids, idling the main looper where a handler posts work. Only
 * generatesOnlyBetsThatMeetTheConditions points the application at the local server and runs Start
 * first; the other tests use the filter screen alone.
 */
package com.valnolix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.lottery.BallGridView;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import model.MatrixInfo;
import model.PickConfig;

import com.valnolix.controls.ConditionBox;
import com.valnolix.controls.SingleValueBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤矩阵 through the real screen: SetFilterCondition as SanD opens it for a 选6型 中5保5 matrix,
 * then MatrixResult2 generating from the in-process server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {
    /**
     * The application context, pointed at the local server in the generation test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The ten picks handed to the filter screen, all within 1..80.
     */
    private static final String[] PICKS = {"03", "08", "11", "14", "19", "22", "25", "28", "31", "36"};

    @Test
    public void conditionBoxTakesARangeOrPickedValues() {
        SetFilterCondition screen = open();
        ConditionBox sum = screen.findViewById(R.id.cbSum);
        // cbType is both the condition's switch and its label.
        CheckBox enable = sum.findViewById(R.id.cbType);
        assertEquals("和值", enable.getText().toString());
        // While the switch is off, the range spinners are disabled.
        assertFalse(sum.findViewById(R.id.spStart).isEnabled());
        enable.performClick();
        assertTrue(sum.findViewById(R.id.spStart).isEnabled());
        pick(sum.findViewById(R.id.spStart), "90");
        pick(sum.findViewById(R.id.spEnd), "120");
        // A range condition reads SUM_0_ followed by start-end.
        assertTrue(conditionsOf(screen).contains("SUM_0_90-120"));

        // 指定值: the value box opens the picker of 21..465, ticked values go in as a list.
        sum.findViewById(R.id.rdoSingle).performClick();
        // Choosing 指定值 disables the range spinners again.
        assertFalse(sum.findViewById(R.id.spStart).isEnabled());
        SingleValueBox values = sum.findViewById(R.id.txtSingleValues);
        values.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists the sums of six numbers of 1..80, from 1+2+…+6 = 21 to 75+…+80 = 465,
        // so value v sits at position v − 21.
        assertEquals("21", picker.getListView().getAdapter().getItem(0).toString());
        // 100 is ticked before 90, and the box still lists the values ascending as 90,100.
        shadowOf(picker).clickOnItem(100 - 21);
        shadowOf(picker).clickOnItem(90 - 21);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("90,100", values.getText().toString());
        // A value-list condition reads SUM_1_ followed by the values.
        assertTrue(conditionsOf(screen).contains("SUM_1_90,100"));

        // btnEmpty clears the ticked values; txtHelp opens a help dialog titled with the
        // condition's name.
        sum.findViewById(R.id.btnEmpty).performClick();
        assertEquals("", values.getText().toString());
        sum.findViewById(R.id.txtHelp).performClick();
        assertEquals("和值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void panelsSelectTheirRowsAndModes() {
        SetFilterCondition screen = open();
        View ratio = screen.findViewById(R.id.cbOddEvenRatio);
        ((CheckBox) ratio.findViewById(R.id.cbType)).setChecked(true);
        // The ratio panel holds seven boxes, 0:6 to 6:0; btnAll ticks all of them and btnReverse
        // flips each, leaving none.
        ratio.findViewById(R.id.btnAll).performClick();
        assertEquals(7, checkedLabels(ratio).size());
        ratio.findViewById(R.id.btnReverse).performClick();
        assertEquals(0, checkedLabels(ratio).size());
        checkLabelled(ratio, "3:3");
        checkLabelled(ratio, "6:0");
        // With exclude chosen, the two ticked ratios are joined by | in the condition string.
        ratio.findViewById(R.id.rdoExclude).performClick();
        assertTrue(conditionsOf(screen).contains("ODDEVENRATIO_1_1_3:3|6:0"));
        ratio.findViewById(R.id.btnEmpty).performClick();
        assertEquals(0, checkedLabels(ratio).size());

        // 逐位设置: the first position odd, the rest left open.
        View location = screen.findViewById(R.id.cbOddEvenLocation);
        ((CheckBox) location.findViewById(R.id.cbType)).setChecked(true);
        location.findViewById(R.id.rdoSettingMode_1).performClick();
        LinearLayout rows = location.findViewById(R.id.llSelfsetting);
        ((RadioGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        // The click above is the second button of the first row's radio group, child 1 of that
        // row; the string shows 1 for position one while the five untouched positions keep 2.
        assertTrue(conditionsOf(screen).contains("ODDEVENLOCATION_1_1_0_1,2,2,2,2,2"));

        View subarea = screen.findViewById(R.id.cbSubarea);
        // Four zones must give four self-setting rows once the posted rebuild has run.
        pick(subarea.findViewById(R.id.spSubareaCount), "4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ViewGroup) subarea.findViewById(R.id.llSelfsetting)).getChildCount());

        // Combination rows: one more, then one removed after the confirmation.
        View combination = screen.findViewById(R.id.cbCombination);
        LinearLayout cores = combination.findViewById(R.id.llCoreInfoOuter);
        // The panel starts with two core rows; imgAddCore makes a third.
        combination.findViewById(R.id.imgAddCore).performClick();
        assertEquals(3, cores.getChildCount());
        ViewGroup row = (ViewGroup) cores.getChildAt(2);
        // The last child of a core row removes it, but only after its confirmation dialog is
        // accepted.
        row.getChildAt(row.getChildCount() - 1).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, cores.getChildCount());

        combination.findViewById(R.id.txtHelp).performClick();
        assertEquals("组合过滤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void countLastDrawAndOddEvenSettings() {
        SetFilterCondition screen = open();
        // The count of numbers a bet takes drives the sum range and is handed on as maxSelect.
        pick(screen.findViewById(R.id.spWinNumCount), "5");
        shadowOf(Looper.getMainLooper()).idle();
        // Sums of 5 of 1..80: 1+2+3+4+5 to 76+77+78+79+80.
        Spinner start = screen.findViewById(R.id.cbSum).findViewById(R.id.spStart);
        Spinner end = screen.findViewById(R.id.cbSum).findViewById(R.id.spEnd);
        assertEquals("15", start.getItemAtPosition(0).toString());
        // The end spinner defaults to the largest sum, 76+77+78+79+80 = 390.
        assertEquals("390", end.getSelectedItem().toString());

        EditText last = screen.findViewById(R.id.txtLastWinNums);
        // Clicking the last-draw field opens a dialog holding a ball grid.
        last.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog balls = ShadowAlertDialog.getLatestAlertDialog();
        BallGridView grid = findFirst(balls.getWindow().getDecorView(), BallGridView.class);
        // Balls 8 then 3 are tapped; the field still lists them ascending as 03,08.
        tapBall(grid, 8);
        tapBall(grid, 3);
        press(balls, DialogInterface.BUTTON_POSITIVE);
        assertEquals("03,08", last.getText().toString());

        ((CheckBox) screen.findViewById(R.id.cbType_firstoddeven)).setChecked(true);
        // 奇 for the first position yields FIRSTODDEVEN_0_1-1 below.
        pick(screen.findViewById(R.id.spFirstOddEven), "奇");
        MatrixInfo handed = generate(screen);
        assertTrue(handed.extraGroups.contains("LAST_0_03,08"));
        assertTrue(handed.extraGroups.contains("FIRSTODDEVEN_0_1-1"));
        assertEquals(5, handed.maxSelect);

        // btnEmptyLastNums empties the last-draw field.
        screen.findViewById(R.id.btnEmptyLastNums).performClick();
        assertEquals("", last.getText().toString());
    }

    @Test
    public void savedConditionReloadsIdentically() {
        SetFilterCondition screen = open();
        // Saving with no condition set is refused.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("条件不能为空", message());

        setUpConditions(screen);
        List<String> set = conditionsOf(screen);
        screen.findViewById(R.id.btnSave).performClick();
        // The naming dialog proposes a 14-digit name, replaced here by a chosen one.
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = findFirst(naming.getWindow().getDecorView(), EditText.class);
        assertTrue(name.getText().toString().matches("\\d{14}"));
        name.setText("三比三");
        press(naming, DialogInterface.BUTTON_POSITIVE);
        assertEquals("已保存", message());
        // A second save under the same name is refused.
        screen.findViewById(R.id.btnSave).performClick();
        naming = ShadowAlertDialog.getLatestAlertDialog();
        findFirst(naming.getWindow().getDecorView(), EditText.class).setText("三比三");
        press(naming, DialogInterface.BUTTON_POSITIVE);
        assertEquals("名称已存在，请换一个", message());

        // Reset clears every condition, so generating then hands on an empty list.
        screen.findViewById(R.id.btnReset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), conditionsOf(screen));

        // The manager lists the single saved set; its positive button loads it back, yielding the
        // same strings as before the save.
        screen.findViewById(R.id.btnManager).performClick();
        AlertDialog manager = ShadowAlertDialog.getLatestAlertDialog();
        ExpandableListView list = manager.findViewById(R.id.lvCondition);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        press(manager, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set, conditionsOf(screen));

        screen.findViewById(R.id.btnManager).performClick();
        // The neutral button deletes the selected set after a confirmation, after which no set is
        // left for this matrix type.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否要删除选中条件？", shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("已删除", message());
        screen.findViewById(R.id.btnManager).performClick();
        assertEquals("当前矩阵类型未保存过条件", message());
    }

    @Test
    public void generatesOnlyBetsThatMeetTheConditions() {
        // Start runs against the local server until it has started its next screen; peek leaves
        // that intent in place, and the wait is bounded by 20000.
        Served.pointApp(context);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(Served.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));

        SetFilterCondition screen = open();
        ConditionBox cm = screen.findViewById(R.id.cbCM);
        // 重码 needs the last draw's numbers, so generating with it on and the field empty is
        // refused.
        cm.findViewById(R.id.cbType).performClick();
        screen.bottomActionButtons.generateButton.performClick();
        assertEquals("重码、邻码、重尾尾数、重尾个数的过滤必须填入上期的开奖号码！", message());
        // A second click turns 重码 off again.
        cm.findViewById(R.id.cbType).performClick();
        View subarea = screen.findViewById(R.id.cbSubarea);
        ((CheckBox) subarea.findViewById(R.id.cbType)).setChecked(true);
        // Self-set zones left as they open do not match the number range, so generation is refused
        // again; the zone condition is then switched off.
        subarea.findViewById(R.id.rdoSettingMode_1).performClick();
        screen.bottomActionButtons.generateButton.performClick();
        assertEquals("分区过滤条件号码范围和值范围不匹配，请检查！", message());
        ((CheckBox) subarea.findViewById(R.id.cbType)).setChecked(false);

        ConditionBox sum = screen.findViewById(R.id.cbSum);
        sum.findViewById(R.id.cbType).performClick();
        pick(sum.findViewById(R.id.spStart), "90");
        pick(sum.findViewById(R.id.spEnd), "120");
        View ratio = screen.findViewById(R.id.cbOddEvenRatio);
        ((CheckBox) ratio.findViewById(R.id.cbType)).setChecked(true);
        checkLabelled(ratio, "3:3");
        // Only the sum range 90..120 and the 3:3 ratio remain on for this run.
        screen.bottomActionButtons.generateButton.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MatrixResult2.class.getName(), next.getComponent().getClassName());

        MatrixResult2 result = Robolectric.buildActivity(MatrixResult2.class, next).setup().get();
        ExpandableListView list = result.findViewById(R.id.lvMatrix);
        assertTrue(Served.runUntil(() -> list.getExpandableListAdapter() != null, 30000));
        // Each group of the list is one bet, its numbers separated by spaces.
        int bets = list.getExpandableListAdapter().getGroupCount();
        assertTrue(bets > 0);
        for (int i = 0; i < bets; i++) {
            String[] numbers = list.getExpandableListAdapter().getGroup(i).toString().split(" ");
            int total = 0, odd = 0;
            for (String n : numbers) {
                total += Integer.parseInt(n);
                // n % 2 is 1 for odd numbers; e.g. 03 08 11 14 19 36 sums to 91 with three odd
                // numbers, so it passes both checks.
                odd += Integer.parseInt(n) % 2;
            }
            assertTrue(total >= 90 && total <= 120);
            assertEquals(3, odd);
        }

        // 矩阵详情 describes the conditions that were applied.
        ((ViewGroup) result.findViewById(R.id.llMenuBall)).getChildAt(0).performClick();
        // The click above opens the result menu from the first child of llMenuBall; its
        // matrix-info item shows the applied conditions in txtCondition.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.action_matrixInfo, 0);
        TextView described = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtCondition);
        assertTrue(described.getText().toString().contains("和值：介于90-120"));
        assertTrue(described.getText().toString().contains("奇偶比：\r\n"));
        assertTrue(described.getText().toString().contains("3:3"));
    }

    // A saved set touching every kind of control: box ranges and values, the odd/even spinner, the
    // last draw and the panels' checks, rows and modes.
    private static void setUpConditions(SetFilterCondition screen) {
        ConditionBox sum = screen.findViewById(R.id.cbSum);
        sum.findViewById(R.id.cbType).performClick();
        pick(sum.findViewById(R.id.spStart), "90");
        pick(sum.findViewById(R.id.spEnd), "120");
        // AC takes a value list, typed straight into the box after 指定值 is chosen.
        ConditionBox ac = screen.findViewById(R.id.cbAC);
        ac.findViewById(R.id.cbType).performClick();
        ac.findViewById(R.id.rdoSingle).performClick();
        ((EditText) ac.findViewById(R.id.txtSingleValues)).setText("6,7");
        ((EditText) screen.findViewById(R.id.txtLastWinNums)).setText("03,08,11,20,30,40");
        ((CheckBox) screen.findViewById(R.id.cbType_lastoddeven)).setChecked(true);
        // 奇 for the last draw's odd/even setting, switched on just above.
        pick(screen.findViewById(R.id.spLastOddEven), "奇");

        View ratio = screen.findViewById(R.id.cbOddEvenRatio);
        ((CheckBox) ratio.findViewById(R.id.cbType)).setChecked(true);
        checkLabelled(ratio, "3:3");
        ratio.findViewById(R.id.rdoExclude).performClick();
        View zot = screen.findViewById(R.id.cbZOT);
        ((CheckBox) zot.findViewById(R.id.cbType)).setChecked(true);
        checkLabelled(zot, "2:2:2");
        View subarea = screen.findViewById(R.id.cbSubarea);
        ((CheckBox) subarea.findViewById(R.id.cbType)).setChecked(true);
        checkLabelled(subarea, "123");
        View tail = screen.findViewById(R.id.cbTailLocation);
        ((CheckBox) tail.findViewById(R.id.cbType)).setChecked(true);
        // Row 1 of the tail panel: child 1 is its value field and child 2 its radio group.
        ViewGroup tailRow = (ViewGroup) ((ViewGroup) tail.findViewById(R.id.llSelfsetting)).getChildAt(1);
        ((EditText) tailRow.getChildAt(1)).setText("1,8");
        ((RadioGroup) tailRow.getChildAt(2)).getChildAt(1).performClick();
        View numbers = screen.findViewById(R.id.cbNumLocation);
        ((CheckBox) numbers.findViewById(R.id.cbType)).setChecked(true);
        // Row 0 of the number-location panel takes 03,08.
        ViewGroup numberRow = (ViewGroup) ((ViewGroup) numbers.findViewById(R.id.llSelfsetting)).getChildAt(0);
        ((EditText) numberRow.getChildAt(1)).setText("03,08");
        View location = screen.findViewById(R.id.cbOddEvenLocation);
        ((CheckBox) location.findViewById(R.id.cbType)).setChecked(true);
        location.findViewById(R.id.rdoSettingMode_1).performClick();
        // Row 5 is the sixth position of the odd/even location panel, set after switching to 逐位设置.
        ViewGroup locationRow = (ViewGroup) ((ViewGroup) location.findViewById(R.id.llSelfsetting)).getChildAt(5);
        ((RadioGroup) locationRow.getChildAt(1)).getChildAt(0).performClick();
        View combination = screen.findViewById(R.id.cbCombination);
        ((CheckBox) combination.findViewById(R.id.cbType)).setChecked(true);
        // In the first core row child 0 holds the numbers, and children 2 and 4 are spinners set
        // to 1 and 2.
        ViewGroup core = (ViewGroup) ((ViewGroup) combination.findViewById(R.id.llCoreInfoOuter)).getChildAt(0);
        ((EditText) core.getChildAt(0)).setText("03,08,11");
        pick((Spinner) core.getChildAt(2), "1");
        pick((Spinner) core.getChildAt(4), "2");
    }

    // The MatrixInfo SanD hands on for a 选6型 XZJZ 中5保5 matrix over PICKS.
    static MatrixInfo sixOfTen() {
        // The type is set before getHighestNumber and getTotalSlots are read, and the ten picks
        // are added before the sorted copies and getSelectionCount are taken.
        MatrixInfo info = new MatrixInfo();
        info.config = new PickConfig();
        info.type = LotteryType.M_TY_6;
        info.config.optionCount = info.getHighestNumber();
        info.config.styleType = BetStyle.XZJZ;
        info.config.secondaryCount = info.getTotalSlots();
        for (String p : PICKS) info.redSelections.add(p);
        // Both limits set to 5, for 中5保5.
        info.config.primaryLimit = 5;
        info.config.secondaryLimit = 5;
        info.redSorted = info.sortedCopy(info.redSelections);
        info.blueNumbers = info.sortedCopy(info.blueSelections);
        info.config.primaryCount = info.getSelectionCount();
        return info;
    }

    static SetFilterCondition open() {
        // The screen reads the MatrixInfo from the bundle stored under "Info".
        Bundle bundle = new Bundle();
        bundle.putSerializable("MatrixInfo", sixOfTen());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetFilterCondition.class).putExtra("Info", bundle);
        SetFilterCondition screen = Robolectric.buildActivity(SetFilterCondition.class, intent).setup().get();
        // Idling runs what the screen posts while it sets up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // What 生成矩阵 hands on to MatrixResult2.
    static MatrixInfo generate(SetFilterCondition screen) {
        // Each call starts a new MatrixResult2 intent, which getNextStartedActivity takes off the
        // queue; a refused generation starts none and fails the check.
        screen.bottomActionButtons.generateButton.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next != null);
        return (MatrixInfo) next.getBundleExtra("Info").getSerializable("MatrixInfo");
    }

    static List<String> conditionsOf(SetFilterCondition screen) {
        // A new list, so the caller holds its own copy of the conditions.
        return new ArrayList<String>(generate(screen).extraGroups);
    }

    // A dialog button, and what its handler posts.
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Selects the first item whose text equals value; an absent value fails the test with that
     * value as its message. No idling follows, unlike press.
     */
    static void pick(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(value);
    }

    static void checkLabelled(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the label, ignoring case, so the equality
        // check below keeps a longer label that contains this one from being ticked.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(label)) {
                ((CheckBox) v).setChecked(true);
                return;
            }
        }
        throw new AssertionError(label);
    }

    static List<String> checkedLabels(View panel) {
        List<String> checked = new ArrayList<>();
        // Expects llRatio to hold rows made only of check boxes; any other child fails the cast.
        ViewGroup grid = panel.findViewById(R.id.llRatio);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                CheckBox cb = (CheckBox) row.getChildAt(j);
                if (cb.isChecked()) checked.add(cb.getText().toString());
            }
        }
        return checked;
    }

    // The first view of this type in a dialog's tree.
    static <T extends View> T findFirst(View v, Class<T> type) {
        // Depth first: the view itself, then each child in order; null when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // A finger on ball number n (1-based) of the grid.
    static void tapBall(BallGridView grid, int n) {
        // Cells are square, width / columns wide; ball n sits in column (n−1) % columns and row
        // (n−1) / columns, e.g. with 10 columns and width 1000 ball 8 is touched at (750, 50).
        float cell = grid.getWidth() * 1.0f / grid.columns;
        float x = ((n - 1) % grid.columns) * cell + cell / 2;
        float y = ((n - 1) / grid.columns) * cell + cell / 2;
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, straight to the grid, so no offset for the grid's position is
        // added.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        grid.dispatchTouchEvent(down);
        down.recycle();
    }
}
