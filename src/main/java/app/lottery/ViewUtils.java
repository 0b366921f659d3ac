/*
 * Static helpers that build and configure the app's custom views and dialogs: ball grids sized to
 * their container, circle ball rows, plain and selectable tables, number spinners, two button
 * styles, and progress, message, count and membership dialogs. The ball and table builders copy
 * fields of a state object, or the given lists and colour resource ids, onto new custom views and
 * leave the drawing to those views. Most dialog helpers swallow exceptions thrown while showing or
 * dismissing, so a closing screen does not crash the caller, and showProgress returns early unless
 * the context is a live Activity.
 */
package app.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.controls.MyButton;
import com.valnolix.main.CreateOrder;
import com.valnolix.main.MemberCenter;
import com.valnolix.main.R;
import com.valnolix.main.Register;

import app.lottery.types.BallColor;
import model.BallState;

import java.util.ArrayList;
import java.util.Map;

/**
 * 公共视图辅助方法
 * 球网格、表格、下拉框、按钮样式与提示框的静态辅助方法
 */
public abstract class ViewUtils {
    //绑定红蓝球网格，并按行数调整容器高度
    public static void bindBallRow(Context ctx, BallState table, LinearLayout layout) {
        // Clears earlier children so that binding again replaces the grid instead of stacking a
        // second one.
        layout.removeAllViews();

        BallGridView gridView = new BallGridView(ctx);
        BallColor ballColor = table.colorType;
        // Any colour other than RED gets the blue palette.
        if (ballColor == BallColor.RED) {
            gridView.plainColor = R.color.ball_red_0;
            gridView.borderColor = R.color.ballText_red_0;
            gridView.flagColor = R.color.ball_red_1;
            gridView.flagTextColor = R.color.ballText_red_1;
        }
        else {
            gridView.plainColor = R.color.ball_blue_0;
            gridView.borderColor = R.color.ballText_blue_0;
            gridView.flagColor = R.color.ball_blue_1;
            gridView.flagTextColor = R.color.ballText_blue_1;
        }

        // maxPick sets the number of columns, and it also divides the width in the height
        // calculation below.
        gridView.columns = table.maxPick;
        gridView.states = table.pickedIndexes;
        gridView.colorType = ballColor;
        gridView.lotteryType = table.lotteryType;
        gridView.locked = table.tailFlag;
        gridView.animating = table.sumFlag;
        gridView.labels = table.labels;
        gridView.otherColor = R.color.ball_disabled;
        gridView.otherTextColor = R.color.ballText_disabled;

        gridView.showLabels = table.selectable;
        gridView.selectedNumbers = table.slotLists;
        gridView.maxCount = table.maxValue;
        gridView.enabled = table.active;

        // An unmeasured layout reports width 0, so the screen width is used in its place.
        int width = layout.getWidth();
        if (width == 0) width = getScreenWidth(ctx);
        // Cells are square; for example width 1080, maxPick 10 and 33 labels give cellWidth 108,
        // rows ceil(3.3) = 4 and height 432.
        float cellWidth = (width * 1.0f) / (table.maxPick * 1.0f);
        double rows = Math.ceil(gridView.labels.length * 1.0f / (table.maxPick * 1.0f));
        int height = (int) (rows * cellWidth);

        // Resizes the existing layout params, so the container must already have params, which a
        // view inflated or added to a parent does.
        ViewGroup.LayoutParams p = layout.getLayoutParams();
        p.width = width;
        p.height = height;
        layout.setLayoutParams(p);

        layout.addView(gridView);
    }

