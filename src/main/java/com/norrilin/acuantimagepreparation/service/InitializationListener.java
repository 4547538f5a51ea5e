package com.norrilin.acuantimagepreparation.service;

/**
 * <h1>InitializationListener</h1>
 * This interface should be implemented to get
 * result of the initialization from the service.
 */
@Deprecated
public interface InitializationListener {

    /**
     * Called once initialization ends; the argument holds the failure, if any.
     */
    @Deprecated
    void initializationFinished(com.norrilin.acuantcommon.model.Error error);
}
