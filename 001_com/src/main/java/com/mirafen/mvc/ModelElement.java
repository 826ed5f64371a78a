package com.mirafen.mvc;

/**
 * An element of a model that its views show (a chart shape, a chart's facade): the common type
 * under which both are handed around.
 */
public interface ModelElement
{
}
