/*
 * A ViewGroup that places its visible children at equal angles on a circle around its center. An
 * optional child with the id centerView is put at the center itself. XML attributes set a fixed
 * radius or a mode for deriving one, and a fixed angle step. onLayout filters the children, works
 * out the radius and the step, then walks the circle from one step past the positive x axis.
 * onMeasure only measures the children, and their measured sizes feed the radius calculation.
 */
package com.ts.hongmenyan.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ts.hongmenyan.user.R;

import java.util.ArrayList;
import java.util.List;

public class CircleLayoutView extends ViewGroup {

    /**
     * Fixed circle radius in pixels; 0 makes onLayout derive the radius from the container size
     * and radiusMode.
     */
    private int radius;

    /** 角度的步长 */
    private float angleStep;

    /** 初始角度 */
    private float startAngle;

    /**
     * 0 keeps the largest child inside the bounds and 1 sizes for the smallest child. Any other
     * value leaves a derived radius of 0, which stacks all children on the center.
     */
    private int radiusMode;

    private int childLimit;

    private int placeholderResId;

    public CircleLayoutView(Context context) {
        super(context);
    }

    public CircleLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read only here, also for the two-argument constructor. The one-argument
     * constructor leaves every field at its Java default.
     */
    public CircleLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.CircleLayoutView, defStyleAttr, 0);

        placeholderResId = a.getResourceId(R.styleable.CircleLayoutView_placeholder, -1);
        // Stored in radians; a step of 0 means the full circle is divided evenly.
        angleStep = (float) (Math.toRadians(a.getFloat(R.styleable.CircleLayoutView_angleStep, 0F)));
        startAngle = (float) (Math.toRadians(a.getFloat(R.styleable.CircleLayoutView_startAngle, 0F)));

        radius = a.getDimensionPixelSize(R.styleable.CircleLayoutView_radius, 0);
        radiusMode = a.getInt(R.styleable.CircleLayoutView_radiusMode, 0);
        childLimit = a.getInt(R.styleable.CircleLayoutView_childLimit, -1);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children must be measured first, because onLayout reads their measured sizes.
        // super.onMeasure sizes the container from the specs, not from its children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 当前容器上下左右的位置
        int layoutLeft = getLeft() + getPaddingLeft();
        int layoutTop = getTop() + getPaddingTop();
        int layoutRight = getRight() - getPaddingRight();
        int layoutBottom = getBottom() - getPaddingBottom();

        // 容器的宽和高
        int width = layoutRight - layoutLeft;
        int height = layoutBottom - layoutTop;

        // 容器中心点的x和y坐标
        int centerX = width / 2 + getPaddingLeft();
        // Centers are in the view's own coordinates, since getLeft and getTop cancel out of width
        // and height. Example: 400x300 with no padding gives center (200, 150) and maxRadius 150.
        int centerY = height / 2 + getPaddingTop();

        // 容器的半径
        int maxRadius = Math.min(height, width) / 2;

        // 最中心的view
        View centerView = findViewById(R.id.centerView);
        if (centerView != null) {
            ViewPositioner.layoutAtCenter(centerView, centerX, centerY);
        }

        // 获取子view的个数
        int count = getChildCount();

        // 将需要处理的子view以及子view的半径最大最小值分别记录下来
        List<View> views = new ArrayList<>();
        // If no child is placed, minChildRadius stays at maxRadius and maxChildRadius stays at 0.
        int maxChildRadius = 0;
        int minChildRadius = maxRadius;
        for (int i = 0; i < count; i++) {

            // 子view
            View view = getChildAt(i);

            // ----------------- 以下代码是过滤无需处理的子view --------------------------------------------------------

            // 不处理空的和不显示的view
            if (view == null || view.getVisibility() == GONE) {
                continue;
            }

            // 因为在子view中可能有一个是中间的view，所以在排列时需要过滤
            if (view.getId() == R.id.centerView && view.getId() != -1) {
                continue;
            }

            // ----------------------------------------------------------------------------

            // 将子view添加进去
            views.add(view);

            // 获取子view的半径，记录最大值和最小值
            int childRadius = Math.max(view.getMeasuredHeight(), view.getMeasuredWidth()) / 2;
            // A child's radius is half its larger measured side, so a 60x40 child gives 30.
            if (childRadius > maxChildRadius) {
                maxChildRadius = childRadius;
            }
            if (childRadius < minChildRadius) {
                minChildRadius = childRadius;
            }
        }

        // ----------------- 以下代码是为了确定布局时的半径 ------------------------------------------------

        // 最终需要处理的子view的数量
        int howMany = views.size();

        // 实际使用的半径
        int realRadius = radius;

        // 若不指定半径，则根据布局的实际大小来分配
        if (realRadius == 0) {

            // 根据半径模式来分配
            realRadius = radiusMode == 0 ? (maxRadius - maxChildRadius) : realRadius;
            // Example: maxRadius 150 and a largest child radius of 30 give 120 in mode 0, which
            // puts that child's edge on the bounds.
            realRadius = radiusMode == 1 ? (maxRadius - minChildRadius) : realRadius;

        }

        // ----------------- 以下代码是布局的计算 -----------------------------------------------------------

        // 使用的角度步长
        float usedAngleStep = angleStep;

        // 若为0，则自动计算
        if (usedAngleStep == 0) {
            // Example: 5 children give 2π/5, which is 72 degrees. Angles grow counterclockwise on
            // screen because y subtracts the sine, so with 4 children the first sits at the top,
            // then left, bottom and right.
            usedAngleStep = anglePerChild(howMany);
        }

        // 使用的初始角度，从一个步长开始
        float usedStartAngle = usedAngleStep;

        // ---------------- 布局 ----------------------------------------------------------

        for (int i = 0; i < howMany; i++) {

            // 子view
            View view = views.get(i);

            // 排除为空的view
            if (view == null) {
                continue;
            }

            if (i % 2 != 0) {

            } else {

            }

            // 设置view的中心坐标
            ViewPositioner.layoutAtCenter(view,
                    (int) (centerX + realRadius * Math.cos(usedStartAngle)),
                    (int) (centerY - realRadius * Math.sin(usedStartAngle)));

            // 递增
            usedStartAngle = usedStartAngle + usedAngleStep;

        }
    }

    /**
     * A count of 0 is treated as 1 to avoid dividing by zero; the layout loop then places nothing.
     */
    private float anglePerChild(int count) {
        if (count == 0) {
            count = 1;
        }
        return (float) (2 * Math.PI) / count;
    }
}
