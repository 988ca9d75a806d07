package com.h3d.tac.mediacorelib;

public final class R {
    private R() {}
}
