// Stand-in for VerticalTabLayout 1.2.x's QTabView (q.rorbin.verticaltablayout.widget), which is not
// served: a tab that shows its title as text, darker while selected.
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class QTabView extends TabView {
    private final TextView title;

    public QTabView(Context context) {
        super(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setSelected(false);
    }

    /** A drawable resource as background; 0 or less for none. */
    public QTabView setBackground(int resId) {
        if (resId > 0) {
            setBackgroundResource(resId);
        } else {
            setBackgroundDrawable(null);
        }
        return this;
    }

    public QTabView setTitle(TabTitle tabTitle) {
        title.setText(tabTitle.content);
        title.setTextSize(tabTitle.textSize);
        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        title.setTextColor(selected ? Color.rgb(33, 33, 33) : Color.rgb(117, 117, 117));
    }
}
