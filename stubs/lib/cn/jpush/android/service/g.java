// Stands in for the JPush SDK's registry of pending alias/tags requests (a class with no public
// name): JPushInterface.setAliasAndTags files each request under its sequence number, and
// TagAliasReceiver takes it out again when the answer for that sequence arrives.
package cn.jpush.android.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.h;

public class g {
    private static final g INSTANCE = new g();

    private final Map<Long, h> pending = new HashMap<>();

    public static g a() {
        return INSTANCE;
    }

    /** Files a request under its sequence number. */
    public synchronized void a(long sequence, h request) {
        pending.put(sequence, request);
    }

    /** The request filed under the sequence number, or null. */
    public synchronized h a(long sequence) {
        return pending.get(sequence);
    }

    /** Takes the request filed under the sequence number out. */
    public synchronized void b(long sequence) {
        pending.remove(sequence);
    }

    /** How many requests are waiting for their answer. */
    public synchronized int b() {
        return pending.size();
    }

    /** Called after an answer was handed on; the registry holds nothing else to release. */
    public void b(Context context) {
    }
}
