package com.veldatro.whatchanged.client26;

import com.veldatro.whatchanged.client121.WhatChangedScreen121;

import net.minecraft.client.gui.screens.Screen;

/** The viewer for Minecraft 26.1: the 1.21.6 screen, which draws item icons later in the frame. */
public final class WhatChangedScreen26 extends WhatChangedScreen121 {
    public WhatChangedScreen26(Screen parent) {
        super(parent);
    }
}
