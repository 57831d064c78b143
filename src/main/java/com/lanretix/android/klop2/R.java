package com.lanretix.android.klop2;

public final class R {

    private R() {}
}
