package app.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.IosAlertDialog;
import app.thread.ThreadUtils;
import app.util.CommonUtils;
import app.util.StringUtils;

import com.allanor.assessment.web.WebViewBean;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The app's WebViewClient (page events, network images let in once the page is done) and the
 * long-press on a page image that saves it to the gallery.
 */
public class WebImageHelper {

    public static WebViewClient createWebViewClient(final Activity activity, WebView webView,
                                                    final WebViewBean webViewBean, final WebPageCallback callback) {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewBean.pageFinished = false;
                callback.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewBean.pageFinished = true;
                // Pages are loaded with network images blocked; they come in now.
                view.getSettings().setBlockNetworkImage(false);
                callback.onPageFinished();
            }

            // Called for the main frame only (the newer overload hands on here for it).
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                callback.onLoadError();
            }
        };
    }

    /**
     * A long press on an image in the page asks whether to save it, then downloads it and adds it
     * to the gallery.
     */
    public static void bindImageLongClick(final Activity activity, final Context context, final WebView webView) {
        webView.setOnLongClickListener(v -> {
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result == null || result.getType() != WebView.HitTestResult.IMAGE_TYPE
                    || StringUtils.isEmpty(result.getExtra())) {
                return false;
            }
            final String imageUrl = result.getExtra();
            IosAlertDialog dialog = new IosAlertDialog(activity);
            dialog.setSubTitle("保存图片到相册？");
            dialog.setCallback(new IosAlertDialog.Callback() {
                @Override
                public void confirm() {
                    saveImage(context.getApplicationContext(), imageUrl);
                }

                @Override
                public void cancel() {
                }
            });
            dialog.show();
            return true;
        });
    }

    private static void saveImage(final Context context, final String imageUrl) {
        ThreadUtils.execute(() -> {
            String saved = null;
            try {
                File file = Glide.with(context).downloadOnly().load(imageUrl).submit().get();
                saved = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), "IMG_" + System.currentTimeMillis(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean ok = saved != null;
            ThreadUtils.runOnUiThread(() -> CommonUtils.showToast(context, ok ? "图片已保存到相册" : "图片保存失败"));
        });
    }
}
