package net.minecraftforge.api.distmarker;

/** Stand-in for Forge's Dist: which side runs. */
public enum Dist { CLIENT, DEDICATED_SERVER }
