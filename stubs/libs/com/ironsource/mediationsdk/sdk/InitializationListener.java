/* Stand-in for ironSource's InitializationListener: told when IronSource.init has completed. */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
