/*
 * Concrete BaseViewModel that registers no repositories and does nothing in init.
 */
package com.iflytek.sparkdoc.base.viewmodel;

public class BaseViewModelImpl extends BaseViewModel {

    @Override
    public void initRepositoryAndRegister() {

    }

    @Override
    public void init() {
    }
}
