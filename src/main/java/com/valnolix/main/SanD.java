/*
 * Drives a number-picking screen for a lottery matrix. onCreate reads a MatrixInfo from the
 * launching Intent, connects the setting, ball-selection, selected-numbers and blue-ball controls
 * to it, and hides the controls that the bet style or lottery type does not use. Each of the three
 * bottom buttons first runs collectSelection, which copies the on-screen choices into that shared
 * MatrixInfo and validates them. On success, launchPage serializes the object into a new Intent
 * for the core-number, filter or result page. For a uniform matrix with more than 100000
 * combinations, a confirmation dialog is shown first.
 */
package com.valnolix.main;

import app.lottery.types.BallColor;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;

import model.Constants;
import model.PickConfig;
import model.MatrixInfo;
import model.MatrixPanel;

import app.lottery.BaseActivity;
import app.lottery.Combiner;
import app.lottery.ViewUtils;
import app.lottery.LotteryUtils;
import app.lottery.PreferencesHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valnolix.controls.BallSelectionBox;
import com.valnolix.controls.BlueBallSetting;
import com.valnolix.controls.BottomActioinButtons;
import com.valnolix.controls.SelectedNumsBox;
import com.valnolix.controls.SettingBox;

import java.util.ArrayList;
import java.util.Map;

public class SanD extends BaseActivity {

    Intent intent;
    BottomActioinButtons actionButtons;
    SettingBox settingBox;
    BallSelectionBox ballSelectionBox;
    MatrixInfo matrixInfo;
    Bundle infoBundle;

    MatrixPanel matrixPanel;

    int screenWidth;

    SelectedNumsBox selectedNumsBox;

    ArrayList selectedBalls;
    LinearLayout tipsLayout;

    Combiner matrixHelper;
    BlueBallSetting blueBallSetting;
    int rowOffset = 0;
    int defaultLimit = 9;

