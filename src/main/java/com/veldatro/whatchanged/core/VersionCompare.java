package com.veldatro.whatchanged.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Простой компаратор версий: отделяет пред-релизный хвост и сравнивает
 * числовые/буквенные токены. Если в одной из версий нет ни одной цифры -
 * сравнение бессмысленно, считаем их равными, чтобы не объявлять
 * ошибочный апдейт или даунгрейд.
 */
public final class VersionCompare {

    private VersionCompare() {
    }

    /**
     * @return отрицательное, если a < b; 0, если равны или сравнить нельзя;
     * положительное, если a > b.
     */
    public static int compare(String a, String b) {
        if (a == null || b == null) return 0;

        String x = normalize(a);
        String y = normalize(b);
        // Equal strings give 0, and so does any side without a digit, e.g. "beta" vs "1.0".
        if (x.equals(y) || !hasDigit(x) || !hasDigit(y)) return 0;

        String[] px = splitPre(x);
        String[] py = splitPre(y);

        List<Object> tx = tokens(px[0]);
        List<Object> ty = tokens(py[0]);
        // If both sides start with different labels, we're comparing apples to oranges.
        // We return 0 so that we don't invent an update or a downgrade out of thin air.
        if (!tx.isEmpty() && !ty.isEmpty()
                && tx.get(0) instanceof String && ty.get(0) instanceof String
                && !tx.get(0).equals(ty.get(0))) {
            return 0;
        }

        // An empty base also gives 0, as with "-beta1", whose whole text goes to the pre-release
        // part.
        if (tx.isEmpty() || ty.isEmpty()) return 0;
        int c = compareTokens(tx, ty);
        if (c != 0) return c;

        // The base versions are equal, we compare the pre-release.
        // A version without pre-release > version with pre-release
        if (px[1] == null && py[1] != null) return 1;
        if (px[1] != null && py[1] == null) return -1;
        if (px[1] == null) return 0;

        // Pre-release tails compare token by token: "1.0-beta.2" < "1.0-beta.10" because 2 < 10.
        return compareTokens(tokens(px[1]), tokens(py[1]));
    }

    /** true, если newVersion строго ниже oldVersion. При неоднозначности - false */
    public static boolean isDowngrade(String oldVersion, String newVersion) {
        return compare(oldVersion, newVersion) > 0;
    }

    /**
     * Понижение мода с учётом того, что версия MC может быть вшита в версию мода.
     * Если у обеих версий найдена разная линия MC (major.minor), решает она;
     * иначе сравниваются версии без MC и полные версии.
     */
    public static boolean isModDowngrade(String oldVersion, String newVersion, String... minecraft) {
        if (oldVersion == null || newVersion == null) return false;

        String[] a = splitMinecraft(oldVersion, minecraft);
        String[] b = splitMinecraft(newVersion, minecraft);

        // Разные линии MC: понижение определяется по ним.
        if (a[1] != null && b[1] != null
                && !line(a[1]).equals(line(b[1]))) {
            int c = compare(line(a[1]), line(b[1]));
            // A line comparison of 0 falls through to the version checks below.
            if (c != 0) return c > 0;
        }

        // Both the stripped and the full versions must drop. If either comparison gives 0 or a
        // rise, it is not a downgrade.
        return compare(a[0], b[0]) > 0 && compare(oldVersion, newVersion) > 0;
    }

    /**
     * Срезает версию MC (вместе с необязательным loader-префиксом) с начала
     * или конца версии мода. Возвращает {версия без MC, найденная версия MC}
     * или {версия, null}, если ничего не найдено.
     */
    static String[] splitMinecraft(String version, String... minecraft) {
        String v = version.trim();

        // Metadata after '+' is kept as is
        int plus = v.indexOf('+');
        String core = plus >= 0 ? v.substring(0, plus) : v;
        String meta = plus >= 0 ? v.substring(plus) : "";

        // Without Minecraft versions, the trimmed version is returned with its metadata and no
        // Minecraft part.
        if (minecraft == null) return new String[]{v, null};

        List<String> mcs = new ArrayList<>();
        for (String m : minecraft) {
            if (m == null || m.isBlank()) continue;
            String t = m.trim();
            // Duplicates, such as equal old and new Minecraft versions, are added once.
            if (!mcs.contains(t)) mcs.add(t);
            // also try the major.minor line of a three-part version
            String[] p = t.split("\\.");
            if (p.length > 2) {
                String line = p[0] + "." + p[1];
                if (!mcs.contains(line)) mcs.add(line);
            }
        }
        // longest first, so a full version wins over its line
        mcs.sort((x, y) -> y.length() - x.length());

        // An optional tag before the Minecraft version, so "fabric-1.20.1-2.0" and
        // "2.0-forge-1.20.1" both leave "2.0".
        String loader = "(?:(?:mc|minecraft|forge|neoforge|fabric|quilt)[-_ ]?)?";

        for (String mc : mcs) {
            String q = Pattern.quote(mc);
            for (String re : new String[]{
                    "(?i)^" + loader + q + "[-_ ]+(?=\\d)",   // prefix
                    "(?i)[-_ ]+" + loader + q + "$"            // suffix
            }) {
                // Stripping works only on the part before '+' and is accepted only if a digit
                // remains, so a version is never cut down to a bare label. The metadata is then
                // re-attached.
                String next = core.replaceFirst(re, "");
                if (!next.equals(core) && hasDigit(next)) {
                    return new String[]{next + meta, mc};
                }
            }
        }

        return new String[]{v, null};
    }

