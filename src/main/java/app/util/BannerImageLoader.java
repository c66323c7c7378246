package app.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import app.widget.RoundImageView;
import b.b.a.c_2;
import b.h.a.h.a_2;

import com.allanor.assessment.R;
import com.allanor.assessment.bean.data.HomeBannerBean;

/**
 * 首页banner轮播 图片加载器
 */

public class BannerImageLoader extends a_2 {
    @Override
    public ImageView h(Context context) {

        RoundImageView view =new RoundImageView(context);
        // Banner images get a corner radius of 10.
        view.setmBorderRadius(10);//设置圆角大小

        return   view;
    }

    @Override
    public void g(Context context, Object path, final ImageView imageView) {

        // Each banner item must be a HomeBannerBean.
        HomeBannerBean bean= (HomeBannerBean) path;

        String blob="blob:";
              String url= bean.imageUrl;

               // Every "blob:" occurrence is removed. The result is stored back in the bean, so
               // later loads use the stripped URL.
               url=url.replace(blob,"");
               bean.imageUrl=url;

        c_2.t(context).s(bean.imageUrl).T(ContextCompat.getDrawable(context, R.mipmap.nophoto)).t0(imageView);

    }
}
