package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's EventBus 6 listener priority. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
