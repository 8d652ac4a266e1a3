/*
 * Declares an abstract callback that receives one result as a raw, untyped Map, which subclasses
 * handle in onResult.
 */
package com.quararex.sdw.woa.recommend.callback;

import java.util.Map;

public abstract class ResultCallback {
    public abstract void onResult(Map result);
}
