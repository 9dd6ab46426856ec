// Stands in for the IM SDK contact-card module's cn.rongcloud.contactcard.IContactCardInfoProvider,
// written from the app's callers: the app's contacts, all of them or one, handed back through the callback.
package cn.rongcloud.contactcard;

import java.util.List;

public interface IContactCardInfoProvider {

    void getContactAllInfoProvider(IContactCardInfoCallback callback);

    void getContactAppointedInfoProvider(String userId, String name, String imgUrl, IContactCardInfoCallback callback);

    interface IContactCardInfoCallback {
        /** The app hands in its friend or user lists (null on failure). */
        void getContactCardInfoCallback(List<?> list);
    }
}
