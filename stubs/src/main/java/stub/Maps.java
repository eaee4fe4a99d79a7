package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * The other kinds of map: the map types the client acts on besides the plain one (0), and the
 * requests their jobs send, answered for one session with the messages the client reads. The maps
 * themselves stand in Store (otherKindsOfMap); each has its map type in Place.type.
 */
final class Maps {
    /**
     * The lair (1): it opens with the camera on the first other actor (the client's shake), and a
     * hero who falls there gets no respawn request but the revive button (a confirm box, then
     * 39), answered by standing him up again where the lair's way in lies.
     */
    static final byte LAIR = 1;
    /**
     * The battle map (3): the hero walks its way points and fights on his own; players met there
     * join the fight (17, answered with their skills), the client asks for the battle's state (22)
     * and syncs (10); the battle ends when its monsters are down.
     */
    static final byte BATTLE = 3;
    /** The sea (4): the hero sails his boat and its cannon (a kind-4 entry) takes the quick slot. */
    static final byte SEA = 4;
    /**
     * The race (5): no cells; the client scrolls its lanes and the player keys in the row of arrows
     * the race shows (-72) before the time is up (27); a lost race ends with the runner backing off
     * the lanes (8).
     */
    static final byte RACE = 5;
    /**
     * The lookout (7): the camera looks further ahead; each flag lying on it stands for a perk in
     * the hud (33 links a flag to its perk, -79 keeps the perk's box).
     */
    static final byte LOOKOUT = 7;

    /** The arrows of a race: Game key 0 left, 1 up, 2 right, 3 down. */
    private static final int[][] ARROWS = { { -1, 0 }, { 0, -1 }, { 1, 0 }, { 0, 1 } };
    /** Time to key in each arrow of a race, and the bonus run after a won race. */
    private static final int MS_AN_ARROW = 1500;
    private static final int BONUS_RUN_MS = 8000;
    /** A won battle shows its last fall a moment before the hero goes back. */
    private static final int AFTER_BATTLE_MS = 3000;
    /** Ids of the flags lying on the lookout isle (the item's first field in 11), by keeper. */
    private static final int FLAG_ID = 7000;
    /**
     * The flags' kind on the map (the item's type in 11): 10, a kind the client never targets nor
     * loots, so no attack of the hero's lands on a flag (the client fells an item it hits, and 33
     * passes over a fallen one).
     */
    private static final int FLAG_KIND = 10;
    private static final int PERK_MS = 20000;

    private static final Timer LATER = new Timer("maps", true);

    private final Session session;
    private final Store store;
    /** The hero rides along a link to the map he is on; its level starts when the ride is over. */
    private boolean riding;
    /** The running race: the arrows to key in, how many are keyed, and whether it is decided. */
    private byte[] arrows = new byte[0];
    private int keyed;
    private boolean raceOver = true;

    Maps(Session session, Store store) {
        this.session = session;
        this.store = store;
    }

    private Store.Place place() {
        return store.place(session.hero.mapId);
    }

    // ---- the map message and the tables

    /** The way point rows and the title that close a battle map's message (-5). */
    static void wayPoints(Msg m, Store.Place p) {
        m.b(p.wayPoints.length);
        for (byte[] point : p.wayPoints) {
            m.b(point[0]).b(point[1]);
        }
        m.utf(p.title);
    }

    /**
     * Table 9: the links a ride goes along (from map, to map, ride state + 1, x, y) and no entry
     * points. The harbor's dock leads to the sea by boat (ride 1: the hero walks to his boat,
     * boards it and sails off before the sea loads).
     */
    static byte[] links() {
        Msg m = new Msg((byte) 0).b(LINKS.length);
        for (int[] link : LINKS) {
            for (int field : link) {
                m.s(field);
            }
        }
        return m.b(0).body();
    }

    private static final int[][] LINKS = { { 1, 5, 2, Store.DOCK_X, Store.DOCK_Y } };

    // ---- the hero comes or goes

    /**
     * Whether the level starts with the map message (21): not while the hero rides there (it
     * starts when the ride is over).
     */
    boolean startsLevel() {
        return !riding;
    }

    /**
     * A move while the hero rides to a map: the client sends none while he rides, and once the
     * ride is over and the new map loaded it reports him where the map put him; then the level
     * starts. Moves still under way from the old map are dropped.
     */
    boolean rideOver(short x, short y) {
        Store.Hero h = session.hero;
        if (!riding) {
            return false;
        }
        if (x == h.x && y == h.y) {
            riding = false;
            session.startLevel();
        }
        return true;
    }

