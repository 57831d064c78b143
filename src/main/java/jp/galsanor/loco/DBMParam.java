/*
 * Realm-persisted pair of strings, a key and a value, both @Required, set through the constructor
 * or the setters.
 */
package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class DBMParam extends RealmObject {
    public DBMParam(){}

    @Required
    private String key;

    @Required
    private String value;

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Getter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Setter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Constructor Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public DBMParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
