package com.dalvadex.shangm.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import com.dalvadex.shangm.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String helpers shared by the screens, the db helpers and the models.
 */
public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * True for null and for text that is empty or only whitespace.
     */
    public static boolean isEmpty(Object input) {
        return input == null || input.toString().trim().length() == 0;
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isGoodJson(String json) {
        if (isEmpty(json)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Current time in seconds.
     */
    public static long getSysTimeSecond() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A link starting with http:// or https://.
     */
    public static boolean isHttp(String url) {
        if (url == null) {
            return false;
        }
        String u = url.toLowerCase(Locale.US);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /**
     * A whole, well-formed web address.
     */
    public static boolean isHttp2(String url) {
        return isHttp(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * A link whose host is the app's own server (the host of http_service_url).
     */
    public static boolean isServiceHost(Context context, String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(context.getString(R.string.http_service_url)).getHost());
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * Only digits.
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /**
     * The mobile number in a contact's phone field: spaces, dashes and brackets are dropped, and
     * a leading +86/0086/86 country code is cut off. Null for null input.
     */
    public static String extactMobile(String phone) {
        if (phone == null) {
            return null;
        }
        String p = phone.replaceAll("[\\s\\-()]", "");
        if (p.startsWith("+86")) {
            p = p.substring(3);
        } else if (p.startsWith("0086")) {
            p = p.substring(4);
        } else if (p.startsWith("86") && p.length() == 13) {
            p = p.substring(2);
        }
        return p;
    }

    /**
     * True for a CJK ideograph or CJK punctuation.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Length where a character outside ASCII counts 2 and an ASCII one counts 1.
     */
    public static int getWordCharLong(String str) {
        int len = 0;
        if (str == null) {
            return len;
        }
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) > 127 ? 2 : 1;
        }
        return len;
    }

    /**
     * The longest head of str whose getWordCharLong is at most maxLen, without splitting a
     * character.
     */
    public static String cutUtf8StringByByte(String str, int maxLen) {
        if (str == null) {
            return null;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) > 127 ? 2 : 1;
            if (len > maxLen) {
                return str.substring(0, i);
            }
        }
        return str;
    }

    /**
     * A price as a number; null, empty or unparsable text gives 0.
     */
    public static double getDoublePrice(Object price) {
        if (isEmpty(price)) {
            return 0;
        }
        try {
            return Double.parseDouble(price.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Milliseconds as mm:ss, e.g. 65000 gives "01:05".
     */
    public static String getDuration(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A new picture file name: a UUID without dashes, 4 random digits and ".jpg".
     */
    public static String getPhotoFileName() {
        StringBuilder rdm = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rdm.append(RANDOM.nextInt(10));
        }
        return getUUID() + rdm + ".jpg";
    }

    /**
     * A random UUID without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * length random letters and digits.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The 200 px wide version of an OSS picture, through the OSS image processing parameter.
     */
    public static String getThumbBmpUrl(String url) {
        return url + (url.indexOf('?') > -1 ? "&" : "?") + "x-oss-process=image/resize,w_200";
    }

    /**
     * Undoes the URL encoding of a value taken from a QR code, times rounds deep.
     */
    public static String decodeRole(String value, int times) {
        String s = value;
        try {
            for (int i = 0; i < times && s != null; i++) {
                s = URLDecoder.decode(s, "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
        return s;
    }
}
