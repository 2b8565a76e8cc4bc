package com.talrivik.tosing.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 输入校验规则
 */
public class RegValUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1, e.g. "13812345678".
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Password length: 6 to 12 characters ("密码为6--12位").
     */
    public static boolean ispwd(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 12;
    }

    /**
     * Password make-up ("数字+字母组合"): only letters and digits, with at least one of each.
     */
    public static boolean isDigit2isLetter(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]+") && pwd.matches(".*\\d.*")
                && pwd.matches(".*[A-Za-z].*");
    }

    /**
     * Whether s contains sub; false when s is null (e.g. no image url).
     */
    public static boolean containsString(String s, String sub) {
        return s != null && sub != null && s.contains(sub);
    }

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * A Chinese resident ID number. 18 characters: 17 digits and a check character (digit or X)
     * that matches the GB 11643 weighted sum; or the old 15-digit form. Both need a province code
     * from 11 to 82 and a real birth date not after today (yyyyMMdd, or yyMMdd in 19yy for 15
     * digits).
     */
    public static boolean IDCardValidate(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.US);
        String birth;
        if (id.matches("\\d{17}[0-9X]")) {
            birth = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        int province = Integer.parseInt(id.substring(0, 2));
        if (province < 11 || province > 82) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birthday;
        try {
            birthday = format.parse(birth);
        } catch (ParseException e) {
            return false;
        }
        if (birthday.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return id.charAt(17) == ID_CHECK_CODES[sum % 11];
    }
}
