/*
 * Empty public class in the package root that declares no members.
 */
package com.zalvorio.AddIns;

public class AddIns {
}
