// Stand-in for Mob ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo). See Platform.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";
}
