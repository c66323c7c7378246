/*
 * Shares text, links and images to WeChat through one IWXAPI that init registers once. Each public
 * share method stores its scene in the shared scene field, builds a WXMediaMessage with a
 * time-stamped transaction id and sends it. Image and cover URLs are first fetched as files by
 * Glide on a worker thread, and the share then runs on the UI thread from the download callback.
 * Thumbnails come from toThumbBytes, which crops a bitmap to a top-left square and encodes it as
 * JPEG. getInstance returns null until init has run.
 */
package app.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.thread.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import com.allanor.assessment.R;
import com.allanor.assessment.app.AppContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * @description 微信分享工具
 */

public class WeChatShare {

    public Context context;
    public IWXAPI wxApi;
    /**
     * Target scene for the next request, shared by every share method. Each public method
     * overwrites it, and the download-based ones set it again when the file arrives.
     */
    public int scene = SendMessageToWX.Req.WXSceneSession;
    public static WeChatShare instance;

    public static WeChatShare getInstance() {
        return instance;
    }

    /**
     * Only the first call creates and registers the instance. Later calls, even with another
     * context, are ignored.
     */
    public static void init(AppContext context) {
        if (instance == null) {
            instance = new WeChatShare();
            instance.context = context;
            instance.registerApp();
        }
    }

