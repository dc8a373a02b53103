/*
 * Turns a Gallery into a cover-flow strip. For each child it measures how far the child's center
 * is from the strip's center, in child widths, and uses that ratio to push the child back along a
 * camera Z axis and to fade it. Two styled boolean attributes switch zoom and fade on; both stay
 * off with the single-argument constructor. onSizeChanged caches the center that the
 * transformation compares against, a fling moves one key step, and interception claims only mainly
 * horizontal drags.
 */
package com.fennevel.buy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.fennevel.buy.R;

public class GalleryFlow extends Gallery {
    private static final int ALPHA_NUM = 255;

    //是否需要渐隐效果
    private boolean mNeedTrans;
    //是否需要缩放效果
    private boolean mNeedZoom;
    //照相机
    private Camera mCamera;
    //最大旋转角度
    private int mMaxRotationAngle = 60;
    //最大Zoom值（最大放大值）
    int mMaxZoom = -120;

    //开始触摸屏幕X，Y的位置
    private float gTouchStartX, gTouchStartY;

    //Gallery控件中心点位置
    private int mCoverFlowCenter;

    public GalleryFlow(Context context) {
        super(context);
        //允许变形
        this.setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index, so 0 and 1 must match the order of the first two entries
        // declared in GalleryStyle.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GalleryStyle);
        mNeedTrans = ta.getBoolean(0, false);
        mNeedZoom = ta.getBoolean(1, false);
        ta.recycle();
        this.setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GalleryStyle);
        mNeedTrans = ta.getBoolean(0, false);
        mNeedZoom = ta.getBoolean(1, false);
        ta.recycle();
        this.setStaticTransformationsEnabled(true);
    }

    //获得Gallery控件中心点位置
    private int getCenterOfCoverFlow() {
        // Center of the content area, not the whole width: width 1080 with padding 40 on each side
        // gives (1080 - 80) / 2 + 40 = 540.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    //获得某个子View的中心在父View中的位置
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    //根据子View与中心点的距离设置缩放和透明度
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        final int childCenter = getCenterOfView(child);
        final int childWidth = child.getWidth();

        //清除原来的变换（默认的可能也有一些这里不需要的变换）
        t.clear();
        //设置需要变换成Matrix
        t.setTransformationType(Transformation.TYPE_MATRIX);

        //两个中心点的距离
        if (childCenter == mCoverFlowCenter) {
            //如果是中间的点处理Zoom值  距离中心点的距离为0，那么放大倍数是1.0
            if (mNeedZoom)
                transformImageBitmap(child, t, 0);
            if (mNeedTrans)
                //完整显示 不透明的
                child.setAlpha(1.0f);
        } else {
            //距离中心点的距离
            float s = ((float) (mCoverFlowCenter - childCenter) / childWidth);
            // s is signed by side: a child 540 wide whose center sits 270 px left of the strip
            // center gives s = 0.5, so the angle is 30.
            if (mNeedZoom) {
                // 除以childWidth可以得到一个比值，从而计算出旋转的角度
                int rotationAngle = (int) (s * mMaxRotationAngle);
                //限制在最大旋转角度以内
                if (Math.abs(rotationAngle) > mMaxRotationAngle) {
                    rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
                }
                transformImageBitmap(child, t, rotationAngle);
            }
            if (mNeedTrans) {
                int alpha = (int) (s * ALPHA_NUM);
                // Capping at 150 keeps the faintest child at (255 - 150) / 255, about 0.41
                // opacity; at s = 0.5 alpha is 127 and opacity 128 / 255, about 0.50.
                if (Math.abs(alpha) > 150) {
                    alpha = (alpha < 0) ? -150 : 150;
                }
                child.setAlpha((ALPHA_NUM - Math.abs(alpha)) / (float) ALPHA_NUM);
            }
        }
        return true;
    }

    //当控件的大小发生改变时调用，初次添加到父容器时也会调用
    // 当参数 SIZE 变化时 两个新的参数是SIZE当前的最新的值 两个旧的参数是SIZE原来的值
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //在这里获取
        mCoverFlowCenter = getCenterOfCoverFlow();
        // The center stays zero until the first size change, so every child counts as off center
        // before then.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //Camera的使用,以及旋转过程中的处理
    private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
        if (mCamera == null) {
            mCamera = new Camera();
        }
        //这里的Matrix其实是Transformation里面的一个Matrix 我们这样拿过来改变值

        mCamera.save();
        final Matrix matrix = t.getMatrix();
        int imageHeight = child.getLayoutParams().height;
        int imageWidth = child.getLayoutParams().width;
        // The angle only sets the Z distance; no rotation is applied to the camera.
        int rotation = Math.abs((int) rotationAngle);

        //沿Z轴平移camera的视角
        mCamera.translate(0.0f, 0.0f, 100.0f);
        //小于最大旋转角度时，按角度在Z轴上追加平移
        if (rotation < mMaxRotationAngle) {
            // Angle 30 gives -120 + 45 = -75, a net Z of 100 - 75 = 25; angle 0 gives a net -20,
            // the nearest position; at the clamped 60 this step is skipped and the net stays 100.
            float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
            //在Z轴上移动视角
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }

        mCamera.getMatrix(matrix);
        // Shifting by half the layout-params size before and after makes the projection pivot
        // around the child's center instead of its top-left corner.
        matrix.preTranslate(-(imageWidth / 2f), -(imageHeight / 2f));
        matrix.postTranslate((imageWidth / 2f), (imageHeight / 2f));
        // Restoring the camera keeps one child's translations from adding up into the next
        // child's.
        mCamera.restore();
    }


    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended to the right of where it started, which onFling maps to
        // KEYCODE_DPAD_LEFT.
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        int keyCode;
        if (isScrollingLeft(e1, e2)) {
            // Check if scrolling left
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            // Otherwise scrolling right
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // Every fling becomes exactly one key step, whatever its velocity.
        onKeyDown(keyCode, null);
        return true;
    }

    //只拦截以横向为主的move事件，其他事件交给子View处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Perform the default action when a scroll starts. This allows the
        // detection of which direction the user wishes to scroll; After which
        // onScroll will either take care of the following scrolling motions or
        // onDown will take care of clicking.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                gTouchStartX = event.getX();
                gTouchStartY = event.getY();
                // The down event goes to Gallery's own touch handling so its gesture tracking has
                // a start point, while returning false still lets the child receive it.
                super.onTouchEvent(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float x_diff = Math.abs(event.getX() - gTouchStartX);
                float y_diff = Math.abs(event.getY() - gTouchStartY);
                // Claims the gesture only when horizontal travel exceeds twice the vertical: dx 30
                // with dy 10 intercepts, dx 30 with dy 20 does not; after a true return the rest
                // of the gesture goes to this view's onTouchEvent.
                if (y_diff * 2 < x_diff) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