    /**
     * What a map of another kind needs before its map message: on the sea the boat's cannon (the
     * client slots it when the level starts; forgotten first, as the client keeps a re-sent entry
     * beside the old one); on the race the arrows to key in, which the client must hold before its
     * race runs (its clock runs from the first frame of the race).
     */
    void arm(Store.Place to) {
        if (to.type == SEA) {
            session.send(Skills.forget(CANNON));
            session.send(Skills.entry(CANNON, session.hero, 0));
        } else if (to.type == RACE) {
            startRace();
        }
    }

    /**
     * The hero goes from one map to another. Along a link of table 9 he rides first: the client
     * keeps the new map until the ride is over, so the level starts only then (rideOver). Back
     * from the sea, the cannon goes and the class attack, forgotten and sent again, takes its quick
     * slot again.
     */
    void leave(Store.Place from, Store.Place to) {
        riding = false;
        for (int[] link : LINKS) {
            riding |= link[0] == from.id && link[1] == to.id;
        }
        arrows = new byte[0];
        raceOver = true;
        if (from.type == SEA && to.type != SEA && to.type != RACE) {
            session.send(Skills.forget(CANNON));
            session.send(Skills.forget(Skills.inSlot(session.hero)));
            session.send(Messages.attack(session.hero));
        }
    }

    /** The boat's cannon, an entry of kind 4 (sent in state 0: the client slots it itself on the sea). */
    private static final Skills.Skill CANNON = new Skills.Skill(Store.CANNON, "Cannon", SEA, 0, 0, 0, 0, 0,
            "Fire the boat's cannon at the target.");

    /**
     * What a map of another kind shows once the client's scene is set up: the hero's boat at the
     * harbor's dock, the battle's counters, the lookout's perks and flags.
     */
    void scene(Store.Place p) {
        Store.Hero h = session.hero;
        if (p.id == 1) {
            session.send(new Msg(Cmd.BOATS).b(1).s(h.id).s(Store.DOCK_X).s(Store.DOCK_Y).b(0));
        } else if (p.type == BATTLE) {
            session.send(counters(p));
        } else if (p.type == LOOKOUT) {
            flags(p);
        }
    }

    // ---- the lair

    /** 39: the fallen hero leaves the lair, standing up again where its way in lies. */
    void leaveLair(byte answer) {
        Store.Hero h = session.hero;
        Store.Place p = place();
        if (p.type != LAIR || h.hp > 0) {
            return;
        }
        Store.Exit out = p.exits.get(0);
        session.changeMap(out.toMap, out.toX, out.toY);
        standUp(h);
        session.send(Messages.channel("System", h.name + " got away from " + p.name + "."));
    }

    /** -30: the fallen hero has his hp and mp again, and the client stands him up. */
    private void standUp(Store.Hero h) {
        int hp = h.maxHp - h.hp;
        int mp = h.maxMp - h.mp;
        h.hp = h.maxHp;
        h.mp = h.maxMp;
        session.send(Skills.hpMp(h, hp, mp));
    }

    // ---- the battle map

    /** 9 applyCounters: the battle's fallen monsters and all its monsters. */
    private static Msg counters(Store.Place p) {
        int down = 0;
        for (Store.Monster m : p.monsters) {
            if (!m.alive()) {
                down++;
            }
        }
        return new Msg(Cmd.COUNTERS).i(down).i(p.monsters.size());
    }

    /**
     * 22: the client set the battle map up. A field whose monsters are all down starts a new
     * battle: they stand again at home under new ids.
     */
    void battleState(byte state) {
        Store.Place p = place();
        if (p.type != BATTLE) {
            return;
        }
        boolean anyUp = false;
        for (Store.Monster m : p.monsters) {
            anyUp |= m.alive();
        }
        if (!anyUp) {
            for (Store.Monster m : p.monsters) {
                m.respawnAt = 0;
                m.id = store.newMonsterId();
                m.hp = m.type.maxHp;
                m.x = m.homeX;
                m.y = m.homeY;
            }
        }
        session.send(counters(p));
    }

    /** 10 on a battle map: where the battle stands. */
    void sync() {
        Store.Place p = place();
        if (p.type == BATTLE) {
            session.send(counters(p));
        }
    }

    /**
     * 17: a player met on the battle map joins its fight; the client gets that player's skills
     * (22), the attacks the player uses there. Monsters fight with what the map gave them.
     */
    void join(short id) {
        Store.Place p = place();
        Store.Hero other = store.hero(id);
        if (p.type != BATTLE || other == null || other.session == null || other.mapId != p.id) {
            return;
        }
        session.send(new Msg(Cmd.ACTOR_SKILLS).s(other.id).b(1).s(other.kind));
    }