    /**
     * 注册APP
     */
    public void registerApp() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 将图片按短边从左上角截取为正方形，并转换为JPEG字节数组，用作缩略图
     * @param bit 图片数据
     * @param recycleSource 为true时转换后回收原图
     * @return JPEG字节数组
     */
    public static byte[] toThumbBytes(Bitmap bit, boolean recycleSource){
        Bitmap bmpMsg = null;
        int height = bit.getHeight();//原高
        int width = bit.getWidth();//原宽
        // Keeps the top-left square, using the shorter side as its edge. A 600x900 bitmap becomes
        // 600x600 from the top rows, a 900x600 bitmap becomes 600x600 from the left columns, and a
        // square input is copied whole.
        if(height > width){//如果高大于宽 则以宽为纲

            int side = bit.getWidth();//我们所展示的高
            // RGB_565 has no alpha channel, so transparency in the source is not kept.
            Bitmap newBitmap = Bitmap.createBitmap(width, side, Bitmap.Config.RGB_565);  //创建一个 指定宽高的图片  ALPHA_8是8位位图 RGB_565是16位图 ARGB_8888 是 32位位图
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bit, new Rect(0, 0, width, side), new Rect(0, 0, width, side), null);//原图 第一个矩形  目标 第二个矩形
            bmpMsg = newBitmap;

        } else{//如果原高小于等于原宽  则以高为纲，我们所展示的序宽和序高也必须得同一个值

            int side = bit.getHeight();//我们所展示的高

            Bitmap newBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);  //创建一个 指定宽高的图片  ALPHA_8是8位位图 RGB_565是16位图 ARGB_8888 是 32位位图
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bit, new Rect(0, 0, side, side), new Rect(0, 0, side, side), null);//原图 第一个矩形  目标 第二个矩形
            bmpMsg = newBitmap;
        }

        // With recycleSource set, the caller's bitmap is no longer usable after this call. The
        // cropped copy is always recycled once it is encoded.
        if(recycleSource){
            bit.recycle();
        }

        ByteArrayOutputStream baosMsg = new ByteArrayOutputStream();
        // Encodes at full JPEG quality with no downscaling, so the byte count grows with the side
        // length of the square.
        bmpMsg.compress(Bitmap.CompressFormat.JPEG, 100, baosMsg);
        bmpMsg.recycle();
        byte[] result = baosMsg.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, so the ignored exception cannot change
        // the result.
        try {
            baosMsg.close();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 图片分享--本地文件
     */
    private void shareImageFile(File file){
        // A missing file sends nothing and gives the caller no signal.
        if(file.exists()){
            Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());

            WXImageObject imgObj = new WXImageObject(bit);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            //设置缩略图
            msg.thumbData = toThumbBytes(bit, true);
            SendMessageToWX.Req req              = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");//一个标识，用于请求唯一性  buildTransaction()方法规则是需要什么方式 进来之后就返回什么字符串，例如 webpage 传入之后就返回字符串 webpagexxxxxxxxxxxxxxxxxxxxx;
            req.message     = msg;
            req.scene       = this.scene;
            wxApi.sendReq(req);
        }
    }

    /**
     * Sends a link card whose thumbnail is the downloaded cover image, cropped and encoded by
     * toThumbBytes.
     */
    private void shareWebpageFile(String url,String title,String content,File file){
        Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());
        WXWebpageObject webpage  = new WXWebpageObject(); //这句代码就是跟“分享链接”有关的了
        webpage.webpageUrl       =  url;
        WXMediaMessage msg       =  new WXMediaMessage(webpage);

        // 用bitmap  设置缩略图
        msg.title       =   title;
        msg.description = content;
        msg.thumbData = toThumbBytes(bit, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //一个标识，用于请求唯一性  buildTransaction()方法规则是需要什么方式 进来之后就返回什么字符串，例如 webpage 传入之后就返回字符串 webpagexxxxxxxxxxxxxxxxxxxxx;
        req.transaction = buildTransaction("webpage");
        req.message     = msg;
        req.scene       = this.scene;
        wxApi.sendReq(req);
    }

    public interface ImageDownloadCallback {
        void onDownloaded(File file);
    }

    /**
     * 构建一个唯一标识
     * @param type 调用请求的类型
     * @return 返回标识
     */
    public final String buildTransaction(final String type) {
        // Appends the millisecond clock to the type, e.g. "img" followed by the current
        // millisecond count, and a null type gives the bare number. Two calls of the same type
        // within one millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 在子线程中下载图片
     * @param url 请求的地址
     * @param callback 回调监听
     */
    public final void downloadImageAsync(String url, ImageDownloadCallback callback) {
        // Returns at once. The callback runs later on the UI thread, and only if the download
        // succeeds.
        ThreadUtils.execute(() -> downloadImage(url, callback));
    }

    /**
     * @description 使用Glide同步下载（务必子线程）
     */
    private void downloadImage(String url, ImageDownloadCallback callback) {
        // submit starts the download, and future.get blocks this worker thread until Glide
        // delivers the file.
        final FutureTarget<File> future = Glide.with(context)
                .downloadOnly()
                .load(url)
                .submit();
        try {
            final File file = future.get();
            // Only a successful get reaches this post. On interrupt or a failed download the
            // exception is printed, the callback is never called and the share does nothing.
            ThreadUtils.runOnUiThread(() -> {
                if (callback != null) {
                    callback.onDownloaded(file);
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Releases Glide's request for this target on both the success and the failure path.
        Glide.with(context).clear(future);
    }

    /**
     * by url
     * 图片 分享
     * @param scene  分享场景
     * @param url url
     */
    public void shareImageByUrl(int scene, String url){
        // The scene is stored again when the download finishes, so shareImageFile builds the
        // request for this call's scene even if another share came in between.
        this.scene = scene;
        // If the download fails, no share request is sent for this call.
        downloadImageAsync(url, file -> {
            this.scene = scene;
            shareImageFile(file);
        });
    }

    /**
     * 文字 分享
     * @param scene  分享场景
     * @param text   分享内容
     */
    public void shareText(int scene, String text) {
        this.scene = scene;
        //初始化一个WXTextObject 填写要发送的文本内容
        WXTextObject textObj  = new WXTextObject();
        textObj.text          = text;

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject    = textObj;
        msg.description    = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //一个标识，用于请求唯一性  buildTransaction()方法规则是需要什么方式 进来之后就返回什么字符串，例如 webpage 传入之后就返回字符串 webpagexxxxxxxxxxxxxxxxxxxxx;
        req.transaction 	     = buildTransaction("text");
        req.message              = msg;
        req.scene                = this.scene;

        wxApi.sendReq(req);
    }

    /**
     * 链接分享
     * @param scene  分享场景
     * @param title  链接名称
     * @param content  链接内容
     * @param url  链接地址
     * @param pic  链接封面(url)
     */
    public void shareLink(int scene, String title, String content, String url, String pic){
        this.scene = scene;
        // Only null selects the bundled image. Any other value, an empty string included, is
        // downloaded as a cover.
        if(pic == null){//没有封面地址  则使用本地图片
            WXWebpageObject webpage = new WXWebpageObject(); //这句代码就是跟“分享链接”有关的了
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);


            // toThumbBytes recycles this decoded resource bitmap after cropping it.
            Bitmap bit = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.assessment_online);
            // 用bitmap  设置缩略图
            msg.title = title;
            msg.description = content;
            msg.thumbData = toThumbBytes(bit, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            //一个标识，用于请求唯一性  buildTransaction()方法规则是需要什么方式 进来之后就返回什么字符串，例如 webpage 传入之后就返回字符串 webpagexxxxxxxxxxxxxxxxxxxxx;
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = this.scene;
            wxApi.sendReq(req);
        }else{
            // The link is sent only after the cover downloads, and a failed download sends
            // nothing.
            downloadImageAsync(pic, file -> {
                this.scene = scene;
                shareWebpageFile(url,title,content,file);
            });
        }
    }
}
