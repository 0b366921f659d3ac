/*
 * Generates, stores and filters lottery number combinations. Covering designs are built in stages:
 * index groups are enumerated, buildMatrixRows turns them into a cover matrix, and fillCellRegion
 * picks rows greedily. loadMatrixRows instead reads stored rank keys through the MatrixDatabase
 * helper and unranks them, and builds a matrix on the spot when the WSJZ catalogue returns
 * nothing. Index sets become real numbers or labels through mapToNumbers and mapToLabels, which
 * read 1-based indexes, and mapToNumbers rewrites the arrays in place. Candidate rows are then
 * narrowed by filterByHistory and matchRule, which decode underscore-separated condition strings
 * whose first part names a StatisticType. The format methods render such conditions as text, and
 * buildHitRateTable reports coverage percentages.
 */
package app.lottery;

import android.content.Context;
import android.util.Log;
import app.db.MatrixDatabase;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import app.lottery.types.SelectionType;
import app.lottery.types.StatisticType;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import model.CellRegion;
import model.Condition;
import model.Constants;
import model.MatrixInfo;
import model.PickConfig;

public class Combiner {
    /**
     * Database helper opened on matrixDB by the constructor; every catalogue, configuration and
     * draw-history lookup in this class goes through it.
     */
    MatrixDatabase dbHelper;
    /**
     * Kept from the constructor; in this class it is only handed to MatrixDatabase.
     */
    Context context;

    public Combiner(Context context) {
        this.context = context;
        dbHelper = new MatrixDatabase(context, "matrixDB");
    }

