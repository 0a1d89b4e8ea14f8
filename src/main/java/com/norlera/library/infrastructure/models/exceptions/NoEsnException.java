package com.norlera.library.infrastructure.models.exceptions;

import java.io.IOException;

/**
 * Raised when the server is to be told about a device whose ESN is not known yet.
 */
public class NoEsnException extends IOException {
    public NoEsnException() {
        super("The device ESN is not known");
    }
}
