// Stand-in for Qt's Android service binding (the host of the app's native core): a service that
// binds nothing.
package org.qtproject.qt5.android.bindings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QtService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
