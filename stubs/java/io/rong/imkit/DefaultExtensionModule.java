// Stands in for the IM SDK's io.rong.imkit.DefaultExtensionModule, written from the app's callers: the module
// registered at start, which the app swaps for its own. Its picture, file and location plugins need device
// pickers and a map renderer, which are not rebuilt, so it offers none.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
