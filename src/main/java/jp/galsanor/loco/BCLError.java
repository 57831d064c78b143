/*
 * Carries an error message, a numeric code and an optional cause. It is built either from explicit
 * values or from an ErrorCode, whose code and message fields are copied.
 */
package jp.galsanor.loco;

public class BCLError {
    private String message;
    /**
     * Stays 0 until a constructor or setCode assigns it.
     */
    private int code = 0;
    private Throwable detail;
    public BCLError() {
        super();
    }
    public int getCode() {
        return code;
    }
    public Throwable getDetail() {
        return detail;
    }
    public String getMessage() {
        return message;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setDetail(Throwable detail) {
        this.detail = detail;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    @Override
    public String toString(){
        return "message:"+this.message+" code:"+this.code+"detail:"+this.detail;
    }

    /**
     * Initialize BCLError.
     * @param message error message.
     * @param code error code.
     * @param detail cause of the error.
     */
    public BCLError(String message, int code, Throwable detail){
        this.message = message;
        this.code = code;
        this.detail = detail;
    }

    /**
     * Copies only code and message; detail stays null.
     */
    public BCLError(ErrorCode en){
        this.code = en.code;
        this.message = en.message;
    }
}
