package jp.co.galsalia.nv_vpn;

/**
 * Error reported with a status by the SDK (and, as "error" of a "status" intent, by the VPN engine).
 * CONNECT_ERROR_SYSTEM's value is also what VPNService reads for a missing extra, so no status
 * shares it.
 */
public enum SDK_ERROR_CODE {
    CONNECT_ERROR_NONE(0),
    CONNECT_ERROR_PREPARE(1),
    CONNECT_ERROR_PARAM(2),
    CONNECT_ERROR_CANCEL_PREPARE(3),
    CONNECT_ERROR_SYSTEM(-1);

    private final int value;

    SDK_ERROR_CODE(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static SDK_ERROR_CODE valueOf(int value) {
        for (SDK_ERROR_CODE code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        throw new IllegalArgumentException("SDK_ERROR_CODE " + value);
    }
}
