package jp.galsanor.loco;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

/**
 * Projection used to represent an Action within an App
 *
 */
@RealmClass
public class DBMAction extends RealmObject {
    /**
     * Primary key, so each actionId must be unique among stored DBMAction objects.
     */
    @PrimaryKey
    private String actionId;
    @Required
    private String actionName;
    private String uri;
    private RealmList<DBMParam> params;
    /**
     * Boxed types let interval and actionTimeStamp be null. An action that has never fired has no
     * timestamp.
     */
    private Integer interval;
    private Long actionTimeStamp;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public DBMAction() {}

    /**
     * Getter for actionId
     * @return actionId
     */
    public String getActionId() {
        return actionId;
    }

    /**
     * Setter for actionId
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * Getter for actionName
     * @return actionName
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * Setter for actionName
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Getter for action uri (optional)
     * @return uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * Setter for action uri (optional)
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Getter for list of DBMParams of Action
     * @return List of DBMParams
     */
    public RealmList<DBMParam> getParams() {
        return params;
    }

    /**
     * Setter for list of DBMParams of Action
     */
    public void setParams(RealmList<DBMParam> params) {
        this.params = params;
    }

    /**
     * Getter for interval between two Action fire times
     * @return interval
     */
    public Integer getInterval() {
        return interval;
    }

    /**
     * Setter for interval between two Action fire times
     */
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /**
     * Getter for last action fired timestamp
     * @return actionTimeStamp
     */
    public Long getActionTimeStamp() {
        return actionTimeStamp;
    }

    /**
     * Setter for last action fired timestamp
     */
    public void setActionTimeStamp(Long actionTimeStamp) {
        this.actionTimeStamp = actionTimeStamp;
    }

    /**
     * Leaves actionTimeStamp null. It is set later through setActionTimeStamp.
     */
    public DBMAction(String actionId, String actionName, String uri, RealmList<DBMParam> params, Integer interval) {
        this.actionId = actionId;
        this.actionName = actionName;
        this.uri = uri;
        this.params = params;
        this.interval = interval;
    }
}
