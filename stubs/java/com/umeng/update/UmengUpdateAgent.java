// Stand-in for the update service's UmengUpdateAgent: the update check always finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /**
     * There is no update service to ask, so no update is found and nothing is shown.
     */
    public static void update(Context context) {
    }
}
