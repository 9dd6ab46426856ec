// Stand-in for Mob ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments). See Platform.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";
}
