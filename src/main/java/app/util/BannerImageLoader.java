/*
 * Gives the banner library rounded image views and loads each banner's image with Glide, showing a
 * placeholder drawable until it arrives.
 */
package app.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import app.widget.RoundImageView;
import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import com.allanor.assessment.R;
import com.allanor.assessment.bean.data.HomeBannerBean;

/**
 * 首页banner轮播 图片加载器
 */

public class BannerImageLoader extends ImageLoader {
    @Override
    public ImageView createImageView(Context context) {

        RoundImageView view =new RoundImageView(context);
        view.setmBorderRadius(10);//设置圆角大小

        return   view;
    }

    @Override
    public void displayImage(Context context, Object path, final ImageView imageView) {

        // Banner items must be HomeBannerBean objects, or the cast throws ClassCastException. The
        // "blob:" text is removed from the URL and written back into the bean, so the bean itself
        // is changed.
        HomeBannerBean bean= (HomeBannerBean) path;

        String blob="blob:";
              String url= bean.imageUrl;

               url=url.replace(blob,"");
               bean.imageUrl=url;

        Glide.with(context).load(bean.imageUrl).placeholder(ContextCompat.getDrawable(context, R.mipmap.nophoto)).into(imageView);

    }
}
