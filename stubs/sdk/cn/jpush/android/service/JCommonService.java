// Stand-in for the JPush SDK (cn.jpush.android.*): not the real SDK; see cn/jpush/android/api/JPushInterface.java.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the app declares for the push connection; JPushInterface.init starts it. It is started, not bound. */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
