/*
 * Each nativeRecv* callback records its name and arguments in the shared calls list and prints
 * them, and does nothing else. last locks that list while scanning from the newest entry, so it
 * returns the most recent call's arguments without the name.
 */
package com.lannonor.AtlanStoryCH;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native engine (not here): a Robolectric shadow of AtlanStory that keeps
 * each nativeRecv* call it receives, as {name, arguments...}, for runs and tests to read.
 */
@Implements(AtlanStory.class)
public class ShadowAtlanStory extends ShadowActivity {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    private static void keep(Object... call) {
        calls.add(call);
        System.out.println("engine <- " + java.util.Arrays.toString(call));
    }

    /** The arguments of the last call to the named callback, or null. */
    public static Object[] last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(name)) {
                    return java.util.Arrays.copyOfRange(calls.get(i), 1, calls.get(i).length);
                }
            }
        }
        return null;
    }

    public static void clear() { calls.clear(); }

    @Implementation protected static void nativeRecvSndaInitialize(int code, String message) { keep("nativeRecvSndaInitialize", code, message); }
    @Implementation protected static void nativeRecvSndaLogin(int code, String message, String ticket, String userId) { keep("nativeRecvSndaLogin", code, message, ticket, userId); }
    @Implementation protected static void nativeRecvSndaLogout(int code, String message) { keep("nativeRecvSndaLogout", code, message); }
    @Implementation protected static void nativeRecvSndaPay(int code, String message) { keep("nativeRecvSndaPay", code, message); }
    @Implementation protected static void nativeRecvSndaGetTicket(int code, String message, String ticket) { keep("nativeRecvSndaGetTicket", code, message, ticket); }
    @Implementation protected static void nativeRecvSndaGetProductConfiguration(int code, String message, String json) { keep("nativeRecvSndaGetProductConfiguration", code, message, json); }
    @Implementation protected static void nativeRecvSndaGetAreaConfiguration(int code, String message, String json) { keep("nativeRecvSndaGetAreaConfiguration", code, message, json); }
    @Implementation protected static void nativeRecvSndaDoExtendExit(int code, String message, String json) { keep("nativeRecvSndaDoExtendExit", code, message, json); }
    @Implementation protected static void nativeRecvSndaCheckNetworkStatus(int result) { keep("nativeRecvSndaCheckNetworkStatus", result); }
    @Implementation protected static void nativeRecvSndaCheckUpdateSDK(int result) { keep("nativeRecvSndaCheckUpdateSDK", result); }
    @Implementation protected static void nativeRecvSndaUpdateResult(int result) { keep("nativeRecvSndaUpdateResult", result); }
    @Implementation protected static void nativeRecvSndaUpdateProcess(int progress) { keep("nativeRecvSndaUpdateProcess", progress); }
}
