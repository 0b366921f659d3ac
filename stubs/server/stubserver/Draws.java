// Stand-in for the app's server, written for local runs and tests. It is not the real service.
package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Draw histories made by a seeded draw machine, one per lottery, and the replies built from them:
 * latest draw, last N draws, omission charts and number recommendations.
 *
 * Codes as the app sends LotteryType: 0 双色球, 1 大乐透, 2 快乐8, 3 3D, 4 排列三, 5 排列五,
 * 6 七星彩, 7 七乐彩.
 */
final class Draws {
    static final int HISTORY = 200;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One lottery's rules. Positional games keep draw order and allow repeats. */
    static final class Spec {
        final int code; final String name;
        final int redCount, redMin, redMax; final boolean positional;
        final int blueCount, blueMin, blueMax; final boolean blueFromRest;
        final Set<DayOfWeek> days; final LocalTime time;
        final int[] redTickets, blueTickets; // recommendation ticket sizes

        Spec(int code, String name, int redCount, int redMin, int redMax, boolean positional, int blueCount,
             int blueMin, int blueMax, boolean blueFromRest, Set<DayOfWeek> days, LocalTime time,
             int[] redTickets, int[] blueTickets) {
            this.code = code; this.name = name; this.redCount = redCount; this.redMin = redMin;
            this.redMax = redMax; this.positional = positional; this.blueCount = blueCount;
            this.blueMin = blueMin; this.blueMax = blueMax; this.blueFromRest = blueFromRest;
            this.days = days; this.time = time; this.redTickets = redTickets; this.blueTickets = blueTickets;
        }

        /** Ball text: two digits for pool games, bare digits for positional ones. */
        String fmt(int n) {
            return positional ? Integer.toString(n) : String.format("%02d", n);
        }
    }

    static final class Draw {
        final String issue; final LocalDateTime time; final int[] red; final int[] blue;

        Draw(String issue, LocalDateTime time, int[] red, int[] blue) {
            this.issue = issue; this.time = time; this.red = red; this.blue = blue;
        }
    }

    private static final Set<DayOfWeek> DAILY = EnumSet.allOf(DayOfWeek.class);
    private static final Set<DayOfWeek> TUE_THU_SUN = EnumSet.of(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SUNDAY);
    private static final Set<DayOfWeek> MON_WED_SAT = EnumSet.of(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY);
    private static final Set<DayOfWeek> TUE_FRI_SUN = EnumSet.of(DayOfWeek.TUESDAY, DayOfWeek.FRIDAY, DayOfWeek.SUNDAY);
    private static final Set<DayOfWeek> MON_WED_FRI = EnumSet.of(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY);

    static final Spec[] SPECS = {
        new Spec(0, "双色球", 6, 1, 33, false, 1, 1, 16, false, TUE_THU_SUN, LocalTime.of(21, 15), new int[]{10, 8}, new int[]{3, 1}),
        new Spec(1, "大乐透", 5, 1, 35, false, 2, 1, 12, false, MON_WED_SAT, LocalTime.of(21, 25), new int[]{10, 7}, new int[]{4, 2}),
        new Spec(2, "快乐8", 20, 1, 80, false, 0, 0, 0, false, DAILY, LocalTime.of(21, 30), new int[]{20, 10}, new int[0]),
        new Spec(3, "3D", 3, 0, 9, true, 0, 0, 0, false, DAILY, LocalTime.of(21, 15), new int[]{5, 3}, new int[0]),
        new Spec(4, "排列三", 3, 0, 9, true, 0, 0, 0, false, DAILY, LocalTime.of(21, 25), new int[]{5, 3}, new int[0]),
        new Spec(5, "排列五", 5, 0, 9, true, 0, 0, 0, false, DAILY, LocalTime.of(21, 25), new int[]{5, 3}, new int[0]),
        new Spec(6, "七星彩", 6, 0, 9, true, 1, 0, 14, false, TUE_FRI_SUN, LocalTime.of(21, 25), new int[]{5, 3}, new int[]{5, 3}),
        new Spec(7, "七乐彩", 7, 1, 30, false, 1, 1, 30, true, MON_WED_FRI, LocalTime.of(21, 20), new int[]{12, 9}, new int[0]),
    };

