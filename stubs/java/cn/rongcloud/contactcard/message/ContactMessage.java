// Stands in for the IM SDK contact-card module's cn.rongcloud.contactcard.message.ContactMessage,
// written from the app's callers: a contact card (user id, name, portrait URL) sent in a conversation.
package cn.rongcloud.contactcard.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CardMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ContactMessage extends MessageContent {
    private String id;
    private String name;
    private String imgUrl;

    public static ContactMessage obtain(String id, String name, String imgUrl) {
        ContactMessage message = new ContactMessage();
        message.id = id;
        message.name = name;
        message.imgUrl = imgUrl;
        return message;
    }

    private ContactMessage() {
    }

    public ContactMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            id = json.optString("userId");
            name = json.optString("name");
            imgUrl = json.optString("portraitUri");
        } catch (JSONException e) {
            id = "";
        }
    }

    /**
     * Only userId, name and portraitUri are written or read in this stub. The SDK's card message
     * also carries the sender's id and name.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", id);
            json.putOpt("name", name);
            json.putOpt("portraitUri", imgUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