    boolean showHint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_3d);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        matrixHelper = new Combiner(this);

        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        settingBox = (SettingBox) findViewById(R.id.settingbox);
        ballSelectionBox = (BallSelectionBox) findViewById(R.id.llBallSelectionBox);
        selectedNumsBox = (SelectedNumsBox) findViewById(R.id.llSelectedNumsBox);
        blueBallSetting = (BlueBallSetting) findViewById(R.id.llBlueBallSetting);
        actionButtons = (BottomActioinButtons) findViewById(R.id.babAction);

        screenWidth = ViewUtils.getScreenWidth(this);
        selectedBalls = new ArrayList();

        intent = getIntent();
        // The launcher must put a Bundle under "Info" that holds a MatrixInfo under "MatrixInfo".
        // launchPage writes the same keys. If the bundle is missing, the next line throws a
        // NullPointerException.
        infoBundle = intent.getBundleExtra("Info");

        matrixInfo = (MatrixInfo) infoBundle.get("MatrixInfo");

        PreferencesHelper os = new PreferencesHelper(this);
        Map status = os.getAllPreferences("userInfo");
        // Any stored entry in the userInfo preferences turns sumEnabled on, and a null or empty
        // map turns it off. validateSelection later passes this flag to showOrderNotice.
        if(status == null || status.isEmpty())
        {
            matrixInfo.sumEnabled = false;
        }
        else
        {
            matrixInfo.sumEnabled = true;
        }

        // validateSelection computes sameTail again, so the value at click time is the one that
        // decides which count limits apply.
        matrixInfo.sameTail = LotteryUtils.isDateRangeValid(new PreferencesHelper(this));
        matrixPanel = new MatrixPanel(this, matrixInfo);

        // hide the tips when sameTail is set
        if (matrixInfo.sameTail) {
            tipsLayout.setVisibility(View.GONE);
        }

        setTitle(Constants.lotteryNames.get(matrixInfo.type) + "-" + Constants.styleNames.get(matrixInfo.config.styleType));

        // The WSJZ style has no selected-numbers box and no core-number button. The null check
        // means a layout without the action bar still loads, although bindButtons later uses
        // actionButtons without that check.
        if(matrixInfo.config.styleType == BetStyle.WSJZ)
        {
            selectedNumsBox.setVisibility(View.GONE);
            if(actionButtons != null) {
                actionButtons.settingButton.setVisibility(View.GONE);
            }
        }

        if(matrixInfo.type == LotteryType.M_ZC)
        {
            if(actionButtons != null) {
                actionButtons.filterButton.setVisibility(View.GONE);
            }
        }


        // ball list panel
        ballSelectionBox.matrix = matrixPanel;

        // Only lotteries with blue balls link the spinner control, so collectSelection reads blue
        // settings only in that case.
        if (matrixInfo.hasBlueBall()) {
            blueBallSetting.state = matrixInfo;
            blueBallSetting.setupSpinners();
            ballSelectionBox.blueBallSetting = blueBallSetting;


        } else {
            blueBallSetting.setVisibility(View.GONE);
        }

        // This runs after the blue-ball branch, so WSJZ hides the blue setting even when the
        // lottery has blue balls, but the spinners are still set up.
        if(matrixInfo.config.styleType == BetStyle.WSJZ)
        {
            blueBallSetting.setVisibility(View.GONE);
        }
        // selected balls
        selectedNumsBox.selection = matrixInfo;
        ballSelectionBox.selectedNums = selectedNumsBox;
        selectedNumsBox.updateRegisterVisibility();
        // setting box
        settingBox.ballSelectionBox = ballSelectionBox;
        // bindData runs only after settingBox has its selection box linked.
        settingBox.bindData();


        ballSelectionBox.setupListeners();
        ballSelectionBox.updateView();

        bindButtons();
    }

    /**
     * Returns false, leaving the page open, when validation fails. The config fields written here
     * stay changed either way.
     */
    private boolean collectSelection() {
        PickConfig conf = matrixInfo.config;

        if (conf.styleType == BetStyle.WSJZ)
            conf.title = settingBox.getSiteMode();

        matrixPanel.syncSelections(BallColor.RED);

        // split the win-guarantee setting into its two limits
        String[] guaranteeParts = matrixHelper.splitZhongbao(settingBox.getWinGuarantee());
        matrixInfo.scale = settingBox.getOverlayRatio();
        matrixInfo.config.primaryLimit = LotteryUtils.parseIntOrDefault(guaranteeParts[0], 2);
        matrixInfo.config.secondaryLimit = LotteryUtils.parseIntOrDefault(guaranteeParts[1], 2);

        matrixInfo.redSorted = matrixInfo.sortedCopy(matrixInfo.redSelections);
        if (matrixInfo.hasBlueBall()) {

            matrixInfo.groupSize = blueBallSetting.getBlueGroupCount();
            matrixInfo.distribution = blueBallSetting.getMatchType();
            matrixPanel.syncSelections(BallColor.BLUE);
        }
        // blueNumbers is sorted from blueSelections even when the lottery has no blue balls.
        matrixInfo.blueNumbers = matrixInfo.sortedCopy(matrixInfo.blueSelections);

        // primaryCount becomes the total selection count. It is the n used in confirmThenLaunch's
        // binomial and the row key looked up in maxCoreCount.
        matrixInfo.config.primaryCount = matrixInfo.getSelectionCount();

        return validateSelection();
    }

    /**
     * For a uniform config it returns secondaryCount minus 2, for example 6 for 8/8/8. Otherwise
     * it counts how many times all four numbers can be reduced by 1, 2, and so on in a row while a
     * cover row still matches. That count is kept in column 5 of the rows from the first
     * getCoverRows call, so each row needs at least six entries.
     */
    private int maxCoreCount(PickConfig info) {
        if(info.secondaryCount == info.primaryLimit && info.secondaryCount == info.secondaryLimit) {
            return info.secondaryCount - 2;
        }else {
            ArrayList<int[]> coverRows = matrixHelper.getCoverRows(info);

            // For i = 1 with config (10,6,4,5), the smaller config is (9,5,3,4). A full row whose
            // first value minus 1 equals a smaller row's first value gets its column 5 raised.
            for (int i = 1; i <= info.secondaryLimit - 2; i++) {
                ArrayList<int[]> smallerRows = matrixHelper.getCoverRows(new PickConfig(BetStyle.XZJZ,"", info.primaryCount - i, info.secondaryCount - i, info.primaryLimit - i, info.secondaryLimit - i));

                for (int[] smallerRow : smallerRows) {

                    ArrayList<int[]> matches = new ArrayList<int[]>();

                    for (int[] row : coverRows) {

                        if (row[0] - i == smallerRow[0]) {
                            matches.add(row);
                        }
                    }

                    // From i = 2 on, a row is counted only if every earlier step already counted
                    // it, so column 5 counts an unbroken chain of reductions. Only the first
                    // matching row is touched.
                    if (matches.size() > 0 && (i == 1 || (i != 1 && matches.get(0)[5] > 0)))
                        matches.get(0)[5]++;
                }
            }

            int offset = 0;

            // The last row keyed by primaryCount gives the result. If no row matches, the result
            // is 0, which disables core numbers.
            for (int[] v : coverRows) {
                if (v[0] == info.primaryCount) {
                    offset = v[5];
                }
            }

            return offset;
        }
    }

    /**
     * Uniform means secondaryCount equals both limits, for example 6/6/6. Only uniform matrices
     * get the large-count warning and skip the title pattern check.
     */
    private boolean isUniform() {
        PickConfig info = matrixInfo.config;

        if(info.secondaryCount == info.primaryLimit && info.secondaryCount == info.secondaryLimit) {
            return true;
        }

        return false;
    }

    private void bindButtons() {

        actionButtons.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!collectSelection()) return;

                // The offset is stored on matrixInfo before the page is launched, so SetCoreNums
                // receives it through the serialized object.
                int offset = maxCoreCount(matrixInfo.config);

                matrixInfo.offset = offset;

                // 0 means the current guarantee setting allows no core numbers, so the user is
                // asked to change it and nothing is launched.
                if (offset == 0) {
                    ViewUtils.showMessage(SanD.this
                            , "当前矩阵类型不能设置胆码，要设置胆码请修改中几保几选项！");
                    return;
                }else {
                    PickConfig coreConfig = new PickConfig(matrixInfo.config.styleType, "", 0
                            , matrixInfo.config.secondaryCount - offset
                            , matrixInfo.config.primaryLimit - offset
                            , matrixInfo.config.secondaryLimit - offset);

                    // The core config reduces the count and both limits by the offset.
                    matrixHelper.getMaxM(coreConfig);
                }
                confirmThenLaunch(SetCoreNums.class);
            }
        });

        actionButtons.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!collectSelection()) return;

                confirmThenLaunch(SetFilterCondition.class);
            }
        });

        actionButtons.generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!collectSelection()) return;
                confirmThenLaunch(MatrixResult2.class);
            }
        });
    }

    private void confirmThenLaunch(final Class target) {
        if(isUniform() == true) {
            PickConfig config = matrixInfo.config;

            // The combination count is C(primaryCount, secondaryCount). For example, C(20,7) is
            // 77520 and launches directly, while C(22,7) is 170544 and asks first.
            int count = (int) LotteryUtils.lookupBinomial(config.primaryCount, config.secondaryCount);

            if(count > 100000) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("提示");

                String message = "您选择的矩阵注数超过10万注，可能会造成手机卡死、崩溃，是否要继续？";
                builder.setMessage(message);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchPage(target);
                    }
                });

                // Cancel only closes the dialog, so no page is started.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }else {
                launchPage(target);
            }
        }else {
            launchPage(target);
        }
    }

    /**
     * Each launch builds a fresh Intent and replaces the field holding the original launch Intent.
     * The child page gets matrixInfo as it is when the bundle is written.
     */
    private void launchPage(Class target) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("MatrixInfo", matrixInfo);
        intent = new Intent(SanD.this, target);
        intent.putExtra("Info", bundle);
        startActivity(intent);
    }

    /**
     * The checks run in order and the first failure shows one message and returns false. When
     * sameTail is off, any count above 10 fails before the range checks, so the upper-range branch
     * without sameTail is reached only for counts up to 10.
     */
    private boolean validateSelection() {

        int[] allowedRange = settingBox.selectableRange;

        int count = matrixInfo.getSelectionCount();

        matrixInfo.sameTail = LotteryUtils.isDateRangeValid(new PreferencesHelper(this));

        // The notice receives sumEnabled, which comes from the userInfo preferences read in
        // onCreate.
        if (!matrixInfo.sameTail && count > 10) {
            ViewUtils.showOrderNotice(this, matrixInfo.sumEnabled);
            return false;
        }

        // 号码个数检查
        if (count < allowedRange[0]) {
            ViewUtils.showMessage(this, "该矩阵最少要选" + allowedRange[0] + "个号码，请修正！");
            return false;
        }

        // 号码个数检查, 上限
        if (count > allowedRange[1]) {
            // showHint is never set to true in this class, so this notice always receives false.
            if (!matrixInfo.sameTail)
                ViewUtils.showOrderNotice(this, showHint);
            else
                ViewUtils.showMessage(this, "该矩阵最多可以选" + allowedRange[1] + "个号码，请修正！");
            return false;
        }

        if(matrixInfo.hasBlueBall()) {
            int blueCount = matrixInfo.getBlueSlots();

            // Extra blue balls are allowed, but fewer than getBlueSlots fails.
            if(matrixInfo.blueSelections.size() < blueCount) {
                ViewUtils.showMessage(this, "该玩法需要选择" + blueCount + "个蓝球，请修正！");
                return false;
            }


        }


        // 有标题且不是均匀矩阵时，需要检查当前选号是否与标题的按位模式一致
        if(matrixInfo.config.title != null
                && matrixInfo.config.title.length() != 0
                && isUniform() == false) {
            // The pattern lists the sizes of the non-empty red slots, then the sizes of every blue
            // slot, including empty ones. Red sizes 2, 0, 3 and blue size 1 give "231". A size of
            // 10 or more adds two digits.
            String currentTitle = "";

            for (int i = 0; i < matrixPanel.redSlots.size(); i++) {

                if (((ArrayList) matrixPanel.redSlots.get(i)).size() > 0)
                    currentTitle += ((ArrayList) matrixPanel.redSlots.get(i)).size();
            }

            if(matrixInfo.hasBlueBall()) {
                for (int i = 0; i < matrixPanel.blueSlots.size(); i++) {
                    currentTitle += ((ArrayList) matrixPanel.blueSlots.get(i)).size();
                }
            }

            // In the unrestricted mode, the config adopts the current pattern as its title, count
            // and option ids, so the comparison below always passes.
            if(settingBox.getSiteMode().equals("不限"))
            {
                matrixInfo.config.secondaryCount = currentTitle.length();
                matrixInfo.config.title = currentTitle;
                matrixInfo.config.optionIds = LotteryUtils.parseIntArray(currentTitle.split(""));
            }

            // In every other mode, the user must pick exactly the position pattern named in the
            // title.
            if (!matrixInfo.config.title.equals(currentTitle)) {
                ViewUtils.showMessage(this, "未按位模式选择号码，请修正！");
                return false;
            }
        }


        return true;



    }


}
