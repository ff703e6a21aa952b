package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

/** Stand-in for NeoForge's ModContainer: a loaded mod. */
public record ModContainer(IModInfo getModInfo) {
}
