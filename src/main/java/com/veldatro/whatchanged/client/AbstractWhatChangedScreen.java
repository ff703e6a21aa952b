/*
 * Builds and draws a scrollable, searchable viewer for the pack and world change reports. The
 * constructor takes a single snapshot of the pack report, the world report, the item lookup and
 * the new-item ids, and then marks both trackers seen. Next, init lays out the tab buttons, a
 * search box and three footer buttons. After that, selectTab turns the active tab's report into a
 * flat list of Row records: headers, sub-headers, lines, notes and spacers. applyFilter narrows
 * that list to matching lines and keeps the headers and parent file rows that give those lines
 * context. paint is called by a subclass with its Painter and draws the visible slice of rows, the
 * scrollbar, a timed status message and a wrapped tooltip for the hovered line.
 */
package com.veldatro.whatchanged.client;

import com.veldatro.whatchanged.core.Config;
import com.veldatro.whatchanged.core.Json;
import com.veldatro.whatchanged.core.Loaders;
import com.veldatro.whatchanged.core.Markdown;
import com.veldatro.whatchanged.core.Model;
import com.veldatro.whatchanged.core.Names;
import com.veldatro.whatchanged.core.PackTracker;
import com.veldatro.whatchanged.core.VersionCompare;
import com.veldatro.whatchanged.core.WorldTracker;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The full-history viewer. Everything user-facing goes through Component so it is
 * localized. */
public abstract class AbstractWhatChangedScreen extends Screen {

    /**
     * Every row, of any kind, is 18 pixels tall. Scroll offsets, the visible-slice start in paint
     * and the scrollbar size all multiply or divide by this value.
     */
    private static final int ROW_H = 18;

    // Dark theme: bright text on dark panels.
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFA0A0A0;       // secondary text
    private static final int DARK_GRAY = 0xFF707070;  // footers / disabled
    private static final int GREEN = 0xFF55FF55;      // added / positive
    private static final int RED = 0xFFFF5555;        // removed / negative
    private static final int YELLOW = 0xFFFFFF55;     // changed values / updates
    private static final int GOLD = 0xFFFFAA00;       // warnings
    private static final int ORANGE = 0xFFFF8040;     // downgrades (distinct from red)
    private static final int AQUA = 0xFF55FFFF;

    // Five tabs may not fit the list width (a long localization); each has a short
    // label and drops the count when that is not enough.
    public static final int TAB_MODS = 0, TAB_ITEMS = 1, TAB_MOBS = 2, TAB_CONFIGS = 3, TAB_WORLD = 4;
    /**
     * Indexed by the TAB_* constants, so the order must match them. Its length also bounds
     * selectTab and sets how many tab buttons init creates.
     */
    private static final String[] TAB_KEYS = {"whatchanged.tab.mods", "whatchanged.tab.items",
            "whatchanged.tab.mobs", "whatchanged.tab.configs", "whatchanged.tab.world"};
    /**
     * Uses the same order as TAB_KEYS. Only the world tab has a distinct short key; the other four
     * reuse their full key.
     */
    private static final String[] SHORT_TAB_KEYS = {"whatchanged.tab.mods", "whatchanged.tab.items",
            "whatchanged.tab.mobs", "whatchanged.tab.configs", "whatchanged.tab.world.short"};
    /**
     * Indexed directly by the config's notification mode, so a mode outside 0..3 cannot be
     * labelled. cycleNotifications never picks the fourth (custom) mode itself.
     */
    private static final String[] NOTIFY_KEYS = {"whatchanged.button.notify.all",
            "whatchanged.button.notify.quiet", "whatchanged.button.notify.off",
            "whatchanged.button.notify.custom"};
    /**
     * Static, so it is shared by every instance and outlives each screen. selectTab writes it and
     * the constructor reads it.
     */
    private static int lastTab; // the last viewed tab, remembered between openings

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    private final Model.PackReport pack;
    private final Model.WorldReport world;
    private final boolean worldAvailable;
    /**
     * Item lookup keyed by id string. namedSection and recipeSection use it to choose row icons.
     */
    private final Map<String, Item> items;
    /**
     * Item ids counted as new in the pack report. Recipes whose output is in this set can be
     * hidden on the world tab.
     */
    private final Set<String> newItemIds;

    private final List<Button> tabButtons = new ArrayList<>();
    private EditBox search;
    private Button notifyButton;
    /**
     * The unfiltered rows of the current tab, rebuilt by each selectTab.
     */
    private List<Row> allRows = new ArrayList<>();
    /**
     * What paint draws and scrollList measures: the same list object as allRows when the query is
     * empty, otherwise a filtered copy.
     */
    private List<Row> rows = new ArrayList<>();
    /**
     * Always trimmed and lower-cased with Locale.ROOT, because Row.matches compares it against
     * lower-cased row text.
     */
    private String query = "";

    private int tab;
    /**
     * Pixel offset into the row list. clampScroll keeps it between 0 and the content height minus
     * the view height.
     */
    private double scroll;
    /**
     * Message drawn above the list bottom until the wall-clock millisecond in statusUntil.
     */
    private String status;
    private long statusUntil;

    /**
     * Panel bounds, set in init from the screen size and used for both drawing and hover testing.
     */
    private int listX, listW, listTop, listBottom;

