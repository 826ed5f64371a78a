package com.lorvoria.editlive.osx.registry;


/**
 * The registry on Mac OS X: the entries are kept in the user's Java preferences, which Mac OS X
 * stores in the user's preference files, as on Linux.
 */
public class Registry extends com.lorvoria.editlive.linux.registry.Registry {
}
