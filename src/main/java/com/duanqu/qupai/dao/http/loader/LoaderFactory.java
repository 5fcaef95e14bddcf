package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.services.TokenClient;

/**
 * Builds a loader of the given class through its constructor that takes the TokenClient.
 */
public class LoaderFactory {

    public static <L extends HttpLoader> L createHttpLoader(Class<L> loaderClass, TokenClient client) {
        try {
            return loaderClass.getConstructor(TokenClient.class).newInstance(client);
        } catch (Exception e) {
            throw new IllegalArgumentException("no loader " + loaderClass.getName() + "(TokenClient)", e);
        }
    }
}