    // 两个下标给出两种排列，三个下标给出全部六种排列
    private void addPermutations(ArrayList list, int[] indexes, String[] labels) {
        // indexes must hold two or three 1-based positions into labels. Any length other than 2
        // takes the six-order branch, which reads exactly indexes[0] to indexes[2].
        if (indexes.length == 2) {
            list.add(new String[]{labels[indexes[0]], labels[indexes[1]]});
            list.add(new String[]{labels[indexes[1]], labels[indexes[0]]});
        } else {
            // Each row of orders is one permutation of positions 0 to 2. For indexes [3,5,7] the
            // row {1,2,0} adds labels[5], labels[7], labels[3].
            int[][] orders = new int[][]{{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
            for (int i = 0; i < 6; i++) {
                String[] row = new String[3];
                for (int j = 0; j < 3; j++) row[j] = labels[indexes[orders[i][j]]];
                list.add(row);
            }
        }
    }

    // type为0时range是[最小,最大]，否则是可选值列表
    private boolean inRange(int type, int value, int[] range, boolean include) {
        // With type 0 the bounds are inclusive, so range [2,4] accepts 2, 3 and 4. In list mode an
        // empty range never matches.
        boolean found;
        if (type == 0) {
            found = value >= range[0] && value <= range[1];
        } else {
            found = false;
            for (int v : range) {
                if (v == value) {
                    found = true;
                    break;
                }
            }
        }
        // include false inverts the test. With type 0, range [2,4] and value 5, found is false and
        // the method returns true.
        return include ? found : !found;
    }

    /**
     * Builds the 中x保y prize labels that listPrizeLabels uses for M_11_5. For RENXUAN with
     * style_bet below 5 there is one label for each x from style_bet+1 to 5, all guaranteeing
     * style_bet, so style_bet 3 gives 中4保3 and 中5保3. Any other selection type below 5 gives just
     * 中b保b, and style_bet 5 or more gives 中5保5.
     */
    private String[] buildCenterLabels(SelectionType style_selection, int style_bet) {
        ArrayList arr = new ArrayList();
        String s;
        if (style_bet < 5) {
            if (style_selection == SelectionType.RENXUAN) for (int i = style_bet + 1; i <= 5; i++)
                arr.add("中" + i + "保" + style_bet);
            else {
                s = "中" + style_bet + "保" + style_bet;
                arr.add(s);
            }
        } else {
            s = "中" + 5 + "保" + 5;
            arr.add(s);
        }
        int n = arr.size();
        String[] r = new String[n];

        for (int i = 0; i < n; i++) r[i] = (String) arr.get(i);
        return r;
    }

    // 去掉胆码和拖码后剩余的号码
    private int[] excludeNumbers(int[] all, int[] fixed, int[] optional) {
        // rest is sized by subtracting both lengths, so fixed and optional must be disjoint and
        // every value in them must occur in all for the kept numbers to fill it exactly.
        int[] rest = new int[all.length - fixed.length - optional.length];
        // Both arrays are sorted in place, so callers see fixed and optional reordered afterwards.
        // The sorted order is what binarySearch needs.
        LotteryUtils.insertionSort(fixed);
        LotteryUtils.insertionSort(optional);
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            int inFixed = fixed.length > 0 ? LotteryUtils.binarySearch(fixed, 0, fixed.length - 1, all[i]) : -1;
            // optional is only searched when the value is not fixed. Example: all 1 to 6, fixed
            // [2] and optional [5,3] leave rest [1,4,6].
            int inOptional = optional.length > 0 && inFixed == -1
                    ? LotteryUtils.binarySearch(optional, 0, optional.length - 1, all[i]) : -1;
            if (inFixed == -1 && inOptional == -1) {
                rest[n] = all[i];
                n++;
            }
        }
        return rest;
    }

    /**
     * True only when every element is strictly greater than the one before it, so equal neighbours
     * fail. Arrays of zero or one element count as ascending.
     */
    private boolean isAscending(int[] w) {
        boolean ascending = true;
        for (int i = 1; i < w.length; i++) {
            ascending = ascending && w[i] - w[i - 1] > 0;
            if (!ascending) break;
        }
        return ascending;
    }

    /**
     * Takes the last decimal digit of each value and keeps the order: 23 gives 3 and 7 gives 7.
     */
    public int[] lastDigits(int[] w) {
        int[] t = new int[w.length];
        for (int i = 0; i < w.length; i++) t[i] = w[i] % 10;
        return t;
    }

    // 获取中奖个数数组
    public String[] splitZhongbao(String s) {
        // Turns a label such as 中5保4 into 5_4 and splits it, giving the two strings 5 and 4.
        s = s.replace("中", "").replace("保", "_");
        return s.split("_");
    }

    /**
     * Renders array1 as plain or numbered text lines; each line can be followed by separator and
     * the matching array2 entry. from and to are 1-based and inclusive. A null or empty array1
     * gives an empty string. array2 may be null or shorter, and lines past its end show array1
     * alone.
     */
    public String formatLines(String[] array1, String[] array2, boolean fgLine, boolean fgSequence, int style, boolean fgBreak, String separator, int from, int to) {
        if (array1 == null || array1.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        int n = array1.length;
        String s;
        // Style 0 deletes the spaces inside each entry, style 1 leaves entries untouched, and any
        // other style turns spaces into commas. s is reused as the line prefix further down.
        if (style == 0) s = "";
        else s = ",";

        String[] ar1 = new String[array1.length];
        String[] ar2 = new String[array2 == null ? 0 : array2.length];

        for (int i = 0; i < ar1.length; i++) {
            ar1[i] = style == 1 ? array1[i] : array1[i].replace(" ", s);
            if (fgLine && i < ar2.length) {
                ar2[i] = style == 1 ? array2[i] : array2[i].replace(" ", s);
            }
        }

        // Converts from to a 0-based start and clamps to to the array length. With from 1, to 10
        // and seven entries, entries 0 to 6 are printed; a start past the end prints nothing.
        from = Math.max(0, from - 1);
        to = Math.min(n, to);
        for (int i = from; i < to; i++) {
            s = fgSequence ? ((i + 1) + "）") : "";
            sb.append((fgLine && i < ar2.length) ? (s + ar1[i] + separator + ar2[i]) : (s + ar1[i]));
            sb.append("\n");

            // With fgBreak an extra blank line follows every fifth entry. The count goes by
            // absolute position i+1, not by lines printed.
            if (fgBreak && (i + 1) % 5 == 0) sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Builds the row sets (areaA) and column sets (areaB) that fillMatrix turns into a cover
     * matrix. Without styleSortRedBalls there are preMaxIndex groups of
     * preMaxLength/selectedLength consecutive indexes each; otherwise group i holds
     * styleSortRedBalls[i] consecutive indexes. Columns take one index from each group of every
     * numPrizeInPre-group choice. Rows take one index from each group when preMaxIndex equals
     * selectedLength, and otherwise come from expandIndexSets.
     */
    public static void generateCombinations(int preMaxLength, int preMaxIndex, int numPrizeInPre, int numSelectedInPre, int selectedLength, ArrayList areaA, ArrayList areaB, int[] styleSortRedBalls) {
        int num1;
        int runCount = 0;
        int[][] indexGroups = new int[preMaxIndex][];
        if (styleSortRedBalls == null) {
            // Integer division: preMaxLength 10 and selectedLength 3 give groups of 3, so an index
            // beyond the last full group is not used.
            num1 = preMaxLength / selectedLength;
        } else num1 = styleSortRedBalls.length;

        if (styleSortRedBalls == null) {
            for (int i = 0; i < preMaxIndex; i++) {
                int[] t = new int[num1];
                for (int j = 0; j < num1; j++) {
                    // Group i holds i*num1+1 to i*num1+num1, so with num1 3 group 1 is [4,5,6].
                    t[j] = (i * num1) + j + 1;
                }
                indexGroups[i] = t;
            }

            // Every choice of numPrizeInPre groups out of preMaxIndex adds the product of its
            // groups.
            areaB.addAll(expandIndexSets(preMaxIndex, numPrizeInPre, num1, indexGroups));

        } else {
            for (int i = 0; i < preMaxIndex; i++) {
                // runCount carries on across groups, so sizes [2,3] give groups [1,2] and [3,4,5].
                int[] t = new int[styleSortRedBalls[i]];
                for (int j = 1; j <= styleSortRedBalls[i]; j++) {
                    runCount++;
                    t[j - 1] = runCount;
                }
                indexGroups[i] = t;
            }

            // Rows of groupChoices are 1-based group numbers, hence the -1 when indexing. count is
            // the number of such rows.
            int[][] groupChoices = LotteryUtils.combinationMatrix(preMaxIndex, numPrizeInPre);
            long count = LotteryUtils.lookupBinomial(preMaxIndex, numPrizeInPre);

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < numPrizeInPre; j++) {
                    int size = styleSortRedBalls[groupChoices[i][j] - 1];
                }
            }
            //生成区域B
            for (int i = 0; i < count; i++) {
                int[][] temp = new int[numPrizeInPre][];
                for (int j = 0; j < numPrizeInPre; j++) {
                    temp[j] = indexGroups[groupChoices[i][j] - 1];
                    int size = styleSortRedBalls[groupChoices[i][j] - 1];
                }
                // Each chosen set of groups adds every way of taking one index from each of its
                // groups.
                areaB.addAll(LotteryUtils.cartesianProduct(temp));

            }
        }

        // When there are as many groups as selected positions, a row is one index from each group.
        // Groups [1,2] and [3,4,5] give six rows.
        if (preMaxIndex == selectedLength) {
            areaA.addAll(LotteryUtils.cartesianProduct(indexGroups));
        } else {
            areaA.addAll(expandIndexSets(selectedLength, preMaxIndex, num1, indexGroups));
        }
    }

    /**
     * fillMatrix uses this variant when numPrizeInPre exceeds preMaxIndex. numPrizeInPre groups
     * are built from styleSortRedBalls, which must be non-null here, and the roles swap: rows come
     * from every choice of preMaxIndex groups, and columns take one index from each of all groups.
     */
    public static void generateCombinationsSmall(int preMaxLength, int preMaxIndex, int numPrizeInPre, int numSelectedInPre, int selectedLength, ArrayList areaA
            , ArrayList areaB, int[] styleSortRedBalls) {

        int runCount = 0;
        int[][] indexGroups = new int[numPrizeInPre][];
        if (styleSortRedBalls == null) {
            int num1 = preMaxLength / selectedLength;
        }

        for (int i = 0; i < numPrizeInPre; i++) {
            // Same consecutive numbering as generateCombinations: sizes [1,2,2] give [1], [2,3]
            // and [4,5].
            int[] t = new int[styleSortRedBalls[i]];
            for (int j = 1; j <= styleSortRedBalls[i]; j++) {
                runCount++;
                t[j - 1] = runCount;
            }
            indexGroups[i] = t;
        }

        // Chooses preMaxIndex of the numPrizeInPre groups; rows of groupChoices are 1-based group
        // numbers.
        int[][] groupChoices = LotteryUtils.combinationMatrix(numPrizeInPre, preMaxIndex);
        long count = LotteryUtils.lookupBinomial(numPrizeInPre, preMaxIndex);

        for (int i = 0; i < count; i++) {
            for (int j = 0; j < preMaxIndex; j++) {
                int size = styleSortRedBalls[groupChoices[i][j] - 1];
            }
        }
        for (int i = 0; i < count; i++) {
            int[][] temp = new int[preMaxIndex][];
            for (int j = 0; j < preMaxIndex; j++) {
                temp[j] = indexGroups[groupChoices[i][j] - 1];
                int size = styleSortRedBalls[groupChoices[i][j] - 1];
            }
            areaA.addAll(LotteryUtils.cartesianProduct(temp));

        }

        // Columns are single products over all groups, so their count is the product of the group
        // sizes, 4 for sizes [1,2,2].
        areaB.addAll(LotteryUtils.cartesianProduct(indexGroups));

    }

    // 从n组中选m组，再取各组号码的笛卡尔积
    public static ArrayList expandIndexSets(int n, int m, int num, int[][] baseIndexSet) {
        // Rows of indexArray are 1-based choices of m out of n groups, so baseIndexSet needs at
        // least n entries, and the result follows the order of the choices. Example: n 3, m 2 and
        // groups [1,2], [3,4], [5,6]. The choice {1,3} adds the four pairs made of one of 1 and 2
        // and one of 5 and 6.
        ArrayList r = new ArrayList();
        int[][] indexArray = LotteryUtils.combinationMatrix(n, m);
        int count = (int) LotteryUtils.lookupBinomial(n, m);
        int row = (int) (Math.pow(num, m)) * count;
        int[][] rsArrays = new int[row][m];

        for (int i = 0; i < count; i++) {
            int[][] selectedBases = new int[m][];
            for (int j = 0; j < m; j++) {
                selectedBases[j] = baseIndexSet[indexArray[i][j] - 1];
            }

            r.addAll(LotteryUtils.cartesianProduct(selectedBases));
        }
        return r;
    }

    /**
     * Describes an odd-even position condition. array[3] equal to 0 means include. array[4] holds
     * |-separated patterns of comma-separated 0, 1 or 2 values, each with at least styleMatrixType
     * entries. The patterns are transposed, so position i collects the i-th value of every pattern
     * and is labelled by parityLabel.
     */
    public static String formatGroupPositions(int styleMatrixType, String[] array, boolean fgLine) {

        boolean fgHave = array[3].equals("0");
        String[] styleMatrixInclude = array[4].split("\\|");
        ArrayList arr1 = new ArrayList();
        ArrayList arr2 = new ArrayList();//每一组
        for (int i = 0; i < styleMatrixInclude.length; i++) arr1.add(styleMatrixInclude[i].split(","));

        // Example: array[4] 0,1|1,1 with styleMatrixType 2 gives position 1 the string 01,
        // labelled 不限, and position 2 the string 11, labelled 奇数.
        for (int i = 0; i < styleMatrixType; i++) {
            String[] x = new String[arr1.size()];
            for (int j = 0; j < arr1.size(); j++) {
                x[j] = ((String[]) arr1.get(j))[i];
            }
            arr2.add(x);
        }

        StringBuilder sb = new StringBuilder();
        // Line mode indents by six spaces and ends each entry with CRLF; compact mode separates
        // entries with semicolons. Each format method here begins its text with a CRLF.
        String prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        for (int i = 0; i < arr2.size(); i++) {
            sb.append(String.format("%s第%s位:%s%s", prefix, i + 1, fgHave ? "包含" : "排除",
                    parityLabel(LotteryUtils.joinArray("", (String[]) arr2.get(i)))));
            sb.append(fgLine ? "\r\n" : ";");
        }
        return sb.toString();
    }

    public static String formatSeparated(String[] array, boolean fgLine) {
        // Only array[3] is read; its |-separated parts are joined with 、 on one indented line.
        String[] styleMatrixInclude = array[3].split("\\|");
        StringBuilder sb = new StringBuilder();
        String prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        sb.append(String.format("%s%s", prefix, LotteryUtils.joinArray("、", styleMatrixInclude)));
        return sb.toString();
    }

    public static String formatCombinations(String[] array, boolean fgLine) {

        // array[3] equal to 0 picks 包含 and anything else picks 排除, for every listed combination.
        // Entries that are exactly -1 are left out.
        boolean fgExcept = array[3].equals("0");
        String[] styleMatrixInclude = array[4].split("\\|");
        StringBuilder sb = new StringBuilder();
        String prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        for (int i = 0; i < styleMatrixInclude.length; i++) {
            if (styleMatrixInclude[i].equals("-1")) continue;
            sb.append(String.format("%s%s组合 %s", prefix, fgExcept ? "包含" : "排除", styleMatrixInclude[i]));
            sb.append(fgLine ? "\r\n" : ";");
        }
        return sb.toString();
    }

    public static String formatTailPositions(String[] array, boolean fgLine) {

        // tails[i] and modes[i] describe position i+1, so modes needs an entry for each position
        // that is not -1. A position marked -1 is skipped but still takes up its position number.
        String[] tails = array[2].split("\\|");
        String[] modes = array[3].split("\\|");

        StringBuilder sb = new StringBuilder();
        String prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        for (int i = 0; i < tails.length; i++) {
            if (tails[i].equals("-1")) continue;
            sb.append(String.format("%s第%s位尾数%s%s", prefix, i + 1,
                    modes[i].equals("0") ? "包含" : "排除",
                    tails[i]));
            sb.append(fgLine ? "\r\n" : ";");
        }
        return sb.toString();
    }

    public static String formatPositions(String[] array, boolean fgLine) {
        // Same layout as formatTailPositions with whole numbers instead of tails. array[2] holds
        // the values per position, and array[3] holds the mode per position, where 0 is 包含.
        String[] numbers = array[2].split("\\|");
        String[] modes = array[3].split("\\|");
        StringBuilder sb = new StringBuilder();
        String prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i].equals("-1")) continue;
            sb.append(String.format("%s第%s位号码%s%s", prefix, i + 1,
                    modes[i].equals("0") ? "包含" : "排除",
                    numbers[i]));
            sb.append((fgLine) ? "\r\n" : ";");
        }
        return sb.toString();
    }

    public static String formatRanges(int num, String[] array, boolean fgLine) {
        // array[4] lists ranges as lo,hi pairs and array[5] the allowed counts for each range.
        // Both are parsed before the length check, and an unequal number of ranges and count lists
        // yields an empty string.
        boolean fgHave = array[3].equals("0");
        String[] styleMatrixInclude = array[4].split("\\|");
        ArrayList arr1 = new ArrayList();
        for (int i = 0; i < styleMatrixInclude.length; i++)
            arr1.add(LotteryUtils.parseIntArray(styleMatrixInclude[i].split(",")));

        String[] styleMatrixNum = array[5].split("\\|");
        ArrayList arr2 = new ArrayList();
        for (int i = 0; i < styleMatrixNum.length; i++)
            arr2.add(LotteryUtils.parseIntArray(styleMatrixNum[i].split(",")));
        if (styleMatrixInclude.length != styleMatrixNum.length) return "";

        String prefix, str1, s;
        StringBuilder sb = new StringBuilder();
        prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        for (int i = 0; i < arr1.size(); i++) {
            // Only the first two values of each range are shown, as (lo-hi).
            str1 = String.format("(%s-%s)", ((int[]) arr1.get(i))[0],
                    ((int[]) arr1.get(i))[1]);
            s = str1 + "出号个数" + (fgHave ? "包含" : "排除") + " ";
            // The allowed counts pass through LotteryUtils.distinctSorted with num before being
            // joined with commas.
            s += LotteryUtils.joinIntArray(",", LotteryUtils.distinctSorted((int[]) arr2.get(i), num), false);
            sb.append(String.format("%s%s个", prefix, s));
            sb.append(fgLine ? "\r\n" : ";");
        }
        return sb.toString();
    }

    public static String formatRoutes(int num, String[] array, boolean fgLine) {
        // array[4] holds one comma list of allowed counts per route. Route labels count from 0, so
        // the first list is shown as 0路, the same order matchZot uses for remainders 0, 1 and 2.
        boolean fgHave = array[3].equals("0");
        String[] styleMatrixInclude = array[4].split("\\|");
        ArrayList arr1 = new ArrayList();
        for (int i = 0; i < styleMatrixInclude.length; i++)
            arr1.add(LotteryUtils.parseIntArray(styleMatrixInclude[i].split(",")));

        StringBuilder sb = new StringBuilder();
        String prefix = fgLine ? LotteryUtils.spaces(6) : "";
        sb.append("\r\n");
        for (int i = 0; i < arr1.size(); i++) {
            sb.append(String.format("%s%s路%s%s个", prefix, i, fgHave ? "包含" : "排除",
                    LotteryUtils.joinIntArray(",", LotteryUtils.distinctSorted((int[]) arr1.get(i), num), false)));
            sb.append(fgLine ? "\r\n" : ";");
        }
        return sb.toString();
    }

    /**
     * The input is a string of 0, 1 and 2 digits. Any 2, or both a 0 and a 1, gives 不限. Only 0s
     * give 偶数. Everything else gives 奇数, including a string of only 1s and one with none of these
     * digits. Example: 00 is 偶数 and 011 is 不限.
     */
    public static String parityLabel(String s) {
        return s.indexOf("2") > -1 || (s.indexOf("0") > -1 && s.indexOf("1") > -1) ? "不限" : ((s.indexOf("0") > -1) ? "偶数" : "奇数");
    }

    public int calcSpan(int[] w, boolean scanMinMax) {
        int k;
        // With scanMinMax true, max and min are scanned, so order does not matter, but values must be below
        // 99. With scanMinMax false it takes last minus first, which needs sorted input.
        if (scanMinMax) {
            k = 99;
            int m = -1;
            for (int i = 0; i < w.length; i++) {
                if (w[i] > m) m = w[i];
                if (w[i] < k) k = w[i];
            }
            // An empty array returns -100 in this branch, since m stays -1 and k stays 99.
            return m - k;
        } else return Math.abs(w[w.length - 1] - w[0]);
    }

    public int maxGap(int[] w) {
        // Returns the largest step between neighbours, which is meaningful for ascending input:
        // [1,4,10] gives 6. Fewer than two values, or only non-positive steps, return 0.
        int m1 = 0;
        for (int i = 1; i < w.length; i++) {
            if ((w[i] - w[i - 1]) > m1) m1 = w[i] - w[i - 1];
        }
        return m1;
    }

    public int minGap(int[] w) {
        // Returns the smallest step between neighbours: [1,4,10] gives 3. It returns 99 when there
        // are fewer than two values.
        int m2 = 99;
        for (int i = 1; i < w.length; i++) {
            if ((w[i] - w[i - 1]) < m2) m2 = w[i] - w[i - 1];
        }
        return m2;
    }

    public int countEven(int[] w) {
        // Complement of countOddValues. A negative odd value leaves remainder -1, which is
        // non-zero, so it counts as odd too.
        int k = countOddValues(w);
        return w.length - k;
    }

    public int countOddValues(int[] w) {
        int k = 0;
        for (int i = 0; i < w.length; i++) {
            if (w[i] % 2 != 0) k++;
        }
        return k;
    }

    public int countPrimes(int[] w) {
        // flag has 81 slots, so every value must lie in 0 to 80. The list includes 1, so 1 counts
        // along with the primes up to 79: [1,4,7] gives 2.
        int k = 0;
        int[] flag = new int[81];
        int[] temp = new int[]{1, 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79};
        for (int j = 0; j < temp.length; j++) flag[temp[j]] = j + 1;
        for (int i = 0; i < w.length; i++) k += (flag[w[i]] > 0) ? 1 : 0;
        return k;
    }

    public int countNonPrime(int[] w) {
        int k = countPrimes(w);
        return w.length - k;
    }

    /**
     * MAXNUM uses this as the largest number, which holds only for rows sorted ascending.
     */
    public int lastValue(int[] w) {
        return w[w.length - 1];
    }

    public int[] toParityMask(int[] w) {
        int[] t = new int[w.length];
        // Gives 0 for even and 1 for odd, the coding matchOddEvenPosition compares against; a
        // negative odd value also maps to 1.
        for (int i = 0; i < w.length; i++) t[i] = (w[i] % 2 == 0) ? 0 : 1;
        return t;
    }

    public int countAboveHalf(int[] w, int scope) {
        // Values at or above scope/2+1 count as big: scope 33 gives 17, scope 35 gives 18 and
        // scope 10 gives 6.
        int half = scope / 2 + 1;
        int k = 0;
        for (int i = 0; i < w.length; i++) {
            if (w[i] >= half) k++;
        }
        return k;
    }

    public int countBelowHalf(int[] w, int scope) {
        // Counts every value that countAboveHalf does not, so the two results add up to the array
        // length.
        int k = countAboveHalf(w, scope);
        return w.length - k;
    }

    public ArrayList distinctLastDigits(int[] w) {
        // Returns the distinct last digits in ascending order: [3,13,25] gives [3,5].
        ArrayList t = new ArrayList();
        int[] flag = new int[10];
        for (int i = 0; i < w.length; i++) flag[w[i] % 10]++;
        for (int j = 0; j < 10; j++) if (flag[j] > 0) t.add(j);
        return t;
    }

    public int sumTailMod(int[] w) {
        // Returns the last digit of the total: 1+12+27 is 40, giving 0.
        int k = 0;
        for (int a : w) k += a;
        return k % 10;
    }

    public int sumDigitTails(int[] w) {
        // Adds the last digits without reducing the total: [1,12,27] gives 1+2+7 = 10.
        int k = 0;
        for (int i = 0; i < w.length; i++) k += w[i] % 10;
        return k;
    }

    public int averageRounded(int[] w) {
        // The mean is taken in float and rounded by Math.round, which rounds halves up, so [1,2]
        // gives 2. An empty array gives 0.
        float k = 0;
        for (int a : w) k += a;
        k = (w.length > 0) ? (k / w.length) : 0;
        return Math.round(k);
    }

    public int[] countInRanges(int[] w, ArrayList scope) {
        // Each range is an inclusive [lo,hi] pair. A value inside two overlapping ranges counts in
        // both, and a value outside every range is not counted.
        int[] t = new int[scope.size()];
        for (int a : w) {
            for (int i = 0; i < scope.size(); i++)
                if (a >= ((int[]) scope.get(i))[0] && a <= ((int[]) scope.get(i))[1]) t[i]++;
        }
        return t;
    }

    public int countTailBuckets(int[] w) {
        // Counts distinct last digits by marking a 10-slot table: [3,13,25] gives 2.
        int[] temp = new int[10];
        for (int j = 0; j < w.length; j++) temp[w[j] % 10] = 1;
        int m = 0;
        for (int a : temp) m += a;
        return m;
    }

    public int sumValues(int[] w) {
        int m = 0;
        for (int j = 0; j < w.length; j++) m += w[j];
        return m;
    }

    public int calcAcValue(int[] w) {
        // AC value: the number of distinct differences among all pairs of values, minus (count-1).
        // The pairs start as 1-based positions from generateIndexSets and are overwritten with the
        // values they point at.
        ArrayList areaA = generateIndexSets(w.length, 2);
        for (int j = 0; j < areaA.size(); j++) {
            ((int[]) areaA.get(j))[0] = w[((int[]) areaA.get(j))[0] - 1];
            ((int[]) areaA.get(j))[1] = w[((int[]) areaA.get(j))[1] - 1];
        }
        // temp has 80 slots, so every pairwise difference must be below 80. Example [1,2,4]: the
        // differences 1, 3 and 2 are distinct, so the result is 3-2 = 1.
        int[] temp = new int[80];
        for (int k = 0; k < areaA.size(); k++)
            temp[Math.abs(((int[]) areaA.get(k))[1] - ((int[]) areaA.get(k))[0])] = 1;
        int m = 0;
        for (int a : temp) m += a;
        return m - (w.length - 1);
    }

    // 按字典序生成从m个下标(从1开始)中选n个的全部组合
    public ArrayList generateIndexSets(int m, int n) {
        // runCount is C(m,n), and each new row is derived from the row before it, position by
        // position. Example with m 4 and n 2: [1,2], [1,3], [1,4], [2,3], [2,4], [3,4].
        int runCount = (int) LotteryUtils.lookupBinomial(m, n);

        ArrayList t = new ArrayList();
        // With n 1 the rows are simply [1] to [m].
        if (n == 1) {
            for (int i = 0; i < runCount; i++) {
                t.add(new int[]{i + 1});
            }
            return t;
        }

        // The first row is 1 to n, the smallest choice in lexicographic order.
        t.add(new int[n]);
        for (int i = 0; i < n; i++) {
            ((int[]) t.get(0))[i] = i + 1;
        }

        for (int i = 1; i < runCount; i++) {
            t.add(new int[n]);
            for (int j = 1; j < n + 1; j++) {
                if (j == 1) {
                    // The first position moves up when the previous row's second position had
                    // reached its maximum m-n+2. With m 4 and n 2, the row after [1,4] starts with
                    // 2.
                    if (((int[]) t.get(i - 1))[1] == m - n + 2) {
                        ((int[]) t.get(i))[0] = ((int[]) t.get(i - 1))[0] + 1;
                    } else ((int[]) t.get(i))[0] = ((int[]) t.get(i - 1))[0];

                } else if (j == n) {
                    // The last position restarts just past the new second-to-last value when the
                    // previous row ended in m, and otherwise grows by one. So [1,4] is followed by
                    // [2,3].
                    if (((int[]) t.get(i - 1))[n - 1] == m)
                        ((int[]) t.get(i))[n - 1] = ((int[]) t.get(i))[n - 2] + 1;
                    else ((int[]) t.get(i))[n - 1] = ((int[]) t.get(i - 1))[n - 1] + 1;
                } else if (j > 1 && j < n) {
                    // A middle position keeps or advances its value only when the position to its
                    // left is unchanged and it has not reached its maximum m-n+j. It advances when
                    // the position to its right had reached its own maximum. In every other case
                    // it restarts just past its left neighbour.
                    if (((int[]) t.get(i))[j - 2] == ((int[]) t.get(i - 1))[j - 2] && (((int[]) t.get(i - 1))[j - 1] != m - n + j)) {
                        if (((int[]) t.get(i - 1))[j] == 1 + (m - n + j))
                            ((int[]) t.get(i))[j - 1] = ((int[]) t.get(i - 1))[j - 1] + 1;
                        else ((int[]) t.get(i))[j - 1] = ((int[]) t.get(i - 1))[j - 1];

                    } else ((int[]) t.get(i))[j - 1] = ((int[]) t.get(i))[j - 2] + 1;

                }
            }
        }
        return t;
    }

    public int countTailGroups(int[] w) {
        // Counts last digits shared by two or more values: [3,13,5,15,7] gives 2.
        int[] runCount = new int[10];
        for (int i = 0; i < w.length; i++) {
            runCount[w[i] % 10]++;
        }
        int m = 0;
        for (int i = 0; i < runCount.length; i++) {
            if (runCount[i] > 1) m++;
        }
        return m;
    }

    public int countLastRepeats(ArrayList A, int[] B) {
        // A holds the digits 0 to 9 built by uniqueDigitsList from the previous draw. A slot
        // starts at 1 when its digit is in A and grows with every value of B ending in it, so a
        // slot of 2 or more marks a shared digit. Example A [3,5], B [13,23,4]: slot 3 reaches 3
        // and slot 5 stays 1, giving 1.
        int[] results = new int[10];
        for (int i = 0; i < A.size(); i++) results[(Integer) A.get(i)] = 1;
        for (int i = 0; i < B.length; i++) results[B[i] % 10] += results[B[i] % 10] >= 1 ? 1 : 0;
        int result = 0;
        for (int i = 0; i < results.length; i++) result += results[i] >= 2 ? 1 : 0;
        return result;
    }

    public ArrayList lastDigitRepeats(ArrayList A, int[] B) {
        // Same tally as countLastRepeats, but returns the shared digits in ascending order instead
        // of their count.
        ArrayList temp = new ArrayList();

        int[] results = new int[10];

        for (int i = 0; i < A.size(); i++) results[(Integer) A.get(i)] = 1;
        for (int i = 0; i < B.length; i++) results[B[i] % 10] += results[B[i] % 10] >= 1 ? 1 : 0;

        for (int i = 0; i < results.length; i++) {
            if (results[i] >= 2) temp.add(i);
        }
        return temp;
    }

    public ArrayList repeatedTails(int[] t) {
        // Returns the last digits that occur at least twice, in ascending order: [3,13,5] gives
        // [3].
        ArrayList n = new ArrayList();
        int[] runCount = new int[10];
        for (int i = 0; i < t.length; i++) {
            runCount[t[i] % 10]++;
        }
        for (int i = 0; i < runCount.length; i++) {
            if (runCount[i] > 1) n.add(i);
        }
        return n;
    }

    public ArrayList collectEvenPairs(int[] t) {
        // Records the index of the second value of each adjacent even pair: [2,4,6,7] gives [1,2].
        ArrayList n = new ArrayList() {
        };
        for (int i = 1; i < t.length; i++) {
            if ((t[i] % 2 == 0) && (t[i - 1] % 2 == 0)) n.add(i);
        }
        return n;
    }

    public ArrayList collectOddPairs(int[] t) {
        // Odd counterpart of collectEvenPairs: [1,3,5,8] gives [1,2].
        ArrayList n = new ArrayList() {
        };
        for (int i = 1; i < t.length; i++) {
            if ((t[i] % 2 != 0) && (t[i - 1] % 2 != 0)) n.add(i);
        }
        return n;
    }

    // 不在v中、但与v中某个号码相差1的号码个数
    public int countAdjacent(int[] w, int[] v) {
        // v must be sorted ascending for binarySearch. Values already in v are skipped, and each
        // other value counts once however many neighbours it has. Example w [4,5,9] and v [5,10]:
        // 5 is skipped, 4 and 9 count, giving 2.
        int k = 0;
        int j = v.length - 1;
        for (int i = 0; i < w.length; i++) {
            if (LotteryUtils.binarySearch(v, 0, j, w[i]) > -1) continue;
            for (int x : v) {
                if (Math.abs(w[i] - x) == 1) {
                    k++;
                    break;
                }
            }
        }
        return k;
    }

    public int countCommon(int[] w, int[] v) {
        // Each value of w counts once if it appears anywhere in v, so a value repeated in w counts
        // each time.
        int m = 0;
        for (int i = 0; i < w.length; i++) {
            for (int j = 0; j < v.length; j++) {
                if (w[i] == v[j]) {
                    m++;
                    break;
                }
            }
        }
        return m;
    }

    // 贪心选行：每轮选出覆盖未覆盖列最多的行，直到全部列被覆盖
    public static CellRegion fillCellRegion(CellRegion matrix) {
        // rowCount and columnCount are set by fillMatrix.
        // rawBytes marks covered columns with 1. Each row is [row key, cached cover count, covered
        // column indexes...].
        long m = matrix.rowCount;
        // The outer loop runs until a, the number of covered columns, reaches n. a grows by
        // lastMax, which by then equals the new cover count of the chosen row. Each round rescans
        // the rows, refreshes their cached counts and appends the best row's key to colList.
        long n = matrix.columnCount;
        byte[] flag = matrix.rawBytes;
        int[][] rr = matrix.matrixCells;
        long lastMax = 0L;
        int best = 0;
        for (long a = 0L; a != n; a += lastMax) {
            long max = 0L;
            int i;
            for (i = 0; i < m; i++) {
                // Rows already chosen or emptied have key 0 and are skipped. So are rows whose
                // cached count is below the current max: cached counts only shrink as columns get
                // covered, so such rows cannot win this round.
                if (rr[i][1] < max || rr[i][0] == 0) continue;

                int k = 0;
                for (int j = 2; j < rr[i].length; j++) {
                    if (flag[rr[i][j]] == 0) k++;
                }
                rr[i][1] = k;
                // A row with nothing left to cover is retired by zeroing its key.
                if (k == 0) {
                    rr[i][0] = 0;
                } else if (k > max) {
                    // 已达到上一轮的最大值，不可能更大，直接选用
                    if (k == lastMax) {
                        best = i;
                        break;
                    }
                    max = k;
                    best = i;
                }
            }
            // lastMax is replaced only after a full scan; after an early stop it already equals
            // the chosen row's count.
            if (i >= m) lastMax = max;

            // The chosen row's key is recorded and then zeroed, so the row is not picked again.
            long key = rr[best][0];
            matrix.colList.add(key);
            rr[best][0] = 0;

            // Marks every column of the chosen row as covered for the following rounds.
            for (int j = 2; j < rr[best].length; j++)
                flag[rr[best][j]] = 1;
        }

        return matrix;
    }

    // 每行: [行序号, 覆盖列数, 被覆盖的列下标...]
    public static int[][] buildMatrixRows(int[] combArgs, ArrayList rowSets, ArrayList columnSets) {
        // combArgs is {totalNum, preMatrix, preMatrixPrizeLevel, preNum}. A row covers a column
        // when the two share at least one subset of preNum elements. The test ranks subsets with
        // rankCombination over totalNum and compares the keys.
        int totalNum = combArgs[0];
        int preMatrix = combArgs[1];
        int preMatrixPrizeLevel = combArgs[2];
        int preNum = combArgs[3];

        int rowSubsetCount = (int) LotteryUtils.lookupBinomial(preMatrix, preNum);
        int colSubsetCount = (int) LotteryUtils.lookupBinomial(preMatrixPrizeLevel, preNum);
        LotteryUtils.lookupBinomial(totalNum, preMatrixPrizeLevel);
        // Size of the lookup table built for each row: one byte for each possible preNum-subset
        // key.
        int totalMPre = (int) LotteryUtils.lookupBinomial(totalNum, preNum);

        ArrayList rowSubsetIndexes = LotteryUtils.enumerateCombinations(preMatrix, preNum);
        ArrayList columnSubsetIndexes = LotteryUtils.enumerateCombinations(preMatrixPrizeLevel, preNum);

        ArrayList rows = new ArrayList();
        ArrayList colKeys = new ArrayList();
        int[] subset = new int[preNum];

        // For each column set, keys holds the ranks of all its preNum-subsets, taken at the
        // positions listed in columnSubsetIndexes.
        for (int c = 0; c < columnSets.size(); c++) {
            long[] keys = new long[colSubsetCount];
            for (int k = 0; k < colSubsetCount; k++) {
                for (int j = 0; j < preNum; j++) {
                    subset[j] = ((int[]) columnSets.get(c))[((int[]) columnSubsetIndexes.get(k))[j] - 1];
                }
                keys[k] = LotteryUtils.rankCombination(subset, totalNum, preNum);
            }
            colKeys.add(keys);
        }

        for (int g = 0; g < rowSets.size(); g++) {
            // The row key ranks the first preMatrix values of the row set. fillCellRegion later
            // records this key for the rows it chooses.
            int[] head = new int[preMatrix];
            for (int j = 0; j < preMatrix; j++) {
                head[j] = ((int[]) rowSets.get(g))[j];
            }
            int rowKey = (int) LotteryUtils.rankCombination(head, totalNum, preMatrix);

            int[] rowSubsetKeys = new int[rowSubsetCount];
            for (int k = 0; k < rowSubsetCount; k++) {
                for (int j = 0; j < preNum; j++) {
                    subset[j] = ((int[]) rowSets.get(g))[((int[]) rowSubsetIndexes.get(k))[j] - 1];
                }
                rowSubsetKeys[k] = (int) LotteryUtils.rankCombination(subset, totalNum, preNum);
            }

            // Subset keys index this array, so rankCombination must return values below
            // totalMPre.
            byte[] keyInRow = new byte[totalMPre];
            // Marks the keys of this row's subsets. With preNum 2, the row {1,2,3} marks {1,2},
            // {1,3} and {2,3}, so the column {2,3,7} is covered through {2,3}.
            for (int k = 0; k < rowSubsetCount; k++) keyInRow[rowSubsetKeys[k]] = 1;

            ArrayList row = new ArrayList();
            row.add(rowKey);
            row.add(0);

            int coverCount = 0;
            for (int k = 0; k < colKeys.size(); k++) {
                long[] keys = (long[]) colKeys.get(k);
                for (int j = 0; j < keys.length; j++) {
                    // Stops at the first shared subset, so each column index is added at most once
                    // per row.
                    if (keyInRow[(int) keys[j]] == 1) {
                        row.add(k);
                        coverCount += 1;
                        break;
                    }
                }
            }

            // The cover count goes into slot 1, after the row key in slot 0 and before the column
            // indexes.
            row.set(1, coverCount);
            rows.add(row);
        }
        int[][] arrData;
        arrData = new int[rows.size()][];
        // Each row list is unboxed into an int array; the arrays differ in length.
        for (int i = 0; i < rows.size(); i++) {
            int[] rData = new int[((ArrayList) rows.get(i)).size()];
            for (int j = 0; j < ((ArrayList) rows.get(i)).size(); j++) {
                rData[j] = ((Integer) ((ArrayList) rows.get(i)).get(j)).intValue();
            }
            arrData[i] = rData;
        }
        return arrData;
    }

    public static void fillMatrix(CellRegion matrix, int preMaxLength, int preMaxIndex, int numPrizeInPre, int numSelectedInPre, int selectedLength, int[] styleSortRedBalls) {
        ArrayList rowSets = new ArrayList();
        ArrayList columnSets = new ArrayList();
        // rowSets becomes the rows and columnSets the columns of the cover matrix. The Small
        // variant handles numPrizeInPre above preMaxIndex.
        if (numPrizeInPre <= preMaxIndex) {
            generateCombinations(preMaxLength, preMaxIndex, numPrizeInPre, numSelectedInPre, selectedLength, rowSets, columnSets, styleSortRedBalls);
        } else {
            generateCombinationsSmall(preMaxLength, preMaxIndex, numPrizeInPre, numSelectedInPre, selectedLength, rowSets, columnSets, styleSortRedBalls);
        }

        // The counts come from the generated sets. rawBytes starts all zero, so no column is
        // covered when fillCellRegion begins.
        matrix.rowCount = rowSets.size();
        matrix.columnCount = columnSets.size();
        matrix.rawBytes = new byte[(int) matrix.columnCount];

        // The argument order must match buildMatrixRows: totalNum, preMatrix, prize level, preNum.
        matrix.matrixCells = buildMatrixRows(new int[] {preMaxLength, preMaxIndex, numPrizeInPre, numSelectedInPre}
                , rowSets, columnSets);

    }

    public CellRegion createMatrix(int preMaxLength, int preMaxIndex, int numPrizeInPre, int numSelectedInPre, int selectedLength, int styleType, int[] styleSortRedBalls,
            int blueType) {
        // Builds the cover matrix with fillMatrix and then runs the greedy pick. The returned
        // region's colList holds the keys of the chosen rows in the order they were picked.
        CellRegion nmatrix = new CellRegion(new int[] {preMaxLength, preMaxIndex, numPrizeInPre, numSelectedInPre});
        fillMatrix(nmatrix, preMaxLength, preMaxIndex, numPrizeInPre, numSelectedInPre, selectedLength, styleSortRedBalls);
        nmatrix = fillCellRegion(nmatrix);
        return nmatrix;
    }

    public boolean hasMatrixForN(int n) {
        // The following methods pass straight through to MatrixDatabase and return its result;
        // queryColumn only converts the list to an array.
        return dbHelper.hasMatrixForN(n);
    }

    public boolean insertMatrix(PickConfig pic, int num, String xh) {
        return dbHelper.insertMatrix(pic, num, xh);
    }

    public boolean updateMatrix(PickConfig pic, int num, String xh) {
        return dbHelper.updateMatrix(pic, num, xh);
    }

    public boolean hasConfig(String title) {
        return dbHelper.hasConfig(title);
    }

    public boolean saveCondition(Condition condition) {
        return dbHelper.insertConfig(condition);
    }

    public boolean hasMatrix(PickConfig pic) {
        return dbHelper.matrixExists(pic);
    }

    public boolean deleteConfig(int id) {
        return dbHelper.deleteConfig(id);
    }

    public ArrayList listSummary(int n) {
        return dbHelper.listMatrixSummaries(n);
    }

    public ArrayList listMatrix(PickConfig pic) {
        return dbHelper.loadMatrixNames(pic);
    }

    public ArrayList listZjbj(PickConfig pic) {
        return dbHelper.listZjbj(pic);
    }

    public ArrayList queryConfigs(String maxNum, String n) {
        return dbHelper.queryConfigs(maxNum, n);
    }

    public String[] queryColumn(String n, int maxM) {
        return (String[]) dbHelper.listSiteModes(n, maxM).toArray(new String[0]);
    }

    public int getMatrixLength(PickConfig pic) {
        // Builds the six-part lookup key in the order style code, title, primaryCount,
        // secondaryCount, primaryLimit, secondaryLimit. getMatrixLengthOf takes such a key
        // ready-made.
        String[] code = new String[]{"" + pic.getStyleCode(), pic.title,
                "" + pic.primaryCount, "" + pic.secondaryCount, "" + pic.primaryLimit, "" + pic.secondaryLimit};

        return dbHelper.getMatrixLength(code);

    }

    public int getMatrixLengthOf(String[] args) {
        return dbHelper.getMatrixLength(args);
    }

    // Catalogue rows of this n and guarantee as int[6]: m, n, 中, 保, count, and a free slot.
    public ArrayList getCoverRows(PickConfig pic) {
        return dbHelper.loadMatrixStats(pic);
    }

    public int getMaxM(PickConfig pic) {
        int r;
        // When secondaryCount equals both limits, no catalogue lookup is made and a fixed bound is
        // returned: 33 when secondaryCount is 2, else 30.
        if (pic.secondaryCount == pic.primaryLimit && pic.secondaryCount == pic.secondaryLimit) {
            r = pic.secondaryCount == 2 ? 33 : 30;
        } else r = dbHelper.getMaxM(pic);

        return r;
    }

    public ArrayList parseXhRanges(PickConfig pic) {
        // The stored list has the form a-b,c-d, and each entry becomes a pair of longs. An empty
        // string gives an empty list, and each entry needs two numeric parts separated by -.
        String xh = dbHelper.loadMatrixXhList(pic, null);
        ArrayList ranges = new ArrayList();
        if (xh.length() > 0) {
            String[] entries = xh.split(",");
            for (String entry : entries) {
                String[] parts = entry.split("-");
                ranges.add(new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])});
            }
        }

        return ranges;
    }

    //复制列表
    public ArrayList copyList(ArrayList t) {
        // A deep copy of the int arrays, so mapToNumbers can rewrite the copies without
        // touching the originals.
        ArrayList arr = new ArrayList();
        for (int[] s : (ArrayList<int[]>) t) arr.add(s.clone());
        return arr;
    }

    public String formatNumberCounts(MatrixInfo selection) {
        // A null selection or null selectedRows gives an empty string. Without a config, the
        // maximum number is taken as 0.
        if (selection == null) return "";

        if (selection.selectedRows == null) return "";

        TreeMap counts = countNumberFrequency(selection.selectedRows,
                selection.config != null ? selection.config.optionCount : 0);

        StringBuilder sb = new StringBuilder();

        // Writes one line per number that occurs, in the TreeMap's key order. The keys are
        // strings, so the order is textual.
        for (Map.Entry item : (Set<Map.Entry>) counts.entrySet()) {
            sb.append("号码" + item.getKey() + " ： " + item.getValue() + "次\n");
        }

        return sb.toString();
    }

    // 统计各号码出现次数
    public TreeMap countNumberFrequency(ArrayList lst, int max_number) {
        // Counts how often each number string appears in the rows of lst, and keeps only the
        // numbers that occur, sorted by their string keys.
        TreeMap dct = new TreeMap();
        HashMap hf = new HashMap();
        // A maximum of 9 is widened to 14.
        if (max_number == 9) max_number = 14;
        // Above 14 the keys are zero-padded two-digit strings from 01 to max; otherwise they are
        // plain strings from 0 to max. Items in lst must match these keys exactly, because only
        // prepared keys have a count to add to.
        if (max_number > 14) {
            for (int i = 1; i <= max_number; i++) hf.put(i < 10 ? ("0" + i) : (i + ""), 0);
        } else {
            for (int i = 0; i <= max_number; i++) hf.put(i + "", 0);
        }
        for (String[] items : (ArrayList<String[]>) lst) {
            for (String item : items) hf.put(item, (Integer) hf.get(item) + 1);
        }
        for (Map.Entry item : (Set<Map.Entry>) hf.entrySet()) {
            // Zero counts are dropped.
            if ((Integer) item.getValue() > 0) dct.put((String) item.getKey(), (Integer) item.getValue());
        }
        return dct;
    }

    // 生成命中率表：行为“对x个”，列为“中y”
    public ArrayList buildHitRateTable(MatrixInfo info) {
        // The config fields map as optionCount = primaryCount, prizeTarget = secondaryCount,
        // hitTarget = primaryLimit and selectedCount = secondaryLimit. maxNumber is only used to
        // rank subsets. A null config gives an empty table.
        PickConfig config = info.config;
        if (config == null) {
            return new ArrayList();
        }
        int maxNumber = config.optionCount;
        int optionCount = config.primaryCount;
        int prizeTarget = config.secondaryCount;
        int hitTarget = config.primaryLimit;
        int selectedCount = config.secondaryLimit;
        // One label column, plus one column per win level from prizeTarget down to selectedCount.
        // prizeTarget 6 and selectedCount 4 give a blank header cell followed by 中6, 中5 and 中4.
        int columns = prizeTarget - selectedCount + 2;
        ArrayList table = new ArrayList();
        String[] header = new String[columns];
        NumberFormat format = new DecimalFormat("0.0");
        header[0] = "  ";
        for (int c = 1; c < columns; c++) {
            header[c] = "中" + (prizeTarget - c + 1);
        }
        table.add(header);
        // Rows run from the larger of prizeTarget and hitTarget down to selectedCount.
        for (int hit = Math.max(prizeTarget, hitTarget); hit >= selectedCount; hit--) {
            String[] row = new String[columns];
            row[0] = "对" + hit + "个";
            for (int win = prizeTarget; win >= selectedCount; win--) {
                // Win prizeTarget lands in column 1, and each lower win one column further right.
                int col = prizeTarget - win + 1;
                String s = "0%";
                // When fewer numbers win than hit, the cell is the share of all C(optionCount,hit)
                // hit sets that contain at least one win-subset of a selected row.
                if (win < hit) {
                    long covered = countCovered(info, collectRowKeys(info, maxNumber, prizeTarget, win), maxNumber, optionCount, hit, win);
                    long total = LotteryUtils.lookupBinomial(optionCount, hit);
                    if (total > 0L) {
                        // Shows a percentage with one decimal: 3 covered out of 8 gives 37.5%. A
                        // zero total leaves 0%.
                        s = format.format(covered * 1.0F / total * 1.0F * 100.0F) + "%";
                    }
                    row[col] = s;
                } else if (win == hit) {
                    // The top cell compares the number of selected rows with
                    // C(optionCount,prizeTarget).
                    if (win == prizeTarget) {
                        long total = LotteryUtils.lookupBinomial(optionCount, prizeTarget);
                        if (total > 0L) {
                            s = format.format(info.selectedRows.size() * 1.0F / total * 1.0F * 100.0F) + "%";
                        }
                        row[col] = s;
                    } else {
                        // The other diagonal cells divide the number of distinct win-subsets of
                        // the selected rows by C(optionCount,hit).
                        long total = LotteryUtils.lookupBinomial(optionCount, hit);
                        long covered = collectRowKeys(info, maxNumber, prizeTarget, win).size();
                        if (total > 0L) {
                            s = format.format(covered * 1.0F / total * 1.0F * 100.0F) + "%";
                        }
                        row[col] = s;
                    }
                } else {
                    // More wins than hits cannot happen, so the cell is fixed at 0%.
                    row[col] = "0%";
                }
            }
            table.add(row);
        }
        return table;
    }

    // 统计有多少个hit组合至少含一个已出现的win子组合
    public int countCovered(MatrixInfo info, ArrayList keys, int maxNumber, int optionCount, int hit, int win) {
        // Each hit set is built from 1-based positions over optionCount and mapped onto
        // info.redSelections, which therefore needs at least optionCount entries. The set's
        // win-subsets are ranked with maxNumber and looked up in keys, and the set counts once at
        // its first match. Null keys, info or redSelections give 0.
        int count = 0;
        if (keys != null && info != null && info.redSelections != null) {
            ArrayList hitSets = generateIndexSets(optionCount, hit);
            mapToNumbers(hitSets, LotteryUtils.toIntArray(info.redSelections));
            ArrayList winIndexes = generateIndexSets(hit, win);
            for (int[] hitSet : (ArrayList<int[]>) hitSets) {
                if (hitSet == null) continue;
                // mapToNumbers rewrites arrays in place, so each hit set works on a fresh copy
                // of the win index sets.
                ArrayList winSets = copyList(winIndexes);
                mapToNumbers(winSets, hitSet);
                for (int[] winSet : (ArrayList<int[]>) winSets) {
                    // keys.contains scans the whole list, so the cost grows with the number of
                    // keys times the win-subsets of every hit set.
                    if (keys.contains(LotteryUtils.rankCombination(maxNumber, win, winSet))) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Builds 中win保keep labels. M_11_5 uses buildCenterLabels. Other types read win_keep pairs from
     * the database and always append secondaryCount paired with itself, then order the pairs with
     * LotteryUtils.sortByFirst.
     */
    public String[] listPrizeLabels(PickConfig config, SelectionType selectionType, LotteryType lotteryType) {
        ArrayList list = new ArrayList();
        int prizeTarget = config.secondaryCount;
        String[] labels;
        if (lotteryType == LotteryType.M_11_5) {
            labels = buildCenterLabels(selectionType, prizeTarget);
        } else {
            ArrayList levels = dbHelper.listZjbj(config);
            for (int i = 0; i < levels.size(); i++) {
                String[] parts = ((String) levels.get(i)).split("_");
                // A part that does not parse becomes 2.
                int win = LotteryUtils.parseIntOrDefault(parts[0], 2);
                int keep = LotteryUtils.parseIntOrDefault(parts[1], 2);
                // && binds tighter than ||. For M_SSQ and M_DLT only wins up to prizeTarget are
                // kept; every pair is kept for the other types.
                if ((lotteryType == LotteryType.M_SSQ || lotteryType == LotteryType.M_DLT) && win <= prizeTarget
                        || lotteryType != LotteryType.M_SSQ && lotteryType != LotteryType.M_DLT) {
                    list.add(new int[]{win, keep});
                }
            }
            list.add(new int[]{prizeTarget, prizeTarget});
            labels = new String[list.size()];
            ArrayList sorted = LotteryUtils.sortByFirst(list);
            for (int i = 0; i < sorted.size(); i++) {
                labels[i] = "中" + ((int[]) sorted.get(i))[0] + "保" + ((int[]) sorted.get(i))[1];
            }
        }
        return labels;
    }

    /**
     * Collects the distinct rank keys of every win-sized subset of the first prizeTarget numbers
     * of each selected row, in first-seen order. Null rows are skipped, and null info or rows give
     * an empty list.
     */
    public ArrayList collectRowKeys(MatrixInfo info, int maxNumber, int prizeTarget, int win) {
        ArrayList keys = new ArrayList();
        if (info != null) {
            ArrayList rows = info.selectedRows;
            if (rows != null) {
                for (String[] row : (ArrayList<String[]>) rows) {
                    if (row == null) continue;
                    // The index sets are rebuilt for each row, because mapToNumbers overwrites
                    // them with that row's numbers.
                    ArrayList sets = generateIndexSets(prizeTarget, win);
                    mapToNumbers(sets, LotteryUtils.parseIntArray(row));
                    for (int[] set : (ArrayList<int[]>) sets) {
                        long key = LotteryUtils.rankCombination(maxNumber, win, set);
                        // Duplicates are removed with a linear contains check, so each key appears
                        // once.
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                    }
                }
            }
        }
        return keys;
    }

    // 固定号码加上可选号码中取from~to个的全部组合
    public ArrayList expandWithOptional(String[] fixed, String[] optional, int from, int to) {
        // from and to may come in either order, and negative values count as 0. Size 0 stands for
        // the fixed numbers alone. Example: fixed 01, optional 05 and 07, from 1 and to 2 give
        // 01,05 then 01,07 then 01,05,07.
        ArrayList list = new ArrayList();
        String prefix;
        if (fixed != null && fixed.length > 0) {
            prefix = LotteryUtils.joinArray(",", fixed);
        } else {
            prefix = "";
        }
        if (optional != null && optional.length > 0) {
            int length = optional.length;
            int min = from < to ? from : to;
            int max = from < to ? to : from;
            if (min < 0) min = 0;
            if (max < 0) max = 0;
            ArrayList indexSets = new ArrayList();
            for (int n = min; n <= max; n++) {
                if (n > 0) indexSets.addAll(generateIndexSets(length, n));
            }
            // With labels given and no config, mapToLabels sorts the strings within each row.
            ArrayList rows = mapToLabels(false, null, indexSets, optional);
            if (prefix.length() > 0) {
                // The bare prefix is listed only when size 0 is in range and there are fixed
                // numbers.
                if (min == 0) list.add(prefix);
                prefix = prefix + ",";
            }
            Iterator iterator = rows.iterator();
            while (iterator.hasNext()) {
                list.add(prefix + LotteryUtils.joinArray(",", (String[]) iterator.next()));
            }
        } else if (prefix.length() > 0) {
            list.add(prefix);
        }
        return list;
    }

    /**
     * Turns 1-based index sets into rows of labels. Without labels, the Constants label arrays are
     * used as they stand. Given labels are shifted by one, so index 1 picks labels[0].
     */
    public ArrayList mapToLabels(boolean primary, PickConfig config, ArrayList list, String[] labels) {
        ArrayList rows = new ArrayList();
        if (list != null && !list.isEmpty()) {
            boolean sort = true;
            String[] names;
            if (labels == null) {
                names = primary ? Constants.PRIMARY_LABELS : Constants.SECONDARY_LABELS;
            } else {
                // 下标从1开始
                names = new String[labels.length + 1];
                System.arraycopy(labels, 0, names, 1, labels.length);
            }
            // Rows are sorted only when there is no config or the style is BetStyle.XZJZ. Sorting
            // compares strings, so unpadded labels such as 10 and 9 sort textually.
            if (config != null && config.styleType != BetStyle.XZJZ) sort = false;
            // ZHIXUAN keeps order: each set is expanded into all of its orderings by
            // addPermutations, so its sets must have two or three indexes.
            if (config != null && config.selectionType == SelectionType.ZHIXUAN) {
                for (int[] indexes : (ArrayList<int[]>) list) {
                    addPermutations(rows, indexes, names);
                }
            } else {
                for (int[] indexes : (ArrayList<int[]>) list) {
                    String[] row = new String[indexes.length];
                    for (int i = 0; i < indexes.length; i++) row[i] = names[indexes[i]];
                    if (sort) Arrays.sort(row);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    // 按每行首个号码排序
    public ArrayList sortByFirstNumber(ArrayList list) {
        // positions[n] stores the 1-based list index of the last row whose first number is n, so
        // rows sharing a first number collapse to the last of them. First numbers must lie in 0 to
        // 80, and unparsable ones count as 0. An out-of-range number is caught and logged, and an
        // empty list is returned, since the failure comes before the output loop.
        ArrayList sorted = new ArrayList();
        try {
            int[] positions = new int[81];
            int i = 0;
            while (i < list.size()) {
                int number = LotteryUtils.parseIntOrDefault(((String[]) list.get(i))[0], 0);
                i++;
                positions[number] = i;
            }
            for (int n = 0; n < 81; n++) {
                if (positions[n] > 0) sorted.add((String[]) list.get(positions[n] - 1));
            }
        } catch (Exception e) {
            Log.i("error", e.getMessage());
        }
        return sorted;
    }

    /**
     * Lists catalogue rows for config, or synthesises them when keys name a guarantee equal to
     * secondaryCount on both sides.
     */
    public ArrayList listMatrixRows(PickConfig config, String[] keys) {
        ArrayList list = new ArrayList();
        // When keys[0] and keys[1] both equal secondaryCount, rows of the form m, s, s, s, count
        // are built here instead of read through listMatrix.
        String s = "" + config.secondaryCount;
        boolean digits = config.styleType == BetStyle.WSJZ && config.optionCount == 9;
        if (s.equals(keys[0]) && s.equals(keys[1])) {
            if (digits) {
                int length = config.title.length();
                // Digit mode: for n from 2 to 9, row[0] is n times the title length, and count is
                // the product of one n per title position. A three-character title with n 2 gives
                // 6 and 8.
                for (int n = 2; n <= 9; n++) {
                    int[] values = new int[length];
                    for (int j = 0; j < length; j++) values[j] = n;
                    String[] row = new String[5];
                    int count = LotteryUtils.product(values);
                    row[0] = "" + n * length;
                    row[1] = s;
                    row[2] = s;
                    row[3] = s;
                    row[4] = "" + count;
                    list.add(row);
                }
            } else {
                // Otherwise m runs from s+1 to 30, with count C(m,s); s 5 and m 7 give 21.
                for (int n = LotteryUtils.parseIntOrDefault(s, 0) + 1; n <= 30; n++) {
                    String[] row = new String[5];
                    int count = (int) LotteryUtils.lookupBinomial(n, Integer.parseInt(s));
                    row[0] = "" + n;
                    row[1] = s;
                    row[2] = s;
                    row[3] = s;
                    row[4] = "" + count;
                    list.add(row);
                }
            }
        } else {
            list = listMatrix(config);
        }
        // Non-digit lists go through sortByFirstNumber, which also keeps only the last row for
        // each first number.
        return !digits ? sortByFirstNumber(list) : list;
    }

    public void buildSelections(MatrixInfo info, int[] numbers, ArrayList list, ArrayList backs) {
        // Appends rows loaded by loadMatrixRows to list, and their back parts to backs for digit
        // rows that have them.
        PickConfig config = info.config;
        if (config.secondaryCount == config.primaryLimit) {
            int guarantee = config.secondaryLimit;
        }
        boolean fullRows = info.isDirectType();
        boolean digits = info.config.styleType == BetStyle.WSJZ;
        boolean hasBack = info.hasBlueBall();
        int frontCount;
        // XZJZ takes secondaryCount front numbers and other styles take the red-ball count of
        // info; M_ZC then uses one front number per title character.
        if (config.styleType == BetStyle.XZJZ) {
            frontCount = config.secondaryCount;
        } else {
            frontCount = info.getRedBallCount();
        }
        int backCount = info.getBlueBallCount();
        if (info.type == LotteryType.M_ZC) {
            frontCount = info.config.title.length();
        }
        int[][] groups = new int[frontCount + backCount][];
        // groups is filled only for WSJZ: one parsed group for each front position with a
        // non-empty selection, then one for each back position. Other styles pass groups with null
        // entries.
        if (digits) {
            for (int i = 0; i < frontCount; i++) {
                if (((String[]) info.redSelected.get(i)).length > 0) {
                    groups[i] = LotteryUtils.parseIntArray((String[]) info.redSelected.get(i));
                }
            }
            for (int i = 0; i < backCount; i++) {
                groups[frontCount + i] = LotteryUtils.parseIntArray((String[]) info.blueSelected.get(i));
            }
        }
        ArrayList rows = loadMatrixRows(info.config, groups, numbers, info.scale);
        if (list == null) {
            list = new ArrayList();
        }
        if (backs == null) {
            backs = new ArrayList();
        }
        if (rows != null && !rows.isEmpty()) {
            // Direct types keep each loaded row whole, back part included.
            if (fullRows) {
                for (int[] row : (ArrayList<int[]>) rows) {
                    list.add(row);
                }
            } else {
                // Otherwise only the first frontCount values are kept as the front.
                for (int[] row : (ArrayList<int[]>) rows) {
                    int[] front = new int[frontCount];
                    System.arraycopy(row, 0, front, 0, frontCount);
                    // Digit rows are sorted when sortRows is set, and otherwise kept only if
                    // strictly ascending. The back part is split off only for kept digit rows.
                    if (digits) {
                        if (info.showDetails) {
                            LotteryUtils.insertionSort(front);
                            list.add(front);
                        } else if (isAscending(front)) {
                            list.add(front);
                        } else {
                            continue;
                        }
                        if (hasBack) {
                            int[] back = new int[backCount];
                            System.arraycopy(row, frontCount, back, 0, backCount);
                            backs.add(back);
                        }
                        continue;
                    }
                    // Non-digit fronts are sorted, and no back part is stored for them.
                    LotteryUtils.insertionSort(front);
                    list.add(front);
                }
            }
        }
    }

    // 胆拖：固定号码+拖码组合，再与剩余号码的矩阵结果拼接
    public ArrayList generateWithDan(PickConfig config, int[] all, int[] fixed, int[] optional, int optionalCount, float ratio) {
        // Dan mode: each head is the fixed numbers plus one optionalCount-subset of optional. The
        // tails come from the matrix over the remaining numbers, and every head is combined with
        // every tail.
        ArrayList list = new ArrayList();
        // excludeNumbers sorts fixed and optional in place, so the heads are built from the sorted
        // arrays.
        int[] rest = excludeNumbers(all, fixed, optional);
        ArrayList optionalSets;
        if (optional.length > 0 && optionalCount > 0) {
            optionalSets = generateIndexSets(optional.length, optionalCount);
            mapToNumbers(optionalSets, optional);
        } else {
            optionalSets = null;
        }
        ArrayList heads = new ArrayList();
        if (optionalSets != null && optionalSets.size() > 0) {
            for (int i = 0; i < optionalSets.size(); i++) {
                int[] head = new int[fixed.length + optionalCount];
                if (fixed.length > 0) {
                    System.arraycopy(fixed, 0, head, 0, fixed.length);
                }
                System.arraycopy(optionalSets.get(i), 0, head, fixed.length, optionalCount);
                heads.add(head);
            }
        } else {
            // Without optional subsets, the single head is fixed itself.
            heads.add(fixed);
        }
        // All heads share one length: fixed.length plus optionalCount when subsets exist.
        int length = ((int[]) heads.get(0)).length;
        // Every count of the tail config is reduced by the head length and a BetStyle.XZJZ config
        // over rest is used. With secondaryCount 6 and a head of 2, the tails are 4 numbers taken
        // from rest.
        ArrayList tails = loadMatrixRows(new PickConfig(BetStyle.XZJZ, "", rest.length, config.secondaryCount - length,
                config.primaryLimit - length, config.secondaryLimit - length), null, rest, ratio);
        if (tails != null && tails.size() > 0) {
            for (int i = 0; i < heads.size(); i++) {
                for (int j = 0; j < tails.size(); j++) {
                    int[] row = new int[config.secondaryCount];
                    System.arraycopy(heads.get(i), 0, row, 0, length);
                    System.arraycopy(tails.get(j), 0, row, length, ((int[]) tails.get(j)).length);
                    // Head and tail are merged and sorted, so each row is ascending.
                    Arrays.sort(row);
                    list.add(row);
                }
            }
        }
        return list;
    }

    // 读取矩阵行；ratio小于1时累计覆盖率达到ratio即停止
    public ArrayList loadMatrixRows(PickConfig config, int[][] groups, int[] numbers, float ratio) {
        // When secondaryCount equals both limits there is nothing to reduce. XZJZ lists every
        // combination of primaryCount positions mapped to numbers, and other styles take the
        // cartesian product of groups.
        ArrayList list = new ArrayList();
        int prizeTarget = config.secondaryCount;
        if (prizeTarget == config.primaryLimit && prizeTarget == config.secondaryLimit) {
            if (config.styleType == BetStyle.XZJZ) {
                list = LotteryUtils.enumerateCombinations(config.primaryCount, prizeTarget);
                mapToNumbers(list, numbers);
            } else {
                LotteryUtils.digitsOf(config.title);
                list = LotteryUtils.cartesianProduct(groups);
            }
        } else {
            // Otherwise the catalogue gives comma-separated entries of the form key-count. An
            // empty result for WSJZ is computed on the spot with createMatrix, whose keys carry no
            // count part.
            String s = dbHelper.loadMatrixXhList(config, groups);
            String[] keys;
            if (s.length() == 0 && config.styleType == BetStyle.WSJZ) {
                int optionCount = config.primaryCount;
                int prize = config.secondaryCount;
                int hitTarget = config.primaryLimit;
                int selectedCount = config.secondaryLimit;
                int[] groupSizes = config.optionIds;
                CellRegion matrix = createMatrix(optionCount, prize, hitTarget, selectedCount, groupSizes.length, 3, groupSizes, 0);
                keys = new String[matrix.colList.size()];
                for (int i = 0; i < matrix.colList.size(); i++) {
                    keys[i] = ((Long) matrix.colList.get(i)).toString();
                }
            } else {
                keys = s.split(",");
            }
            if (keys.length > 0) {
                // total is C(primaryCount, primaryLimit), the figure the stored counts are
                // measured against.
                long total = LotteryUtils.lookupBinomial(config.primaryCount, config.primaryLimit);
                long sum = 0L;
                if (numbers == null) {
                    for (int i = 0; i < keys.length; i++) {
                        String[] parts = keys[i].split("-");
                        // A blank key part makes the whole result empty.
                        if (parts[0].trim().length() == 0) {
                            list.clear();
                            return list;
                        }
                        list.add(LotteryUtils.unrankCombination(config.primaryCount, config.secondaryCount, Long.parseLong(parts[0])));
                        // With ratio below 1 every entry needs a count. The counts add up, and
                        // loading stops once sum/total reaches ratio. Example: total 100, counts
                        // 40, 35 and 30, and ratio 0.7 stop after the second row at 0.75.
                        if (ratio < 1.0F) {
                            if (parts.length < 2 || parts[1].trim().length() == 0) {
                                list.clear();
                                return list;
                            }
                            sum += Long.parseLong(parts[1]);
                            if (sum * 1.0 / total >= ratio) {
                                return list;
                            }
                        }
                    }
                } else {
                    // numbers is shifted into a 1-based array so unrankCombinationOf can map
                    // positions to numbers. Without numbers, the rows hold raw positions.
                    int[] mapped = new int[numbers.length + 1];
                    System.arraycopy(numbers, 0, mapped, 1, numbers.length);
                    for (int i = 0; i < keys.length; i++) {
                        String[] parts = keys[i].split("-");
                        if (parts[0].trim().length() == 0) {
                            list.clear();
                            return list;
                        }
                        list.add(LotteryUtils.unrankCombinationOf(config.primaryCount, config.secondaryCount, Long.parseLong(parts[0]), mapped));
                        if (ratio < 1.0F) {
                            if (parts.length < 2 || parts[1].trim().length() == 0) {
                                list.clear();
                                return list;
                            }
                            sum += Long.parseLong(parts[1]);
                            if (sum * 1.0 / total >= ratio) {
                                return list;
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    // 筛选结果
    public void filterByHistory(ArrayList rows, ArrayList backs, ArrayList conditions, int[] lotteryResults, int numbers_len, int combi_len, boolean scanMinMax, boolean keepBacks) {
        // rows must be non-empty. Every row is taken to have the length of the first.
        int step = ((int[]) rows.get(0)).length;
        boolean passed = true;
        // The loop runs backwards so that removing a row does not shift rows still to be checked.
        // When keepBacks is set, backs is kept parallel.
        for (int i = rows.size() - 1; i >= 0; i--) {

            // A row longer than combi_len passes when any combi_len-subset meets all conditions.
            // nSets is rebuilt for each row, because mapToNumbers rewrites it with that row's
            // numbers.
            if (step != combi_len) {
                ArrayList nSets = generateIndexSets(step, combi_len);
                mapToNumbers(nSets, (int[]) rows.get(i));
                for (int j = 0; j < nSets.size(); j++) {
                    passed = matchRule((int[]) nSets.get(j), conditions, lotteryResults, numbers_len, scanMinMax, null);
                    if (passed) break;
                }
            } else {
                // 匹配筛选条件
                passed = matchRule((int[]) rows.get(i), conditions, lotteryResults, numbers_len, scanMinMax, null);
            }

            // 不符合的，去除相应选号值
            if (passed == false) {
                rows.remove(i);
                if (keepBacks) backs.remove(i);
            }
        }
        String[] obj_splits = null;
        boolean hasHistoryRule = false;
        //历史杀相同球数量
        for (String s : (ArrayList<String>) conditions) {
            // Only the last HISTORYREPEATNUM condition is kept in obj_splits.
            if (s.indexOf("HISTORYREPEATNUM") > -1) {
                hasHistoryRule = true;
                obj_splits = s.split("_");
            }
        }

        // The history check runs only for 1 to 50 remaining rows of length 5 or 6. Length 6 reads
        // loadRedBallsSsq and length 5 reads loadRedBallsDlt.
        if (hasHistoryRule && (rows.size() <= 50 && rows.size() > 0 && (step == 5 || step == 6))) {
            //历史结果
            ArrayList history = (step == 6) ? dbHelper.loadRedBallsSsq() : dbHelper.loadRedBallsDlt();
            if (history.size() > 0) {
                for (int i = 0; i < rows.size(); i++) {

                    boolean matched = matchHistory(obj_splits, history, (int[]) rows.get(i), numbers_len);
                    if (matched == false) {
                        rows.remove(i);
                        if (keepBacks) backs.remove(i);
                        // This loop runs forward, so the index steps back after a removal to avoid
                        // skipping the next row.
                        i--;
                    }
                }
            }
        }
    }

    // 把下标组合换成对应号码并排序
    public ArrayList mapToNumbers(ArrayList indexSets, int[] numbers) {
        // Rewrites each index set in place: index p becomes numbers[p - 1], then the set is sorted.
        // Callers in this class use the rewritten arrays and ignore the returned list.
        for (int[] t : (ArrayList<int[]>) indexSets) {
            for (int i = 0; i < t.length; i++) t[i] = numbers[t[i] - 1];

            LotteryUtils.insertionSort(t);
        }
        return LotteryUtils.sortByFirst(indexSets);

    }

    // 与任一期历史号码的重复个数满足条件即返回true
    public boolean matchHistory(String[] obj_splits, ArrayList history, int[] selection, int numbers_len) {
        // obj_splits[1] is the box type and obj_splits[2] the spec. Both go to matchNumbers with a
        // single value, the repeat count against one draw. Example: box 0 with spec 0-1 passes if
        // some past draw shares at most one number. An empty history gives false.
        ArrayList temp = new ArrayList();
        for (int[] drawn : (ArrayList<int[]>) history) {
            int difference = countRepeated(drawn, selection, numbers_len);
            temp.clear();
            temp.add(difference);
            boolean flag = this.matchNumbers(LotteryUtils.parseIntOrDefault(obj_splits[1], 0), obj_splits[2], temp, false);
            if (flag) return true;

        }
        return false;
    }

    public static int countRepeated(int A[], int B[], int numbers_len) {
        // Numbers in both arrays must lie in 0 to numbers_len. A value in B counts only when it is
        // present in A, and a value repeated in B counts once. Example: A [1,5,9] and B [5,9,12]
        // give 2.
        int masks = numbers_len + 1;
        int results[] = new int[masks];
        int repeated = 0;
        for (int i = 0; i < A.length; i++) results[A[i]] = 1;
        for (int i = 0; i < B.length; i++) results[B[i]] += results[B[i]] == 1 ? 1 : 0;
        for (int i = 0; i < masks; i++) repeated += (results[i] >= 2) ? 1 : 0;
        return repeated;
    }

    public ArrayList uniqueDigitsList(int[] w) {
        // Returns the distinct last digits in ascending order, the same list distinctLastDigits
        // builds. matchRule uses it for the previous draw.
        ArrayList temp = new ArrayList();

        int[] runCount = new int[10];
        for (int i = 0; i < w.length; i++) {
            runCount[w[i] % 10]++;
        }
        for (int i = 0; i < runCount.length; i++) {
            if (runCount[i] > 0) {
                temp.add(i);
            }
        }
        return temp;
    }

    // [奇数-偶数匹配]
    public boolean matchOddEvenRatio(String[] obj_splits, int[] selection) {
        // obj_splits[2] equal to 0 means include, and obj_splits[3] lists ratios separated by |.
        // The key is odd:even, so [1,2,3,4,5] gives 3:2.
        boolean include = obj_splits[2].equals("0");
        String ratios[] = obj_splits[3].split("\\|");
        int oddCount = countOddValues(selection);
        String key = oddCount + ":" + (selection.length - oddCount);
        boolean found = false;
        for (int i = 0; i < ratios.length; i++) {
            if (ratios[i].equals(key)) {
                found = true;
                break;
            }
        }
        if (include) return found;
        else return !found;//不包含
    }

    // 按条件列表逐条检查，有一条不满足即返回false
    public boolean matchRule(int[] selections, ArrayList conditions, int[] lotteryResults, int numbers_len, boolean scanMinMax, HashMap counts) {
        // Each condition is an underscore-separated string whose first part must be a
        // StatisticType name, since valueOf throws otherwise. Computed values go into temp for
        // matchNumbers, while several types use their own matchers. LM and CM read lotteryResults,
        // which must then be non-null. An empty condition list gives true.
        ArrayList temp = new ArrayList();
        ArrayList lastTails = new ArrayList();
        // lastTails stays empty when there is no previous draw, so the tail-repeat conditions find
        // no shared digits.
        if (lotteryResults != null && lotteryResults.length > 0) {
            lastTails = this.uniqueDigitsList(lotteryResults);
        }
        boolean flag = true;
        boolean matchAll = true;
        for (String s : (ArrayList<String>) conditions) {

            String[] obj_splits = s.split("_");

            StatisticType lottery_filter_type = StatisticType.valueOf(obj_splits[0]);

            // temp is cleared for each condition, and some cases replace it with a copy of a new
            // list.
            temp.clear();
            matchAll = true;
            switch (lottery_filter_type) {
                case SUM:
                    temp.add(sumValues(selections));
                    break;
                case AVG:
                    temp.add(averageRounded(selections));
                    break;
                case AC:
                    temp.add(calcAcValue(selections));
                    break;
                case SPAN:
                    temp.add(calcSpan(selections, scanMinMax));
                    break;
                case JOINCOUNT:
                    temp = (ArrayList) findConsecutiveRuns(selections).clone();
                    break;
                case JOINGROUP:
                    temp.add(countConsecutivePairs(selections));
                    break;
                case DS:
                    temp.add(countOddValues(selections));
                    break;
                case DX:
                    temp.add(countAboveHalf(selections, numbers_len));
                    break;
                case ZH:
                    temp.add(countPrimes(selections));
                    break;
                case DS2:
                    temp.add(countEven(selections));
                    break;
                case DX2:
                    temp.add(countBelowHalf(selections, numbers_len));
                    break;
                case ZH2:
                    temp.add(countNonPrime(selections));
                    break;
                case LM:
                    temp.add(countAdjacent(selections, lotteryResults));
                    break;
                case CM:
                    temp.add(countCommon(selections, lotteryResults));
                    break;
                case SAMETAILGROUPCOUNT:
                    temp.add(countSameTailGroups(selections));
                    break;
                case TAILSUM:
                    temp.add(sumDigitTails(selections));
                    break;
                case SUMTAIL:
                    temp.add(sumTailMod(selections));
                    break;
                case MAXNUM:
                    temp.add(lastValue(selections));
                    break;
                case MAXSPAN:
                    temp.add(maxGap(selections));
                    break;
                case MINSPAN:
                    temp.add(minGap(selections));
                    break;
                case ODDSITE:
                    temp = (ArrayList) collectOddPairs(selections).clone();
                    // Setting matchAll to false switches matchNumbers from all-values to any-value
                    // for this condition's list.
                    matchAll = false;
                    break;
                case EVENSITE:
                    temp = (ArrayList) collectEvenPairs(selections).clone();
                    matchAll = false;
                    break;
                case JOINSITE:
                    temp = (ArrayList) collectConsecutiveIndices(selections).clone();
                    matchAll = false;
                    break;
                case TAILCOUNT:
                    temp.add(countTailBuckets(selections));
                    break;
                case REPEATTAIL:
                    temp = (ArrayList) repeatedTails(selections).clone();
                    matchAll = false;
                    break;
                case LASTSAMETAILCOUNT:
                    temp.add(countLastRepeats(lastTails, selections));
                    break;
                case LASTSAMETAIL:
                    temp = (ArrayList) lastDigitRepeats(lastTails, selections).clone();
                    matchAll = false;
                    break;
                case FIRSTODDEVEN:
                    // The remainder by 2 is 0 for an even number and 1 for a positive odd one.
                    temp.add(selections[0] % 2);
                    break;
                case LASTODDEVEN:
                    temp.add(selections[selections.length - 1] % 2);
                    break;
                default:
                    break;
            }
            // A statistic with no values, such as a row without odd pairs, is tested as -1. A list
            // spec then fails unless it names -1, and a range such as 0-3 rejects it.
            if (temp.size() == 0) temp.add(-1);

            // LAST and HISTORYREPEATNUM always pass here; filterByHistory applies HISTORYREPEATNUM
            // afterwards.
            if (lottery_filter_type != StatisticType.LAST
                    && lottery_filter_type != StatisticType.HISTORYREPEATNUM) {
                if (lottery_filter_type == StatisticType.SUBAREA) {
                    flag = matchSubArea(obj_splits, selections);
                } else if (lottery_filter_type == StatisticType.TAILLOCATION) {
                    flag = matchTailLocation(obj_splits, selections);
                } else if (lottery_filter_type == StatisticType.ZOT) {
                    flag = matchZot(obj_splits, selections);
                } else if (lottery_filter_type == StatisticType.ODDEVENRATIO) {
                    flag = matchOddEvenRatio(obj_splits, selections);
                } else if (lottery_filter_type == StatisticType.ODDEVENLOCATION) {
                    flag = matchOddEvenPosition(obj_splits, selections);
                } else if (lottery_filter_type == StatisticType.TAILGROUPING) {
                    flag = matchTailGroup(obj_splits, selections);
                } else if (lottery_filter_type == StatisticType.NUMLOCATION) {
                    flag = matchLastDigits(obj_splits, selections);
                } else if (lottery_filter_type != StatisticType.SAMETAILMANYNUM) {
                    if (lottery_filter_type == StatisticType.COMBINATION) {
                        flag = matchCombination(obj_splits, selections, numbers_len);
                    } else if (lottery_filter_type != StatisticType.SECONDFILTER) {
                        // Every remaining type compares temp using obj_splits[1] as box type and
                        // obj_splits[2] as spec.
                        int boxType = LotteryUtils.parseIntOrDefault(obj_splits[1], 0);
                        flag = matchNumbers(boxType, obj_splits[2], temp, matchAll);
                    }
                }
            } else {
                flag = true;
            }
            if (flag) continue;

            // counts, when given, must already hold an Integer for each type name; the failing
            // condition's tally is raised by one.
            if (counts != null) {
                counts.put(lottery_filter_type.toString()
                        , ((Integer) counts.get(lottery_filter_type.toString())).intValue() + 1);
            }
            return false;
        }

        return flag;
    }

    // 各段连号的长度（不重复），没有连号时为[0]
    public ArrayList findConsecutiveRuns(int[] t) {
        // j counts the length of the current run, and a run is recorded when a gap ends it or the
        // last element is reached. A length already listed is not added again. Example: in
        // [1,2,3,7,8,12] a run of 3 ends at 7 and a run of 2 at 12, giving [3,2].
        ArrayList n = new ArrayList();
        boolean the_last = false;
        int j = 1;
        for (int i = 1; i < t.length; i++) {
            if ((t[i] - t[i - 1]) == 1) j++;
            else the_last = j > 1;
            // At the last index the_last is forced true, so a run that reaches the end is
            // recorded.
            if (!the_last && i != t.length - 1) the_last = false;
            else the_last = true;//末尾
            if (the_last && j > 1) {
                if (!n.contains(j)) {
                    n.add(j);
                }
                j = 1;
                the_last = false;
            }
        }
        if (n.size() == 0) n.add(0);

        return n;

    }

    //统计连号组个数
    public int countConsecutivePairs(int[] t) {

        // the_last is 1 only at the first step of a run, so each run adds one however long it is:
        // [1,2,3,7,8] gives 2.
        int sum = 0, the_last = 1;

        for (int i = 1; i < t.length; i++) {
            if ((t[i] - t[i - 1]) == 1) {
                sum += the_last;
                // x^x is 0, so later steps of the same run add nothing until a gap sets it back to
                // 1.
                the_last ^= the_last;
            } else the_last = 1;
        }
        return sum;
    }

    public ArrayList collectConsecutiveIndices(int[] t) {
        // Records the index of the second number at the start of each run: [1,2,3,7,8] gives
        // [1,4].
        ArrayList n = new ArrayList() {
        };
        boolean lastFlag = false;
        for (int i = 1; i < t.length; i++) {
            if ((t[i] - t[i - 1]) == 1) {
                if (!lastFlag) n.add(i);

                lastFlag = true;
            } else lastFlag = false;

        }
        return n;

    }

    // boxType为0时spec是“最小-最大”，否则是逗号分隔的可选值
    public boolean matchNumbers(int boxType, String spec, ArrayList v, boolean flag_all) {
        // In range mode with flag_all, every value must lie within the bounds; without it, one
        // value is enough. An empty list leaves true. Example: 3-5 with [4,6] gives false with
        // flag_all and true without it.
        boolean flag = true;
        if (boxType == 0) {
            String[] bounds = spec.split("-");
            for (int number : (ArrayList<Integer>) v) {
                flag = (number >= LotteryUtils.parseIntOrDefault(bounds[0], 0) && number <= LotteryUtils.parseIntOrDefault(bounds[1], 0));
                if (flag_all) {
                    if (!flag) break;
                } else {
                    if (flag) break;
                }
            }
        } else {
            // List mode ignores flag_all and passes when any listed value occurs in v. Empty
            // entries are skipped, and a spec with none left passes.
            String[] values = spec.split(",");
            for (String value : values) {
                if (value.length() == 0) continue;
                flag = v.contains(LotteryUtils.parseIntOrDefault(value, 0));
                if (flag) break;
            }
        }
        return flag;
    }

    public boolean matchCombination(String[] obj_splits, int[] selection, int numbers_len) {

        // obj_splits[3] equal to 0 means include. obj_splits[2] other than 0 selects set mode,
        // where the row passes if it holds every number of at least one |-separated list. 0
        // selects count mode, where every numbers=min,max entry needs a LotteryUtils.countHits
        // result within min to max.
        boolean flag_include;
        boolean flag;

        flag_include = obj_splits[3].equals("0");//包含则添加
        flag = obj_splits[2].equals("0");
        if (!flag) {
            String[] cfgItems = obj_splits[4].split("\\|");
            ArrayList configs = new ArrayList();
            for (int i = 0; i < cfgItems.length; i++)
                configs.add(LotteryUtils.parseIntArray(cfgItems[i].split(",")));

            // The presence table covers 0 to numbers_len, so every selected and listed number must
            // stay within that range.
            int[] selection_num = new int[numbers_len + 1];
            for (int j : selection) selection_num[j] = 1;

            for (int[] r : (ArrayList<int[]>) configs) {
                flag = true;
                for (int sel : r) {
                    flag = selection_num[sel] == 1;
                    if (!flag) break;

                }
                if (flag) break;

            }
        } else {
            String[] arr1 = obj_splits[4].split("\\|");
            for (int i = 0; i < arr1.length; i++) {
                // 号码=最少,最多
                String[] arr2 = arr1[i].split("=");
                String[] t = arr2[1].split(",");
                // Example: the entry 1,2,3=1,2 needs the hit count against 1, 2 and 3 to be 1 or
                // 2.
                int collection_min = LotteryUtils.parseIntOrDefault(t[0], 0);
                int collection_max = LotteryUtils.parseIntOrDefault(t[1], 0);
                int r = LotteryUtils.countHits(selection, LotteryUtils.parseIntArray(arr2[0].split(","))
                        , SelectionType.RENXUAN);
                flag = flag && (r >= collection_min && r <= collection_max);
            }
        }
        return flag_include ? flag : !flag;
    }

    //匹配尾数条件
    public boolean matchTailGroup(String[] obj_splits, int[] selection) {
        // An empty obj_splits[4] rejects the row whatever the include flag. Otherwise every digit
        // listed in any group must appear as a last digit in the row, and obj_splits[3] other than
        // 0 inverts the result. Example: 1,3|5 with [11,23,35] passes.
        if (obj_splits[4].length() == 0) return false;
        boolean flag_include;
        boolean flag = true;

        flag_include = obj_splits[3].equals("0");//包含则添加
        ArrayList temp2 = new ArrayList();
        ArrayList temp3;
        String[] arr1 = obj_splits[4].split("\\|");
        for (int i = 0; i < arr1.length; i++) {
            int[] t2 = LotteryUtils.parseIntArray(arr1[i].split(","));
            for (int j = 0; j < t2.length; j++) {
                temp2.add(t2[j]);
            }
        }

        temp3 = distinctLastDigits(selection);
        for (int i = 0; i < temp2.size(); i++) {
            flag = temp3 != null ? (temp3.contains(temp2.get(i))) : true;
            if (!flag) break;
        }
        flag = flag_include ? flag : !flag;

        return flag;
    }

    // 号码分布：各位号码须按配置包含或排除，列在obj_splits[4]中的号码不检查
    public boolean matchLastDigits(String[] obj_splits, int[] selection) {
        // Position i uses tails[i], a comma list of two-digit numbers, and configs[i], 0 for
        // include and 1 for exclude. The row's number is padded to two digits before comparing. A
        // position fails only when it is not in filters and either include lacks it or exclude has
        // it, so other config values never fail. Example: tails 03,05 with config 0 pass 5, which
        // becomes 05.
        String[] tails = obj_splits[2].split("\\|");
        String[] configs = obj_splits[3].split("\\|");
        ArrayList result;
        ArrayList filters = new ArrayList();
        if (obj_splits.length >= 5 && obj_splits[4].length() > 0) {
            String[] cfg2 = obj_splits[4].split("\\|");
            Collections.addAll(filters, cfg2);
        }
        for (int i = 0; i < tails.length; i++) {
            if (tails[i].equals("-1")) continue;

            result = new ArrayList();
            Collections.addAll(result, tails[i].split(","));

            String digit = selection[i] < 10 ? ("0" + selection[i]) : (selection[i] + "");

            if (!filters.contains(digit)
                    && (!configs[i].equals("0") || !result.contains(digit))
                    && (!configs[i].equals("1") || result.contains(digit))) {
                return false;
            }
        }

        return true;
    }

    //匹配区域
    public boolean matchSubArea(String[] obj_splits, int[] selection) {
        // obj_splits[4] gives ranges as lo,hi pairs, and obj_splits[5] gives one rule per range,
        // read by inRange with the box type from obj_splits[1]. Every rule must hold, and
        // obj_splits[5] must not have more entries than obj_splits[4]. Example: ranges 1,11|12,22
        // with box 0 and rules 1,3|2,2 pass two numbers in each range.
        boolean flag_include;
        boolean flag;

        String[] styleMatrixInclude;
        ArrayList arr1 = new ArrayList();

        int boxType = LotteryUtils.parseIntOrDefault(obj_splits[1], 0);
        flag_include = obj_splits[3].equals("0");//包含则添加

        styleMatrixInclude = obj_splits[4].split("\\|");
        for (int i = 0; i < styleMatrixInclude.length; i++) {
            arr1.add(LotteryUtils.parseIntArray(styleMatrixInclude[i].split(",")));
        }
        String[] arr2 = obj_splits[5].split("\\|");
        ArrayList arr3 = new ArrayList();
        for (int i = 0; i < arr2.length; i++)
            arr3.add(LotteryUtils.parseIntArray(arr2[i].split(",")));

        int[] area_count = countInRanges(selection, arr1);

        flag = true;
        for (int i = 0; i < arr3.size(); i++) {
            flag = inRange(boxType, area_count[i], (int[]) arr3.get(i), true);
            if (!flag) break;
        }

        return flag_include ? flag : !flag;
    }

    // 尾数分布：各位号码的尾数须按配置包含或排除，列在obj_splits[4]中的号码不检查
    public boolean matchTailLocation(String[] obj_splits, int[] selection) {
        // Works like matchLastDigits but compares the unpadded last digit, selection[i] % 10. A
        // position passes when its number is in filters, when config 0 lists its digit, or when
        // config 1 does not list it. Any other config value fails the row.
        String[] tails = obj_splits[2].split("\\|");
        String[] configs = obj_splits[3].split("\\|");
        ArrayList result;
        ArrayList filters = new ArrayList();
        if (obj_splits.length >= 5 && obj_splits[4].length() > 0) {
            String[] cfg2 = obj_splits[4].split("\\|");
            Collections.addAll(filters, cfg2);
        }
        for (int i = 0; i < tails.length; i++) {
            if (tails[i].equals("-1")) continue;

            result = new ArrayList();
            Collections.addAll(result, tails[i].split(","));

            String digit = selection[i] < 10 ? ("0" + selection[i]) : (selection[i] + "");

            boolean flag2 = filters.contains(digit);

            flag2 = flag2 || (configs[i].equals("0") && result.contains(selection[i] % 10 + ""));
            flag2 = flag2 || (configs[i].equals("1") && !result.contains(selection[i] % 10 + ""));
            flag2 = !flag2;

            if (!flag2) continue;
            else return false;
        }

        return true;
    }

    // 奇偶位置：0偶1奇，2为不限
    public boolean matchOddEvenPosition(String[] obj_splits, int[] selection) {
        // Patterns are |-separated comma lists compared position by position with toParityMask.
        // The row matches if any one pattern agrees on every position that is not 2, and no
        // pattern may be longer than the row. Example: pattern 1,2,0 with [3,8,10] matches, since
        // masks 1 and 0 agree and position 1 is skipped.
        boolean flag_include;
        boolean flag = true;

        flag_include = obj_splits[3].equals("0");//包含则添加
        String[] styleMatrixInclude = obj_splits[4].split("\\|");
        ArrayList arr1 = new ArrayList();
        for (int i = 0; i < styleMatrixInclude.length; i++) {
            arr1.add(LotteryUtils.parseIntArray(styleMatrixInclude[i].split(",")));
        }
        int[] t = toParityMask(selection);
        for (int[] r : (ArrayList<int[]>) arr1) {
            flag = true;
            for (int i = 0; i < r.length; i++) {
                if (r[i] == 2) continue;
                flag = t[i] == r[i];
                if (!flag) break;
            }
            if (flag) break;
        }
        return flag_include ? flag : !flag;
    }

    // 012路：除3余0、1、2的个数分别须在配置范围内
    public boolean matchZot(String[] obj_splits, int[] selection) {
        // obj_splits[1] is the box type for inRange, and obj_splits[3] equal to 0 means include.
        // Example: box 0 with 1,2|-1|0,1 asks for one or two multiples of 3, sets no limit on
        // remainder 1, and allows at most one number with remainder 2.
        boolean flag = true;
        int boxType = LotteryUtils.parseIntOrDefault(obj_splits[1], 0);
        boolean flag_include = obj_splits[3].equals("0");
        String[] styleMatrixInclude = obj_splits[4].split("\\|");
        ArrayList arr1 = new ArrayList();
        for (int i = 0; i < styleMatrixInclude.length; i++) {
            arr1.add(LotteryUtils.parseIntArray(styleMatrixInclude[i].split(",")));
        }
        int[] classes = countMod3Classes(selection);
        // classes has three entries, so at most three count rules are read. An empty box ("-1")
        // is skipped.
        for (int i = 0; i < arr1.size(); i++) {
            if (styleMatrixInclude[i].equals("-1")) continue;
            flag = inRange(boxType, classes[i], (int[]) arr1.get(i), true);
            if (!flag) break;
        }
        return flag_include ? flag : !flag;
    }

    public int countRepeatedTails(int[] w) {
        // Counts last digits shared by two or more values, the same tally as countSameTailGroups
        // and countTailGroups.
        int m = 0;
        int[] runCount = new int[10];

        for (int i = 0; i < w.length; i++) {
            runCount[w[i] % 10]++;
        }
        for (int i = 0; i < runCount.length; i++) {
            if (runCount[i] > 1) {
                m++;
            }
        }
        return m;
    }

    // 出现两次及以上的尾数个数
    public int countSameTailGroups(int[] w) {
        // Example: in [3,13,23,5,15] the digits 3 and 5 repeat, giving 2.
        int m = 0;
        int[] runCount = new int[10];

        for (int i = 0; i < w.length; i++) {
            runCount[w[i] % 10]++;
        }
        for (int i = 0; i < runCount.length; i++) {
            if (runCount[i] > 1) {
                m++;
            }
        }
        return m;
    }

    // 除3余0、1、2的号码个数
    public int[] countMod3Classes(int[] w) {
        // t[i] ends up holding the count for remainder i. A negative value gives a negative
        // remainder, falls through every case and is not counted.
        int x0 = 0, x1 = 0, x2 = 0;

        int[] t = new int[3];
        for (int x : w) {
            switch (x % 3) {
                case 0:
                    x0++;
                    break;
                case 1:
                    x1++;
                    break;
                case 2:
                    x2++;
                    break;
            }
        }
        t[0] = x0;
        t[1] = x1;
        t[2] = x2;
        return t;
    }
}
