package com.lorvelix.bigbang.common.push;

import android.content.Context;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JCommonService;

import com.lorvelix.bigbang.common.push.bean.PushBean;
import com.lorvelix.bigbang.common.push.navigation.NavigationUtils;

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

    /** An opened push goes to the page its action names. */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        PushBean pushBean = NavigationUtils.notificationMessageToPushBean(message);
        if (pushBean != null) {
            NavigationUtils.navigation(context, pushBean);
        }
    }
}
