/*
 * Holds the five text values of a login or redirect message on top of BaseMessageType: access
 * procedure, access location, location name, login URL and abort-login URL. Each value is read and
 * written through its own getter and setter, and toString prints all five for logging.
 */
package jp.ne.wi2.i2.auth.wispr.bean;

/**
 * Login or Redirect MessageType.
 *
 */
public class RedirectType extends BaseMessageType {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 4032486081363086569L;
	
	/** access-procedure. */
    private String accessProcedure;
    /** access-location. */
    private String accessLocation;
    /** location-name. */
    private String locationName;
    /** login-url. */
    private String loginUrl;
    /** abort-login-url. */
    private String abortLoginUrl;
    
	/**
	 * toString
	 */
    @Override
    public String toString() {

        // Only this class's five values are printed, not any inherited from BaseMessageType.
        // StringBuilder prints an unset value as "null", so an object with only loginUrl set gives
        // "RedirectType[accessProcedure=null,accessLocation=null,locationName=null,loginUrl=…,abortLoginUrl=null]".
        StringBuilder sb = new StringBuilder("RedirectType[");
        sb.append("accessProcedure=").append(accessProcedure)
          .append(",accessLocation=").append(accessLocation)
          .append(",locationName=").append(locationName)
          .append(",loginUrl=").append(loginUrl)
          .append(",abortLoginUrl=").append(abortLoginUrl)
          .append("]");
		return sb.toString();
	}

    /**
     * @return accessProcedure
     */
    public String getAccessProcedure() {
        return accessProcedure;
    }

    /**
     * @param accessProcedure セットする accessProcedure
     */
    public void setAccessProcedure(String accessProcedure) {
        // The value is stored as given, with no format check, and null is accepted; the same holds
        // for every setter below.
        this.accessProcedure = accessProcedure;
    }

    /**
     * @return accessLocation
     */
    public String getAccessLocation() {
        return accessLocation;
    }

    /**
     * @param accessLocation セットする accessLocation
     */
    public void setAccessLocation(String accessLocation) {
        this.accessLocation = accessLocation;
    }

    /**
     * @return locationName
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * @param locationName セットする locationName
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * @return loginUrl
     */
    public String getLoginUrl() {
        return loginUrl;
    }

    /**
     * @param loginUrl セットする loginUrl
     */
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * @return abortLoginUrl
     */
    public String getAbortLoginUrl() {
        return abortLoginUrl;
    }

    /**
     * @param abortLoginUrl セットする abortLoginUrl
     */
    public void setAbortLoginUrl(String abortLoginUrl) {
        this.abortLoginUrl = abortLoginUrl;
    }

}
