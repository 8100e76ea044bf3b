package core;

/**
 * App-wide settings: the server setting, the demo server url, the share text and the country
 * list read by AppUtils.getCountryList.
 */
public class AppConfig {

    /**
     * The push url of the demo server; NavigationDrawer labels the session "Demo Server" when
     * its push url equals this one.
     */
    public static String demoUrl = "https://demo.sos-portal.example/controller/pushnotification.php?";

    /**
     * Text shared by NavigationDrawer.shareApp; SosApiClient replaces it when the base details
     * arrive.
     */
    public static String shareMessage = "\nI'm using this SOS app for the safety of my loved ones. You should too! Download \n" +
            " https://link.example/sos-app";

    // Parallel arrays: the same index gives the name, the ISO code and the ISD code.
    public static String[] countryNames = {
            "India", "Australia", "Bahrain", "Bangladesh", "Bhutan", "Canada", "China", "France",
            "Germany", "Hong Kong", "Indonesia", "Italy", "Japan", "Kenya", "Kuwait", "Malaysia",
            "Maldives", "Mauritius", "Myanmar", "Nepal", "Netherlands", "New Zealand", "Oman",
            "Pakistan", "Philippines", "Qatar", "Saudi Arabia", "Singapore", "South Africa",
            "Sri Lanka", "Thailand", "United Arab Emirates", "United Kingdom", "United States"
    };

    public static String[] countryIsoCodes = {
            "IN", "AU", "BH", "BD", "BT", "CA", "CN", "FR",
            "DE", "HK", "ID", "IT", "JP", "KE", "KW", "MY",
            "MV", "MU", "MM", "NP", "NL", "NZ", "OM",
            "PK", "PH", "QA", "SA", "SG", "ZA",
            "LK", "TH", "AE", "GB", "US"
    };

    public static String[] countryIsdCodes = {
            "+91", "+61", "+973", "+880", "+975", "+1", "+86", "+33",
            "+49", "+852", "+62", "+39", "+81", "+254", "+965", "+60",
            "+960", "+230", "+95", "+977", "+31", "+64", "+968",
            "+92", "+63", "+974", "+966", "+65", "+27",
            "+94", "+66", "+971", "+44", "+1"
    };

    /**
     * The server setting. When the system property "sos.server" is set (for example
     * "http://127.0.0.1:18089"), a url on the SOS server host, with or without the port 443, 444
     * or 1077, is sent to that base instead, its path kept. Any other url is returned unchanged.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("sos.server");
        if (url == null || server == null) {
            return url;
        }
        return url.replaceFirst("^https://api\\.sos-portal\\.example(:443|:444|:1077)?(?=/|$)", server);
    }
}
