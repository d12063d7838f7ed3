package com.google.sndajson.internal;

/**
 * A reflection-free mechanism to create instances of a particular type. This is similar to {@link
 * java.lang.reflect.Constructor} but decouples from the underlying implementation.
 *
 */
public interface ObjectConstructor<T> {
  /**
   * Called once per instance needed; implementations choose how T gets built.
   */
  T construct();
}
