/*
 * Do-nothing transition whose intercept always returns false, shared as one instance. Its factory
 * returns that same instance for any source and outcome, cast to the caller's type parameter.
 */
package app.intercept;

import app.load.DataSource;

public class NoopInterceptor<R> implements GlideTransition<R> {

    public static final NoopInterceptor<?> instance = new NoopInterceptor<>();
    public static final InterceptorFactory<?> factory = new NoopFactory<>();

    public static <R> InterceptorFactory<R> getFactory() {
        // One shared factory serves every type argument through an unchecked cast.
        return (InterceptorFactory<R>) factory;
    }

    @Override
    public boolean intercept(Object model, GlideTransition.ViewAdapter target) {
        return false;
    }

    public static class NoopFactory<R> implements InterceptorFactory<R> {

        @Override
        public GlideTransition<R> create(DataSource requestManager, boolean isSuccess) {
            return (GlideTransition<R>) instance;
        }

    }

}
