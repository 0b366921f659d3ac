// Stand-in for the app's server, written for local runs and tests. It is not the real service.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.zip.GZIPOutputStream;

/**
 * Matrix catalogue and bodies. A body is built by a greedy cover: a "column" is a z-subset of the
 * m numbers (for WSJZ: one number from each of z positions), a "bet" covers a column when they
 * share at least b numbers, and bets are taken one by one, each the bet covering the most columns
 * not yet covered, until every column is covered.
 *
 * Bets are sent as "rank-weight": rank is the bet's 0-based lexicographic index among all
 * n-subsets of 1..m (what the app's unrankCombination decodes), weight the number of columns it
 * newly covered. XZJZ numbers are 1..m; WSJZ numbers are the positions' slots laid out in order,
 * e.g. site mode "421" gives position 1 slots 1-4, position 2 slots 5-6, position 3 slot 7.
 */
final class Matrices {
    /** Salt the app appends before hashing (LotteryUtils.salt). */
    static final String SALT = "YOUR_SALT";
    /** Work limit for on-demand bodies: bets × columns. */
    static final long MAX_WORK = 20_000_000L;

    /** style 0 = XZJZ, 1 = WSJZ; title is "" for XZJZ, the site mode for WSJZ. */
    record Key(int style, String title, int m, int n, int z, int b) {
        String name() {
            return style + "_" + title + "_" + m + "_" + n + "_" + z + "_" + b;
        }
    }

    record Body(String set, int count) {
    }

    private final List<Key> catalogue = new ArrayList<>();
    private final Map<Key, Body> cache = new HashMap<>();

    Matrices() {
        int[][] xz = { // n, z, b, mFrom, mTo
            {6, 6, 5, 7, 10}, {6, 5, 5, 7, 12}, {6, 5, 4, 7, 12}, {6, 4, 4, 7, 12}, {6, 3, 3, 7, 12},
            {5, 5, 4, 6, 12}, {5, 4, 4, 6, 12}, {5, 3, 3, 6, 12},
            {7, 6, 6, 8, 11}, {7, 5, 5, 8, 11},
        };
        for (int[] r : xz)
            for (int m = r[3]; m <= r[4]; m++) catalogue.add(new Key(0, "", m, r[0], r[1], r[2]));
        String[] three = {"222", "321", "332", "333", "421", "432", "442", "543"};
        for (String t : three) {
            catalogue.add(wsjz(t, 3, 2));
            catalogue.add(wsjz(t, 2, 2));
        }
        for (String t : new String[]{"22111", "22211", "22221", "22222", "32221"}) {
            catalogue.add(wsjz(t, 5, 4));
            catalogue.add(wsjz(t, 4, 4));
        }
        for (String t : new String[]{"2222211", "2222221"}) catalogue.add(wsjz(t, 7, 6));
        catalogue.add(wsjz("22222221111111", 14, 13)); // 14 positions: 竞彩足球
    }

    private static Key wsjz(String title, int z, int b) {
        return new Key(1, title, digitSum(title), title.length(), z, b);
    }

    private static int digitSum(String t) {
        int s = 0;
        for (char c : t.toCharArray()) s += c - '0';
        return s;
    }

    /** Cached body, computed on first use. */
    synchronized Body body(Key k) {
        return cache.computeIfAbsent(k, Matrices::compute);
    }

    /**
     * GetMatrixInfo text before compression: groups "n-z-b_X-C,X-C" joined by "|", X being m for
     * XZJZ and the site mode for WSJZ, C the bet count. mt 0 XZJZ, 1 WSJZ, 2 both joined by "=".
     */
    String infoText(int mt) {
        if (mt == 0 || mt == 1) return part(mt);
        return part(0) + "=" + part(1);
    }

