// Stand-in for the GamePlus SDK's api.impl.network.GLRequestExecutor (the SDK is not here): runs each
// request on a background thread; its callbacks run there too.
package com.nornetia.gameplus.api.impl.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void doAsync(GLPostRequest request) {
        executor.execute(request);
    }
}
