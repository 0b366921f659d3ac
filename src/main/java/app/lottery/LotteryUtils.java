/*
 * Static helpers for number-lottery work, covering several areas. Combination counts come from a
 * binomial table built lazily: initFactorials feeds binomial, which fills the table that
 * lookupBinomial reads. Other helpers enumerate, rank and unrank k-subsets of 1..n in
 * lexicographic order, count hits between tickets, and join, parse and encode strings.
 * Combinations are ascending 1-based int arrays, and the rank functions agree with
 * enumerateCombinations: rank r is element r (0-based) of its list. The factorial and binomial
 * tables are the only shared state, filled on first use. Number-indexed scratch arrays have 81
 * slots, so values are expected in 0..80.
 */
package app.lottery;

import android.util.Base64;

import app.lottery.types.SelectionType;
import app.lottery.types.StatisticType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * 算法工具类
 *
 */
public abstract class LotteryUtils {

    /**
     * Appended to the input in md5Salted before hashing.
     */
    static String salt = "YOUR_SALT";

    /**
     * Base64-decodes the input, gunzips it and decodes the result as UTF-8. An IOException, such
     * as input that is not gzip, gives null rather than "".
     */
    public static String decompressBase64(String base64) {
        String ret = null;

        byte[] input = Base64.decode(base64, Base64.DEFAULT);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPInputStream ungzip = null;

            try {
                ungzip = new GZIPInputStream(new ByteArrayInputStream(input));
                byte[] buffer = new byte[1024];
                int len = -1;

                while ((len = ungzip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                if (ungzip != null) {
                    ungzip.close();
                }
            }

            ret = new String(out.toByteArray(), StandardCharsets.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 根据yyyy-MM-dd格式的日期返回星期
     *
     * @param dateString
     * @return
     */
    public static String getWeekday(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();

        // An unparseable date returns "" instead of a weekday.
        try {
            cal.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 indexes weekdays
        // from Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0) w = 0;

        return weekdays[w];
    }

    /**
     * Compares position by position over nums1's length, so nums2 must be at least as long. For
     * example, ["01","05","09"] against ["01","06","09"] gives 2.
     */
    public static int countEqualPositions(String[] nums1, String[] nums2) {
        int count = 0;

        for (int i = 0; i < nums1.length; i++) {
            if (nums1[i].equals(nums2[i])) {
                count++;
            }
        }

        return count;
    }

    /**
     * 组合数表，按需初始化
     */
    static long[][] binomialTable = new long[81][];
    /**
     * Multiplies n down to n-k+1 and divides by k!, in double, then truncates to long. For
     * example, binomial(5,2) multiplies 5×4=20 and divides by 2! to give 10. Either argument being
     * 0 gives 1. n must be at least k, and k must not exceed 20, the last factorial held.
     */
    public static long binomial(int n, int k) {
        // An all-zero table means initFactorials has not run yet, since 0! is stored as 1.
        if (factorials[0] == 0) {
            initFactorials();
        }

        double ret = 0;
        int m = Math.abs(n - k);

        if (n == 0 || k == 0) {
            ret = 1;
        } else {
            ret = 1;
            while (n > m) {
                ret *= n--;
            }

            ret /= factorials[k];
        }

        return (long) ret;
    }

    /**
     * 枚举从number个数字中选count个数字的所有组合
     */
    public static ArrayList enumerateCombinations(int number, int count) {
        // Builds the C(number,count) subsets of 1..number in lexicographic order, each derived
        // from the previous one. With number 4 and count 2 this gives
        // [1,2],[1,3],[1,4],[2,3],[2,4],[3,4]. From [1,4], the first slot steps to 2 because the
        // second slot sat at its top value 4, and the last slot restarts at first+1, giving [2,3].
        long total = lookupBinomial(number, count);
        ArrayList<int[]> sArray = new ArrayList<int[]>();

        // A single pick is just 1..number, and total equals number here.
        if (count == 1) {
            for (int i = 0; i < total; i++) {
                sArray.add(new int[]{i + 1});
            }
        } else {
            int a[] = new int[count];
            for (int i = 0; i < count; i++) {
                a[i] = i + 1;
            }
            sArray.add(a);

            for (int i = 1; i < total; i++) {
                sArray.add(new int[count]);

                for (int k = 1; k < count + 1; k++) {
                    if (k == 1) {
                        // The first slot advances only when the second slot had reached its
                        // highest possible value, number-count+2.
                        if (sArray.get(i - 1)[1] == number - count + 2) {
                            sArray.get(i)[0] = sArray.get(i - 1)[0] + 1;
                        } else {
                            sArray.get(i)[0] = sArray.get(i - 1)[0];
                        }
                    } else if (k == count) {
                        if (sArray.get(i - 1)[count - 1] == number) {
                            sArray.get(i)[count - 1] = sArray.get(i)[count - 2] + 1;
                        } else {
                            sArray.get(i)[count - 1] = sArray.get(i - 1)[count - 1] + 1;
                        }
                    } else if (k > 1 && k < count) {
                        // A middle slot keeps or advances its old value only while the slot before
                        // it is unchanged and it has not reached its own top value,
                        // number-count+k. Otherwise it restarts at the new previous slot plus 1.
                        if (sArray.get(i)[k - 2] == sArray.get(i - 1)[k - 2]
                                && sArray.get(i - 1)[k - 1] != number - count + k) {
                            if (sArray.get(i - 1)[k] == number - count + k + 1) {
                                sArray.get(i)[k - 1] = sArray.get(i - 1)[k - 1] + 1;
                            } else {
                                sArray.get(i)[k - 1] = sArray.get(i - 1)[k - 1];
                            }
                            continue;

                        }
                        sArray.get(i)[k - 1] = sArray.get(i)[k - 2] + 1;

                    }

                }
            }
        }

        return sArray;
    }

    /**
     * 从itemList中取值，返回某个整数数组的字符串数组形式
     */
    public static ArrayList pickCombinations(int itemCount, int pickCount, ArrayList itemList) {
        // itemList is read at position value-1, so it needs at least itemCount entries held as
        // Strings. Each combination becomes the matching item strings in ascending index order.
        ArrayList<int[]> combinations = enumerateCombinations(itemCount, pickCount);
        ArrayList<String[]> na = new ArrayList<String[]>();

        for (int i = 0; i < combinations.size(); i++) {
            String[] tmp = new String[pickCount];

            for (int j = 0; j < pickCount; j++) {
                //数字以从小到大次序保存于数组，但数组下标从0开始也就是只能到number-1,循环中要加以区分
                tmp[j] = (String) itemList.get(combinations.get(i)[j] - 1);
            }

            na.add(tmp);
        }

        return na;
    }

    /**
     * 生成选择M取N的所有组合的二维数组
     */
    public static int[][] combinationMatrix(int m, int n) {
        // Uses the same successor rule as enumerateCombinations, written into a preallocated
        // matrix of C(m,n) rows. For example, m=4 and n=2 give the six rows [1,2] through [3,4].
        int[][] array = new int[(int) lookupBinomial(m, n)][n];

        if (n == 1) {
            for (int i = 0; i < array.length; i++) {
                array[i][0] = i + 1;
            }
        } else {
            // 处理第一组组合，第一组组合的数字是固定不变的
            for (int i = 0; i < n; i++) {
                array[0][i] = i + 1;
            }

            for (int i = 1; i < array.length; i++) {
                for (int j = 1; j < n + 1; j++) {
                    if (j == 1) {
                        if (array[i - 1][1] == (m - n) + 2) {
                            array[i][j - 1] = array[i - 1][j - 1] + 1;
                        } else {
                            array[i][j - 1] = array[i - 1][j - 1];
                        }
                    } else if (j == n) {
                        if (array[i - 1][n - 1] == m) {
                            array[i][n - 1] = (array[i][n - 2] + 1);
                        } else {
                            array[i][n - 1] = array[i - 1][n - 1] + 1;
                        }
                    } else if (j > 1 && j < n) {
                        if (array[i][j - 2] == array[i - 1][j - 2] &&
                                array[i - 1][j - 1] != ((m - n) + j)) {
                            if (array[i - 1][j] == ((m - n) + j + 1)) {
                                array[i][j - 1] = array[i - 1][j - 1] + 1;
                            } else {
                                array[i][j - 1] = array[i - 1][j - 1];
                            }
                        } else {
                            array[i][j - 1] = array[i][j - 2] + 1;
                        }
                    }
                }
            }
        }

        return array;
    }

    /**
     * Counts whole calendar days from smdate to bdate, and the result is negative when bdate is
     * earlier.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        // Zeroing the time fields makes two moments on the same day count as 0 days apart.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // 将时间转换为毫秒时间戳
        long time1 = cal.getTime().getTime();
        cal.setTime(bdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time2 = cal.getTime().getTime();
        // Rounding rather than truncating absorbs days of 23 or 25 hours at daylight-saving
        // changes; for example, 23/24 ≈ 0.96 of a day rounds to 1.
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

        return (int) between_days;
    }

    // 获取帮助说明文本
    public static String getHelpText(StatisticType statType) {
        // Set before the switch because DX and DX2 break without replacing it, so they show this
        // size-split text. Any value without a case gets "未定义".
        String help = "大小数一般用一个中间数来划分，大于或等于中间数的号码为大数，小于中间数的号码为小数。中间数用总号码个数除2四舍五入得到，如11选5的总号码个数是11，那么中间数是6（11÷2≈6），因此11选5的小数是：1,2,3,4,5,大数是：6,7,8,9,10,11,其它玩法类推。";

        switch (statType) {
            case LAST:
                help = "上期开出的中奖号码";
                break;
            case SUM:
                help = "和值是指每一注组合的各个号码相加得到的一个总和值，如开奖号码是：1,3,6,8,11,它的和值是29（1+3+6+8+11=29）。";
                break;

            case SUMTAIL:
                help = "和值尾是取和值的个位数，也就是和值除以10得到的余数。如和值是56,则尾数是6。";
                break;

            case AVG:
                help = "平均值是指将每一注组合的各个号码相加得到一个总和，然后用总和除以组合号码个数得到的四舍五入整数值。如开奖号码是：1,3,6,8,11,它的平均值是6（(1+3+6+8+11)÷5≈6）。";
                break;

            case AC:
                help = "AC值也称作“数字复杂指数”,它是引自国外乐透型彩票分析研究的一个概念,是评估乐透型彩票号码价值的重要参数。在乐透型彩票中,一组号码中所有两个号码相减,然后对所得的差求绝对值（绝对值是指无论相减的结果是正数或负数，都把它当成正数）,如果有相同的数字，则只保留一个,得到不同差值个数D(t),然后,用个数值D(t)减去（r-1）（其中r为投注号码数）,这个数值就是AC值。以11选5为例，如开奖号码是：2,5,8,10,11,第一步先将号码两两相减（从左至右轮次组合）求绝对值，2-5=3，2-8=6，2-10=8，2-11=9，5-8=3，5-10=5，5-11=6，8-10=2，8-11=3，10-11=1，相减的结果有1,2,3,5,6,8,9共7种（重复的只算1种），记下这里的7;第二步是用开奖号码个数减1，即5-1=4，最后则用第一步得到的7减去第二步得到的4，结果为3，这个3就是AC值，其它开奖号码也是按以上方法计算。";
                break;

            case SPAN:
                help = "跨度是指每一注组合的最大号码与最小号码的差值。如组合：01,03,06,08,11,它的跨度值是10（11-1=10）。";
                break;

            case JOINCOUNT:
                help = "连号个数是指每一注组合中相邻号码的个数，如1,2为2连号，连号个数为2；1,2,3为3连号，连号个数为3，依次类推！";
                break;

            case JOINGROUP:
                help = "连号组数是指每一注组合中相邻号码的组数，如组合：01,02,05,07,08,10，其中有2组连号，1组是：01,02，另1组是：07,08。";
                break;

            case DS:
                help = "单数也称奇数，是指每一注组合中不能被2整除的数，如1,3,5,7,9,11等;";
                break;

            case DS2:
                help = "双数也称偶数，是指每一注组合中能被2整除的数，如2,4,6,8,10等;";
                break;

            case ZH:
                help = "质数也称素数，是指一个大于1的自然数，除了1和它本身外，不能被其他自然数整除（除0以外）的数；除质数以外的数称为合数。注意：1既不是质数也不是合数，但为了方便统计，本站把1当成质数。80以内的质数：1,2,3,5,7,11,13,17,19,23,29,31,37,41,43,47,53,59,61,67,71,73,79，而80以内的合数就是将前面列举的质数排除掉剩下的数。";
                break;

            case ZH2:
                help = "除质数以外的整数称为合数。注意：1既不是质数也不是合数，但为了方便统计，本站把1当成质数。";
                break;

            case DX:
            case DX2:
                break;

            case LM:
                help = "邻码是指每一注组合中与上期开奖号码相邻的号码。如果该号码同时也是重码，则不作为邻码看待。";
                break;

            case CM:
                help = "重码是指每一注组合中与上期开奖号码相同的号码。";
                break;

            case SAMETAILGROUPCOUNT:
                help = "同尾组数是指每一注组合中相同尾数的组数，如组合：01,02,05,12,14,25，其中02和12尾数相同，05和25尾相同，则同尾组数为2。";
                break;

            case TAILSUM:
                help = "尾数和值是指每一注组合中各个号码的尾数相加得到的和值，如组合：01,02,05,07,08,10，尾数相加（1+2+5+7+8+0=23）和值为23。";
                break;

            case ZOT:
                help = "012路是指每一注组合中的号码除3得到的余数分布，任意一个正整数除3的余数只有0,1,2三种情况，所以开奖号码可以按除3余数来分类。如开奖号码是：1,3,6,8,11,将各个号码除3得到的余数分别是：1,0,0,2,2，由此得出：0路个数为2，1路个数为1，2路个数为2。";
                break;

            case MAXNUM:
                help = "组合中的最大号码，如组合03,08,14,17,26,32的最大号码是32。";
                break;

            case MAXSPAN:
                help = "组合中相邻号码的最大间距，如组合：01,02,05,12,14,25的最大间距是11（25-14）。";
                break;

            case MINSPAN:
                help = "组合中相邻号码的最小间距，如组合：01,02,05,12,14,25的最小间距是1（2-1）。";
                break;

            case ODDSITE:
                help = "组合中相邻的两个以上奇数号码出现的位置，如组合：01,02,05,07,08,10，奇数连续出现的位置是3。";
                break;

            case EVENSITE:
                help = "组合中相邻的两个以上偶数号码出现的位置，如组合：01,02,05,07,08,10，偶数连续出现的位置是5。";
                break;

            case JOINSITE:
                help = "连号出现的位置，如组合：01,02,05,07,08,10，连号位置是4。";
                break;

            case TAILCOUNT:
                help = "组合中不同尾数的个数。如组合：01,02,05,12,14,25的尾数有1，2，4，5共4个。";
                break;

            case REPEATTAIL:
                help = "组合中相同尾数的尾数号码。";
                break;

            case LASTSAMETAILCOUNT:
                help = "重尾个数是指组合中与上期开奖号码相同尾数的个数。";
                break;

            case LASTSAMETAIL:
                help = "组合中与上期开奖号码尾数相同的尾数号码。";
                break;

            case HISTORYREPEATNUM:
                help = "指与历史所有开奖号码的重码个数。";
                break;

            case FIRSTODDEVEN:
                help = "组合中第一位号码是奇数还是偶数。";
                break;

            case LASTODDEVEN:
                help = "组合中最后一位号码是奇数还是偶数。";
                break;

            case SUBAREA:
                help = "分区是指将所有号码分成若干个区域，其中每个区域包含若干个号码。例如双色球33个号码分成三个区，一区范围是1-11，二区范围是12-22，三区范围是23-33。";
                break;

            case ODDEVENLOCATION:
                help = "组合中每一位号码是奇数还是偶数。";
                break;

            case ODDEVENRATIO:
                help = "奇数和偶数的比例，如双色球的奇数个数是2，那么偶数个数是4，它们的比例就是2:4，其它依次类推。";
                break;

            case TAILLOCATION:
                help = "尾数定位是定义组合中各个位置的尾数出现情况，符合条件的组合可选择保留或删除，可同时设置多个位置的尾数条件。多个位置的条件是或关系，只要有一个符合就会被删除。如指定第1位杀尾数0，那么组合中第一位如果是10、20、30等整10的组合将被删除。";
                break;

            case NUMLOCATION:
                help = "号码定位是定义组合中各个位置的号码出现情况，符合条件的组合可选择保留或删除，可同时设置多个位置的尾数条件。多个位置的条件是或关系，只要有一个符合就会被删除。如指定第1位杀号码01，那么组合中第一位是01的组合将被删除。";
                break;

            case SAMETAILMANYNUM:
                help = "相同尾数的不同号码个数。";
                break;

            case COMBINATION:
                help = "组合过滤是指从已选择的号码中挑选若干个作为胆码，并指定这些胆码几个一组，然后得到这些胆码的复式组合，下一步可以选择过滤掉包含这些胆码的组合，或者选择包含这些胆码的组合保留，其他删除。";
                break;

            default:
                help = "未定义";
        }

        return help;
    }

    /**
     * 指定位置号码相同时返回该索引，否则返回-1
     */
    public static int matchAt(String[] nums1, String[] nums2, int index) {

        // Arrays of different lengths never match. With equal lengths, an index out of range
        // throws.
        if (nums1.length != nums2.length) {
            return -1;
        } else {
            if (!nums1[index].equals(nums2[index])) {
                return -1;
            }
        }

        return index;
    }


    /**
     * Reads the "DateRange" entry of prefs "order", decrypts it and splits the text on "|". It
     * returns true only while now is not after the second part; the first part is never read. An
     * absent entry, empty text or a decrypt failure returns false.
     */
    public static boolean isDateRangeValid(PreferencesHelper preferencesHelper) {
        boolean validRange = false;
        Map useDateRangeMap = preferencesHelper.getAllPreferences("order");
        Object dateRangeBase64Obj = useDateRangeMap.get("DateRange");

        if (!useDateRangeMap.isEmpty() && dateRangeBase64Obj != null) {
            // Aes + base64解密
            String dateRangeBase64 = dateRangeBase64Obj.toString();
            String dateRange = "";

            if (dateRangeBase64.length() == 0) {
                return false;
            }

            try {
                dateRange = AesUtil.decrypt("YOUR_AES_KEY", dateRangeBase64);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String[] dRange = dateRange.split("\\|");
            Date now = new Date();
            Date end;

            try {
                // A date-only end of 10 characters gets " 00:00:00" appended, so validity ends at
                // the start of that day.
                if (dRange[1].trim().length() == 10) {
                    dRange[1] = dRange[1] + " 00:00:00";
                }

                end = df.parse(dRange[1]);

                // Equality still counts as valid, and a parse failure leaves the result false.
                if (now.getTime() <= end.getTime()) {
                    validRange = true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return validRange;
    }

    /**
     * Appends salt, hashes the platform-default bytes with MD5 and returns 32 lower-case hex
     * digits, or "" if hashing throws.
     */
    public static String md5Salted(String str) {
        MessageDigest messageDigest;
        String encodeStr = "";

        try {
            str += salt;
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            StringBuilder md5StrBuff = new StringBuilder();

            for (byte aByte : messageDigest.digest()) {
                String hex = Integer.toHexString(0xFF & aByte);
                while (hex.length() < 2) hex = "0" + hex;
                md5StrBuff.append(hex);
            }

            encodeStr = md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodeStr;
    }

    /**
     * 计算组合在字典序中的序号(从0开始)
     */
    public static long rankCombination(int number, int tickLength, int[] numbers) {
        // Returns the 0-based lexicographic position of an ascending 1-based combination. For each
        // slot it adds the combinations that hold a smaller value there. Example with number 4,
        // tickLength 2 and numbers [2,4]: slot 0 adds C(3,1)=3 for the combinations starting with
        // 1, and slot 1 adds C(1,0)=1 for [2,3], giving rank 4.
        long sum = 0;

        for (int i = 0; i < tickLength; i++) {
            int k = i == 0 ? 0 : numbers[i - 1];
            k++;
            long partial = 0;
            long lastBinomial = 0;

            // The upper bound stops at the highest value slot i can hold, number-tickLength+i+1.
            // partial lags one step behind, so the count for the matching value itself is never
            // added.
            while (k < (number - tickLength + i + 2)) {
                long currentBinomial = lookupBinomial(number - k, tickLength - i - 1);
                partial += lastBinomial;
                if (numbers[i] == k) {
                    break;
                }
                lastBinomial = currentBinomial;
                k++;
            }

            sum += partial;
        }

        return sum;
    }

    /**
     * 按尾数从大到小累加，求count个号码尾数和的最大值
     */
    public static int maxTailSum(int maxNumber, int count) {
        // Spends count numbers on the largest tails first. Each tail t from 9 down to 1 has tens
        // numbers, plus one more when t is at most the last decade's tail. Example with maxNumber
        // 11 and count 5: one number each for tails 9, 8, 7, 6 and 5, so the sum is 35. Tail 0 is
        // never added, since it cannot raise the sum.
        int tens = maxNumber / 10;
        int lastTail = maxNumber % 10;
        int sum = 0;
        int picked = 0;

        for (int tail = 9; tail >= 1; tail--) {
            if (lastTail >= tail) {
                sum += tail;
                if (++picked == count) {
                    return sum;
                }
            }

            for (int j = 0; j < tens; j++) {
                sum += tail;
                if (++picked == count) {
                    break;
                }
            }

            if (picked == count) {
                return sum;
            }
        }

        // If count exceeds the numbers available, the sum over all of them is returned.
        return sum;
    }

    /**
     * 按尾数从小到大累加，求count个号码尾数和的最小值
     */
    public static int minTailSum(int maxNumber, int count) {
        // Walks tails upward from 0, adding numbers until count have been taken, then returns the
        // running sum.
        int tens = maxNumber / 10;
        int lastTail = maxNumber % 10;
        int sum = 0;
        int picked = 0;

        for (int tail = 0; tail <= 9; tail++) {
            if (tail <= lastTail) {
                sum += tail;
                if (++picked == count) {
                    return sum;
                }
            }

            for (int j = tens - 1; j >= 0; j--) {
                sum += j == 0 ? tail + 1 : tail;
                if (++picked == count) {
                    break;
                }
            }

            if (picked == count) {
                return sum;
            }
        }

        return sum;
    }

    /**
     * 去重并按升序返回0~max范围内出现过的号码
     */
    public static int[] distinctSorted(int[] numbers, int max) {
        // Marks each value in a flag array, then reads 0..max in order, so duplicates collapse and
        // the output is ascending. For example, [5,1,5] with max 9 gives [1,5]. Every value must
        // lie in 0..max.
        ArrayList list = new ArrayList();
        int[] flags = new int[max + 1];

        for (int i = 0; i < numbers.length; i++) {
            flags[numbers[i]] = 1;
        }

        for (int i = 0; i <= max; i++) {
            if (flags[i] == 1) {
                list.add(i);
            }
        }

        int size = list.size();
        int[] ret = new int[size];

        for (int i = 0; i < size; i++) {
            ret[i] = (Integer) list.get(i);
        }

        return ret;
    }

    /**
     * 根据字典序序号求从number个数字中选count个数字的组合
     */
    public static int[] unrankCombination(int number, int count, long index) {
        // The inverse of rankCombination. For each slot it tries steps s above the last value,
        // adding C(remain-s, left-1) until the running total passes index, then subtracts the
        // counts it skipped. Example with number 4, count 2 and index 4: s=1 covers 3 and s=2
        // reaches 5 > 4, so the first value is 2 and index drops to 1. The second slot then lands
        // on 4, giving [2,4]. index must be below C(number,count).
        int[] ret = new int[count];
        int last = 0;
        int step = 0;

        for (int i = 0; i < count; i++) {
            int remain = number - last;
            int left = count - i;
            int maxStep = remain - left + 1;
            int sub = left - 1;
            long total = 0;

            for (int s = 1; s <= maxStep; s++) {
                long c = lookupBinomial(remain - s, sub);
                total += c;
                if (index < total) {
                    index -= total - c;
                    step = s;
                    break;
                }
            }

            last += step;
            ret[i] = last;
        }

        return ret;
    }

    /**
     * 根据字典序序号求组合，并从items中取出对应的号码
     */
    public static int[] unrankCombinationOf(int number, int count, long index, int[] items) {
        // The same walk as unrankCombination, but it returns items[value]. Because values are
        // 1-based, items needs number+1 entries, and items[0] is never read.
        int[] ret = new int[count];
        int last = 0;
        int step = 0;

        for (int i = 0; i < count; i++) {
            int remain = number - last;
            int left = count - i;
            int maxStep = remain - left + 1;
            int sub = left - 1;
            long total = 0;

            for (int s = 1; s <= maxStep; s++) {
                long c = lookupBinomial(remain - s, sub);
                total += c;
                if (index < total) {
                    index -= total - c;
                    step = s;
                    break;
                }
            }

            last += step;
            ret[i] = items[last];
        }

        return ret;
    }

    /**
     * 从items中随机选取count个放入picked，返回被选中位置的标记数组
     */
    public static int[] randomPick(String[] items, int count, ArrayList picked) {
        // Draws without replacement by removing each chosen index from the pool. count must not
        // exceed items.length, or nextInt gets a zero bound and throws. picked is cleared first,
        // and the returned flags are 1 at the chosen positions.
        ArrayList indexes = new ArrayList();
        int[] flags = new int[items.length];
        Random random = new Random();

        for (int i = 0; i < items.length; i++) {
            indexes.add(i);
        }

        picked.clear();

        for (int i = 0; i < count; i++) {
            int pos = random.nextInt(indexes.size());
            picked.add(items[(Integer) indexes.get(pos)]);
            flags[(Integer) indexes.get(pos)] = 1;
            indexes.remove(pos);
        }

        return flags;
    }

    /**
     * 将多组字符串数组合成"(a,b),(c,d)"形式
     */
    public static String joinGroups(ArrayList groups) {
        // Groups are String arrays: [a,b] and [c,d] give "(a,b),(c,d)", and an empty list gives
        // "".
        StringBuilder sb = new StringBuilder();
        int len = groups.size();

        for (int i = 0; i < len; i++) {
            sb.append("(" + joinArray(",", (String[]) groups.get(i)) + ")");

            if (i != len - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * 求字符串中各个数字之和
     */
    public static int digitSum(String numStr) {
        // Each character is parsed on its own, and anything that is not a digit counts as 0, so
        // "a1b2" gives 3.
        String[] chars = numStr.split("");
        int sum = 0;

        for (String c : chars) {
            sum += parseIntOrDefault(c, 0);
        }

        return sum;
    }

    /**
     * 数字前补0到指定宽度
     */
    public static String padZero(int value, int width) {
        StringBuilder sb = new StringBuilder();
        // Values already at least width long are returned unchanged; padZero(7,2) gives "07".
        int zeros = width - ("" + value).length();

        for (int i = 0; i < zeros; i++) {
            sb.append("0");
        }

        return sb.toString() + value;
    }

    /**
     * 计算组合在字典序中的序号(从0开始)
     */
    public static long rankCombination(int[] numbers, int number, int tickLength) {
        // Same computation as the other rankCombination, with the array argument first.
        long sum = 0;

        for (int i = 0; i < tickLength; i++) {
            int k = i == 0 ? 0 : numbers[i - 1];
            k++;
            long partial = 0;
            long lastBinomial = 0;

            while (k < (number - tickLength + i + 2)) {
                long currentBinomial = lookupBinomial(number - k, tickLength - i - 1);
                partial += lastBinomial;

                if (numbers[i] == k) {
                    break;
                }

                lastBinomial = currentBinomial;
                k++;
            }

            sum += partial;
        }

        return sum;
    }

    /**
     * Fills rows 0..80 with C(i,j) for j up to 14 only, which keeps every k within the factorial
     * table. Columns above 14 are left at 0.
     */
    public static void initBinomialTable() {
        for (int i = 0; i < 81; i++) {
            int mid = i >= 14 ? 14 : i;
            int j = mid;
            binomialTable[i] = new long[i + 1];

            while (j >= 0) {
                binomialTable[i][j] = binomial(i, j);
                j--;
            }
        }
    }

    /**
     * Builds the table on first call, detected by row 0 still being null. i must be in 0..80 and j
     * in 0..i.
     */
    public static long lookupBinomial(int i, int j) {
        if (binomialTable[0] == null) {
            initBinomialTable();
        }

        return binomialTable[i][j];
    }

    /**
     * Holds 0! through 20!, which caps the k that binomial can handle.
     */
    static double[] factorials = new double[21];

    public static void initFactorials() {
        factorials[0] = 1;
        for (int i = 1; i < 21; i++) {
            factorials[i] = factorials[i - 1] * i;
        }
    }

    /* This is an ascending insertion sort */
    public static void insertionSortList(ArrayList a) {
        // Ascending and stable, since an equal element stops the shift. Elements must be Integers.
        // For example, [3,1,2] becomes [1,2,3] in place.
        Integer temp;
        int i, j;

        for (i=1; i < a.size(); i++) {
            temp = (Integer)a.get(i);
            for (j=i; j > 0; j--) {
                int lastVal = (int)a.get(j-1);
                if (temp >= lastVal)
                    break;
                else
                    a.set(j, (Integer)a.get(j-1));
            }
            a.set(j, temp);
        }
    }



    /* This is an ascending insertion sort */
    public static void insertionSort(int[] list) {

        int i, j;
        int temp;

        // The same stable in-place insertion sort, on a primitive array.
        for (i=1; i < list.length; i++) {
            temp = list[i];
            for (j=i; j > 0; j--) {
                if (temp >= list[j-1])
                    break;
                else
                    list[j] = list[j-1];
            }
            list[j] = temp;
        }
    }



    /**
     * 检查手机号格式
     */
    public static boolean isValidPhone(String phoneNumber) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        String regex = "^1[3-9]\\d{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phoneNumber);

        return matcher.matches();
    }

    /**
     * Strips every non-digit before parsing, so "-5" gives 5 and "a1b2" gives 12. An empty result,
     * or one too large for int, gives defaultVal.
     */
    public static int parseIntOrDefault(String s, int defaultVal) {
        int ret;

        try {
            // 去除非数字字符
            ret = Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            ret = defaultVal;
        }

        return ret;
    }

    /**
     * 二分法查询
     *
     * @param array
     * @param from
     * @param to
     * @param key
     * @return
     */
    public static int binarySearch(int[] array, int from, int to, int key) {
        // Searches the inclusive range from..to of an ascending array. With duplicates, whichever
        // equal index is met first is returned.
        while (from <= to) {
            // 计算中间位置;
            int middle = (from + to) / 2;

            if (key < array[middle]) {
                // 在左边
                to = middle - 1;
            } else if (key > array[middle]) {
                // 在右边
                from = middle + 1;
            } else {
                // 查找到了，就返回数组下标
                return middle;
            }
        }

        // 没有找到，返回-1
        return -1;
    }

    /**
     * 第1个号码升序排序，返回排序的数据接口
     */
    public static ArrayList sortByFirst(ArrayList combos) {
        // A stable insertion sort of int[] combinations by their first element, done on a copy of
        // the first values and a parallel index array. The result is a new list holding the same
        // arrays, and combos keeps its order.
        int len = combos.size();
        int[] index = new int[len];
        int[] numArr = new int[len];

        int cur;
        int prev;
        int temp;//记录重排顺序

        for (int i = 0; i < len; i++) {
            index[i] = i;
            numArr[i] = ((int[]) combos.get(i))[0];
        }

        //插入排序
        for (int i = 1; i < len; i++) {
            cur = numArr[i];
            temp = index[i];//记住当前索引

            int j = i;

            //向前迭代比较
            while (j > 0) {
                prev = numArr[j - 1];

                if (cur < prev) {
                    numArr[j] = prev;//先拷贝值到后面
                    index[j] = index[j - 1];
                } else {
                    break;
                }

                j--;//前一位没满足，再比较再前一位
            }

            numArr[j] = cur;
            index[j] = temp;//最后把索引抄回去
        }

        //返回新顺序的值
        ArrayList sort_combo = new ArrayList();

        for (int i = 0; i < len; i++) {
            sort_combo.add((int[]) combos.get(index[i]));
        }

        return sort_combo;
    }

    /**
     * 求getIndexOf
     */
    public static int indexOf(String[] list, String item) {
        // Returns the first matching position, or -1 if there is none.
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(item)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 按键排序，降序
     */
    public static ArrayList sortEntriesByKeyDesc(Map map) {
        // Keys must be Strings and are compared as text, so keys "10", "9" and "2" come out as
        // "9", "2", "10".
        ArrayList list = new ArrayList(map.entrySet());

        Collections.sort(list, new Comparator() {
            public int compareEntries(Map.Entry e1, Map.Entry e2) {
                return ((String) e2.getKey())
                        .compareTo((String) e1.getKey());
            }

            public int compare(Object o1, Object o2) {
                return compareEntries((Map.Entry) o1, (Map.Entry) o2);
            }
        });

        return list;
    }

    /**
     * 转换String数组为int数组
     */
    public static int[] parseIntArray(String[] arr) {
        // null, an empty array and a single empty string all give an empty array. Blank entries
        // stay 0.
        int[] ret = new int[0];

        if (arr == null || arr.length <= 0) {
            return ret;
        }

        int len = arr.length;

        if (len == 1 && arr[0].length() == 0) {
            return ret;
        }

        ret = new int[len];

        for (int i = 0; i < len; i++) {
            if (arr[i].trim().length() > 0)
                ret[i] = parseIntOrDefault(arr[i], 0);
        }

        return ret;
    }

    /**
     * 字符串升序/降序排序
     *
     * @param values
     * @param sort
     */
    public static void sortStrings(ArrayList values, final int sort) {
        // Only the sign of sort matters: 1 sorts ascending and -1 descending. 0 treats every pair
        // as equal, which leaves the order unchanged because the sort is stable.
        Collections.sort(values, new Comparator() {
            public int compareStrings(String v1, String v2) {
                if (v1.compareTo(v2) > 0) {
                    return sort;
                } else if (v1.compareTo(v2) < 0) {
                    return -sort;
                } else {
                    return 0;
                }
            }

            public int compare(Object o1, Object o2) {
                return compareStrings((String) o1, (String) o2);
            }
        });
    }

    /**
     * 求和生成(n项)
     *
     * @param sumValue 和值
     * @param n
     * @return
     */
    public static ArrayList generateSums(int sumValue, int n) {
        // Lists the n-part splits of sumValue, each as an ArrayList. Every part but the last may
        // be 0, while the last is at least 1. For example, (2,2) gives [0,2] and [1,1]; [2,0] is
        // absent because the loop stops below sumValue. A sumValue of 0 gives an empty list.
        ArrayList arrayList = new ArrayList();

        for (int i = 0; i < sumValue; i++) {
            if (n == 1) {
                ArrayList al = new ArrayList();
                al.add(sumValue);
                arrayList.add(al);
                break;
            } else {
                ArrayList subArr = generateSums(sumValue - i, n - 1);
                for (ArrayList al : (ArrayList<ArrayList>)subArr) {
                    al.add(0, i);
                    arrayList.add(al);
                }
            }
        }

        return arrayList;
    }

    /**
     * 求和生成
     *
     * @param sumValue 和值
     * @param n        分区数,每区一个值
     */
    public static ArrayList generateSumsInclusive(int sumValue, int n) {
        // Like generateSums, but every part may be 0. So (2,2) gives [0,2], [1,1] and [2,0], and a
        // sumValue of 0 gives one all-zero split. Each sub-list is copied before the leading value
        // is inserted.
        ArrayList arrayList = new ArrayList();

        if (n == 1) {
            ArrayList al = new ArrayList();
            al.add(sumValue);
            arrayList.add(al);

            return arrayList;
        }

        // 每个区的值可以为0
        for (int i = 0; i <= sumValue; i++) {
            ArrayList<ArrayList> subArr = generateSumsInclusive(sumValue - i, n - 1);
            for (ArrayList curAl : subArr) {
                ArrayList al = new ArrayList(curAl);
                al.add(0, i);
                arrayList.add(al);
            }
        }

        return arrayList;
    }

    /**
     * 求多个集合的笛卡尔集合，生成任意元素集合的笛卡儿积，传入多数组，存放多个数
     * 1 2
     * A B  ==> A1 A2 B1 B2
     * 1 2
     */
    public static ArrayList cartesianProduct(int[][] set) {
        int set_len = set.length;

        for (int i = 0; i < set_len; i++) {
            int set_i_len = set[i].length;
        }

        // Works as an odometer. index holds the current choice for every set except the last, with
        // -1 meaning not started. For example, {{1,2},{3,4}} gives [1,3],[1,4],[2,3],[2,4], with
        // the first set varying slowest. An empty set anywhere gives an empty result.
        ArrayList ret = new ArrayList();
        int[] index = new int[set_len];

        // 将index数组初始化为-1
        for (int i = 0; i < set_len; i++) {
            index[i] = -1;
        }

        for (int i = 0; i < set_len; i++) {
            int set_i_len = set[i].length;
            //只有最後一個數組纔會執行這個if
            if (i == set_len - 1) {
                //因为最后的数据直接就是原数据中的排列
                for (int j = 0; j < set_i_len; j++) {
                    int[] to = new int[set_len];

                    //添加之前的值
                    for (int k = 0; k < i; k++) {
                        to[k] = set[k][index[k]];
                    }

                    //添加最后的值
                    to[i] = set[i][j];
                    ret.add(to);
                }
            } else {//非最后一个,步进,直到迭代到最后一个都没有越界
                index[i]++;
            }

            // Reaching the end of a set, or finishing the last set, resets that set. The step i -=
            // 2 then makes the loop's i++ advance the previous set. Once the first set runs out, i
            // falls below -1 and the loop ends.
            if (index[i] == set_i_len || i == set_len - 1) {//下标越界或i已到达最后的数组下标
                //将index[i]置为-1,并且i向前迭代
                index[i] = -1;
                i = i - 2;
            }

            if (i < -1) {
                break;
            }
        }

        return ret;
    }

    //生成N个空格
    public static String spaces(int n) {
        // Zero or a negative n gives "".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < n; i++) {
            sb.append(" ");
        }

        return sb.toString();
    }

    //生成6位随机数字串
    public static String randomDigits() {
        // Six independent digits, so a leading 0 is kept, as in "042917".
        String verifyCode = "";

        for (int i = 0; i < 6; i++) {
            int j = (int) (Math.random() * 10);
            verifyCode = verifyCode + j;
        }

        return verifyCode;
    }

    /**
     * java集合中Integer数据合成分隔符字符串
     */
    public static String joinNumbers(String separator, ArrayList<Integer> data, boolean isFillZero) {
        // Elements are Integers. With isFillZero, values below 10 get a leading 0, so [3,12]
        // joined by "," gives "03,12".
        StringBuilder sb = new StringBuilder();
        int len = data.size();

        for (int i = 0; i < len; i++) {
            Object item = data.get(i);

            if (isFillZero) {
                int intval = (int) item;
                item = intval < 10 ? "0" + intval : intval;
            }

            sb.append(item);

            // 数组最后不加分隔符
            if (i < len - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * 合成分隔符字符串
     *
     * @param separator
     * @param data
     * @param isFillZero
     * @return
     */
    public static String joinIntArray(String separator, int[] data, boolean isFillZero) {
        // Same as joinNumbers, for a primitive array.
        StringBuilder sb = new StringBuilder();
        int len = data.length;

        for (int i = 0; i < len; i++) {
            Object item = data[i];

            if (isFillZero) {
                int intval = (int) item;
                item = intval < 10 ? "0" + intval : intval;
            }

            sb.append(item);

            // 数组最后不加分隔符
            if (i < len - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * 字符串数组合成分隔符字符串
     */
    public static String joinStrings(String separator, ArrayList<String> data) {
        StringBuilder sb = new StringBuilder();
        int len = data.size();

        for (int i = 0; i < len; i++) {
            sb.append(data.get(i));

            // 数组最后不加分隔符
            if (i < len - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * 字符串数组合成分隔符字符串
     */
    public static String joinArray(String separator, String[] data) {
        // An empty array gives "", and null elements appear as "null".
        StringBuilder sb = new StringBuilder();
        int len = data.length;

        for (int i = 0; i < len; i++) {
            sb.append(data[i]);

            // 数组最后不加分隔符
            if (i < len - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * Java集合合成分隔符字符串
     */
    public static String joinObjects(String separator, ArrayList data) {
        StringBuilder sb = new StringBuilder();
        int len = data.size();

        for (int i = 0; i < len; i++) {
            sb.append(data.get(i));

            // 数组最后不加分隔符
            if (i < len - 1) {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * Java string数字字符串拆分成Integer数组
     *
     * @param numStr
     * @return
     */
    public static int[] digitsOf(String numStr) {
        // One entry per character, with non-digits becoming 0, so "7a3" gives [7,0,3].
        char[] digitChars = numStr.toCharArray();
        int[] digits = new int[digitChars.length];

        for (int j = 0; j < digitChars.length; j++) {
            digits[j] = parseIntOrDefault(String.valueOf(digitChars[j]), 0);
        }

        return digits;
    }

    /**
     * 将ArrayList对象转换成int数组
     */
    public static int[] toIntArray(ArrayList list) {
        // A null list gives an empty array. Elements must be Strings and are parsed with
        // non-digits stripped.
        if (list == null) {
            list = new ArrayList();
        }

        int[] ret = new int[list.size()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = parseIntOrDefault((String) list.get(i), 0);
        }

        return ret;
    }

    /**
     * 集合中出现重码的统计次数
     */
    public static int countRepeated(ArrayList picked, int[] numbers) {
        // 统计每个号码出现的次数
        int[] counts = new int[81];

        // 统计重复的数字
        for (int i = 0; i < picked.size(); i++) {
            if (picked.get(i) == null) {
                continue; // 跳过空号码
            }

            int first = parseIntOrDefault((String) picked.get(i), 0);
            counts[first]++;
        }

        // 统计重复的胆码数字
        for (int i = 0; i < numbers.length; i++) {
            int z = numbers[i];
            if (z > -1) {
                counts[z]++;
            }
        }

        // Counts distinct values seen at least twice across picked and numbers combined. For
        // example, picked ["03","05"] and numbers [5,-1,7] give 1, because 5 occurs twice. A -1 in
        // numbers is skipped as an empty slot, and all values must lie in 0..80.
        int element_repeated_count = 0;//出现两次及以上的号码个数
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= 2) {
                element_repeated_count++;
            }
        }

        return element_repeated_count;
    }

    /**
     * positionNumbers.get(i) is the String array of numbers allowed at position i. A position
     * counts when luckyNums[i] is among them, so positionNumbers needs at least luckyNums.length
     * entries.
     */
    public static int countMatchingPositions(ArrayList positionNumbers, String[] luckyNums) {
        int count = 0;

        for (int i = 0; i < luckyNums.length; i++) {
            if (indexOf((String[]) positionNumbers.get(i), luckyNums[i]) > -1) {
                count++;
            }
        }

        return count;
    }

    // 用于统计nums1中的号码包含了nums2中多少个号码,返回中奖情况
    public static int countHits(int[] nums1, int[] nums2, SelectionType type) {
        // ZHUXUAN counts nums1 values present anywhere in nums2, each once. RENXUAN marks the
        // nums1 values and counts every nums2 entry found, so repeats in nums2 count again.
        // ZHIXUAN counts equal positions. RENXUAN indexes an 81-slot array, so its values must be
        // in 0..80.
        int count = 0;

        switch (type) {
            case ZHUXUAN:
                for (int i = 0; i < nums1.length; i++) {
                    for (int j = 0; j < nums2.length; j++) {
                        if (nums1[i] == nums2[j]) {
                            count++;
                            break; // 跳出内层循环
                        }
                    }
                }

                break;
            case RENXUAN:
                int[] mark = new int[81];

                for (int i = 0; i < nums1.length; i++) {
                    mark[nums1[i]] = 1;
                }

                for (int i = 0; i < nums2.length; i++) {
                    count += mark[nums2[i]];
                }

                break;
            case ZHIXUAN:
                for (int i = 0; i < nums1.length; i++) {
                    if (nums1[i] == nums2[i]) {
                        count++;
                    }
                }

                break;

            default:
                break;
        }

        return count;
    }

    public static int countHitsStrings(String[] nums1, ArrayList nums2, SelectionType type) {
        int count = 0;

        switch (type) {
            case ZHUXUAN:
                for (int i = 0; i < nums1.length; i++) {
                    for (int j = 0; j < nums1.length; j++) {
                        if (nums1[i].equals(nums2.get(j))) {
                            count++;
                            break; // 跳出内层循环
                        }
                    }
                }

                break;
            case RENXUAN:
                // Both sides are parsed with non-digits stripped before marking, so "05" and "5"
                // count as the same number.
                int[] mark = new int[81];

                for (int i = 0; i < nums1.length; i++) {
                    mark[LotteryUtils.parseIntOrDefault(nums1[i], 0)] = 1;
                }

                for (int i = 0; i < nums2.size(); i++) {
                    count += mark[LotteryUtils.parseIntOrDefault((String) nums2.get(i), 0)];
                }

                break;
            case ZHIXUAN:
                // Compares each String with the list element at the same position, over nums1's
                // length.
                for (int i = 0; i < nums1.length; i++) {
                    if (nums1[i].equals(nums2.get(i))) {
                        count++;
                    }
                }

                break;

            default:
                break;
        }

        return count;
    }

    public static int product(int[] nums) {
        // Starts at 1, so an empty array gives 1. int overflow wraps without error.
        int result = 1;

        for (int i = 0; i < nums.length; i++) {
            result *= nums[i];
        }

        return result;
    }

    /**
     * 简单的字符串加密
     */
    public static String encrypt(String word) {
        // If AES throws, it falls back to plain Base64 of the platform-default bytes, so the
        // output is not always encrypted.
        String enc = "";

        try {
            enc = AesUtil.encrypt("YOUR_AES_KEY", word);
        } catch (Exception e) {
            enc = new String(Base64.encode(word.getBytes(), Base64.DEFAULT));
        }

        return enc;
    }

    public static String decrypt(String secret) {
        String dec = "";

        // Mirrors encrypt: if AES decryption throws, the input is read as plain Base64 instead.
        try {
            dec = AesUtil.decrypt("YOUR_AES_KEY", secret);
        } catch (Exception e) {
            dec = new String(Base64.decode(secret.getBytes(), Base64.DEFAULT));
        }

        return dec;
    }
}
