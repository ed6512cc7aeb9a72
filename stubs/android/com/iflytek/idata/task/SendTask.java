/* Stand-in for the analytics collector SDK's upload task (SendTask): there is no collection server,
 * so running it sends nothing and leaves the cache as it is. */
package com.iflytek.idata.task;

import android.content.Context;

public class SendTask implements Runnable {

    public SendTask(Context context) {
    }

    @Override
    public void run() {
    }
}
