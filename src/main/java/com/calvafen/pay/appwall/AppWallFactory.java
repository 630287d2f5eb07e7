/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.calvafen.pay.appwall;

public class AppWallFactory {
}
