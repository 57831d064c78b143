package jp.galsanor.loco;

/**
 * One key/value parameter of an action. Gson fills it from the JSON keys "key" and "value".
 */
public class BCLParam {
    private String key;
    private String value;

    public BCLParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "key:" + this.key + " value:" + this.value;
    }
}
