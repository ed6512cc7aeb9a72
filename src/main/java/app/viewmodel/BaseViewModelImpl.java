/*
 * Concrete view model with no repositories, logging under the name BaseViewModelImpl.
 */
package app.viewmodel;

public class BaseViewModelImpl extends BaseViewModel {
    @Override
    public String getModuleName() {
        return "BaseViewModelImpl";
    }

    @Override
    public void registerRepositories() {}
}