    protected AbstractWhatChangedScreen(Screen parent) {
        super(Component.translatable("whatchanged.screen.title"));
        this.parent = parent;
        // Runs the pack comparison before report() is read.
        PackTracker.checkOnce();
        this.pack = PackTracker.report();
        // The readiness flag and the current world report are captured once, and the world tab
        // keeps showing this snapshot.
        this.worldAvailable = WorldTracker.ready;
        this.world = WorldTracker.current;
        this.items = Names.itemsById();
        this.newItemIds = Markdown.newItemIds(pack);
        this.tab = lastTab; // the viewer reopens on the tab that was viewed last

        // An unseen report opens on the richest section; whatever was last viewed
        // wins after that.
        if (pack != null && !pack.seen && !pack.isEmpty()) {
            // A loader change counts as a mod change, so a loader-only update still opens on the
            // mods tab.
            boolean mods = !pack.modsAdded.isEmpty() || !pack.modsRemoved.isEmpty()
                    || !pack.modsUpdated.isEmpty() || !pack.modsDowngraded.isEmpty() || pack.loaderChanged();
            boolean things = !pack.itemsAdded.isEmpty() || !pack.itemsRemoved.isEmpty();
            boolean mobs = !pack.entitiesAdded.isEmpty() || !pack.entitiesRemoved.isEmpty();
            // Priority is mods, then items, then mobs, then configs. For example, a report with
            // only removed mobs and config changes opens on mobs. The world tab is never picked
            // here, and lastTab is only updated when init calls selectTab.
            tab = mods ? TAB_MODS : things ? TAB_ITEMS : mobs ? TAB_MOBS
                    : (!pack.configs.isEmpty() ? TAB_CONFIGS : TAB_MODS);
        }
        // Comes after the seen test above, so the tab choice sees the report as it was before this
        // opening.
        PackTracker.markSeen(); // viewing is acknowledging
        WorldTracker.markSeen();
    }

