package com.dallavan.trade.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {
    /**
     * Adds the fragment into the container with id frameId. commit() is asynchronous, so the
     * fragment appears only once the transaction runs.
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager,
                                       @NonNull Fragment fragment,
                                       int frameId) {
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }
}
