/*
 * Holds a static hook taking a class and a name; its body is empty.
 */
package com.caldanor.icity.dazhousc.util;

public class DexposedBridgeTest {

    public static void test(Class<?> clazz, String name) {
    }
}
