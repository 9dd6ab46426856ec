// Stand-in for PromptLibrary's Builder (me.leefeng.promptlibrary), which is not served: the look
// PromptDialog gives its prompts (getDefaultBuilder) and its alert sheet title (getAlertDefaultBuilder).
package me.leefeng.promptlibrary;

public class Builder {
    float textSize = 14;
    int textColor = 0xFFFFFFFF;
    boolean touchAble;
    float round = 8;
    long loadingDuration = 1000;

    public Builder textSize(float size) {
        textSize = size;
        return this;
    }

    public Builder textColor(int color) {
        textColor = color;
        return this;
    }

    /** Whether a touch outside a loading, success or error prompt closes it. */
    public Builder touchAble(boolean touchAble) {
        this.touchAble = touchAble;
        return this;
    }

    /** Corner radius in dp. */
    public Builder round(float round) {
        this.round = round;
        return this;
    }

    /** How long a success or error prompt stays, in ms. */
    public Builder loadingDuration(long duration) {
        loadingDuration = duration;
        return this;
    }
}
