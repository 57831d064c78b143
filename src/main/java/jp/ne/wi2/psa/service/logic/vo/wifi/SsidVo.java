package jp.ne.wi2.psa.service.logic.vo.wifi;

import java.util.ArrayList;

/**
 * One network of the Wi-Fi profile (ProfileParser), kept as the Gson list WI2_SSID_LIST: a fixed
 * SSID with its encryption and password, or a Passpoint (Hotspot 2.0) provider.
 */
public class SsidVo {
    // Never null: every reader compares or switches on these two. A Passpoint provider has no SSID
    // ("" as the parser's own OpenRoaming entry) and may have no encryption type.
    public String ssidStr = "";
    public String password;
    public String encryptionType = "";
    public boolean isHotspot;
    public String payloadDisplayName;

    // Passpoint
    public String friendlyName;
    public String realmName;
    public String domain;
    public ArrayList<Long> roamingConsortiumOis = new ArrayList<>();

    // EAP
    public String eapType;
    public String eapInnerMethod;
    public String eapOuterIdentity;
    public ArrayList<String> eapTLSTrustedServerNames = new ArrayList<>();
}
