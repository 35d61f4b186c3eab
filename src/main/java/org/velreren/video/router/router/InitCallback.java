package org.velreren.video.router.router;

/**
 * Fills the route tables once the router has been initialized.
 */
public interface InitCallback {
    void onInit();
}
