// Stands in for the IM SDK's io.rong.imkit.DefaultExtensionModule, written from the app's callers: the module
// registered at start, which the app swaps for its own. Its picture and file plugins need device pickers, which
// are not rebuilt; its location plugin ("位置") hands the tap to the app's LocationProvider, when one is set.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (RongContext.getInstance() != null && RongContext.getInstance().getLocationProvider() != null) {
            plugins.add(new LocationPlugin());
        }
        return plugins;
    }

    private static class LocationPlugin implements IPluginModule {

        @Override
        public String obtainTitle(Context context) {
            return "位置";
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
            extension.collapseExtension();
            // The callback handed over is empty, so no picked location comes back to be sent; the
            // SDK's callback has onSuccess and onFailure.
            RongContext.getInstance().getLocationProvider().onStartLocation(currentFragment.getActivity(),
                    new RongIM.LocationProvider.LocationCallback() {
                    });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
