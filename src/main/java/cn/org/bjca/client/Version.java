/*
 * Declares an empty public class with no fields or methods.
 */
package cn.org.bjca.client;

public class Version {
}
