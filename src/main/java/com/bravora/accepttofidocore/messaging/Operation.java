package com.bravora.accepttofidocore.messaging;

import androidx.annotation.Keep;

/** UAF protocol operations; the constant names are the wire form of the header "op". */
@Keep
public enum Operation {
    /**
     * Both getters return name(), so renaming a constant changes the op string itself.
     */
    Reg, Auth, Dereg;

    public String getId() {
        return name();
    }

    public String getOpString() {
        return name();
    }
}
