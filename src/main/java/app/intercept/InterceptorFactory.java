/*
 * Creates a transition for a given data source and success flag.
 */
package app.intercept;

import app.load.DataSource;

public interface InterceptorFactory<R> {

    GlideTransition<R> create(DataSource requestManager, boolean isSuccess);

}
