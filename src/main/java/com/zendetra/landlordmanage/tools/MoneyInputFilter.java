package com.zendetra.landlordmanage.tools;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

/**
 * Input filter for amounts: digits with at most one decimal point, at most
 * {@link #setDecimalLength(int) decimalLength} digits after it and a value no larger than
 * {@link #setMaxValue(double) maxValue}. An edit that would break any rule is rejected as a whole,
 * so the field keeps its previous text.
 */
public class MoneyInputFilter implements InputFilter {

    private static final String POINT = ".";

    /** 小数点后最多位数，默认两位 */
    private int decimalLength = 2;

    /** 允许输入的最大值 */
    private double maxValue = Double.MAX_VALUE;

    public void setDecimalLength(int decimalLength) {
        this.decimalLength = decimalLength < 0 ? 0 : decimalLength;
    }

    public int getDecimalLength() {
        return decimalLength;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Builds the text the field would hold after the edit and checks it. Returns null to accept
     * the edit unchanged, or "" to reject it. Deleting is always accepted.
     * <ul>
     * <li>only digits and one "." are allowed; with decimalLength 0 no "." is allowed</li>
     * <li>a leading "." is accepted as "0." (the inserted text gains the 0)</li>
     * <li>no leading zeros such as "01" or "00"</li>
     * <li>at most decimalLength digits after the point, e.g. "1.234" is rejected at 2</li>
     * <li>the value may not exceed maxValue</li>
     * </ul>
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String inserted = source.subSequence(start, end).toString();
        if (inserted.length() == 0) {
            // Deletion or an empty replacement.
            return null;
        }
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        String result = before + inserted + after;

        // "." typed into an empty field (or at its start) becomes "0.".
        boolean addZero = false;
        if (result.startsWith(POINT)) {
            if (before.length() != 0) {
                return "";
            }
            result = "0" + result;
            addZero = true;
        }

        if (!isValid(result)) {
            return "";
        }
        return addZero ? "0" + inserted : null;
    }

    private boolean isValid(String text) {
        int pointCount = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                pointCount++;
            } else if (c < '0' || c > '9') {
                return false;
            }
        }
        if (pointCount > 1 || (pointCount == 1 && decimalLength == 0)) {
            return false;
        }
        int pointIndex = text.indexOf(POINT);
        String integerPart = pointIndex >= 0 ? text.substring(0, pointIndex) : text;
        if (integerPart.length() > 1 && integerPart.charAt(0) == '0') {
            return false;
        }
        if (pointIndex >= 0 && text.length() - pointIndex - 1 > decimalLength) {
            return false;
        }
        String number = text.endsWith(POINT) ? text.substring(0, text.length() - 1) : text;
        if (number.length() == 0) {
            return true;
        }
        try {
            return new BigDecimal(number).compareTo(BigDecimal.valueOf(maxValue)) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
