// Stands in for the IM SDK's io.rong.imkit.IExtensionModule, written from the app's callers:
// a module registered with RongExtensionManager that adds plugin buttons to the conversation input bar.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {

    /**
     * The only method here; the SDK's interface also declares onInit, onConnect and emoticon-tab
     * methods.
     */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