    private final long seed;

    Draws(long seed) {
        this.seed = seed;
    }

    static Spec spec(String code) {
        try {
            int c = Integer.parseInt(code.trim());
            return (c >= 0 && c < SPECS.length) ? SPECS[c] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the draw machine ----

    /** Issue number: the year, then the draw's 1-based count among that year's draw days. */
    static String issueOf(Spec s, LocalDate d) {
        int k = 0;
        for (LocalDate x = LocalDate.of(d.getYear(), 1, 1); !x.isAfter(d); x = x.plusDays(1))
            if (s.days.contains(x.getDayOfWeek())) k++;
        return d.getYear() + String.format("%03d", k);
    }

    /** The balls of one issue depend only on seed, lottery and issue, so history never shifts. */
    Draw drawOn(Spec s, LocalDate d) {
        String issue = issueOf(s, d);
        Random r = new Random(seed * 1_000_003L + s.code * 100_000_007L + Long.parseLong(issue));
        int[] red, blue;
        if (s.positional) {
            red = new int[s.redCount];
            for (int i = 0; i < red.length; i++) red[i] = s.redMin + r.nextInt(s.redMax - s.redMin + 1);
            blue = new int[s.blueCount];
            for (int i = 0; i < blue.length; i++) blue[i] = s.blueMin + r.nextInt(s.blueMax - s.blueMin + 1);
        } else {
            List<Integer> pool = new ArrayList<>();
            for (int n = s.redMin; n <= s.redMax; n++) pool.add(n);
            red = takeSorted(pool, s.redCount, r);
            if (s.blueFromRest) {
                blue = takeSorted(pool, s.blueCount, r); // 七乐彩 special number from the remaining balls
            } else {
                List<Integer> bpool = new ArrayList<>();
                for (int n = s.blueMin; n <= s.blueMax && s.blueCount > 0; n++) bpool.add(n);
                blue = takeSorted(bpool, s.blueCount, r);
            }
        }
        return new Draw(issue, LocalDateTime.of(d, s.time), red, blue);
    }

    private static int[] takeSorted(List<Integer> pool, int count, Random r) {
        int[] out = new int[count];
        for (int i = 0; i < count; i++) out[i] = pool.remove(r.nextInt(pool.size()));
        Arrays.sort(out);
        return out;
    }

    /** Draws up to now, oldest first; today's counts once its draw time has passed. */
    List<Draw> history(Spec s) {
        LocalDateTime now = LocalDateTime.now(ZONE);
        LocalDate d = now.toLocalTime().isBefore(s.time) ? now.toLocalDate().minusDays(1) : now.toLocalDate();
        List<Draw> out = new ArrayList<>();
        for (; out.size() < HISTORY; d = d.minusDays(1))
            if (s.days.contains(d.getDayOfWeek())) out.add(0, drawOn(s, d));
        return out;
    }

    /** The next issue, not drawn yet. */
    static String nextIssue(Spec s, Draw last) {
        LocalDate d = last.time.toLocalDate().plusDays(1);
        while (!s.days.contains(d.getDayOfWeek())) d = d.plusDays(1);
        return issueOf(s, d);
    }

    static List<String> balls(Spec s, int[] nums) {
        List<String> out = new ArrayList<>();
        for (int n : nums) out.add(s.fmt(n));
        return out;
    }

    static String joined(Spec s, int[] nums) {
        return String.join(",", balls(s, nums));
    }

    private static int count(String text, int def, int max) {
        try {
            return Math.max(1, Math.min(max, Integer.parseInt(text.trim())));
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- replies ----

    /** GetWinInfo2: the latest draw. */
    Map<String, Object> winInfo(String code) {
        Spec s = spec(code);
        if (s == null) return Json.obj("success", false, "info", "彩种不存在");
        List<Draw> h = history(s);
        Draw d = h.get(h.size() - 1);
        return Json.obj("success", true, "data", Json.obj("IssureNo", d.issue, "RedBalls", joined(s, d.red),
                "BlueBalls", joined(s, d.blue), "WinDate", d.time.format(TIME_FMT)));
    }

    /** GetWinInfoSet: the last N draws, newest first. */
    Map<String, Object> winInfoSet(String code, String countText) {
        Spec s = spec(code);
        if (s == null) return Json.obj("success", false, "info", "彩种不存在");
        List<Draw> h = history(s);
        int n = count(countText, 30, HISTORY);
        List<Object> issues = new ArrayList<>(), reds = new ArrayList<>(), blues = new ArrayList<>();
        for (int i = h.size() - 1; i >= h.size() - n; i--) {
            Draw d = h.get(i);
            issues.add(d.issue);
            reds.add(balls(s, d.red));
            if (s.blueCount > 0) blues.add(balls(s, d.blue));
        }
        return Json.obj("success", true, "data", Json.obj("IssureNOList", issues, "RedNumArrayList", reds,
                "BlueNumArrayList", blues));
    }

    private static boolean isPrime(int x) { // lottery usage: 1 counts as prime, 0 as composite
        if (x == 1 || x == 2) return true;
        if (x < 2 || x % 2 == 0) return false;
        for (int i = 3; i * i <= x; i += 2) if (x % i == 0) return false;
        return true;
    }

    /** Category of one draw's front numbers for chart types 1..7. */
    private static int category(Spec s, int chartType, int[] red) {
        int k = 0;
        for (int x : red) {
            switch (chartType) {
                case 1: if (x % 2 == 1) k++; break;
                case 2: if (2 * x >= s.redMin + s.redMax) k++; break;
                case 3: if (isPrime(x)) k++; break;
                case 5: case 6: case 7: if (x % 3 == chartType - 5) k++; break;
                default: break;
            }
        }
        if (chartType == 4) {
            int min = Arrays.stream(red).min().getAsInt(), max = Arrays.stream(red).max().getAsInt();
            return max - min - minSpan(s);
        }
        return k;
    }

    private static int minSpan(Spec s) {
        return s.positional ? 0 : s.redCount - 1;
    }

    /**
     * GetOmissionChartInfo. Basic chart (0): one column per ball (per position and digit for
     * positional games); 0 marks a hit (the app then shows the column title), otherwise the count
     * of issues since the ball last came. Other charts: one column per value of the statistic
     * over the front numbers, one hit per row. Rows run oldest to newest; omissions are counted
     * over the whole history so the first shown row is already warm.
     */
    Map<String, Object> omission(String code, String countText, String chartText) {
        Spec s = spec(code);
        if (s == null) return Json.obj("success", false, "info", "彩种不存在");
        int chartType;
        try {
            chartType = Integer.parseInt(chartText.trim());
        } catch (RuntimeException e) {
            chartType = -1;
        }
        if (chartType < 0 || chartType > 7) return Json.obj("success", false, "info", "不支持的图表类型");
        List<Draw> h = history(s);
        int n = count(countText, 50, HISTORY);

        List<String> redTitles = new ArrayList<>(), blueTitles = new ArrayList<>();
        if (chartType == 0) {
            int groups = s.positional ? s.redCount : 1;
            for (int g = 0; g < groups; g++)
                for (int x = s.redMin; x <= s.redMax; x++) redTitles.add(s.fmt(x));
            if (s.blueCount > 0 && !s.blueFromRest)
                for (int x = s.blueMin; x <= s.blueMax; x++) blueTitles.add(s.fmt(x));
        } else if (chartType == 4) {
            for (int x = minSpan(s); x <= s.redMax - s.redMin; x++) redTitles.add(Integer.toString(x));
        } else {
            for (int k = 0; k <= s.redCount; k++)
                redTitles.add((chartType >= 5) ? Integer.toString(k) : k + ":" + (s.redCount - k));
        }

        int[] redOm = new int[redTitles.size()], blueOm = new int[blueTitles.size()];
        List<Object> issues = new ArrayList<>(), reds = new ArrayList<>(), blues = new ArrayList<>();
        List<Object> redRows = new ArrayList<>(), blueRows = new ArrayList<>();
        for (int i = 0; i < h.size(); i++) {
            Draw d = h.get(i);
            boolean[] hitRed = new boolean[redOm.length], hitBlue = new boolean[blueOm.length];
            if (chartType == 0) {
                for (int p = 0; p < d.red.length; p++) {
                    int col = s.positional ? p * (s.redMax - s.redMin + 1) + d.red[p] - s.redMin : d.red[p] - s.redMin;
                    hitRed[col] = true;
                }
                if (s.blueFromRest) for (int x : d.blue) hitRed[x - s.redMin] = true;
                else for (int x : d.blue) hitBlue[x - s.blueMin] = true;
            } else {
                hitRed[category(s, chartType, d.red)] = true;
            }
            for (int c = 0; c < redOm.length; c++) redOm[c] = hitRed[c] ? 0 : redOm[c] + 1;
            for (int c = 0; c < blueOm.length; c++) blueOm[c] = hitBlue[c] ? 0 : blueOm[c] + 1;
            if (i < h.size() - n) continue;
            issues.add(d.issue);
            reds.add(balls(s, d.red));
            if (s.blueCount > 0) blues.add(balls(s, d.blue));
            redRows.add(redOm.clone());
            if (blueOm.length > 0) blueRows.add(blueOm.clone());
        }
        return Json.obj("success", true, "data", Json.obj("IssureNOList", issues, "RedNumArrayList", reds,
                "BlueNumArrayList", blues, "OmissionList_Red", redRows, "OmissionList_Blue", blueRows,
                "OmissionTitleList_Red", redTitles, "OmissionTitleList_Blue", blueTitles));
    }

    /** The hottest balls of one slot over the window: most frequent, then most recent, then lowest. */
    private static String hottest(Spec s, List<Draw> window, int slot, boolean blue, int size) {
        int lo = blue ? s.blueMin : s.redMin, hi = blue ? s.blueMax : s.redMax;
        int[] freq = new int[hi - lo + 1], last = new int[hi - lo + 1];
        for (int i = 0; i < window.size(); i++) {
            int[] nums = blue ? window.get(i).blue : window.get(i).red;
            for (int p = 0; p < nums.length; p++) {
                if (slot >= 0 && p != slot) continue;
                freq[nums[p] - lo]++;
                last[nums[p] - lo] = i + 1;
            }
        }
        Integer[] order = new Integer[freq.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> freq[a] != freq[b] ? freq[b] - freq[a] : last[a] != last[b] ? last[b] - last[a] : a - b);
        int[] pick = new int[Math.min(size, order.length)];
        for (int i = 0; i < pick.length; i++) pick[i] = order[i] + lo;
        Arrays.sort(pick);
        return joined(s, pick);
    }

    private static String tickets(Spec s, List<Draw> window, int slot, boolean blue, int[] sizes) {
        List<String> t = new ArrayList<>();
        for (int size : sizes) t.add(hottest(s, window, slot, blue, size));
        return String.join("_", t);
    }

    /**
     * GetRecommentNumberSet: for the next (undrawn) issue and the last N drawn ones, the hottest
     * balls over the 30 issues before each. Groups are split by "|", tickets by "_", balls by ",";
     * positional games get one group per position.
     */
    Map<String, Object> recommend(String code, String countText) {
        Spec s = spec(code);
        if (s == null) return Json.obj("success", false, "info", "彩种不存在");
        List<Draw> h = history(s);
        int n = count(countText, 10, HISTORY - 30);
        List<Object> list = new ArrayList<>();
        for (int t = h.size(); t >= h.size() - n; t--) {
            List<Draw> window = h.subList(Math.max(0, t - 30), t);
            String red;
            if (s.positional) {
                List<String> groups = new ArrayList<>();
                for (int p = 0; p < s.redCount; p++) groups.add(tickets(s, window, p, false, s.redTickets));
                red = String.join("|", groups);
            } else {
                red = tickets(s, window, -1, false, s.redTickets);
            }
            String blue = s.blueTickets.length == 0 ? "" : tickets(s, window, -1, true, s.blueTickets);
            boolean drawn = t < h.size();
            Draw d = drawn ? h.get(t) : null;
            list.add(Json.obj("IssureNO", drawn ? d.issue : nextIssue(s, h.get(h.size() - 1)),
                    "RedNumbers", red, "BlueNumbers", blue,
                    "WinRedBalls", drawn ? joined(s, d.red) : "",
                    "WinBlueBall", drawn ? joined(s, d.blue) : ""));
        }
        return Json.obj("success", true, "data", list);
    }
}
