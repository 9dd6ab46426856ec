// Stand-in for Mob ShareSDK's Wechat platform (cn.sharesdk.wechat.friends). See Platform.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";
}
