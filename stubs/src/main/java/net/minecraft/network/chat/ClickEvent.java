package net.minecraft.network.chat;

/** Stand-in for Minecraft's ClickEvent in both forms: {@code (Action, value)} and the 1.21.5 {@link RunCommand}. */
public class ClickEvent {
    /** What a click does. */
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND, OPEN_URL }

    private final String value;

    public ClickEvent(Action action, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The 1.21.5 form of a click that runs a command. */
    public static final class RunCommand extends ClickEvent {
        public RunCommand(String command) {
            super(Action.RUN_COMMAND, command);
        }
    }
}
