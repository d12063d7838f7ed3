package com.google.sndajson;

import com.google.sndajson.reflect.TypeToken;

/**
 * Creates type adapters for set of related types. Type adapter factories are
 * in charge of both creating type adapters and deciding whether or not an
 * adapter can be created for a given type.
 *
 */
public interface TypeAdapterFactory {
  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