    private String part(int style) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (Key k : catalogue) {
            if (k.style() != style) continue;
            String x = style == 0 ? Integer.toString(k.m()) : k.title();
            groups.computeIfAbsent(k.n() + "-" + k.z() + "-" + k.b(), g -> new ArrayList<>()).add(x + "-" + body(k).count());
        }
        List<String> out = new ArrayList<>();
        groups.forEach((g, xs) -> out.add(g + "_" + String.join(",", xs)));
        return String.join("|", out);
    }

    static String gzipBase64(String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same digest as the app's md5Salted: lowercase hex MD5 of text + salt. */
    static String md5Salted(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text + SALT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GetMatrixByFileName: fileName "style_title_m_n_z_b". */
    Map<String, Object> byFileName(String fileName) {
        String[] p = fileName == null ? new String[0] : fileName.split("_", -1);
        Key k;
        try {
            if (p.length != 6) throw new IllegalArgumentException();
            k = new Key(Integer.parseInt(p[0]), p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]),
                    Integer.parseInt(p[4]), Integer.parseInt(p[5]));
        } catch (RuntimeException e) {
            return Json.obj("success", false, "info", "文件名格式不正确");
        }
        String problem = check(k);
        if (problem != null) return Json.obj("success", false, "info", problem);
        Body body = body(k);
        return Json.obj("success", true, "info", "", "data", Json.obj(
                "MatrixType", k.name() + "_" + body.count(), "MatrixSet", body.set(), "MD5", md5Salted(body.set())));
    }

    /** Why a requested matrix cannot be built, or null. */
    static String check(Key k) {
        if (k.style() != 0 && k.style() != 1) return "矩阵类型不正确";
        if (k.n() < 1 || k.b() < 1 || k.b() > k.z() || k.b() > k.n() || k.z() > k.m() || k.n() > k.m() || k.m() > 60)
            return "中保条件不正确";
        if (k.style() == 1) {
            if (!k.title().matches("[1-9]+") || k.title().length() != k.n() || digitSum(k.title()) != k.m())
                return "位数模式与号码个数不符";
            if (k.z() > k.n()) return "中保条件不正确";
        }
        double rows = k.style() == 0 ? binom(k.m(), k.n()) : 1;
        if (k.style() == 1) for (char c : k.title().toCharArray()) rows *= c - '0';
        double work = rows * binom(k.m(), k.z()); // WSJZ columns are a part of all z-subsets
        return work > MAX_WORK ? "矩阵过大，暂不提供" : null;
    }

    static long binom(int n, int k) {
        if (k < 0 || k > n) return 0;
        long r = 1;
        for (int i = 1; i <= k; i++) r = r * (n - k + i) / i;
        return r;
    }

    /** Lexicographic 0-based rank of a sorted 1-based n-subset of 1..m. */
    static long rank(int m, int[] c) {
        long r = 0;
        int prev = 0;
        for (int i = 0; i < c.length; i++) {
            for (int j = prev + 1; j < c[i]; j++) r += binom(m - j, c.length - i - 1);
            prev = c[i];
        }
        return r;
    }

    /** All k-subsets of the given numbers, in lexicographic order, as bit masks (bit x-1 = number x). */
    private static void subsets(int[] nums, int k, int from, long mask, List<Long> out) {
        if (k == 0) {
            out.add(mask);
            return;
        }
        for (int i = from; i <= nums.length - k; i++) subsets(nums, k - 1, i + 1, mask | (1L << (nums[i] - 1)), out);
    }

    /** One slot from each of the given positions, as masks. */
    private static void product(int[][] slots, int[] positions, int at, long mask, List<Long> out) {
        if (at == positions.length) {
            out.add(mask);
            return;
        }
        for (int x : slots[positions[at]]) product(slots, positions, at + 1, mask | (1L << (x - 1)), out);
    }

    static Body compute(Key k) {
        List<Long> bets = new ArrayList<>(), cols = new ArrayList<>();
        if (k.style() == 0) {
            int[] all = new int[k.m()];
            for (int i = 0; i < all.length; i++) all[i] = i + 1;
            subsets(all, k.n(), 0, 0, bets);
            subsets(all, k.z(), 0, 0, cols);
        } else {
            int[][] slots = new int[k.n()][];
            int next = 1;
            for (int p = 0; p < k.n(); p++) {
                slots[p] = new int[k.title().charAt(p) - '0'];
                for (int j = 0; j < slots[p].length; j++) slots[p][j] = next++;
            }
            int[] positions = new int[k.n()];
            for (int p = 0; p < positions.length; p++) positions[p] = p;
            product(slots, positions, 0, 0, bets);
            List<Long> posSets = new ArrayList<>(); // bit p = position p
            for (int p = 0; p < positions.length; p++) positions[p] = p + 1;
            subsets(positions, k.z(), 0, 0, posSets);
            for (long ps : posSets) {
                int[] chosen = new int[Long.bitCount(ps)];
                for (int p = 0, j = 0; p < k.n(); p++) if ((ps >> p & 1) != 0) chosen[j++] = p;
                product(slots, chosen, 0, 0, cols);
            }
        }
        long[] col = cols.stream().mapToLong(Long::longValue).toArray();
        int[][] covers = new int[bets.size()][];
        int[] buf = new int[col.length];
        for (int i = 0; i < covers.length; i++) {
            long bet = bets.get(i);
            int c = 0;
            for (int j = 0; j < col.length; j++) if (Long.bitCount(bet & col[j]) >= k.b()) buf[c++] = j;
            covers[i] = java.util.Arrays.copyOf(buf, c);
        }
        // Lazy greedy: stored counts only fall, so a popped bet whose fresh count equals its
        // stored count is a best choice. Ties go to the lower bet index (lower rank for XZJZ).
        boolean[] covered = new boolean[cols.size()];
        int left = cols.size();
        PriorityQueue<int[]> pq = new PriorityQueue<>((a, b) -> a[0] != b[0] ? b[0] - a[0] : a[1] - b[1]);
        for (int i = 0; i < covers.length; i++) if (covers[i].length > 0) pq.add(new int[]{covers[i].length, i});
        List<String> out = new ArrayList<>();
        while (left > 0 && !pq.isEmpty()) {
            int[] top = pq.poll();
            int fresh = 0;
            for (int j : covers[top[1]]) if (!covered[j]) fresh++;
            if (fresh != top[0]) {
                if (fresh > 0) pq.add(new int[]{fresh, top[1]});
                continue;
            }
            for (int j : covers[top[1]]) covered[j] = true;
            left -= fresh;
            out.add(rank(k.m(), numbers(bets.get(top[1]))) + "-" + fresh);
        }
        return new Body(String.join(",", out), out.size());
    }

    static int[] numbers(long mask) {
        int[] r = new int[Long.bitCount(mask)];
        for (int x = 1, j = 0; j < r.length; x++) if ((mask >> (x - 1) & 1) != 0) r[j++] = x;
        return r;
    }
}
