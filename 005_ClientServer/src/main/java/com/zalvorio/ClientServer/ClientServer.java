/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvorio.ClientServer;

public class ClientServer {
}
