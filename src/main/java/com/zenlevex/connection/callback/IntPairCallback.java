/*
 * Callback delivering its result as a pair of integers.
 */
package com.zenlevex.connection.callback;

public interface IntPairCallback extends CommandCallback {
    void onIntPairResult(int i, int j);
}
