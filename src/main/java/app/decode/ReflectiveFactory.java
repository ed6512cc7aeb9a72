/*
 * Supplies new instances of one fixed class by calling its no-argument constructor through
 * reflection on every create call.
 */
package app.decode;

public class ReflectiveFactory<T> implements InstanceSupplier<T> {
    public Class<? extends T> type;

    public ReflectiveFactory(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
