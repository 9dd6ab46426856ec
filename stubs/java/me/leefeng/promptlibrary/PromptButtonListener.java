// Stand-in for PromptLibrary's PromptButtonListener (me.leefeng.promptlibrary), which is not served.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
