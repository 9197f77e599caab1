/*
 * Wraps single-step fragment transactions that either add a fragment to a container or replace the
 * container's contents, each committed straight away.
 */
package com.dallavan.trade.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {
    public static void addFragment(@NonNull FragmentManager fragmentManager,
                                       @NonNull Fragment fragment,
                                       int frameId) {
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit() schedules the transaction to run later on the main thread. Calling it after the
        // activity has saved its state throws IllegalStateException.
        transaction.commit();
    }

    /**
     * Replaces whatever the container with id frameId holds by the fragment; commit() is
     * asynchronous as above.
     */
    public static void replace(@NonNull FragmentManager fragmentManager,
                                   @NonNull Fragment fragment,
                                   int frameId) {
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commit();
    }
}