    /** Switches the active tab. */
    public void selectTab(int index) {
        // Clamped to 0..4, so an out-of-range index selects the nearest tab: 7 gives the world tab
        // and -1 gives the mods tab.
        this.tab = Math.max(0, Math.min(TAB_KEYS.length - 1, index));
        lastTab = tab;
        // Reset because the new tab's list may be much shorter than the old one.
        scroll = 0;
        // Rows are rebuilt from the snapshot on every switch rather than cached per tab. The
        // current query is then reapplied to the new list.
        allRows = buildRows(tab);
        applyFilter();
        // The active tab's button is disabled so it reads as selected. This relies on init adding
        // button i for tab i.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).active = i != tab;
        }
    }

    /** Sets the row filter and syncs the search box (keeps what the user typed). */
    public void setQuery(String q) {
        // Only the stored query is normalized. The box is compared against the raw text, so typing
        // capitals or a trailing space does not rewrite the box.
        this.query = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        scroll = 0;
        // The box is rewritten only when the text differs, which is the case when the query is set
        // from outside the box.
        if (search != null && !search.getValue().equals(q == null ? "" : q)) search.setValue(q == null ? "" : q);
        applyFilter();
    }

    @Override
    protected void init() {
        // Any failure while clearing toasts is swallowed so the screen still opens.
        try { ClientCompat.get().clearToasts(); } catch (Throwable ignored) {}
        // The panel is at most 440 wide and leaves 15 pixels per side on narrow windows. It starts
        // at 86, below the title, summary, tabs and search box, and stops 34 above the bottom to
        // leave room for the footer buttons.
        listW = Math.min(440, this.width - 30);
        listX = (this.width - listW) / 2;
        listTop = 86;
        listBottom = this.height - 34;

        // Tabs share the width evenly; the labels carry the item counts.
        tabButtons.clear();
        int gap = 4;
        // With listW 440, each tab is (440 - 16) / 5 = 84 pixels wide; integer division drops any
        // remainder.
        int tabW = (listW - gap * (TAB_KEYS.length - 1)) / TAB_KEYS.length;
        // Choose one label style for all tabs: full+count, short+count, short-only.
        int style = 0;
        // The richest style that every tab can fit is used for all tabs, with 8 pixels reserved
        // for button padding. If four tabs fit style 0 but one needs style 1, all five use style
        // 1.
        for (int i = 0; i < TAB_KEYS.length; i++) style = Math.max(style, tabStyle(i, tabW - 8));
        for (int i = 0; i < TAB_KEYS.length; i++) {
            final int idx = i;
            Component label = tabLabel(i, style);
            Button b = Button.builder(label, btn -> selectTab(idx))
                    .bounds(listX + i * (tabW + gap), 36, tabW, 20).build();
            // Buttons are added in tab order, which selectTab depends on when it disables one.
            tabButtons.add(addRenderableWidget(b));
        }

        search = new EditBox(this.font, listX, 61, listW, 18, Component.translatable("whatchanged.search"));
        search.setMaxLength(64);
        search.setHint(Component.translatable("whatchanged.search.hint")
                .withStyle(s -> s.withColor(0x707070)));
        // Restores the query after a resize re-runs init. It is set before the responder exists,
        // so the restore does not call setQuery.
        search.setValue(query);
        search.setResponder(this::setQuery);
        addRenderableWidget(search);

        // Three equal footer buttons, each at most 140 wide, with 4-pixel gaps. bx centres their
        // total width of three buttons plus 8 pixels of gaps.
        int bw = Math.min(140, (listW - 8) / 3);
        int bx = this.width / 2 - (bw * 3 + 8) / 2;
        notifyButton = addRenderableWidget(Button.builder(notifyLabel(), btn -> cycleNotifications())
                .tooltip(Tooltip.create(Component.translatable("whatchanged.button.notify.tooltip",
                        ClientCore.keyName())))
                .bounds(bx, this.height - 26, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("whatchanged.button.export"),
                btn -> exportChangelog()).bounds(bx + bw + 4, this.height - 26, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                btn -> onClose()).bounds(bx + 2 * (bw + 4), this.height - 26, bw, 20).build());

        // Also the first selection after construction. It builds the rows and disables the right
        // button among the freshly created widgets.
        selectTab(tab);
    }

    /**
     * Style 0 is the full name plus count, style 1 the short name plus count, and style 2 the
     * short name alone.
     */
    private Component tabLabel(int i, int style) {
        if (style == 0) return Component.translatable(TAB_KEYS[i]).append(countLabel(i));
        if (style == 1) return Component.translatable(SHORT_TAB_KEYS[i]).append(countLabel(i));
        return Component.translatable(SHORT_TAB_KEYS[i]);
    }

    /** The richest of the three label styles that fits one tab's width. */
    private int tabStyle(int i, int maxW) {
        // Only styles 0 and 1 are measured. Style 2 is the fallback and is returned even if it
        // still overflows.
        for (int style = 0; style < 2; style++) {
            if (font.width(tabLabel(i, style)) <= maxW) return style;
        }
        return 2;
    }

    private static Component notifyLabel() {
        // Depends only on the stored mode, so it needs no instance state.
        return Component.translatable(NOTIFY_KEYS[Config.get().notificationMode()]);
    }

    /** Cycles the notification mode (all, quiet, off) in place. */
    public void cycleNotifications() {
        // ALL goes to QUIET and QUIET goes to OFF. Any other mode, OFF or custom, goes back to
        // ALL.
        int m = Config.get().notificationMode();
        int next = m == Config.NOTIFY_ALL ? Config.NOTIFY_QUIET
                : m == Config.NOTIFY_QUIET ? Config.NOTIFY_OFF : Config.NOTIFY_ALL;
        Config.get().setNotificationMode(next);
        // The button is null if this runs before init has created it.
        if (notifyButton != null) notifyButton.setMessage(notifyLabel());
    }

    private String countLabel(int tab) {
        int n;
        switch (tab) {
            case TAB_MODS:
                // A loader change adds one. For example, 2 mods added, 1 updated and a loader
                // change give " (4)".
                n = pack == null ? 0 : pack.modsAdded.size() + pack.modsRemoved.size()
                        + pack.modsUpdated.size() + pack.modsDowngraded.size()
                        + (pack.loaderChanged() ? 1 : 0);
                break;
            case TAB_ITEMS:
                n = pack == null ? 0 : pack.itemsAdded.size() + pack.itemsRemoved.size();
                break;
            case TAB_MOBS:
                n = pack == null ? 0 : pack.entitiesAdded.size() + pack.entitiesRemoved.size();
                break;
            case TAB_CONFIGS:
                n = pack == null ? 0 : pack.configs.size();
                break;
            default:
                // The world tab sums every added, changed and removed list of the world report.
                n = world == null ? 0 : world.recipesAdded.size() + world.recipesChanged.size()
                        + world.recipesRemoved.size() + world.biomesAdded.size()
                        + world.biomesRemoved.size() + world.structuresAdded.size()
                        + world.structuresRemoved.size() + world.enchantmentsAdded.size()
                        + world.enchantmentsRemoved.size() + world.dimensionsAdded.size()
                        + world.dimensionsRemoved.size();
                break;
        }
        // A zero count gives an empty suffix rather than " (0)".
        return n > 0 ? " (" + n + ")" : "";
    }

    // ----- rows -------------------------------------------------------------------

    private static final class Row {
        /**
         * applyFilter tests only LINE rows against the query. The other kinds are kept as context
         * for those lines or dropped.
         */
        static final int HEADER = 0, LINE = 1, NOTE = 2, SPACER = 3, SUBHEADER = 4;
        final int kind;
        final String sign;     // colored marker
        final int signColor;
        final String text;
        /**
         * Drawn right-aligned in dark gray and bounded so it cannot crowd out the main text.
         */
        final String sub;      // right-aligned secondary text (version, usually)
        final ItemStack icon;  // drawn as an item render
        final String tooltip;  // shown on hover
        /**
         * Marks a key/value line whose visibility in a search follows the non-child LINE row
         * before it.
         */
        final boolean child;   // a key/value line nested under a changed file
        final int textColor;

        Row(int kind, String sign, int signColor, String text, int textColor,
            String sub, ItemStack icon, String tooltip, boolean child) {
            this.kind = kind;
            this.sign = sign;
            this.signColor = signColor;
            this.text = text;
            this.textColor = textColor;
            this.sub = sub;
            this.icon = icon;
            this.tooltip = tooltip;
            this.child = child;
        }

        /**
         * Header, sub-header, note and spacer rows take their text as given. Callers pass
         * translated strings or, for sub-headers, names already passed through clean.
         */
        static Row header(String text, int color) {
            return new Row(HEADER, null, 0, text, color, null, null, null, false);
        }

        /** A per-mod sub-group inside a long section. */
        static Row subheader(String text) {
            return new Row(SUBHEADER, null, 0, text, GRAY, null, null, null, false);
        }

        static Row note(String text, int color) {
            return new Row(NOTE, null, 0, text, color, null, null, null, false);
        }

        static Row spacer() {
            return new Row(SPACER, null, 0, "", 0, null, null, null, false);
        }

        /**
         * Strips formatting codes from the text, sub and tooltip. The sign is used unchanged.
         */
        static Row line(String sign, int signColor, String text, int textColor,
                        String sub, ItemStack icon, String tooltip) {
            return new Row(LINE, sign, signColor, clean(text), textColor,
                    clean(sub), icon, clean(tooltip), false);
        }

        /** A nested key/value line under the changed-config file row above it. */
        static Row childLine(String text, int textColor, String tooltip) {
            // Escapes rather than strips, and has no sub or icon. The empty sign keeps the text in
            // the column after the sign slot.
            return new Row(LINE, "", 0, literal(text), textColor, null, null, literal(tooltip), true);
        }

        /** Strips section signs (and the code after them) from displayed data:
         *  mod / file / config-value names and versions are not trusted UI text. */
        static String clean(String s) {
            // Removes each section sign together with the one character after it, if any, so
            // "§aFast§r Mod" becomes "Fast Mod". Strings without a section sign are returned
            // unchanged.
            return s == null || s.indexOf('§') < 0 ? s : s.replaceAll("§.?", "");
        }

        /** Escapes section signs as '&' instead of stripping them, so a name or
         *  config value keeps its information. */
        static String literal(String s) {
            // For example, "§aX" is shown as "&aX", so the code stays visible instead of
            // formatting the text.
            return s == null || s.indexOf('§') < 0 ? s : s.replace('§', '&');
        }

        /**
         * Expects q already lower-cased. The sub and tooltip are searched too, so an id or a URL
         * that appears only in the tooltip can match.
         */
        boolean matches(String q) {
            return (text != null && text.toLowerCase(Locale.ROOT).contains(q))
                    || (sub != null && sub.toLowerCase(Locale.ROOT).contains(q))
                    || (tooltip != null && tooltip.toLowerCase(Locale.ROOT).contains(q));
        }
    }

    /**
     * A single pass keeps each matching LINE row, preceded once by its pending header, sub-header
     * and, for child lines, the parent file row. A matching parent brings all its children with
     * it, while a parent that does not match appears only ahead of a child that matches. Notes and
     * spacers are dropped while a query is active, and the empty-result note is added last.
     */
    private void applyFilter() {
        if (query.isEmpty()) {
            rows = allRows;
            return;
        }
        List<Row> out = new ArrayList<>();
        Row pendingHeader = null;
        Row pendingSub = null;
        Row pendingParent = null;
        boolean parentShown = false;
        for (Row r : allRows) {
            switch (r.kind) {
                case Row.HEADER:
                    // A new header discards all pending context, so context from one section never
                    // shows up in another.
                    pendingHeader = r;
                    pendingSub = null;
                    pendingParent = null;
                    parentShown = false;
                    break;
                case Row.SUBHEADER:
                    pendingSub = r;
                    pendingParent = null;
                    parentShown = false;
                    break;
                case Row.LINE:
                    if (!r.child) {
                        pendingParent = r;
                        // The parent's own match decides whether its child lines skip their own
                        // test.
                        parentShown = r.matches(query);
                        if (!parentShown) break;
                    } else if (!parentShown && !r.matches(query)) {
                        break;
                    }
                    if (pendingHeader != null) {
                        out.add(pendingHeader);
                        pendingHeader = null;
                    }
                    if (pendingSub != null) {
                        out.add(pendingSub);
                        pendingSub = null;
                    }
                    // Suppose file row "mod.toml" does not match "speed" but its child "speed: 1 →
                    // 2" does. The output is the header, the sub-header, "mod.toml" and then the
                    // child. A second matching child finds pendingParent null and does not repeat
                    // the file row.
                    if (r.child && pendingParent != null) {
                        out.add(pendingParent);
                        pendingParent = null;
                    }
                    // A matching parent is added just below as r, so clearing pendingParent stops
                    // a child from adding it a second time.
                    if (!r.child) pendingParent = null; // that parent is emitted now
                    out.add(r);
                    break;
            }
        }
        if (out.isEmpty()) {
            out.add(Row.note(t("whatchanged.search.none"), GRAY));
        }
        rows = out;
    }

    /**
     * Resolves a translation key to a plain String in the current language at build time.
     */
    private static String t(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private List<Row> buildRows(int tab) {
        List<Row> out = new ArrayList<>();
        // The world tab has its own empty states. The pack checks below apply only to the other
        // four tabs.
        if (tab == TAB_WORLD) {
            buildWorldRows(out);
            return out;
        }
        // A missing or empty pack report gives every pack tab the same explanation, dated from the
        // tracker baseline.
        if (pack == null || pack.isEmpty()) {
            out.add(Row.note(t("whatchanged.empty.pack.1"), WHITE));
            out.add(Row.note(t("whatchanged.empty.pack.2",
                    WorldTracker.date(PackTracker.baselineTime())), GRAY));
            out.add(Row.spacer());
            out.add(Row.note(t("whatchanged.empty.pack.3"), GRAY));
            out.add(Row.note(t("whatchanged.empty.pack.4"), GRAY));
            out.add(Row.spacer());
            out.add(Row.note(t("whatchanged.empty.pack.5"), DARK_GRAY));
            return out;
        }
        switch (tab) {
            case TAB_MODS:
                boolean top = false;
                // The game-version row appears only when the old version is known and differs from
                // the new one.
                if (pack.mcOld != null && !pack.mcOld.equals(pack.mcNew)) {
                    boolean down = VersionCompare.isDowngrade(pack.mcOld, pack.mcNew);
                    String url = Loaders.minecraftUrl(pack.mcNew);
                    // A downgrade uses ↓ in orange; anything else uses ↑ in yellow. The tooltip
                    // adds a URL on its own line only when one is returned.
                    out.add(Row.line(down ? "↓" : "↑", down ? ORANGE : YELLOW, "Minecraft "
                                    + pack.mcOld + " → " + pack.mcNew, WHITE,
                            t(down ? "whatchanged.label.downgraded" : "whatchanged.label.updated"),
                            Names.stack(Items.GRASS_BLOCK),
                            "Minecraft " + pack.mcOld + " → " + pack.mcNew
                                    + (url != null ? "\n" + url : "")));
                    top = true;
                }
                if (pack.loaderChanged()) {
                    boolean down = pack.loaderDowngraded();
                    String text = Loaders.describe(pack);
                    String url = Loaders.changelogUrl(pack.loaderName, pack.loaderNew, pack.mcNew);
                    // The label prefers "switched" over "downgraded", but the sign checks the
                    // downgrade first. A loader that was both switched and downgraded shows an
                    // orange ↓ with the "switched" label.
                    String label = pack.loaderSwitched() ? "whatchanged.label.switched"
                            : down ? "whatchanged.label.downgraded" : "whatchanged.label.updated";
                    out.add(Row.line(down ? "↓" : pack.loaderSwitched() ? "⇄" : "↑",
                            down ? ORANGE : YELLOW, text, WHITE,
                            t(label), Names.stack(Items.ANVIL), text + (url != null
                                    ? "\n" + t("whatchanged.tooltip.loader") + "\n" + url : "")));
                    top = true;
                }
                // The spacer separates the game and loader rows from the mod sections, and only
                // appears when at least one of those rows was added.
                if (top) out.add(Row.spacer());
                modSection(out, t("whatchanged.section.mods_added"), pack.modsAdded, "+", GREEN, false);
                modSection(out, t("whatchanged.section.mods_updated"), pack.modsUpdated, "↑", YELLOW, true);
                modSection(out, t("whatchanged.section.mods_downgraded"), pack.modsDowngraded, "↓", ORANGE, true);
                modSection(out, t("whatchanged.section.mods_removed"), pack.modsRemoved, "-", RED, false);
                // Empty only when there is no version row, no loader row and no mod section
                // produced rows.
                if (out.isEmpty()) out.add(Row.note(t("whatchanged.empty.mods"), GRAY));
                break;
            case TAB_ITEMS:
                // Item rows get icons; the mob sections below pass false and get none.
                namedSection(out, t("whatchanged.section.items_added"), pack.itemsAdded, "+", GREEN, true);
                // The removed-items warning is placed above the removed section's header.
                if (!pack.itemsRemoved.isEmpty()) {
                    out.add(Row.note(t("whatchanged.note.removed_items"), GOLD));
                }
                namedSection(out, t("whatchanged.section.items_removed"), pack.itemsRemoved, "-", RED, true);
                if (out.isEmpty()) out.add(Row.note(t("whatchanged.empty.items"), GRAY));
                break;
            case TAB_MOBS:
                namedSection(out, t("whatchanged.section.mobs_added"), pack.entitiesAdded, "+", GREEN, false);
                namedSection(out, t("whatchanged.section.mobs_removed"), pack.entitiesRemoved, "-", RED, false);
                if (out.isEmpty()) out.add(Row.note(t("whatchanged.empty.mobs"), GRAY));
                break;
            case TAB_CONFIGS:
                buildConfigRows(out);
                break;
            default:
                break;
        }
        return out;
    }

    private void buildConfigRows(List<Row> out) {
        // With config tracking off, only this note is shown, whatever entries the report holds.
        if (!Config.get().trackConfigs) {
            out.add(Row.note(t("whatchanged.empty.configs.off"), GRAY));
            return;
        }
        if (pack.configs.isEmpty()) {
            out.add(Row.note(t("whatchanged.empty.configs"), GRAY));
            return;
        }
        // Change kinds in display order: changed, added, removed.
        int[] order = {Model.ConfigChange.CHANGED, Model.ConfigChange.ADDED, Model.ConfigChange.REMOVED};
        String[] titles = {"whatchanged.section.configs_changed", "whatchanged.section.configs_added",
                "whatchanged.section.configs_removed"};
        String[] signs = {"~", "+", "-"};
        int[] colors = {YELLOW, GREEN, RED};
        for (int i = 0; i < order.length; i++) {
            List<Model.ConfigChange> list = new ArrayList<>();
            // The filter keeps report order, so sub-headers follow runs of the same mod. A mod
            // that appears in two separate runs gets two sub-headers, each showing its total
            // count.
            for (Model.ConfigChange c : pack.configs) if (c.kind == order[i]) list.add(c);
            if (list.isEmpty()) continue;
            out.add(Row.header(t(titles[i]) + " (" + list.size() + ")", colors[i]));
            // One sub-header with a file count per run of the same mod.
            Map<String, Integer> perMod = new LinkedHashMap<>();
            // Entries with a null mod are grouped and counted under the empty string.
            for (Model.ConfigChange c : list) perMod.merge(nz(c.mod), 1, Integer::sum);
            String mod = null;
            for (Model.ConfigChange c : list) {
                if (!nz(c.mod).equals(mod)) {
                    mod = nz(c.mod);
                    out.add(Row.subheader(Row.clean(mod) + " (" + perMod.get(mod) + ")"));
                }
                // Only changed files get a sub label, counting listed keys plus moreKeys. For
                // example, 3 listed and 5 more give the plural label with 8, a total of exactly 1
                // uses the singular key, and no keys gives the "content changed" label.
                String sub = c.kind == Model.ConfigChange.CHANGED
                        ? (c.keys.isEmpty() ? t("whatchanged.label.content_changed")
                        : t(c.keys.size() + c.moreKeys == 1
                                ? "whatchanged.label.values.one" : "whatchanged.label.values",
                        c.keys.size() + c.moreKeys)) : null;
                // The tooltip holds the path and the mod name, both stripped by Row.line.
                out.add(Row.line(signs[i], colors[i], c.path, WHITE, sub, null,
                        c.path + "\n" + mod));
                for (Model.KeyChange k : c.keys) {
                    // The key and values are escaped with literal before fitting, so widths are
                    // measured on the text that is actually drawn.
                    String text = valueLine(Row.literal(k.key), Row.literal(k.oldValue), Row.literal(k.newValue));
                    // Green for a key with no old value (added), red for one with no new value
                    // (removed), white otherwise. The tooltip uses the raw key, which childLine
                    // then escapes.
                    out.add(Row.childLine(text,
                            k.oldValue == null ? GREEN : k.newValue == null ? RED : WHITE,
                            k.key + "\n" + t("whatchanged.tooltip.old") + " "
                                    + valueText(k.oldValue) + "\n" + t("whatchanged.tooltip.new")
                                    + " " + valueText(k.newValue) + "\n" + c.path));
                }
                // Keys beyond the listed ones get one indented note with their count.
                if (c.moreKeys > 0) {
                    out.add(Row.note("   " + t("whatchanged.label.more_values", c.moreKeys), DARK_GRAY));
                }
            }
            out.add(Row.spacer());
        }
        // A closing note follows whenever the config section has entries.
        out.add(Row.note(t("whatchanged.note.configs"), DARK_GRAY));
    }

    /** Trims a string to at most maxW pixels, ending with an ellipsis. */
    private String fit(String s, int maxW) {
        // Null becomes the empty string. If even the ellipsis is wider than maxW, only the
        // ellipsis is returned.
        if (s == null) return "";
        if (font.width(s) <= maxW) return s;
        final String dots = "…";
        if (maxW <= font.width(dots)) return dots;
        // For maxW 50 and an ellipsis 8 pixels wide, the longest prefix up to 42 pixels is kept
        // and the ellipsis appended.
        return font.plainSubstrByWidth(s, maxW - font.width(dots)) + dots;
    }

    /** One changed key, fitted to the row: long values get clipped per field
     *  instead of running off the panel edge (the hover tooltip still carries
     *  every full value). */
    private String valueLine(String key, String oldValue, String newValue) {
        String o = valueText(oldValue), n = valueText(newValue);
        String full = "   " + key + ": " + o + " → " + n;
        // 32 pixels cover both list margins, the scrollbar and some spare room.
        int avail = listW - 32; // list margin both sides + scrollbar + breathing room
        if (font.width(full) <= avail) return full;
        // The budget for the three fields is the available width minus the fixed separators and a
        // 4-pixel slack.
        int budget = avail - font.width("   : → ") - 4;
        int kw = font.width(key), ow = font.width(o), nw = font.width(n);
        // The key gets at least 40% (less if it is shorter); the rest is split
        // old/new, handing a short value's unused space to the long one.
        String k = fit(key, Math.min(kw, Math.max(budget * 2 / 5, budget - ow - nw)));
        int rest = budget - font.width(k);
        String n2 = fit(n, Math.min(nw, Math.max(rest / 2, rest - ow)));
        String o2 = fit(o, rest - font.width(n2));
        return "   " + k + ": " + o2 + " → " + n2;
    }

    /** Missing and empty differ in meaning: a missing value shows as a dash, an
     *  empty one as a pair of quotes. */
    private static String valueText(String v) {
        return v == null ? "-" : v.isEmpty() ? "\"\"" : v;
    }

    private void buildWorldRows(List<Row> out) {
        // Without world data, a loaded level with no integrated server means a remote server.
        // Every other case is treated as having no world loaded.
        if (!worldAvailable) {
            if (minecraft != null && minecraft.level != null && !minecraft.hasSingleplayerServer()) {
                out.add(Row.note(t("whatchanged.empty.server.1"), WHITE));
                out.add(Row.note(t("whatchanged.empty.server.2"), GRAY));
                out.add(Row.note(t("whatchanged.empty.server.3"), GRAY));
            } else {
                out.add(Row.note(t("whatchanged.empty.noworld.1"), WHITE));
                out.add(Row.note(t("whatchanged.empty.noworld.2"), GRAY));
                out.add(Row.note(t("whatchanged.empty.noworld.3"), GRAY));
            }
            return;
        }
        if (world == null || world.isEmpty()) {
            out.add(Row.note(t("whatchanged.empty.world.1"), WHITE));
            out.add(Row.note(t("whatchanged.empty.world.2"), GRAY));
            return;
        }
        // Names the world and the date of the snapshot it is compared against.
        out.add(Row.note(t("whatchanged.world.since", world.world,
                WorldTracker.date(world.previous)), GRAY));
        int crafted = world.craftedCount();
        if (crafted > 0) {
            // Legend for the ★ marker on recipes crafted in this world.
            out.add(Row.note(t("whatchanged.world.crafted_legend", crafted), YELLOW));
        }
        if (world.recipesUncomparable) {
            // The old snapshot is from another game version.
            out.add(Row.note(t("whatchanged.note.uncomparable", world.mcOld, world.mcNew), GOLD));
        }
        // Added recipes for brand-new items can be hidden; only their count is shown.
        List<Model.RecipeChange> added = world.recipesAdded;
        int hidden = 0;
        // Hiding applies only when the option is on and some items are new. Otherwise added stays
        // the report's own list.
        if (Config.get().hideRecipesForNewItems && !newItemIds.isEmpty()) {
            added = new ArrayList<>();
            for (Model.RecipeChange c : world.recipesAdded) {
                // Recipes with no output id are never hidden.
                if (c.out != null && newItemIds.contains(c.out)) hidden++;
                else added.add(c);
            }
        }
        // Order is changed, the visible added recipes, the hidden-count note, removed, and then
        // the id sections.
        recipeSection(out, t("whatchanged.section.recipes_changed"), world.recipesChanged, "~", YELLOW);
        recipeSection(out, t("whatchanged.section.recipes_added"), added, "+", GREEN);
        if (hidden > 0) {
            out.add(Row.note(t("whatchanged.note.hidden_recipes", hidden), DARK_GRAY));
            // Spacer so the note cannot read as part of the next header's block.
            out.add(Row.spacer());
        }
        recipeSection(out, t("whatchanged.section.recipes_removed"), world.recipesRemoved, "-", RED);
        // The second-to-last argument goes to Names.translatedOrPretty; structures and dimensions
        // pass null.
        idSection(out, t("whatchanged.section.biomes_added"), world.biomesAdded, "+", GREEN, "biome", Items.OAK_SAPLING);
        idSection(out, t("whatchanged.section.biomes_removed"), world.biomesRemoved, "-", RED, "biome", Items.DEAD_BUSH);
        idSection(out, t("whatchanged.section.structures_added"), world.structuresAdded, "+", GREEN, null, Items.CHEST);
        idSection(out, t("whatchanged.section.structures_removed"), world.structuresRemoved, "-", RED, null, Items.CHEST);
        idSection(out, t("whatchanged.section.enchantments_added"), world.enchantmentsAdded, "+", GREEN, "enchantment", Items.ENCHANTED_BOOK);
        idSection(out, t("whatchanged.section.enchantments_removed"), world.enchantmentsRemoved, "-", RED, "enchantment", Items.BOOK);
        idSection(out, t("whatchanged.section.dimensions_added"), world.dimensionsAdded, "+", GREEN, null, Items.END_PORTAL_FRAME);
        idSection(out, t("whatchanged.section.dimensions_removed"), world.dimensionsRemoved, "-", RED, null, Items.END_PORTAL_FRAME);
        // The unexplored-terrain note appears only when biomes or structures were added.
        if (!world.biomesAdded.isEmpty() || !world.structuresAdded.isEmpty()) {
            out.add(Row.spacer());
            out.add(Row.note(t("whatchanged.note.unexplored"), GOLD));
        }
    }

    // ----- section builders --------------------------------------------------------

    private void modSection(List<Row> out, String title, List<Model.ModChange> list,
                            String sign, int color, boolean versions) {
        // Each section builder adds nothing for an empty list, not even a header. Otherwise it
        // adds a header with the count, one row per entry and a trailing spacer.
        if (list.isEmpty()) return;
        out.add(Row.header(title + " (" + list.size() + ")", color));
        for (Model.ModChange m : list) {
            // With versions on, the sub shows "old → new" with a missing side blank. Otherwise it
            // shows whichever version exists, preferring the new one, so a removed mod with only
            // "1.2" shows "1.2".
            String v = versions ? nz(m.oldVersion) + " → " + nz(m.newVersion)
                    : nz(m.newVersion != null ? m.newVersion : m.oldVersion);
            String tip = m.name + "\n" + m.id + (m.url != null ? "\n" + m.url : "");
            out.add(Row.line(sign, color, m.name, WHITE, v, null, tip));
        }
        out.add(Row.spacer());
    }

    private void namedSection(List<Row> out, String title, List<Model.Named> list,
                              String sign, int color, boolean itemIcons) {
        if (list.isEmpty()) return;
        out.add(Row.header(title + " (" + list.size() + ")", color));
        // A sub-header with a count per run of the same mod.
        Map<String, Integer> perMod = new LinkedHashMap<>();
        // Entries here must carry a non-null mod, since it is used as a map key and compared with
        // equals without nz.
        for (Model.Named n : list) perMod.merge(n.mod, 1, Integer::sum);
        String mod = null;
        for (Model.Named n : list) {
            if (!n.mod.equals(mod)) {
                mod = n.mod;
                out.add(Row.subheader(Row.clean(mod) + " (" + perMod.get(mod) + ")"));
            }
            ItemStack icon = null;
            if (itemIcons) {
                // An id not found in the item lookup gets a barrier icon.
                Item item = items.get(n.id);
                icon = Names.stack(item != null ? item : Items.BARRIER);
            }
            out.add(Row.line(sign, color, n.name, WHITE, n.id, icon,
                    n.name + "\n" + n.id + "\n" + n.mod));
        }
        out.add(Row.spacer());
    }

    private void recipeSection(List<Row> out, String title, List<Model.RecipeChange> list,
                               String sign, int color) {
        if (list.isEmpty()) return;
        out.add(Row.header(title + " (" + list.size() + ")", color));
        // A sub-header with a count per run of the same mod.
        Map<String, Integer> perMod = new LinkedHashMap<>();
        for (Model.RecipeChange c : list) perMod.merge(nz(c.mod), 1, Integer::sum);
        String mod = null;
        for (Model.RecipeChange c : list) {
            if (!nz(c.mod).equals(mod)) {
                mod = nz(c.mod);
                out.add(Row.subheader(Row.clean(mod) + " (" + perMod.get(mod) + ")"));
            }
            Item item = c.out == null ? null : items.get(c.out);
            // A null or unknown output gets a paper icon.
            ItemStack icon = Names.stack(item != null ? item : Items.PAPER);
            // Recipes crafted in this world get a ★ prefix, yellow text and a tooltip line.
            String name = c.crafted ? "★ " + c.outName : c.outName;
            String tip = c.outName + "\n" + c.id + (c.crafted
                    ? "\n" + t("whatchanged.tooltip.crafted") : "");
            out.add(Row.line(sign, color, name, c.crafted ? YELLOW : WHITE, c.id, icon, tip));
        }
        out.add(Row.spacer());
    }

    private void idSection(List<Row> out, String title, List<String> list, String sign, int color,
                           String lang, Item iconItem) {
        if (list.isEmpty()) return;
        out.add(Row.header(title + " (" + list.size() + ")", color));
        // Every id in one section shares the section's icon item.
        for (String id : list) {
            String name = Names.translatedOrPretty(lang, id);
            out.add(Row.line(sign, color, name, WHITE, id, Names.stack(iconItem),
                    name + "\n" + id));
        }
        out.add(Row.spacer());
    }

    // ----- drawing -----------------------------------------------------------------

    protected void paint(Painter painter, int mouseX, int mouseY) {
        // Draw order is title and summary, dark panel, clipped rows, scrollbar, status message,
        // then tooltip.
        painter.centered(this.title, this.width / 2, 8, GOLD);
        // The summary beneath the title, fitted to the screen width.
        painter.centered(Component.literal(fit(headerLine(), this.width - 12)),
                this.width / 2, 22, GRAY);

        painter.fill(listX - 2, listTop - 2, listX + listW + 2, listBottom + 2, 0xAA000000);
        // Clips the partly visible first and last rows to the panel.
        painter.scissor(listX, listTop, listX + listW, listBottom);
        int contentH = rows.size() * ROW_H;
        // Clamped here too, because filtering or a resize can shrink the content after scroll was
        // set.
        clampScroll(contentH);
        // With scroll 45, drawing starts at row 2, placed 9 pixels above listTop, so its top is
        // cut off.
        int first = (int) (scroll / ROW_H);
        int y = listTop - (int) (scroll % ROW_H);
        Row hovered = null;
        // Stops once y passes listBottom, so only visible rows are drawn. hovered ends as the last
        // row that reports the mouse over it.
        for (int i = first; i < rows.size() && y < listBottom; i++, y += ROW_H) {
            Row row = rows.get(i);
            if (drawRow(painter, row, y, mouseX, mouseY)) hovered = row;
        }
        painter.endScissor();

        int viewH = listBottom - listTop;
        if (contentH > viewH) {
            // Bar height is the visible fraction of the content, at least 16: a view of 300 over
            // 900 of content gives 100. The position divides by the scroll range, which this
            // branch guarantees is positive.
            int barH = Math.max(16, viewH * viewH / contentH);
            int barY = listTop + (int) ((viewH - barH) * (scroll / (contentH - viewH)));
            painter.fill(listX + listW - 3, listTop, listX + listW, listBottom, 0x44FFFFFF);
            painter.fill(listX + listW - 3, barY, listX + listW, barY + barH, 0xFFC0C0C0);
        }

        if (status != null && System.currentTimeMillis() < statusUntil) {
            painter.centered(Component.literal(status), this.width / 2, listBottom - 12, GREEN);
        }

        if (hovered != null && hovered.tooltip != null) {
            try {
                List<Component> lines = new ArrayList<>();
                boolean firstLine = true;
                // Wrap width is this.width - 24, clamped to 120..190.
                int max = Math.max(120, Math.min(190, this.width - 24));
                for (String line : hovered.tooltip.split("\n")) {
                    // Wrap each tooltip line at a fixed width, preferring a break
                    // after a space or punctuation in the second half of the line.
                    String rest = line;
                    // Each pass takes the widest prefix that fits. If a space or one of / - _ . ,
                    // appears in its second half, the cut moves to just after the last one, so ids
                    // break at separators. An empty prefix ends the loop so it cannot spin
                    // forever.
                    while (font.width(rest) > max) {
                        String head = font.plainSubstrByWidth(rest, max);
                        if (head.isEmpty()) break;
                        int cut = -1;
                        for (int i = head.length() - 1; i > head.length() / 2; i--) {
                            if (" /-_.,".indexOf(head.charAt(i)) >= 0) { cut = i + 1; break; }
                        }
                        if (cut > 0) head = head.substring(0, cut);
                        // Lines after the first source line are drawn gray.
                        lines.add(firstLine ? Component.literal(head.stripTrailing())
                                : Component.literal(head.stripTrailing())
                                        .withStyle(s -> s.withColor(0xA0A0A0)));
                        rest = rest.substring(head.length());
                    }
                    lines.add(firstLine ? Component.literal(rest)
                            : Component.literal(rest).withStyle(s -> s.withColor(0xA0A0A0)));
                    firstLine = false;
                }
                painter.tooltip(lines, mouseX, mouseY);
            } catch (Throwable ignored) {}
        }
    }

    /** Full context when it fits the panel width, short form otherwise
     *  (translated strings run longer than English: measure, don't assume). */
    private String headerLine() {
        // The world tab shows the detection date when there is a report, and a generic line
        // otherwise.
        if (tab == TAB_WORLD) {
            return world != null && !world.isEmpty()
                    ? t("whatchanged.header.detected", WorldTracker.date(world.detected))
                    : t("whatchanged.header.world");
        }
        if (pack != null && !pack.isEmpty()) {
            String full = t("whatchanged.header.since", WorldTracker.date(pack.previous),
                    WorldTracker.date(pack.detected));
            // The full line is measured and replaced by the short form when it does not fit within
            // 12 pixels of the screen width.
            return font.width(full) <= this.width - 12 ? full
                    : t("whatchanged.header.since.short", WorldTracker.date(pack.previous));
        }
        // With no pack changes, the header says what is being watched, dated from the baseline.
        return t("whatchanged.header.watching",
                WorldTracker.date(PackTracker.baselineTime()));
    }

    private void icon(Painter painter, ItemStack stack, int x, int y) {
        // The item is drawn only if Icons allows it and the painter reports success. Otherwise a
        // faint square with "?" takes its place.
        if (Icons.canDraw(stack.getItem(), painter.drawsItemsLater())
                && painter.item(stack, x, y)) return;
        painter.fill(x + 2, y + 2, x + 14, y + 14, 0x33FFFFFF);
        painter.text("?", x + 6, y + 4, GRAY);
    }

    private boolean drawRow(Painter painter, Row row, int y, int mouseX, int mouseY) {
        int x = listX + 4;
        // Centres 8-pixel text in the 18-pixel row, an offset of 5.
        int textY = y + (ROW_H - 8) / 2;
        // An 8-pixel right margin keeps the sub text clear of the scrollbar.
        int right = listX + listW - 8;
        switch (row.kind) {
            case Row.HEADER:
                painter.fill(listX, y + 1, listX + listW, y + ROW_H - 1, 0x33FFFFFF);
                painter.text(fit(row.text, listW - 14), x, textY, row.textColor);
                break;
            case Row.SUBHEADER:
                // Indented under the section header: a per-mod split, not a
                // new top-level section.
                painter.text(fit(row.text, listW - 26), x + 12, textY, row.textColor);
                break;
            case Row.NOTE:
                painter.text(fit(row.text, listW - 14), x, textY, row.textColor);
                break;
            case Row.LINE: {
                // Hover also requires the mouse to be inside the panel's vertical bounds, because
                // a partly scrolled-out row has y values outside the visible area.
                boolean hover = mouseX >= listX && mouseX < listX + listW
                        && mouseY >= y && mouseY < y + ROW_H
                        && mouseY >= listTop && mouseY < listBottom;
                if (hover) painter.fill(listX, y, listX + listW, y + ROW_H, 0x22FFFFFF);
                int cx = x;
                painter.text(row.sign, cx, textY, row.signColor);
                cx += 10;
                if (row.icon != null) {
                    icon(painter, row.icon, cx, y + 1);
                    cx += 20;
                }
                // Bound the secondary text so long versions / ids cannot eat the
                // name.
                int subW = 0;
                String sub = row.sub;
                if (sub != null) {
                    // The sub gets at least 40 pixels and at least half the space, more when the
                    // name is short. With 300 pixels and a 100-pixel name, max(40, 150, 192) =
                    // 192.
                    int maxSub = Math.max(40, Math.max((right - cx) / 2,
                            right - cx - 8 - font.width(row.text)));
                    sub = fit(sub, maxSub);
                    subW = font.width(sub);
                    painter.text(sub, right - subW, textY, DARK_GRAY);
                }
                // The name gets what is left after the sub and an 8-pixel gap, but never less than
                // 20.
                String main = fit(row.text, Math.max(20, right - cx - subW - 8));
                painter.text(main, cx, textY, row.textColor);
                return hover;
            }
            default:
                break;
        }
        return false;
    }

    private void clampScroll(int contentH) {
        // The maximum scroll is the content height beyond the view, or 0 when everything fits.
        int max = Math.max(0, contentH - (listBottom - listTop));
        if (scroll > max) scroll = max;
        if (scroll < 0) scroll = 0;
    }

    protected boolean scrollList(double verticalAmount) {
        // Each wheel unit moves three rows, and a positive amount moves toward the top. The method
        // always reports the event as handled.
        scroll -= verticalAmount * ROW_H * 3;
        clampScroll(rows.size() * ROW_H);
        return true;
    }

    // ----- actions -----------------------------------------------------------------

    public Path exportChangelog() {
        // Uses the same hide-recipes setting as the world tab.
        String md = Markdown.full(pack, world, Config.get().hideRecipesForNewItems);
        // The stamp has minute resolution, so two exports in the same minute get the same file
        // name.
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
        Path out = Config.dir().resolve("changelogs").resolve("changelog-" + stamp + ".md");
        Json.writeText(out, md);
        try {
            // The changelog is also copied to the clipboard. A failure there is ignored and the
            // status still shows.
            if (minecraft != null) minecraft.keyboardHandler.setClipboard(md);
        } catch (Throwable ignored) {}
        // paint shows this for five seconds.
        status = t("whatchanged.status.exported");
        statusUntil = System.currentTimeMillis() + 5000;
        return out;
    }

    public void onClose() {
        // Returns to the screen that opened the viewer.
        ClientCompat.get().setScreen(parent);
    }

    public boolean isPauseScreen() {
        // Returning false means the viewer does not pause the game.
        return false;
    }

    /**
     * Maps null to the empty string for display and mod grouping.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
