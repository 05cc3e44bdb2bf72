// Stand-in for the app's UGCKit JoinFinishEvent (customised vendor module, not served): EventBus event, overlays joined.
package com.tencent.qcloud.ugckit.module;

public class JoinFinishEvent {
}