    // ---- hits on the maps of another kind

    /**
     * A monster of this map was hit by the hero (hp already lowered). On the lookout, its flag's
     * perk box shows the keeper's hp, and a fallen keeper's flag goes and its perk starts. On the
     * battle map a fallen monster stays down until the battle is won, and the last one wins it.
     */
    void struck(Store.Place p, Store.Monster m) {
        if (p.type == LOOKOUT) {
            int i = p.monsters.indexOf(m);
            if (i < 0 || i >= Store.FLAG_PERKS.length) {
                return;
            }
            byte perk = Store.FLAG_PERKS[i];
            for (Store.Hero h : store.heroesOn(p.id)) {
                h.session.send(new Msg(Cmd.PERKS).b(1).b(perk).i(m.hp).i(PERK_MS));
                if (m.hp == 0) {
                    // no perk any more for the flag: the client takes it off the map
                    h.session.send(new Msg(Cmd.STATUS).s(FLAG_ID + i).b(FLAG_KIND).b(-1));
                }
            }
            if (m.hp == 0) {
                session.send(new Msg(Cmd.PERKS).b(2).b(perk).i(PERK_MS));
                session.send(Messages.channel("System", "The flag of " + perkName(perk) + " is yours."));
            }
        } else if (p.type == BATTLE && m.hp == 0) {
            m.respawnAt = Long.MAX_VALUE;
            Msg counters = counters(p);
            boolean won = true;
            for (Store.Monster other : p.monsters) {
                won &= !other.alive();
            }
            for (Store.Hero h : store.heroesOn(p.id)) {
                h.session.send(counters);
                if (won) {
                    h.session.maps.winBattle(p);
                }
            }
        }
    }

    private void winBattle(final Store.Place p) {
        final Store.Hero h = session.hero;
        h.money += Store.BATTLE_PRIZE;
        session.send(Messages.money(h));
        session.send(Messages.gold(h));
        session.send(Messages.channel("System", p.name + " is clear: " + Store.BATTLE_PRIZE + " gold for "
                + h.name + "."));
        later(AFTER_BATTLE_MS, p, new Runnable() {
            public void run() {
                goBack(p);
            }
        });
    }

    /**
     * The hero fell. On the battle map, where the client offers no way to stand up, the battle is
     * lost: he is carried back, standing again.
     */
    void fell(final Store.Place p) {
        if (p.type != BATTLE) {
            return;
        }
        final Store.Hero h = session.hero;
        session.send(Messages.channel("System", h.name + " lost the battle of " + p.name + "."));
        later(AFTER_BATTLE_MS, p, new Runnable() {
            public void run() {
                goBack(p);
                standUp(h);
            }
        });
    }

    /** The hero leaves a battle or a race the way the map it came from leads there. */
    private void goBack(Store.Place p) {
        for (Store.Place from : store.places.values()) {
            for (Store.Exit e : from.exits) {
                if (e.toMap == p.id) {
                    session.changeMap(from.id, e.x + (e.x < 100 ? 60 : e.x > from.wide * Store.TILE - 100 ? -60 : 0),
                            e.y + (e.y > from.high * Store.TILE - 100 ? -60 : 0));
                    return;
                }
            }
        }
    }

    // ---- the lookout isle

    /**
     * The perk boxes and the flags of the lookout isle: each flag is dropped where its keeper
     * stands, and the keeper steps aside to guard it.
     */
    private void flags(Store.Place p) {
        List<Integer> lying = new ArrayList<Integer>();
        Msg aside = Messages.actors();
        for (int i = 0; i < p.monsters.size() && i < Store.FLAG_PERKS.length; i++) {
            Store.Monster keeper = p.monsters.get(i);
            session.send(new Msg(Cmd.PERKS).b(0).b(Store.FLAG_PERKS[i]).i(keeper.type.maxHp).i(PERK_MS));
            session.send(new Msg(Cmd.PERKS).b(1).b(Store.FLAG_PERKS[i]).i(keeper.hp).i(PERK_MS));
            if (keeper.alive()) {
                // 11 handleSpawn: one item (short id, byte type, short icon, byte quality, UTF
                // name) dropped where the keeper stands (short actor id, byte kind, short player)
                session.send(new Msg(Cmd.DROPS).b(1).s(FLAG_ID + i).b(FLAG_KIND).s(900 + Store.FLAG_PERKS[i]).b(0)
                        .utf("Flag of " + perkName(Store.FLAG_PERKS[i])).s(keeper.id).b(1).s(session.hero.id));
                lying.add(i);
                keeper.x = keeper.homeX + Store.TILE * 3 / 2;
                Messages.actor(aside, 1, keeper.id, keeper.x, keeper.y);
            }
        }
        session.send(aside);
        for (int i : lying) {
            session.send(new Msg(Cmd.STATUS).s(FLAG_ID + i).b(FLAG_KIND).b(Store.FLAG_PERKS[i]));
        }
    }

