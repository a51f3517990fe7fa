package com.ixleto.cooke.base;

/**
 * Model基类
 */
public class ModelBase {
}
