/*
 * Holds one action record with an id, name, uri, an optional interval and its parameters.
 * @SerializedName maps the JSON key "id" onto actionId; the other fields use their own names. The
 * params list starts empty, and both the setter and the full constructor append to it.
 */
package jp.galsanor.loco;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BCLAction {
    @SerializedName("id")private String actionId;
    private String name;
    private String uri;
    private Integer interval;
    /**
     * Starts empty, so an action built by the no-arg constructor has a non-null list.
     */
    private ArrayList<BCLParam> params = new ArrayList<BCLParam>();
    public BCLAction() {}
    public String getActionId() {
        return actionId;
    }
    public Integer getInterval() {
        return interval;
    }
    public String getName() {
        return name;
    }
    /**
     * Returns the live list, so changes made by the caller change this action.
     */
    public ArrayList<BCLParam> getParams(){
        return this.params;
    }
    public String getUri() {
        return uri;
    }
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
    public void setInterval(Integer interval) {
        this.interval = interval;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Appends instead of replacing: passing the same two-item list twice leaves four entries. A
     * null list throws NullPointerException.
     */
    public void setParams(ArrayList<BCLParam> params) {
        this.params.addAll(params);
    }
    public void setUri(String uri) {
        this.uri = uri;
    }
    @Override
    public String toString(){
        return "actionId:"+this.actionId+
               " name:"+this.name+
               " uri:"+this.uri+
               " interval:"+this.interval+
               " params:"+this.params;
    }

    /**
     * Initialize BCLAction.
     * @param actionId Action identifier
     * @param name Action name
     * @param uri URL
     * @param interval
     * @param params BCLParam list.
     */
    public BCLAction(String actionId, String name, String uri, Integer interval, ArrayList<BCLParam> params) {
        this.actionId = actionId;
        this.name = name;
        this.uri = uri;
        this.interval = interval;
        // Copies the elements into this action's own list, so later changes to the caller's list
        // are not seen here; params must not be null.
        this.params.addAll(params);
    }
}
