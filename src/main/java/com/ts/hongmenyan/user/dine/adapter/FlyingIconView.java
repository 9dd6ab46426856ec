/*
 * A small image view that flies across its parent along a curved path, then removes itself from
 * the parent. The caller adds it to a ViewGroup, sets the start and end points and calls
 * startAnimation. A ValueAnimator with BezierEvaluator produces points on a quadratic Bézier
 * curve, and onAnimationUpdate moves the view to each point. The view always measures itself as a
 * 20dp square and draws a transparent circle under its image.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FlyingIconView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {

    protected Context context;
    protected Paint paint;
    protected int radius;
    protected Point startPoint;
    protected Point endPoint;

    public FlyingIconView(Context context) {
        this(context,null);
    }

    public FlyingIconView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlyingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
        // The paint is transparent, so the circle drawn in onDraw is invisible and only the image
        // shows.
        this.paint.setColor(Color.TRANSPARENT);
        this.paint.setAntiAlias(true);
    }

    public void setStartPosition(Point startP){
        // Changes the caller's Point as well, lifting it 10px, because the same object is stored
        // without a copy.
        startP.y -= 10;
        this.startPoint = startP;
    }

    public void setEndPosition(Point endP){
        this.endPoint = endP;
    }

    /**
     * Ignores the parent's measure specs and forces a 20dp square. On a 480dpi screen that is
     * 60px, with a radius of 30.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = (int)dpToPx(20, context);
        setMeasuredDimension(length, length);

        radius = length/2;
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2, radius, paint);
        super.onDraw(canvas);
    }

    /**
     * Does nothing unless both points are set. The view must already be attached to a ViewGroup,
     * because the end listener removes it from its parent.
     */
    public void startAnimation(){
        if(startPoint == null || endPoint == null)
            return ;

        // The control point lies halfway between the start and end x, and 100dp above the start,
        // so the path arcs upward before it falls to the end.
        Point controlP = new Point(
                (startPoint.x + endPoint.x)/2,
                (int) (startPoint.y - dpToPx(100, context))
        );
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(controlP), startPoint, endPoint);
        animator.addUpdateListener(this);
        // Lasts 400 ms, slow at both ends and fast in the middle.
        animator.setDuration(400);
        animator.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ViewGroup)getParent()).removeView(FlyingIconView.this);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
    //动画
    public class BezierEvaluator implements TypeEvaluator {

        private Point controlPoint;

        public BezierEvaluator(Point controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolate(t, (Point) startValue, (Point) endValue);
        }

        /**
         * 根据t的值，来计算绘制到曲线的点
         */
        public Point interpolate(float t, Point startValue, Point endValue){
            int x = (int)( (1-t)*(1-t)*startValue.x + 2*t*(1-t)*controlPoint.x +  t*t*endValue.x) ;
            int y = (int)( (1-t)*(1-t)*startValue.y + 2*t*(1-t)*controlPoint.y +  t*t*endValue.y) ;
            return new Point(x, y);
        }
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        setX(point.x);
        setY(point.y);
        invalidate();
    }

    /**
     * Multiplies by the density relative to a 160dpi baseline: 20dp at 320dpi gives 40px.
     */
    public static float dpToPx(float dp,Context context){
        return context.getResources().getDisplayMetrics().densityDpi / 160.0F * dp;
    }
}
