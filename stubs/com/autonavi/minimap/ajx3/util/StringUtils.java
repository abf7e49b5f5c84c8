/* Stand-in for the AJX3 JavaScript engine's parsers of script attribute values (CSS-like text). */
package com.autonavi.minimap.ajx3.util;

import android.content.Context;
import android.graphics.Color;

public class StringUtils {

    /** "true"/"1" (any case, trimmed) are true; everything else is false. */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** A number with an optional "px" suffix, truncated to int; def when it is no number. */
    public static int parseInt(String value, int def) {
        Float f = parseNumber(value);
        return f == null ? def : (int) f.floatValue();
    }

    /**
     * Four numbers separated by sep, in CSS order (top, right, bottom, left); one, two or three
     * values are filled in as CSS does. Unreadable numbers become def; null for any other count.
     */
    public static int[] parse4Int(String value, char sep, int def) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = parseInt(parts[i], def);
        }
        switch (v.length) {
            case 1: return new int[] {v[0], v[0], v[0], v[0]};
            case 2: return new int[] {v[0], v[1], v[0], v[1]};
            case 3: return new int[] {v[0], v[1], v[2], v[1]};
            case 4: return v;
            default: return null;
        }
    }

    /** A length in standard units (optional "px" suffix) converted to pixels; 0 when unreadable. */
    public static int parseStandUnit2Px(Context context, String value) {
        Float f = parseNumber(value);
        if (f == null) {
            return 0;
        }
        float density = context != null ? context.getResources().getDisplayMetrics().density : DimensionUtils.density();
        return Math.round(f * density);
    }

    /**
     * A CSS colour: "#rgb", "#rrggbb", "#rrggbbaa", "rgb(r,g,b)", "rgba(r,g,b,a)" (a from 0 to 1),
     * "0xAARRGGBB" or a colour name. Returns ARGB, or 0 (transparent) when unreadable.
     */
    public static int parseColor(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim().toLowerCase(java.util.Locale.US);
        try {
            if (v.startsWith("#")) {
                String hex = v.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    return 0xFF000000 | Integer.parseInt(hex, 16);
                }
                if (hex.length() == 8) {
                    long rgba = Long.parseLong(hex, 16);
                    return (int) (((rgba & 0xFF) << 24) | (rgba >> 8));
                }
                return 0;
            }
            if (v.startsWith("0x") && v.length() == 10) {
                return (int) Long.parseLong(v.substring(2), 16);
            }
            if (v.startsWith("rgb")) {
                String[] p = v.substring(v.indexOf('(') + 1, v.lastIndexOf(')')).split(",");
                int a = p.length > 3 ? Math.round(Float.parseFloat(p[3].trim()) * 255) : 255;
                return Color.argb(a, Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
            }
            return Color.parseColor(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Float parseNumber(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2).trim();
        }
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
