package jp.co.galsalia.nv_vpn;

/**
 * VPN status reported by the SDK (and, as "code" of a "status" intent, by the VPN engine).
 */
public enum SDK_STATUS_CODE {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3),
    PREPARE(10),
    PREPARED(11),
    PREPARE_OK(12),
    PREPARE_CANCEL(13),
    REVOKED(14);

    private final int value;

    SDK_STATUS_CODE(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static SDK_STATUS_CODE valueOf(int value) {
        for (SDK_STATUS_CODE code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        throw new IllegalArgumentException("SDK_STATUS_CODE " + value);
    }
}
