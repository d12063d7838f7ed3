package com.belvatro.jf.sdk.push.util;

/**
 * Big-endian conversions between primitives, byte arrays and lowercase hex strings.
 */
public final class ByteHelper {

  private ByteHelper() {

  }

  /**
   * Short to bytes.
   */
  public static final byte[] toBytes(short s) {
    return toBytes(s, new byte[2], 0);
  }

  /**
   * Short to bytes, written into buff starting at the given offset. It
   * doesn't check against exceeding the buffer.
   */
  public static final byte[] toBytes(short s, byte[] buff, int offset) {
    // High byte first: 0x1234 gives {0x12, 0x34}. The buffer needs offset + 2 bytes.
    buff[offset++] = (byte) ((s >> 8) & 0xFF);
    buff[offset++] = (byte) (s & 0xFF);
    return buff;
  }

  /**
   * Int to bytes.
   */
  public static final byte[] toBytes(int i) {
    return toBytes(i, new byte[4], 0);
  }

  /**
   * Int to bytes, written into buff starting at the given offset. It doesn't
   * check against exceeding the buffer.
   */
  public static final byte[] toBytes(int i, byte[] buff, int offset) {

    // Big-endian: 0x01020304 gives {1, 2, 3, 4}. The buffer needs offset + 4 bytes.
    buff[offset++] = (byte) ((i >> 24) & 0xFF);
    buff[offset++] = (byte) ((i >> 16) & 0xFF);
    buff[offset++] = (byte) ((i >> 8) & 0xFF);
    buff[offset++] = (byte) (i & 0xFF);

    return buff;
  }

  /**
   * Long to bytes.
   */
  public static final byte[] toBytes(long l) {
    return toBytes(l, new byte[8], 0);
  }

  /**
   * Long to bytes, written into buff starting at the given offset. It doesn't
   * check against exceeding the buffer.
   */
  public static final byte[] toBytes(long l, byte[] buff, int offset) {

    // Most significant byte first. The buffer needs offset + 8 bytes.
    buff[offset++] = (byte) ((l >> 56) & 0xFFL);
    buff[offset++] = (byte) ((l >> 48) & 0xFFL);
    buff[offset++] = (byte) ((l >> 40) & 0xFFL);
    buff[offset++] = (byte) ((l >> 32) & 0xFFL);
    buff[offset++] = (byte) ((l >> 24) & 0xFFL);
    buff[offset++] = (byte) ((l >> 16) & 0xFFL);
    buff[offset++] = (byte) ((l >> 8) & 0xFFL);
    buff[offset++] = (byte) (l & 0xFFL);

    return buff;
  }

  /**
   * Hex string to bytes.
   */
public static final byte[] toBytes(String s) {
    // Two characters make one byte, so an odd trailing character is ignored. "0aFF" gives {0x0A,
    // (byte) 0xFF}, and letter case does not matter.
    int len = s.length() / 2;

    byte[] bytes = new byte[len];

    for (int i = 0, idx = 0; i < len; i++) {
      bytes[i] = (byte) ((Character.digit(s.charAt(idx++), 16) << 4) | Character.digit(
          s.charAt(idx++), 16));
    }

    return bytes;
  }

  /**
   * Bytes to short.
   */
  public static final short toShort(byte[] array) {
    return toShort(array, 0);
  }

  /**
   * Bytes to short, read from the given offset.
   */
  public static final short toShort(byte[] array, int offset) {
    // Masking with 0xFF stops negative bytes from sign-extending. {(byte) 0xFF, (byte) 0xFE} gives
    // 0xFFFE, which is -2 as a short.
    return (short) (((array[offset++] & 0xFF) << 8) + (array[offset++] & 0xFF));

  }

  /**
   * Bytes to int.
   */
  public static final int toInt(byte[] array) {
    return toInt(array, 0);
  }

  /**
   * Bytes to int, read from the given offset.
   */
  public static final int toInt(byte[] array, int offset) {
    // Reads four bytes from offset: {0, 0, 1, 2} gives 258.
    return ((array[offset++] & 0xFF) << 24) + ((array[offset++] & 0xFF) << 16)
        + ((array[offset++] & 0xFF) << 8) + (array[offset++] & 0xFF);
  }

  /**
   * Bytes to hex string.
   */
  public static final String toHexString(byte[] bytes) {
    int len = bytes.length;

    StringBuilder sb = new StringBuilder(len * 2);

    for (int i = 0; i < len; i++) {
      String s = Integer.toHexString(bytes[i] & 0xFF);
      // Single-digit values are padded so every byte takes two characters: 10 becomes "0a".
      if (s.length() < 2) {
        sb.append(0);
      }
      sb.append(s);

    }
    return sb.toString();
  }

  /**
   * Compare source bytes with expected bytes.
   *
   * @return true, if equal
   */
  public static final boolean compare(byte[] src, byte[] expected) {
    int len = src.length;

    // Both arrays must be non-null. Arrays of different lengths are never equal.
    if (len != expected.length) {
      return false;
    }

    for (int i = 0; i < len; i++) {
      if (src[i] != expected[i]) {
        return false;
      }
    }

    return true;
  }

  /**
   * Bytes as decimal values, each preceded by a space.
   */
  public static final String toPrintString(byte[] array) {
    StringBuilder sb = new StringBuilder();

    for (byte b : array) {
      // Bytes print as signed values: {1, (byte) 0xFF} gives " 1 -1".
      sb.append(" ").append(b);
    }
    return sb.toString();
  }
}
