/*
 * Passes each request down the OkHttp chain unchanged; when it fails with an IOException, it
 * reflectively calls noNewExchanges on the chain's RealConnection so that connection takes no
 * further exchanges, then rethrows the same exception.
 */
package com.dallalix.widget.fileloader.load.http;

import com.dallalix.util.RefUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

/**
 * 释放不再使用的连接对象
 */
public class RemoveDirtyConnIntercepter implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // Read before proceeding; in an application interceptor this can be null, which the
        // instanceof check below skips.
        Connection connection = chain.connection();
        try {
            Response response = chain.proceed(request);

            return response;
        } catch (IOException e) {

            if (connection instanceof RealConnection) {
                RealConnection realConnection = (RealConnection) connection;

                // A null lookup skips the call, and any reflective failure is only printed, so the
                // caller always sees the original IOException.
                Method method = RefUtil.getDeclaredMethod(realConnection, "noNewExchanges");
                if (null != method) {
                    try {
                        method.invoke(realConnection);
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            }
            throw e;
        }
    }
}
