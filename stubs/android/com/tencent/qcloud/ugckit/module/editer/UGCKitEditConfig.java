// Stand-in for UGCKit's UGCKitEditConfig (the vendor module, not served): whether the editor offers 发布.
package com.tencent.qcloud.ugckit.module.editer;

public class UGCKitEditConfig {
    public boolean isPublish;
}
