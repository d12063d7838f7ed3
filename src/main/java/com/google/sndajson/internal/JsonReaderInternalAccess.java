package com.google.sndajson.internal;

import com.google.sndajson.stream.JsonReader;

import java.io.IOException;

/**
 * Holder for one reader hook; INSTANCE stays null until some code assigns it.
 */
public abstract class JsonReaderInternalAccess {
  public static JsonReaderInternalAccess INSTANCE;

  /**
   * Changes the type of the current property name token to a string value.
   */
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
