package com.veldatro.whatchanged;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared constants: the mod id and the slf4j logger used in the mod.
 */
public final class WhatChangedCommon {
    public static final String MOD_ID = "whatchanged";
    /**
     * Logger named after the mod id, so every message from the mod shares one logger name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private WhatChangedCommon() {
    }
}
