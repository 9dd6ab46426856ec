// Stand-in for VerticalTabLayout 1.2.x's TabView (q.rorbin.verticaltablayout.widget), which is not
// served: one tab of a VerticalTabLayout.
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class TabView extends FrameLayout implements ITabView {

    public TabView(Context context) {
        super(context);
    }

    /** The view that draws the tab: the one whose background callers colour. */
    public View getTabView() {
        return this;
    }
}
