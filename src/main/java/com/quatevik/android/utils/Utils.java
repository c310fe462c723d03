/*
 * isUpgrade compares dot-separated versions numerically, part by part, counting missing or
 * non-numeric parts as 0. So 1.9 to 1.10 is an upgrade, but 1.2 to 1.2.0 is not.
 */
package com.quatevik.android.utils;

public class Utils {
    public static boolean isUpgrade(String current, String latest) {
        String[] c = current.split("\\."), l = latest.split("\\.");
        for (int i = 0; i < Math.max(c.length, l.length); i++) {
            int diff = part(l, i) - part(c, i);
            if (diff != 0) return diff > 0;
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }
}
