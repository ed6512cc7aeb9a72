/*
 * Builds an API service for the given interface through the shared HttpClient instance.
 */
package app.net;

public class ServiceCreator {

    public static <T> T create(Class<T> clazz) {
        return HttpClient.getInstance().create(clazz);
    }
}
