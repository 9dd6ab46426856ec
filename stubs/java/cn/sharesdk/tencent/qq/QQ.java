// Stand-in for Mob ShareSDK's QQ platform (cn.sharesdk.tencent.qq). See Platform.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";
}
