/*
 * Pins the number helpers that amounts, balances and phone numbers go through. Amounts are rounded
 * and then lose trailing zeros, balances are cut to a fixed scale, division by zero falls back to
 * the dividend, and phone numbers are checked and masked.
 */
package com.sk.weichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumUtilsTest {

    @Test
    public void amountsAreRoundedThenTrimmed() {
        assertEquals("3.14", NumUtils.formateData("3.14159", "2"));
        // "2.0001" at two places becomes 2.00, and trimming the zeros leaves "2".
        assertEquals("2", NumUtils.formateData("2.0001", "2"));
        // An empty amount gives "0", not an exception.
        assertEquals("0", NumUtils.formateData("", "4"));
        assertEquals("1.5", NumUtils.remorePointUnuseZero("1.500"));
        assertEquals("100", NumUtils.remorePointUnuseZero("100"));
    }

    @Test
    public void balancesAreCutNotRounded() {
        assertEquals("1.23", NumUtils.big1("1.239", 2));
        // Cutting goes toward zero, so -1.239 becomes -1.23 and not -1.24.
        assertEquals("-1.23", NumUtils.big1("-1.239", 2));
        // An empty balance still gives the full scale of zeros.
        assertEquals("0.00", NumUtils.big1("", 2));
    }

    @Test
    public void divisionByZeroKeepsTheDividend() {
        // With a zero divisor, 5 comes back as the dividend in double form, "5.0", and is not
        // rounded to the scale.
        assertEquals("5.0", NumUtils.div("5", "0", 2));
        assertEquals("0.33", NumUtils.div("1", "3", 2));
        assertEquals("4.5", NumUtils.subtraction("5", "0.5"));
    }

    @Test
    public void phoneNumbersAreCheckedAndMasked() {
        assertTrue(NumUtils.isChinaPhoneLegal("13812345678"));
        // Ten digits fail the check, since the number needs eleven.
        assertFalse(NumUtils.isChinaPhoneLegal("1381234567"));
        assertEquals("138****5678", NumUtils.settingphone("13812345678"));
    }

    @Test
    public void groupedAmountsKeepTwoCutDecimals() {
        assertEquals("1,234,567.89", NumUtils.formatNumber("1234567.891"));
        // A single decimal is padded to two.
        assertEquals("12,345,678.90", NumUtils.formatNumber("12345678.9"));
    }
}