    private static String perkName(byte perk) {
        String[] names = { "Strength", "Guard", "Speed", "Luck", "Regeneration", "Double experience" };
        return perk >= 0 && perk < names.length ? names[perk] : "the isle";
    }

    // ---- the race

    /** -72 act 0: the arrows to key in (their pictures) and the time for them, in ms. */
    private void startRace() {
        int count = 4 + store.random.nextInt(3);
        arrows = new byte[count];
        keyed = 0;
        raceOver = false;
        Msg m = new Msg(Cmd.RACE).b(0).b(count);
        for (int i = 0; i < count; i++) {
            arrows[i] = (byte) store.random.nextInt(4);
            m.block(arrow(arrows[i]));
        }
        session.send(m.i(count * MS_AN_ARROW + 2000));
        if (Session.verbose) {
            StringBuilder keys = new StringBuilder();
            for (byte key : arrows) {
                keys.append(' ').append(key);
            }
            System.out.println("[stand-in] race of " + session.hero.name + ", keys" + keys);
        }
    }

    /**
     * 27 group 0: a key the player pressed on the race (0..3), or 10 when the client's time is
     * up. The right arrow in turn counts; a wrong one, or the time, loses the race (-72 act 1),
     * and the last arrow wins it (-72 act 2) and pays; after the bonus run the hero goes back.
     */
    void raceKey(byte group, byte key) {
        final Store.Place p = place();
        if (p.type != RACE || group != 0 || raceOver) {
            return;
        }
        if (key >= 0 && key < ARROWS.length && keyed < arrows.length && arrows[keyed] == key) {
            keyed++;
            if (keyed < arrows.length) {
                return;
            }
            raceOver = true;
            Store.Hero h = session.hero;
            h.money += Store.RACE_PRIZE;
            session.send(new Msg(Cmd.RACE).b(2));
            session.send(Messages.money(h));
            session.send(Messages.gold(h));
            session.send(Messages.channel("System", h.name + " won the race: " + Store.RACE_PRIZE + " gold."));
            later(BONUS_RUN_MS, p, new Runnable() {
                public void run() {
                    goBack(p);
                }
            });
            return;
        }
        raceOver = true;
        session.send(new Msg(Cmd.RACE).b(1));
    }

    /** 8: the runner of a lost race backed off the lanes (1), or the bonus run is over (2). */
    void raceResult(byte result, byte value) {
        Store.Place p = place();
        if (p.type == RACE && raceOver && (result == 1 || result == 2)) {
            goBack(p);
        }
    }

    /** A 20 x 20 picture of an arrow pointing the key's way, as PNG. */
    static byte[] arrow(int key) {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // the outline of an arrow pointing along u (head 8 ahead of the centre, shaft 7 behind),
        // turned to the key's way
        int[][] uv = { { 8, 0 }, { 1, 7 }, { 1, 3 }, { -7, 3 }, { -7, -3 }, { 1, -3 }, { 1, -7 } };
        int[] xs = new int[uv.length];
        int[] ys = new int[uv.length];
        for (int i = 0; i < uv.length; i++) {
            xs[i] = 10 + uv[i][0] * ARROWS[key][0] - uv[i][1] * ARROWS[key][1];
            ys[i] = 10 + uv[i][0] * ARROWS[key][1] + uv[i][1] * ARROWS[key][0];
        }
        g.setColor(new Color(0xFFE060));
        g.fillPolygon(xs, ys, xs.length);
        g.setColor(new Color(0x303030));
        g.drawPolygon(xs, ys, xs.length);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** Runs the task later for this hero, if he is still on that map then. */
    private void later(long ms, final Store.Place p, final Runnable task) {
        final Store.Hero h = session.hero;
        LATER.schedule(new TimerTask() {
            public void run() {
                synchronized (store) {
                    if (session.hero == h && h.session == session && h.mapId == p.id) {
                        task.run();
                    }
                }
            }
        }, ms);
    }
}