    //绑定圆形球行
    public static void bindNumberBallRow(Context ctx, BallState table, LinearLayout layout, float size) {
        layout.removeAllViews();
        // Unlike bindBallRow, this leaves the container's size unchanged and passes the caller's
        // size to the view.
        CircleGridView circle = new CircleGridView(ctx);

        if (table.colorType == BallColor.RED) {
            circle.ballColor = R.color.ball_red_1;
            circle.textColor = R.color.ballText_red_1;
        }
        else {
            circle.ballColor = R.color.ball_blue_1;
            circle.textColor = R.color.ballText_blue_1;
        }
        circle.columns = table.maxPick;
        circle.labels = table.labels;
        circle.size = size;

        layout.addView(circle);
    }
    //创建普通表格视图
    public static View createTableCell(Context ctx, int width, int height, ArrayList contents, ArrayList titles, ArrayList columnWidths, int style, int fontSize) {
        // Stores the given lists themselves on the view, so later changes to them reach the table;
        // all colours are resource ids.
        LotteryTableView view = new LotteryTableView(ctx);
        view.highlightColor = R.color.cellColor_Selected;
        view.borderColor = R.color.cellColor_unSelected;
        view.accentColor = R.color.textColor_Selected;
        view.textColor = R.color.tableTitleColor;
        view.gridColor = R.color.lineColor;

        view.rows = contents;
        view.headers = titles;
        view.columnWidths = columnWidths;
        view.mode = style;
        view.textSize = fontSize;

        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        return view;
    }
    //创建可选表格视图
    public static View createSelectableCell(Context ctx, int width, int height, ArrayList contents, ArrayList titles, ArrayList columnWidths, boolean highlight, int lotteryType, ArrayList markRows, int textSize, boolean enableSelection) {
        LotteryBallTableView view = new LotteryBallTableView(ctx);
        view.highlightColor = R.color.cellColor_Selected;
        view.borderColor = R.color.cellColor_unSelected;
        view.accentColor = R.color.textColor_Selected;
        view.textColor = R.color.tableTitleColor;
        view.lineColor = R.color.lineColor;

        view.rows = contents;
        view.headers = titles;
        view.columnWidths = columnWidths;
        view.highlightSelected = highlight;
        view.lotteryType = lotteryType;
        view.markRows = markRows;
        view.enabledMarks = enableSelection;
        view.textSize = textSize;

        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    /**
     * A spinner with no selection, such as one with an empty adapter, yields the default.
     */
    public static String getSelectedText(Spinner spinner, String defaultValue) {
        return (spinner.getSelectedItem() != null) ? spinner.getSelectedItem().toString() : defaultValue;
    }

    public static int getSelectedInt(Spinner spinner, int defaultValue) {
        // The selected text goes to LotteryUtils.parseIntOrDefault with the same default.
        return (spinner.getSelectedItem() != null) ? LotteryUtils.parseIntOrDefault(spinner.getSelectedItem().toString(), defaultValue) : defaultValue;
    }

    //获取当前设备屏幕宽度
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static TextView createTextView(Context ctx) {
        // AbsListView params suit views returned by adapters for list rows; the padding values are
        // pixels.
        AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textview = new TextView(ctx);
        textview.setLayoutParams(layoutParam);

        textview.setPadding(15, 15, 0, 15);
        textview.setTextSize(14);
        return textview;
    }
    //测量文本宽度
    public static float measureTextWidth(String text, int fontSize) {
        TextPaint p = new TextPaint();
        // TextPaint.setTextSize takes pixels, whereas TextView.setTextSize takes sp, so this width
        // matches a TextView only at a density where the two units are equal.
        p.setTextSize(fontSize);

        return p.measureText(text);
    }
    //关闭进度框，忽略关闭时的异常
    public static void dismissDialog(Context ctx, ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
            }
        }
   }
    //用数字范围填充下拉框
    public static void fillNumberSpinner(Context ctx, Spinner spinner, int minValue, int maxValue, int defaultDiff) {
        // When minValue exceeds maxValue, both become 0 and the spinner gets the single item "0".
        if (minValue > maxValue) {
            minValue = 0;
            maxValue = minValue;
        }

        int count = maxValue - minValue + 1;
        String[] items = new String[count];

        for (int i = minValue; i <= maxValue; i++) {
            items[i-minValue] = i+ "";
        }

        int selected = 0;
        if (count != 1) {
            int diff = defaultDiff - minValue;
            // defaultDiff is a value, not an index: min 1, max 33, defaultDiff 6 gives diff 5, and
            // 32 >= 5 selects index 5, the item "6"; a defaultDiff above max selects the last
            // item.
            selected = ((maxValue - minValue) >= diff ? diff : count - 1);
        }

        setSpinnerItems(ctx, spinner, items, selected);
    }
    //用统一样式为下拉框设置内容
    public static void setSpinnerItems(Context ctx, Spinner spinner, String[] values, int defaultIdx) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, values);
        // The closed spinner uses the platform item layout, while the open list uses the app's
        // spinner_text layout.
        adapter.setDropDownViewResource(R.layout.spinner_text);

        spinner.setAdapter(adapter);
        spinner.setSelection(defaultIdx, true);
    }

    public static void styleOrangeButton(MyButton btn) {
        btn.setTextColori(Color.WHITE);
        btn.setTextSize(15);
        btn.setBackgroundResource(R.drawable.shape_button);
        btn.setFillet(true);
        btn.setRadius(8);
        btn.setBackColor(Color.parseColor("#FE9A2E"));
        btn.setBackColorSelected(Color.parseColor("#B45F04"));
        // Padding and the 5-unit side margins are pixels; the pressed colour is a darker orange.
        btn.setPadding(15, 10, 15, 10);

        ViewGroup.MarginLayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(5, 0, 5, 0);
        btn.setLayoutParams(layout);
    }
    public static void styleRedButton(MyButton btn) {
        btn.setTextColori(Color.WHITE);
        btn.setTextSize(16);
        btn.setFillet(true);
        btn.setRadius(8);
        btn.setBackColor(Color.parseColor("#ff7575"));
        btn.setBackColorSelected(Color.parseColor("#EA0000"));
        btn.setPadding(0, 15, 0, 15);

        // The 0.8 weight shares the row's space with weighted siblings in a LinearLayout.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
        btn.setLayoutParams(layout);
    }

    //展示进度提示框
    public static void showProgress(Context ctx, ProgressDialog progress, String message) {
        // Needs a live Activity: a ProgressDialog cannot be shown from another context or from a
        // finishing or destroyed activity.
        if (!(ctx instanceof Activity))
            return;
        Activity activity = (Activity)ctx;
        if (activity.isFinishing() || activity.isDestroyed())
            return;

        try {
            // Java passes the reference by value, so a dialog created here is seen only inside
            // this call, and the caller's variable stays null.
            if (progress == null) {
                progress = new ProgressDialog(activity);
                progress.setCancelable(true);
            }

            progress.setMessage(message);
            if (!progress.isShowing())
                progress.show();
        }
        catch (Exception ex) {
        }
    }
    //以对话框列出各组合的注数
    public static void showCountDialog(Context ctx, String message, ArrayList ret) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ret.size(); i++) {
            // Each entry must be a String[] with at least five values, which fill the format
            // placeholders in order, one line per entry.
            String[] row = (String[])ret.get(i);
            sb.append(String.format("%s选%s中%s保%s     %s注\n", row[0], row[1], row[2], row[3], row[4]));
        }

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.matrix_count, null);

        TextView infoContent = (TextView)view.findViewById(R.id.lbMatrixCount);
        infoContent.setText(sb);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(message);
        builder.setView(view);
        builder.setNegativeButton("关闭", null);
        builder.show();
    }
    //消息提示文本框
    public static void showMessage(Context ctx, String message) {
        try {
            new AlertDialog.Builder(ctx).setTitle("提示").setMessage(message).setNegativeButton("关闭", null).show();
        }
        catch (Exception ex) {
        }
    }

    //非付费会员选号上限提示，引导去注册、支付或刷新订单状态
    public static void showOrderNotice(Context ctx, boolean registered) {
        try {
            PreferencesHelper perf = new PreferencesHelper(ctx);
            Map orders = perf.getAllPreferences("neworder");
            // Not registered leads to registration. Registered users with saved "neworder"
            // preferences are sent to the member centre to refresh their orders, and registered
            // users without any are sent to order creation.
            String buttonText = ((registered) ? ((orders != null && orders.size() > 0) ? "去刷新" : "去支付") : "去注册");
            boolean b = (orders != null && orders.size() > 0);
            new AlertDialog.Builder(ctx).setTitle("提示").setMessage("非付费会员最多能选10个号码！如果已付款请进入会员中心刷新一下订单状态；如果还不是会员请先注册一个账号（新用户免费试用三天）。")
            .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener runs after this method has returned, outside the try,
                            // and it finishes the context as a BaseActivity, so the context must
                            // be one.
                            Intent intent = ((registered ? (!b ? new Intent(ctx, CreateOrder.class) : new Intent(ctx, MemberCenter.class)) : new Intent(ctx, Register.class)));
                            ctx.startActivity(intent);
                            ((BaseActivity)ctx).finish();
                        }
                    }
            ).setNegativeButton("关闭", null).show();
        }
        catch (Exception ex) {
        }
    }

}
