// Stands in for the IM SDK contact-card module's cn.rongcloud.contactcard.IContactCardSelectListProvider,
// written from the app's callers: the app's own contact picker, opened by the card plugin. The picker returns
// the chosen contact as the UserInfo extra "contact", through RongExtension.startActivityForPluginResult.
package cn.rongcloud.contactcard;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public interface IContactCardSelectListProvider {

    void onContactPluginClick(int requestCode, Fragment fragment, RongExtension extension, IPluginModule pluginModule);
}
