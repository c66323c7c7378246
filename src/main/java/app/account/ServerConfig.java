package app.account;

public class ServerConfig {
    /**
     * 服务中心
     */
    public String baseUrl;

    /**
     * getDefault returns a fresh instance on every call; nothing is cached or shared.
     */
    public static ServerConfig getDefault() {
        return create();
    }

    public static ServerConfig create() {
        ServerConfig config = new ServerConfig();
        // A run on this machine points it at the back-end replacement with -Dassessment.baseUrl=...
        config.baseUrl = System.getProperty("assessment.baseUrl", "https://server.example");
        return config;
    }


}
