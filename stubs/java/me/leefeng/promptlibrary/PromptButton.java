// Stand-in for PromptLibrary's PromptButton (me.leefeng.promptlibrary), which is not served:
// one labelled row of an alert sheet and the listener its tap reports to (null only closes the sheet).
package me.leefeng.promptlibrary;

public class PromptButton {
    private final String text;
    final PromptButtonListener listener;
    int textColor = 0xFF0076FF;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public String getText() {
        return text;
    }
}
