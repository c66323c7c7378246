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
        config.baseUrl = "https://server.example";
        return config;
    }


}
