package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's ServerOpList: the names of the server operators. */
public final class ServerOpList {
    private final List<String> names = new CopyOnWriteArrayList<>();

    public void add(String name) {
        names.add(name);
    }

    public String[] getUserList() {
        return names.toArray(new String[0]);
    }
}
