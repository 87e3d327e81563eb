/*
 * Kinds of teleport request; they choose the prompt message.
 */
package com.evlavan.darktpa;

public enum RequestType {
    TPA,
    TPAHERE
}
