/*
 * checkPhone accepts only non-null 11-digit strings matching 1, then 3 to 9, then nine more
 * digits.
 */
package com.example.administrator.community.Utils;

import java.util.regex.Pattern;

/**
 * 手机号校验：11 位，以 1 开头，第二位 3-9。
 */
public class CheckPhone {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
