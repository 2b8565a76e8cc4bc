/*
 * Feeds RegValUtil valid and invalid phone numbers and passwords, one case per rule.
 */
package com.talrivik.tosing.common.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login and register rules: phone = 11 digits starting with 1; password = 6 to 12 letters and
 * digits with at least one of each.
 */
public class RegValUtilTest {

    @Test
    public void phoneNumber() {
        assertTrue(RegValUtil.isPhoneNumberValid("13812345678"));
        // Rejected because the number starts with 2.
        assertFalse(RegValUtil.isPhoneNumberValid("23812345678"));
        // Rejected because it has only 10 digits.
        assertFalse(RegValUtil.isPhoneNumberValid("1381234567"));
        // Rejected because the last character is a letter.
        assertFalse(RegValUtil.isPhoneNumberValid("1381234567a"));
    }

    @Test
    public void password() {
        assertTrue(RegValUtil.ispwd("abc123"));
        assertTrue(RegValUtil.isDigit2isLetter("abc123"));

        // At 4 characters this is below the minimum of 6.
        assertFalse(RegValUtil.ispwd("ab12"));
        // At 13 characters this is over the maximum of 12.
        assertFalse(RegValUtil.ispwd("abcdef1234567"));
        assertFalse(RegValUtil.isDigit2isLetter("123456"));
        assertFalse(RegValUtil.isDigit2isLetter("abcdef"));
        // Letters and digits are both present, but the space still makes this fail.
        assertFalse(RegValUtil.isDigit2isLetter("abc 123"));
    }
}
