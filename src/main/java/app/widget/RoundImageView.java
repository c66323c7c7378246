/*
 * ImageView that paints its drawable through a BitmapShader, either into a rounded rectangle
 * (shapeType 1, set by the constructor) or into a circle (shapeType 0). onMeasure squares the view
 * and sets the radius for circles, and onSizeChanged builds the rectangle for rounded corners.
 * onDraw rebuilds the shader from the current drawable each time before painting the shape.
 * ImageView's own onDraw is not called, so scaleType has no effect.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.util.CommonUtils;

/**
 * 带圆角以及圆形视图
 */

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    public int shapeType;//表示是圆形，还是圆角
    public RectF rect;//圆角时矩形区域
    public Matrix matrix = new Matrix(); //缩放矩阵
    public Paint paint;//画笔
    public int size;//表示宽高
    public int borderRadius;//表示圆角的默认值（表示 px）
    public int radius;//表示圆半径
    public BitmapShader shader;//控制绘制bitmap 的着色器对象


    public RoundImageView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        borderRadius = CommonUtils.dp2px(context, 10);//10dp 默认的圆角半径
        shapeType= 1;//圆角
    }

    /**
     * drawable 转 bitmap
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 here, and createBitmap then throws
        // IllegalArgumentException.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//ARGB_8888表示ARGB各8位
        Canvas canvas = new Canvas(bitmap);// 根据制定的bitmap创建一个画布
        //设置有效范围
        drawable.setBounds(0, 0, w, h);//参数分别为左上角坐标和右下角坐标
        drawable.draw(canvas); // 把 drawable 内容画到画布中
        return bitmap;
    }

    public final void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        // CLAMP repeats the bitmap's edge pixels wherever the shape extends past the scaled image.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1.0f;
        if (shapeType == 0) { //圆形类型 比例为宽高中 小的比例
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Fits the shorter bitmap side to the diameter: a size of 200 with a 400x300 bitmap
            // gives 200/300 ≈ 0.67.
            scale = size * 1.0f / bSize; //计算图片比例
        } else if (shapeType == 1) { //圆角类型：宽高比例较大的就是拉伸的比例
            // Taking the larger ratio makes the bitmap cover the whole view. With a 300x200 view
            // and a 150x200 bitmap, max(2, 1) = 2, so the 300x400 image is cut off below. With no
            // translation the image is anchored at the top-left.
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }
        matrix.setScale(scale, scale);//缩放图片
        shader.setLocalMatrix(matrix); //设置矩阵，绘制图片大小
        paint.setShader(shader); //给画笔设置渲染器
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so a new drawable or size is picked up without
        // extra calls.
        updateShader();
        if (shapeType == 1) { //圆角类型
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        } else {
            // The centre at (radius, radius) is the middle of the square set in onMeasure.
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == 0) {
            size = Math.min(getMeasuredWidth(), getMeasuredHeight());//控件没有填充宽高比例，取决于较小的值
            radius = size / 2;//设置半径
            setMeasuredDimension(size, size);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeType == 1) {
            rect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    public void setmBorderRadius(int mBorderRadius) {
        // Takes dp and stores px. There is no invalidate, so the change shows at the next redraw.
        this.borderRadius =CommonUtils.dp2px(getContext(), mBorderRadius);//dp 转换为 px
    }
}
