// Stand-in for ExoPlayer r1's util.Predicate: a yes/no test, e.g. of a response's content type.
package com.google.android.exoplayer.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
