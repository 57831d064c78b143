/*
 * Turns the device's default Locale, or a language string, into the short codes the app uses:
 * en-us, ko, th, zh-cn and zh-tw. getLangFromOSLocale does the shared mapping and returns null for
 * unsupported languages. Each public caller then picks its own fallback: en-us, the raw
 * Locale.toString() form, or an English Locale for geocoding.
 */
package jp.ne.wi2.psa.common.util;

import java.util.Locale;

public final class LocaleUtil {
    public static final String EN_US = "en-us";
    public static final String KO = "ko";
    public static final String TH = "th";
    public static final String ZH_CN = "zh-cn";
    public static final String ZH_TW = "zh-tw";
    /**
     * These resolve to the ISO codes "en", "zh", "CN" and "TW", and they are compared against
     * Locale.getLanguage() and getCountry().
     */
    private static final String LANG_EN = Locale.ENGLISH.getLanguage();
    private static final String LANG_ZH = Locale.CHINESE.getLanguage();
    private static final String COUNTRY_CN = Locale.CHINA.getCountry();
    private static final String COUNTRY_TW = Locale.TAIWAN.getCountry();

    private LocaleUtil() {
    }

    /**
     * Unsupported languages such as Japanese or French fall back to en-us.
     */
    public static String getLangWithInvalidLocaleToEnUs() {
        String lang = getLangFromOSLocale(Locale.getDefault());
        if (lang == null) {
            return EN_US;
        }
        return lang;
    }

    public static String getOSLocale() {
        Locale osLocale = Locale.getDefault();
        return osLocale.toString();
    }

    /**
     * US English gives en-us, while other English locales keep their own form, for example en_GB
     * stays "en_GB". The English check must run before getLangFromOSLocale, which would otherwise
     * turn every English locale into en-us. An unsupported locale such as ja_JP is returned as
     * "ja_JP".
     */
    public static String getLogLang() {
        Locale osLocale = Locale.getDefault();
        if (Locale.US.equals(osLocale)) {
            return EN_US;
        }
        if (LANG_EN.equals(osLocale.getLanguage())) {
            return osLocale.toString();
        }
        String lang = getLangFromOSLocale(osLocale);
        if (lang == null) {
            return osLocale.toString();
        }
        return lang;
    }

    private static String getLangFromOSLocale(Locale osLocale) {
        String language = osLocale.getLanguage();
        if (LANG_EN.equals(language)) {
            return EN_US;
        }
        if (KO.equals(language) || TH.equals(language)) {
            return language;
        }
        String country = osLocale.getCountry();
        // Chinese needs a matching country. For example, zh_HK gives null.
        if (LANG_ZH.equals(language)) {
            if (COUNTRY_CN.equals(country)) {
                return ZH_CN;
            }
            if (COUNTRY_TW.equals(country)) {
                return ZH_TW;
            }
            return null;
        }
        return null;
    }

    /**
     * Korean, Thai and Chinese with CN or TW keep the full OS locale. Every other locale, English
     * included, falls back to a Locale built from EN_US.
     */
    public static Locale getLocaleForGeocoder() {
        Locale osLocale = Locale.getDefault();
        String language = osLocale.getLanguage();
        if (KO.equals(language) || TH.equals(language)) {
            return osLocale;
        }
        String country = osLocale.getCountry();
        if (LANG_ZH.equals(language) && (COUNTRY_CN.equals(country) || COUNTRY_TW.equals(country))) {
            return osLocale;
        }
        return new Locale(EN_US);
    }

    public static String getLanguageSsid(String ssid) {
        String language;
        // The literal "null" is excluded here; otherwise its first two letters "nu" would hit the
        // default case instead of the "null" case.
        if (ssid.length() >= 2 && !"null".equals(ssid)) {
            language = ssid.substring(0, 2);
        } else {
            language = ssid;
        }
        // An empty string and "null" give "", while en, ko, th and unknown prefixes give null. A
        // string shorter than two characters is compared whole. Example: "e" gives null.
        switch (language) {
            case "":
                return "";
            case "en":
            case KO:
            case TH:
                return null;
            case "zh":
                // The full string is matched, so only the listed spellings and the Hans/Hant
                // script tags count. For example, "zh-HK" or "zh" alone gives null.
                switch (ssid) {
                    case "zh-Hans":
                    case "zh-CN":
                    case "zh-Cn":
                    case "zh-cN":
                    case "zh-cn":
                    case "zh_CN":
                    case "zh_Cn":
                    case "zh_cN":
                    case "zh_cn":
                        return ZH_CN;
                    case "zh-Hant":
                    case "zh-TW":
                    case "zh-Tw":
                    case "zh-tW":
                    case "zh-tw":
                    case "zh_TW":
                    case "zh_Tw":
                    case "zh_tW":
                    case "zh_tw":
                        return ZH_TW;
                    default:
                        return null;
                }
            case "null":
                return "";
            default:
                return null;
        }
    }
}