    /** 1.21.5 -> 1.21; укорачиваем только 3-сегментные (2-сегментные как есть). */
    private static String line(String mc) {
        String[] p = mc.split("\\.");
        return p.length > 2 ? p[0] + "." + p[1] : mc;
    }

    private static String normalize(String v) {
        String s = v.trim().toLowerCase(Locale.ROOT);
        // Trim metadata
        int plus = s.indexOf('+');
        if (plus > 0) s = s.substring(0, plus);
        // Trim leading 'v' before version number
        if (s.startsWith("v") && s.length() > 1 && Character.isDigit(s.charAt(1))) s = s.substring(1);
        return s;
    }

    /** Делит на базу и пре-релизную часть по первому '-', за которым идёт не цифра. */
    private static String[] splitPre(String s) {
        // "1.0-beta" gives base "1.0" and tail "beta". A '-' before a digit, as in "1.0-2", stays
        // in the base as a separator, and a trailing '-' never splits.
        for (int i = 0; i < s.length() - 1; i++) {
            if (s.charAt(i) == '-' && !Character.isDigit(s.charAt(i + 1))) {
                return new String[]{s.substring(0, i), s.substring(i + 1)};
            }
        }
        return new String[]{s, null};
    }

    /**
     * "1.2rc3" becomes [1, 2, "rc", 3]. Anything that is neither digit nor letter only separates
     * tokens. The '.' sentinel past the end flushes the last token.
     */
    private static List<Object> tokens(String s) {
        List<Object> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        Boolean digits = null;

        for (int i = 0; i <= s.length(); i++) {
            char ch = i < s.length() ? s.charAt(i) : '.';
            boolean isDigit = Character.isDigit(ch);
            boolean isLetter = Character.isLetter(ch);

            if ((isDigit || isLetter) && digits != null && digits != isDigit) {
                // transition num<->char or char<->num - close the current token
                if (cur.length() > 0) out.add(Boolean.TRUE.equals(digits) ? parse(cur.toString()) : cur.toString());
                cur.setLength(0);
                digits = null;
            }

            if (!isDigit && !isLetter) {
                // separator token record and close
                if (cur.length() > 0) {
                    out.add(Boolean.TRUE.equals(digits) ? parse(cur.toString()) : cur.toString());
                }
                cur.setLength(0);
                digits = null;
                continue;
            }

            cur.append(ch);
            digits = isDigit;
        }

        return out;
    }

    /**
     * Числовой токен как Long; длиннее 18 цифр обрезается, чтобы не было переполнения.
     */
    private static Long parse(String digits) {
        try {
            // Eighteen digits always fit a long, so numbers sharing their first 18 digits compare
            // equal.
            return Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static int compareTokens(List<Object> a, List<Object> b) {
        int n = Math.max(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            Object x = i < a.size() ? a.get(i) : null;
            Object y = i < b.size() ? b.get(i) : null;
            // A missing token counts as zero, so "1.0" equals "1.0.0". Any other extra token wins:
            // "1.0.1" > "1.0" and "1.0.a" > "1.0".
            if (x == null && y instanceof Long && (Long) y == 0L) continue;
            if (y == null && x instanceof Long && (Long) x == 0L) continue;
            if (x == null) return -1;
            if (y == null) return 1;

            int c;
            // A number outranks a word at the same position, so "1.1" > "1.a". Words compare by
            // character code after lowercasing.
            if (x instanceof Long && y instanceof Long) c = Long.compare((Long) x, (Long) y);
            else if (x instanceof Long) c = 1;
            else if (y instanceof Long) c = -1;
            else c = ((String) x).compareTo((String) y);

            if (c != 0) return c;
        }
        return 0;
    }

    private static boolean hasDigit(String s) {
        for (int i = 0; i < s.length(); i++) if (Character.isDigit(s.charAt(i))) return true;
        return false;
    }
}
