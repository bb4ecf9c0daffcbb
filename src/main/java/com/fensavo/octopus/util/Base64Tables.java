/*
 * Holds the 64-character Base64 alphabet and its padding character.
 */
package com.fensavo.octopus.util;

class Base64Tables {
  /** The Base64 alphabet. */
  static String alphabet =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  static char padding = '=';
}
