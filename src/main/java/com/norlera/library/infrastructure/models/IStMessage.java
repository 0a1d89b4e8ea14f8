package com.norlera.library.infrastructure.models;

import java.io.Serializable;

/**
 * A text message received from the ST device; toString gives the text as received.
 */
public interface IStMessage extends Serializable {
}
