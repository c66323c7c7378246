package app.web;

/**
 * Page load events from the WebViewClient that WebImageHelper builds.
 */
public interface WebPageCallback {
    void onPageStarted();

    void onPageFinished();

    /** The page itself (not one of its resources) could not be loaded. */
    void onLoadError();
}
