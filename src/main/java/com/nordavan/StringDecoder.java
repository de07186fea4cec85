package com.nordavan;

/**
 * Builds the library's hidden strings. decode hands its text back as it is.
 */
final class StringDecoder {
  static String decode(int version, String text) {
    return text;
  }

  /**
   * Appends each part's toString in order; a null part adds "null".
   */
  static String join(Object[] parts) {
    StringBuilder builder = new StringBuilder();
    for (Object part : parts) {
      builder.append(part);
    }
    return builder.toString();
  }

  /**
   * Each int is taken as one Unicode code point.
   */
  static String fromCodes(int[] codes) {
    return new String(codes, 0, codes.length);
  }
}
