package com.telmemex.yh.utils;

/**
 * @Package: com.telmemex.yh.utils
 * @ClassName: StringUtils
 * @Description: 字符串工具
 */
public class StringUtils {
    /**
     * 格式化数量，一万及以上以w为单位保留一位小数
     *
     * @param count 数量
     * @return 格式化后的字符串
     */
    public static String getNumber(long count) {
        String countStr;
        if (count < 10000) {
            countStr = count + "";
        } else {
            // e.g. 12345 → "1.2w", and 99999 → "10.0w" because of rounding. The default locale may
            // use a comma as the decimal point.
            countStr = String.format("%.1f", count * 1f / 10000) + "w";
        }
        return countStr;
    }
}
