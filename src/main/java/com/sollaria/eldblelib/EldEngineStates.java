package com.sollaria.eldblelib;

/**
 * Engine state of a data record; ENGINE_INVALID when the record carried none.
 */
public enum EldEngineStates {
    ENGINE_OFF, ENGINE_ON, ENGINE_INVALID
}
