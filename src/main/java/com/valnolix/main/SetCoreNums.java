/*
 * Screen where the user picks main and minor core numbers from the matrix's red selections, up to
 * a cap of totalCoreCount, and sets with two spinners how many minor cores may appear. onCreate
 * reads MatrixInfo from the "Info" bundle and builds one sorted label array shared by two
 * BallState rows. It then wires a touch listener to each row; a touch checks the cap, re-clamps
 * the spinners, shows the picked list and mirrors the picks into the other row through
 * syncOtherGroup. The filter and generate buttons first run updateFilter, which writes the spinner
 * range and both rows' lists into matrixInfo.groups. They then run validateSelection, and only on
 * success start the next activity with the same bundle.
 */
package com.valnolix.main;

import app.lottery.types.BallColor;
import app.lottery.types.BetStyle;

import model.NumberGroups;
import model.BallState;
import model.MatrixInfo;
import model.PickConfig;

import app.lottery.BaseActivity;
import app.lottery.Combiner;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.controls.BottomActioinButtons;
import com.valnolix.controls.MyButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class SetCoreNums extends BaseActivity {
    /**
     * Cap on core numbers, taken from matrixInfo.offset. When it is zero, both touch listeners
     * show a message and drop the row's last entry, and clampSpinners subtracts the main count
     * from it to bound the spinners.
     */
    int totalCoreCount = 0;
    TextView mainBallsText;
    TextView minorBallsText;
    TextView mainCountText;
    TextView minorCountText;
    TextView selectedCoreText;
    TextView tipsText;
    TextView coreHelpText;
    LinearLayout mainCoreLayout;
    LinearLayout minorCoreLayout;
    LinearLayout emptyLayout;
    Spinner minCountSpinner;
    Spinner maxCountSpinner;
    BottomActioinButtons bottomButtons;
    Combiner calculator;
    MyButton emptyButton;
    BallState mainGroup;
    BallState minorGroup;
    MatrixInfo matrixInfo;
    Bundle info;
    int mainSelectedCount = 0;
    int minorSelectedCount = 0;
    /**
     * Sorted copy of matrixInfo.redSelections used as the labels of both rows, so index i names
     * the same number in mainGroup and minorGroup; syncOtherGroup depends on that alignment.
     */
    String[] ballNames;

    /**
     * Points the state at the given index array and list, fixes a cap of 10 picks and red
     * colouring, then rebuilds the row's views. Callers pass a fresh array of length
     * ballNames.length and an empty list to start a row empty.
     */
    private void refreshGroup(BallState state, LinearLayout container, int[] pickedIndexes, ArrayList<String> slotLists) {
        state.maxPick = 10;
        state.labels = ballNames;
        state.lotteryType = matrixInfo.type;
        state.colorType = BallColor.RED;
        state.slotLists = slotLists;
        state.pickedIndexes = pickedIndexes;
        ViewUtils.bindBallRow(this, state, container);
    }

    private void updateFilter() {
        int countA = ViewUtils.getSelectedInt(minCountSpinner, 0);
        int countB = ViewUtils.getSelectedInt(maxCountSpinner, 0);
        // The spinners can be left reversed, for example 3 and 1; swapping gives firstCount 1 and
        // secondCount 3, so the stored range is ascending.
        if (countA > countB) {
            int temp = countB;
            countB = countA;
            countA = temp;
        }
        // The groups take the rows' own list objects rather than copies, and they are set on
        // matrixInfo, the object read from info in onCreate, which the buttons forward to the next
        // screen.
        NumberGroups groups = new NumberGroups();
        groups.firstCount = countA;
        groups.secondCount = countB;
        groups.firstGroup = mainGroup.slotLists;
        groups.secondGroup = minorGroup.slotLists;
        matrixInfo.groups = groups;
    }

    /**
     * Each number is followed by a comma, so ["03","07"] shows "03,07," with a count of (2个); an
     * empty list gives an empty string and (0个).
     */
    private void showSelected(TextView numbersText, TextView countText, ArrayList<String> selectedNumbers) {
        StringBuilder values = new StringBuilder();
        Iterator<String> iterator = selectedNumbers.iterator();
        while (iterator.hasNext()) {
            values.append(iterator.next()).append(",");
        }
        numbersText.setText(values.toString());
        countText.setText("(" + selectedNumbers.size() + "个)");
    }

    /**
     * Drops the last entry of the row's list, clears the flag of the index whose label is that
     * value, updates the matching counter and redraws the row. An empty list leaves everything
     * unchanged. The touch listeners call it to take back a pick that the core limit does not
     * allow.
     */
    private void removeLast(int groupIndex, BallState state, LinearLayout container) {
        if (state.slotLists.size() > 0) {
            int lastIndex = state.slotLists.size() - 1;
            String lastValue = (String) state.slotLists.get(lastIndex);
            state.slotLists.remove(lastIndex);
            for (int i = 0; i < state.pickedIndexes.length; i++) {
                if (state.labels[i] == lastValue) {
                    state.pickedIndexes[i] = 0;
                }
            }
            if (groupIndex == 0) {
                mainSelectedCount = state.slotLists.size();
            } else {
                minorSelectedCount = state.slotLists.size();
            }
            ViewUtils.bindBallRow(this, state, container);
        }
    }

    /**
     * Rebuilds target from source's flags: 1 in source becomes 2 in target, while 2 becomes 1 and
     * adds the label to target's list, and 0 stays 0. For example, source [1,0,2] yields target
     * [2,0,1] with only labels[2] listed, so the list follows sorted label order. A value outside
     * 0..2 leaves that target entry as it was.
     */
    private void syncOtherGroup(BallState source, BallState target, LinearLayout container) {
        int[] sourceIndexes = source.pickedIndexes;
        int[] targetIndexes = target.pickedIndexes;
        // Cleared first so entries from an earlier sync do not remain next to the rebuilt ones.
        target.slotLists.clear();
        for (int i = 0; i < sourceIndexes.length; i++) {
            int value = sourceIndexes[i];
            switch (value) {
                case 1:
                    targetIndexes[i] = 2;
                    break;
                case 2:
                    targetIndexes[i] = 1;
                    target.slotLists.add(target.labels[i]);
                    break;
                case 0:
                    targetIndexes[i] = 0;
                    break;
            }
        }
        refreshGroup(target, container, targetIndexes, target.slotLists);
    }

    /**
     * Both spinners get the range 0..min(minor size, totalCoreCount - main size). For example, a
     * limit of 4 with 1 main and 5 minor gives 0..3. A lower bound above 3 resets to 0, and an upper
     * bound above 3 drops to 3.
     */
    private void clampSpinners() {
        int firstCount = mainGroup.slotLists.size();
        int secondCount = minorGroup.slotLists.size();
        int maxAllowed = totalCoreCount - firstCount;
        if (secondCount > maxAllowed) {
            secondCount = maxAllowed;
        }
        int firstSelection = ViewUtils.getSelectedInt(minCountSpinner, 0);
        int secondSelection = ViewUtils.getSelectedInt(maxCountSpinner, 0);
        if (firstSelection > secondCount) {
            firstSelection = 0;
        }
        if (secondSelection > secondCount) {
            secondSelection = secondCount;
        }
        ViewUtils.fillNumberSpinner(SetCoreNums.this, minCountSpinner, 0, secondCount, firstSelection);
        ViewUtils.fillNumberSpinner(SetCoreNums.this, maxCountSpinner, 0, secondCount, secondSelection);
    }

    private void setupButtons() {
        bottomButtons = findViewById(R.id.babAction);
        bottomButtons.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateFilter must run first, because validateSelection reads matrixInfo.groups,
                // and the next screen receives the groups only through info.
                updateFilter();
                if (validateSelection()) {
                    Intent intent = new Intent(SetCoreNums.this, SetFilterCondition.class);
                    intent.putExtra("Info", info);
                    startActivity(intent);
                }
            }
        });
        bottomButtons.generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same refresh and check as the filter button, but on success it opens
                // MatrixResult2 instead.
                updateFilter();
                if (validateSelection()) {
                    Intent intent = new Intent(SetCoreNums.this, MatrixResult2.class);
                    intent.putExtra("Info", info);
                    startActivity(intent);
                }
            }
        });
        ViewUtils.styleOrangeButton(emptyButton);
        emptyButton.setText("清空选号");
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old views are removed and each row gets a new empty array and list, and the
                // spinners go back to the single value 0, just as at startup.
                mainSelectedCount = 0;
                minorSelectedCount = 0;
                mainCoreLayout.removeAllViews();
                minorCoreLayout.removeAllViews();
                refreshGroup(mainGroup, mainCoreLayout, new int[ballNames.length], new ArrayList<String>());
                refreshGroup(minorGroup, minorCoreLayout, new int[ballNames.length], new ArrayList<String>());
                selectedCoreText.setText("已选胆码（0/" + totalCoreCount + "）");
                showSelected(mainBallsText, mainCountText, mainGroup.slotLists);
                showSelected(minorBallsText, minorCountText, minorGroup.slotLists);
                ViewUtils.fillNumberSpinner(SetCoreNums.this, minCountSpinner, 0, 0, 0);
                ViewUtils.fillNumberSpinner(SetCoreNums.this, maxCountSpinner, 0, 0, 0);
            }
        });
    }

    /**
     * Subtracts the cores already fixed (the main entries plus info's countOfGroup) from every
     * count of the PickConfig. It then asks calculator whether the reduced config can still reach
     * the remaining wins. For example, primaryCount 4 and secondaryCount 5, with 2 main entries
     * and countOfGroup 0, give countUsed 2, remainingWins 2 and a config of (2, 3, primaryLimit-2,
     * secondaryLimit-2).
     */
    private boolean validateSelection() {
        PickConfig config = matrixInfo.config;
        int requiredWins = config.primaryCount;
        int groupMain = config.secondaryCount;
        int pickMain = config.primaryLimit;
        int pickMinor = config.secondaryLimit;
        int countUsed = mainGroup.slotLists.size() + info.getInt("countOfGroup");
        int remainingWins = requiredWins - countUsed;
        PickConfig pickConfig = new PickConfig(BetStyle.XZJZ, "", remainingWins, groupMain - countUsed, pickMain - countUsed, pickMinor - countUsed);
        if (remainingWins > calculator.getMaxM(pickConfig)) {
            ViewUtils.showMessage(this, "备选号码过多，请增加胆码或返回上一步减少备选号码");
            return false;
        }
        // With any minor core picked, a range of 0..0 is rejected with a request to set how often
        // minor cores appear; without minor cores the range is not checked.
        if (matrixInfo.groups.secondGroup.size() > 0) {
            NumberGroups groups = matrixInfo.groups;
            if (groups.firstCount == 0 && groups.secondCount == 0) {
                ViewUtils.showMessage(this, "请设置副胆的出现个数范围！");
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcorenums);
        setTitle("设置胆码");
        calculator = new Combiner(this);
        // The screen needs the Info extra and its MatrixInfo entry; both are used directly.
        info = getIntent().getBundleExtra("Info");
        matrixInfo = (MatrixInfo) info.get("MatrixInfo");

        // offset serves as the core limit, which is also what the tips line reports to the user.
        totalCoreCount = matrixInfo.offset;

        mainCoreLayout = findViewById(R.id.llMainCore);
        minorCoreLayout = findViewById(R.id.llMinorCore);
        emptyLayout = findViewById(R.id.llEmpty);
        emptyButton = findViewById(R.id.btnEmpty);
        mainBallsText = findViewById(R.id.txtSelectedBalls_main);
        minorBallsText = findViewById(R.id.txtSelectedBalls_minor);
        mainCountText = findViewById(R.id.txtSelectedCount_main);
        minorCountText = findViewById(R.id.txtSelectedCount_minor);
        selectedCoreText = findViewById(R.id.txtSelectedCore);
        tipsText = findViewById(R.id.txtTips);
        coreHelpText = findViewById(R.id.txtCoreHelp);
        minCountSpinner = findViewById(R.id.spGroupCount);
        maxCountSpinner = findViewById(R.id.spGroupCount2);
        tipsText.setText("*:当前矩阵类型最多能设置" + totalCoreCount + "个胆码！");

        ballNames = new String[matrixInfo.redSelections.size()];
        for (int i = 0; i < ballNames.length; i++) {
            ballNames[i] = (String) matrixInfo.redSelections.get(i);
        }
        // Natural String order, so unpadded labels such as "10" sort before "2".
        Arrays.sort(ballNames);

        mainGroup = new BallState(null, BallColor.RED);
        refreshGroup(mainGroup, mainCoreLayout, new int[ballNames.length], new ArrayList<String>());

        minorGroup = new BallState(null, BallColor.RED);
        refreshGroup(minorGroup, minorCoreLayout, new int[ballNames.length], new ArrayList<String>());

        selectedCoreText.setText("已选胆码（0/" + totalCoreCount + "）");
        // The spinners hold only 0 until a touch on a row calls clampSpinners.
        ViewUtils.fillNumberSpinner(SetCoreNums.this, minCountSpinner, 0, 0, 0);
        ViewUtils.fillNumberSpinner(SetCoreNums.this, maxCountSpinner, 0, 0, 0);

        // On press down, it checks that the main entries plus the upper spinner value stay within
        // totalCoreCount. For example, a limit of 4 with 3 main entries and an upper value of 2
        // gives 5, so a message is shown and the last main entry is dropped. Otherwise the count
        // text, spinners, main list and minor row are refreshed. Every touch is consumed.
        mainCoreLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (totalCoreCount == 0) {
                        ViewUtils.showMessage(SetCoreNums.this, "当前矩阵类型不能设胆码，要设置胆码请修改中几保几选项。");
                    } else {
                        int selectedCount = ViewUtils.getSelectedInt(maxCountSpinner, 0);
                        int totalSelected = mainGroup.slotLists.size() + selectedCount;
                        if (totalCoreCount - totalSelected < 0) {
                            ViewUtils.showMessage(SetCoreNums.this, "当前矩阵类型最多只能选" + totalCoreCount + "个胆码！");
                        } else {
                            selectedCoreText.setText("已选胆码（" + totalSelected + "/" + totalCoreCount + "）");
                            clampSpinners();
                            showSelected(mainBallsText, mainCountText, mainGroup.slotLists);
                            syncOtherGroup(mainGroup, minorGroup, minorCoreLayout);
                            return true;
                        }
                    }
                    // Reached only when the limit is zero or exceeded.
                    removeLast(0, mainGroup, mainCoreLayout);
                }
                return true;
            }
        });

        // Apart from a zero limit, a touch here re-clamps the spinners against the new sizes,
        // shows the minor list and mirrors it into the main row.
        minorCoreLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (totalCoreCount == 0) {
                        ViewUtils.showMessage(SetCoreNums.this, "当前矩阵类型不能设胆码，要设置胆码请修改中几保几选项。");
                        removeLast(1, minorGroup, minorCoreLayout);
                    } else {
                        clampSpinners();
                        showSelected(minorBallsText, minorCountText, minorGroup.slotLists);
                        syncOtherGroup(minorGroup, mainGroup, mainCoreLayout);
                    }
                }
                return true;
            }
        });

        minCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int minCount = ViewUtils.getSelectedInt(minCountSpinner, 0);
                int maxCount = ViewUtils.getSelectedInt(maxCountSpinner, 0);
                // Copies the position across so the lower bound never ends above the upper bound.
                if (minCount > maxCount) {
                    // Both spinners share the range set by clampSpinners, so the same position
                    // means the same value; moving the upper spinner can fire its listener, which
                    // refreshes the core total.
                    maxCountSpinner.setSelection(position, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        maxCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int minCount = ViewUtils.getSelectedInt(minCountSpinner, 0);
                int maxCount = ViewUtils.getSelectedInt(maxCountSpinner, 0);
                int totalSelected = mainGroup.slotLists.size() + maxCount;
                selectedCoreText.setText("已选胆码（" + totalSelected + "/" + totalCoreCount + "）");
                // The reverse guard keeps the upper bound at or above the lower. It also refreshes
                // the core total shown, counted as main balls plus the upper-bound spinner value.
                if (maxCount < minCount) {
                    // For example, setting the upper spinner to 1 while the lower is 3 pulls the
                    // lower one down to position 1.
                    minCountSpinner.setSelection(position, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        coreHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the help dialog. Its text explains that main cores appear together in
                // every bet, that minor cores rotate across groups, and that the two together stay
                // within the type's core limit.
                View dialogView = LayoutInflater.from(SetCoreNums.this).inflate(R.layout.matrix_win_analyse, null);
                LinearLayout tipsContainer = dialogView.findViewById(R.id.llTips);
                TextView help = ViewUtils.createTextView(SetCoreNums.this);
                help.setText("主胆和副胆都属于胆码，主胆在每一注号码里都会出现，且是同时出现的（如主胆选了1、2，则1和2是同时出现在每一注号码中）。副胆的各个胆码不是都同时都出现的，它的出现方式取决于对它的分组，如选了副胆1，2，3，按1个1组进行分组，则1为1组，2为1组，3为1组，1，2，3会轮流在各组号码中出现，1，2，3可以同时出现，也可以只出现其中1个或2个，但每组号码中至少会出现1个。如果同时设置了主胆和副胆，则副胆是和主胆搭配一起出现的（如主胆设了1，副胆设了2、3，则1和2一组，1和3一组轮流出现）。主胆和副胆分别可以选0个到若干个，但两者加起来的总数不能超出该类型胆码个数的限制。例如：选5型中4保4最多只能选2个胆码，则主胆和副胆可以分别选1个，或者主胆2个副胆0个，或主胆0个副胆2个，总之两者加起不能超过2个就可以。那么什么情况下设主胆或副胆，或两者同时设呢？这里主要说说两者的优缺点：设主胆投注注数少，成本相对来说较低，但主胆的号码必须都中奖才能满足矩阵的中奖要求；副胆比主胆更灵活，它只需要其中一个胆中奖就能满足矩阵的中奖要求了，但它的投注成本也相对较高。彩民朋友们可以根据自己的情况去权衡应该如何设置。");
                tipsContainer.addView(help);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SetCoreNums.this);
                builder.setTitle("主副胆说明");
                builder.setView(dialogView);
                // Empty handler; the dialog's button click already dismisses it.
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        });
        // Runs last so that emptyButton, which setupButtons styles, has already been found.
        setupButtons();
    }
}
