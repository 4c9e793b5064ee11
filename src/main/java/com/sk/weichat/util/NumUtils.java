/*
 * Static helpers that turn numeric strings into display text, check phone, email, ID and bank card
 * formats, mask personal data, and do decimal arithmetic. The arithmetic methods pass each operand
 * through big(String), which maps empty input to "0" and yields a plain decimal string. They
 * compute with BigDecimal, convert the result to double, and pass it back through big() so callers
 * get non-scientific text. The DecimalFormat helpers parse with Double.parseDouble, so null or
 * non-numeric text throws.
 */
package com.sk.weichat.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NumUtils {

    /**
     * Builds a pattern such as "%.2f", then strips trailing zeros, e.g. "3.100" with digit "2"
     * gives "3.10" and then "3.1"; empty input returns "0".
     */
    public static final String formateData(String value, String digit) {
        String data = "";
        if (!TextUtils.isEmpty(value)) {
            double d = Double.parseDouble(value);
            String format = "%." + digit + "f";
            data = String.format(format, d);
            return remorePointUnuseZero(data);
        }
        return "0";
    }

    /**
     * 数字转换方法
     */
    public static String getFormatNumThree(String text) {

        // Both branches format identically: at least one integer digit and exactly four fraction
        // digits, e.g. "0.5" gives "0.5000".
        DecimalFormat decimalFormat = new DecimalFormat("#0.0000");

        String result = null;
        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;
    }

    public static String getFormatNumTWO(String text) {

        // Exactly two fraction digits, e.g. "3" gives "3.00".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        String result = null;
        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;
    }

    public static String getFormatNumZero(String text) {

        // Exactly one fraction digit, e.g. "7" gives "7.0".
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");

        String result = null;
        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;
    }

    /**
     * 邮箱验证
     */
    public static boolean isEmail(String email) {
        String str = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z]{2,8}$";
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            return email.matches(str);
        }

    }


    /**
     * 数字转换方法
     */
    public static String getFormatNumFour(String text) {

        // Same four-digit output as getFormatNumThree.
        DecimalFormat decimalFormat = new DecimalFormat("#0.0000");

        String result = null;
        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;

    }

    public static String getFormatSix(String text) {

        // Exactly six fraction digits, e.g. "1" gives "1.000000".
        DecimalFormat decimalFormat = new DecimalFormat("#0.000000");

        String result = null;
        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;

    }

    public static String getFormatNumEight(String text) {

        // Exactly eight fraction digits.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00000000");

        String result = null;
        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;

    }

    /**
     * 数字转换方法
     */
    public static final String getPointFour(String text) {
        // Same four-digit output as getFormatNumThree.
        DecimalFormat decimalFormat = new DecimalFormat("#0.0000");
        String result = null;

        if (Double.parseDouble(text) > 1) {
            result = decimalFormat.format(Double.parseDouble(text));
        } else {
            double a = Double.parseDouble(text);
            result = decimalFormat.format(a);
        }
        return result;
    }

    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // Requires exactly 11 characters: a three-character prefix from the listed ranges and
        // eight digits, e.g. "13812345678" matches.
        String regExp = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(14[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();


    }

    public static String getFormatNumFourTOPre(String text) {
        // The value is not scaled by 100; "12.5" gives "12.50%".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        decimalFormat.format(Double.parseDouble(text));

        return decimalFormat.format(Double.parseDouble(text)) + "%";
    }

    /**
     * 隐私处理，手机号中间四位用 ****代替
     **/
    public static String settingphone(String phone) {
        // Each run of 3+4+4 digits keeps its outer groups, e.g. "13812345678" gives "138****5678".
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 邮箱中间用 ****代替
     **/
    public static String settingemail(String email) {
        return email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
    }

    //检测身份证是否输入正确
    public static boolean isIdCardNum(String iDNum) {
        // Checks format only: 15 digits, or 17 digits plus a digit or X/x; no check digit is
        // verified.
        String regex1 = "^\\d{15}$|^\\d{17}[0-9Xx]$";
        if (!iDNum.matches(regex1)) {
            System.out.println("Format Error!");
            return false;
        }
        return true;
    }

    //去除数字最后面的多余的小数点后的0
    public static String remorePointUnuseZero(String str) {

        // Acts only when a '.' appears after the first character; "12.500" gives "12.5", and
        // "3.000" loses its zeros, then its point, giving "3".
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");//去掉后面无用的零
            str = str.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return str;
    }


       /*保留小数点后几位*/
    public static void Decimals(CharSequence s, EditText edu, int decimals) {
        // Cuts the text to at most decimals fraction digits and moves the cursor to the end, e.g.
        // decimals 2 turns "1.2345" into "1.23".
        if (s.toString().contains(".")) {
            try {
                if (s.length() - 1 - s.toString().indexOf(".") > decimals) {

                    s = s.toString().subSequence(0, s.toString().indexOf(".") + decimals + 1);
                    edu.setText(s);
                    edu.setSelection(s.length());
                } else {
                    edu.setSelection(s.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A lone "." becomes "0." with the cursor after the point.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            edu.setText(s);
            edu.setSelection(2);
        }
        // A leading zero not followed by a point is cut back to "0", so "05" becomes "0".
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                edu.setText(s.subSequence(0, 1));
                edu.setSelection(1);
            }
        }


    }

    /**
     * 转换成string类型
     *
     * @param big 传入的数字
     */
    public static String big(String big) {
        // toPlainString avoids exponent form, e.g. "1E+3" gives "1000"; non-numeric text throws
        // NumberFormatException.
        if (TextUtils.isEmpty(big))
            big = "0";

        BigDecimal result1 = new BigDecimal(big);
        return result1.toPlainString();
    }

    public static String big1(String v1, int s) {
        if (TextUtils.isEmpty(v1))
            v1 = "0";
        BigDecimal bigDecimal = new BigDecimal(v1);
        // ROUND_DOWN truncates toward zero: "2.789" with s 2 gives "2.78", and "-2.789" gives
        // "-2.78".
        bigDecimal = bigDecimal.setScale(s, BigDecimal.ROUND_DOWN);
        return bigDecimal.toPlainString();
    }

    /**
     * 转换成string类型
     */
    public static String big(double resultStr) {
        // The default-locale format keeps at most three fraction digits, so 1.23456 gives "1.235".
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(resultStr);
    }


    /**
     * 提供（相对）精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double mul(double v1, double v2) {
        // new BigDecimal(double) takes the exact binary value, so the inputs' binary error is
        // carried into the product.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static String mul(String v1, String v2) {
        if (TextUtils.isEmpty(v1))
            v1 = "0";

        if (TextUtils.isEmpty(v2))
            v2 = "0";

        // Rounding through double means "0.1" times "3" yields 0.3 and then "0.3".
        BigDecimal b1 = new BigDecimal(big(v1));
        BigDecimal b2 = new BigDecimal(big(v2));
        return big("" + b1.multiply(b2).doubleValue());
    }

    /**
     * 两个数相减
     */

    public static String subtraction(String v1, String v2) {
        if (TextUtils.isEmpty(v1))
            v1 = "0";
        if (TextUtils.isEmpty(v2))
            v2 = "0";

        // e.g. "5" minus "0.2" gives 4.8, returned as "4.8".
        BigDecimal b1 = new BigDecimal(big(v1));
        BigDecimal b2 = new BigDecimal(big(v2));
        return big("" + b1.subtract(b2).doubleValue());
    }

    public static double div(double v1, double v2, int scale) {
        // A zero divisor is replaced by 1, so div(7, 0, 2) returns 7.0 instead of throwing; div(1,
        // 3, 2) rounds half up to 0.33.
        if (v1 == 0 || TextUtils.isEmpty(v1 + "")) {
            v1 = 0;
        }
        if (v2 == 0 || TextUtils.isEmpty(v2 + "")) {
            v2 = 1;
        }

        BigDecimal b1 = new BigDecimal(big(v1 + ""));
        BigDecimal b2 = new BigDecimal(big(v2 + ""));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String div(String v1, String v2, int scale) {
        // Empty or zero dividend becomes "0" and empty or zero divisor becomes "1"; non-numeric
        // text throws in Double.valueOf. Example: "10" / "3" at scale 2 gives "3.33".
        if (TextUtils.isEmpty(v1) || Double.valueOf(v1) == 0) {
            v1 = 0 + "";
        }
        if (TextUtils.isEmpty(v2) || Double.valueOf(v2) == 0) {
            v2 = 1 + "";
        }

        BigDecimal b1 = new BigDecimal(big(v1));
        BigDecimal b2 = new BigDecimal(big(v2));
        double v = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        return big(v + "");
    }

    // 正则验证是不是数字
    public static boolean isNumeric(String str) {
        // "*" also matches the empty string, so "" returns true; signs and points fail, e.g. "-1"
        // returns false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 通过luhn算法计算银行卡号校验位
     */
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        // The input is the card number without its check digit; null, blank or any non-digit input
        // returns 'N'.
        if (nonCheckCodeCardId == null
                || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // Walks right to left; j counts from the rightmost input digit, and even j positions are
        // doubled because the check digit will sit to their right.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                // A doubled value over 9 has its digits summed, e.g. 7 becomes 14 and then 1 + 4 =
                // 5.
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // Picks the digit that brings the sum to a multiple of 10, e.g. "7992739871" sums to 67
        // and yields '3'.
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }


    public static String addComma(String str) {
        // Groups by three and drops the fraction with half-even rounding, e.g. "1234567.6" gives
        // "1,234,568".
        DecimalFormat decimalFormat = new DecimalFormat(",###");
        return decimalFormat.format(Double.parseDouble(str));
    }

    public static String formatNumber(String doubleNumber) {

        //在此处前提数值不能含有逗号','
        double trueNumber = Double.valueOf(TextUtils.isEmpty(doubleNumber) ? "0" : doubleNumber);
        String sign;
        if (trueNumber < 0) {
            //数值为负数的情况
            sign = "-";
        } else {
            //非零且小于0.1的数值直接返回
            if (trueNumber != 0 && trueNumber < 0.1) {
                // Small positive values keep Java's double text, e.g. 0.05 gives "0.05" and
                // 0.00001 gives "1.0E-5".
                return "" + trueNumber;
            }
            sign = "";
        }

        //对数值的尾数部分进行操作截取[xxx.dd]形式
        String tempNumber = BigDecimal.valueOf(trueNumber).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        int pointIndex = tempNumber.lastIndexOf(".");
        String tailNumber = "";//尾数部分
        // Takes exactly two fraction digits by truncation, in plain notation even from ten million
        // up; short fractions are padded, e.g. 5.0 gives "5.00".
        tailNumber = tempNumber.substring(pointIndex + 1, pointIndex + 3);

        // The long cast truncates, so the integer part matches the truncated tail; negative input
        // keeps its sign only in sign.
        String headNumber = String.valueOf(Math.abs((long) trueNumber));//之后切割3个字符串，就以,分隔
        String partNumber = "";

        // The first mod digits form a short leading group, e.g. "1234567" gives "1," then "234,"
        // and "567,".
        int mod = headNumber.length() % 3;
        int size = headNumber.length() / 3;
        if (mod > 0) {
            partNumber = headNumber.substring(0, mod) + ',';
        }
        for (int i = 0; i < size; i++) {
            int index = i * 3 + mod;
            partNumber += headNumber.substring(index, index + 3) + ',';
        }

        // Drops the trailing comma, so 1234567.891 gives "1,234,567.89" and 0 gives "0.00".
        return sign + (partNumber.length() > 1 ? partNumber.substring(0, partNumber.length() - 1) : partNumber) + "." + tailNumber;
    }


    /* 两个Double数相加 */
    public static String add(String v1, String v2) {
        // No empty-string check here, but big() turns empty operands into "0".
        BigDecimal b1 = new BigDecimal(big(v1));
        BigDecimal b2 = new BigDecimal(big(v2));
        return big("" + b1.add(b2).doubleValue());
    }

    /* 两个Double数相减 */
    public static String sub(String v1, String v2) {
        // Same result as subtraction; empty operands become "0" inside big().
        BigDecimal b1 = new BigDecimal(big(v1));
        BigDecimal b2 = new BigDecimal(big(v2));
        return big("" + b1.subtract(b2).doubleValue());
    }
}
