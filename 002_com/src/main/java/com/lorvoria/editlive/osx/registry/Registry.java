package com.lorvoria.editlive.osx.registry;


public class Registry {
}
