package com.nordavan.liftsim2d;

/**
 * Called as a statement at points of the library's code; nothing reads a result or relies on an
 * effect, so it does nothing.
 */
public class Runable {
  /**
   * Any point, null included, is accepted and ignored.
   */
  public static void pull(String point) {
  }
}
