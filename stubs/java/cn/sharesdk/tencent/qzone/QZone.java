// Stand-in for Mob ShareSDK's QZone platform (cn.sharesdk.tencent.qzone). See Platform.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";
}
