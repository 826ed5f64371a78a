/*
 * Declares an empty class with no fields or methods.
 */
package com.zalvorio.Client.Resources;

public class Resources {
}
