package com.ixleto.cooke.util.db;

/**
 * Base class of the shelf database classes; they share only DBUtil's static calls.
 */
public class DBBase
{
}
