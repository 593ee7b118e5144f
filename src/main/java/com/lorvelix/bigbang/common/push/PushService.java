package com.lorvelix.bigbang.common.push;

import cn.jpush.android.service.JCommonService;

/*
*
* 极光推送 Service 说明
 <service android:name="com.my.package.MyJPushCommonService" android:process=":remote" android:exported="false">
            <intent-filter>
                <action android:name="cn.jpush.android.intent.JCommonService"/>
                <category android:name="com.my.package"/>
            </intent-filter>
        </service>
*
* */
public class PushService extends JCommonService {
}
