/*
 * Holds one login session as seven plain string fields, each with a getter and a setter; nothing
 * is validated or derived, so a field stays null until set.
 */
package model;

/**
 * The login session from the server, kept by DataStore.saveLoginDetails; the user and session ids
 * also come back from the tableUserInfo rows.
 */
public class SessionInfo {

    /**
     * The location-report test fills this from SosApiClient.getInstanceWithRefresh(app,
     * false).getPushUrl() before the session is saved.
     */
    private String pushUrl;
    private String userId;
    private String sessionId;
    /**
     * Kept as text; the tests store the string "1" here rather than a number.
     */
    private String userType;
    private String name;
    private String corporate;
    private String corporateLogo;

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorporate() {
        return corporate;
    }

    public void setCorporate(String corporate) {
        this.corporate = corporate;
    }

    public String getCorporateLogo() {
        return corporateLogo;
    }

    public void setCorporateLogo(String corporateLogo) {
        this.corporateLogo = corporateLogo;
    }
}
