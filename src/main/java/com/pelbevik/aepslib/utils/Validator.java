package com.pelbevik.aepslib.utils;

public class Validator {

    /** Verhoeff tables: D multiplies, P permutes by position. */
    private static final String D = "0123456789123406789523401789563401289567401239567859876043216598710432"
            + "765982104387659321049876543210";
    private static final String P = "01234567891576283094580379614289160435279453126870428657390127938064157046913258";

    public static boolean mobileValidate(String mobile) {
        return mobile != null && mobile.matches("[6-9]\\d{9}");
    }

    /** An Aadhaar number: twelve digits, not starting with 0 or 1, whose Verhoeff check digit holds. */
    public static boolean aadhaarValidate(String aadhaar) {
        if (aadhaar == null || !aadhaar.matches("[2-9]\\d{11}")) return false;
        int c = 0;
        for (int i = 0; i < aadhaar.length(); i++) {
            int digit = aadhaar.charAt(aadhaar.length() - 1 - i) - '0';
            c = D.charAt(c * 10 + P.charAt((i % 8) * 10 + digit) - '0') - '0';
        }
        return c == 0;
    }
}
