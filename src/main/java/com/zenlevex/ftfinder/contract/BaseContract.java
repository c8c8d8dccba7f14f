/*
 * Defines the empty view marker and the attachView presenter contract that the screen contracts
 * extend.
 */
package com.zenlevex.ftfinder.contract;

public interface BaseContract {
    interface BaseView {
    }

    public interface BasePresenter {
        void attachView(BaseView view);
    }
}
