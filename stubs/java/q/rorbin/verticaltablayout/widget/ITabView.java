// Stand-in for VerticalTabLayout 1.2.x's ITabView (q.rorbin.verticaltablayout.widget), which is not
// served: holds the TabTitle a tab shows.
package q.rorbin.verticaltablayout.widget;

public interface ITabView {

    class TabTitle {
        final String content;
        final int textSize;

        private TabTitle(String content, int textSize) {
            this.content = content;
            this.textSize = textSize;
        }

        public static class Builder {
            private String content = "";
            private int textSize = 16;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            /** Text size in sp. */
            public Builder setTextSize(int size) {
                textSize = size;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(content, textSize);
            }
        }
    }
}
