package io.repro.android.user;

/**
 * Location information of the prefecture.
 * <p></p>
 * Possible values:
 * <pre>UserProfilePrefecture.HOKKAIDO
 * UserProfilePrefecture.AOMORI
 * UserProfilePrefecture.IWATE
 * UserProfilePrefecture.MIYAGI
 * UserProfilePrefecture.AKITA
 * UserProfilePrefecture.YAMAGATA
 * UserProfilePrefecture.FUKUSHIMA
 * UserProfilePrefecture.IBARAKI
 * UserProfilePrefecture.TOCHIGI
 * UserProfilePrefecture.GUNMA
 * UserProfilePrefecture.SAITAMA
 * UserProfilePrefecture.CHIBA
 * UserProfilePrefecture.TOKYO
 * UserProfilePrefecture.KANAGAWA
 * UserProfilePrefecture.NIIGATA
 * UserProfilePrefecture.TOYAMA
 * UserProfilePrefecture.ISHIKAWA
 * UserProfilePrefecture.FUKUI
 * UserProfilePrefecture.YAMANASHI
 * UserProfilePrefecture.NAGANO
 * UserProfilePrefecture.GIFU
 * UserProfilePrefecture.SHIZUOKA
 * UserProfilePrefecture.AICHI
 * UserProfilePrefecture.MIE
 * UserProfilePrefecture.SHIGA
 * UserProfilePrefecture.KYOTO
 * UserProfilePrefecture.OSAKA
 * UserProfilePrefecture.HYOGO
 * UserProfilePrefecture.NARA
 * UserProfilePrefecture.WAKAYAMA
 * UserProfilePrefecture.TOTTORI
 * UserProfilePrefecture.SHIMANE
 * UserProfilePrefecture.OKAYAMA
 * UserProfilePrefecture.HIROSHIMA
 * UserProfilePrefecture.YAMAGUCHI
 * UserProfilePrefecture.TOKUSHIMA
 * UserProfilePrefecture.KAGAWA
 * UserProfilePrefecture.EHIME
 * UserProfilePrefecture.KOCHI
 * UserProfilePrefecture.FUKUOKA
 * UserProfilePrefecture.SAGA
 * UserProfilePrefecture.NAGASAKI
 * UserProfilePrefecture.KUMAMOTO
 * UserProfilePrefecture.OITA
 * UserProfilePrefecture.MIYAZAKI
 * UserProfilePrefecture.KAGOSHIMA
 * UserProfilePrefecture.OKINAWA</pre>
 */
public enum UserProfilePrefecture {
    /**
     * Declaration order is part of the contract: fromInt maps 1 to HOKKAIDO through 47 to OKINAWA
     * by ordinal, so inserting or reordering constants changes what every stored number means.
     */
    HOKKAIDO("北海道"),
    AOMORI("青森県"),
    IWATE("岩手県"),
    MIYAGI("宮城県"),
    AKITA("秋田県"),
    YAMAGATA("山形県"),
    FUKUSHIMA("福島県"),
    IBARAKI("茨城県"),
    TOCHIGI("栃木県"),
    GUNMA("群馬県"),
    SAITAMA("埼玉県"),
    CHIBA("千葉県"),
    TOKYO("東京都"),
    KANAGAWA("神奈川県"),
    NIIGATA("新潟県"),
    TOYAMA("富山県"),
    ISHIKAWA("石川県"),
    FUKUI("福井県"),
    YAMANASHI("山梨県"),
    NAGANO("長野県"),
    GIFU("岐阜県"),
    SHIZUOKA("静岡県"),
    AICHI("愛知県"),
    MIE("三重県"),
    SHIGA("滋賀県"),
    KYOTO("京都府"),
    OSAKA("大阪府"),
    HYOGO("兵庫県"),
    NARA("奈良県"),
    WAKAYAMA("和歌山県"),
    TOTTORI("鳥取県"),
    SHIMANE("島根県"),
    OKAYAMA("岡山県"),
    HIROSHIMA("広島県"),
    YAMAGUCHI("山口県"),
    TOKUSHIMA("徳島県"),
    KAGAWA("香川県"),
    EHIME("愛媛県"),
    KOCHI("高知県"),
    FUKUOKA("福岡県"),
    SAGA("佐賀県"),
    NAGASAKI("長崎県"),
    KUMAMOTO("熊本県"),
    OITA("大分県"),
    MIYAZAKI("宮崎県"),
    KAGOSHIMA("鹿児島県"),
    OKINAWA("沖縄県");

    /**
     * Display text returned by toString; use name() to get the constant name such as "TOKYO".
     */
    private final String text;

    private UserProfilePrefecture(final String text) {
        this.text = text;
    }

    /**
     * Maps a 1-based number to a constant, e.g. fromInt(1) is HOKKAIDO and fromInt(13) is TOKYO.
     * Returns null for 0, negatives or anything above 47 instead of throwing.
     */
    public static UserProfilePrefecture fromInt(int i) {
        for (UserProfilePrefecture prefecture : values()) {
            if (prefecture.ordinal() == i - 1) {
                return prefecture;
            }
        }
        return null;
    }

    /**
     * Returns the display text, not the constant name, so valueOf(toString()) does not round-trip.
     */
    @Override
    public String toString() {
        return text;
    }
}
