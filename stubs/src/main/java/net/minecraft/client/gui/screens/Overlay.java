package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's Overlay: the loading overlay shown while resources load. */
public class Overlay {
}
