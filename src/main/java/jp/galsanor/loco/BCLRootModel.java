/*
 * Top-level response envelope holding a code, a message and a BCLModelData payload; getters only,
 * and no field is assigned here.
 */
package jp.galsanor.loco;

public class BCLRootModel{
    private Integer code;
    private String message;
    private BCLModelData payload;
    public Integer getCode() {
        return code;
    }
    public String getMessage() {
        return message;
    }
    public BCLModelData getPayload() {
        return payload;
    }
}
