package stub;

import java.util.Map;

/**
 * The harbor master's jobs: hunts of a number of monsters of one type for a reward in gold. The
 * hero's quest bag is sent as -29 (loadEntityList: the whole bag when the hero enters the world,
 * one entry when it is taken or changes, its removal when it is handed in, its info panel when
 * the hero asks about it) and each monster hunted as 25 (handleProgressMessage).
 */
final class Quests {
    private Quests() {
    }

    static final class Quest {
        final short id;
        final String name;
        final short monsterType;
        final int goal;
        final int reward;

        Quest(int id, String name, int monsterType, int goal, int reward) {
            this.id = (short) id;
            this.name = name;
            this.monsterType = (short) monsterType;
            this.goal = goal;
            this.reward = reward;
        }
    }

    static final Quest[] QUESTS = { new Quest(1, "Crab hunt", 1, 3, 40), new Quest(2, "Gull trouble", 2, 2, 60) };

    static Quest quest(int id) {
        for (Quest q : QUESTS) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /** The first quest the hero has neither taken nor finished, or null. */
    private static Quest next(Npcs.Talk t) {
        for (Quest q : QUESTS) {
            if (!t.quests.containsKey(q.id) && !t.questsDone.contains(q.id)) {
                return q;
            }
        }
        return null;
    }

    private static Store.MonsterType type(Store store, Quest q) {
        for (Store.MonsterType type : store.monsterTypes) {
            if (type.id == q.monsterType) {
                return type;
            }
        }
        return store.monsterTypes.get(0);
    }

    /** One line for the master's greeting: the job running, or whether there is one. */
    static String status(Store store, Npcs.Talk t) {
        for (Map.Entry<Short, Integer> e : t.quests.entrySet()) {
            Quest q = quest(e.getKey());
            return q.name + ": " + Math.min(e.getValue(), q.goal) + "/" + q.goal + (e.getValue() >= q.goal
                    ? ", done. Come for your pay." : ".");
        }
        return next(t) != null ? "I have a job for you." : "";
    }

    /** The master's "Jobs": hand a finished job in, show the running one, or offer the next. */
    static void jobs(Session s, Store store) {
        Npcs.Talk t = Npcs.talk(store, s.hero);
        Store.Npc master = store.npc(Npcs.MASTER);
        for (Map.Entry<Short, Integer> e : t.quests.entrySet()) {
            Quest q = quest(e.getKey());
            if (e.getValue() < q.goal) {
                s.send(new Msg(Cmd.QUEST_BAG).b(5).s(q.id));
                return;
            }
            t.quests.remove(q.id);
            t.questsDone.add(q.id);
            s.hero.money += q.reward;
            s.send(new Msg(Cmd.QUEST_BAG).b(2).s(q.id));
            s.send(Messages.money(s.hero));
            s.send(Messages.gold(s.hero));
            s.send(Messages.dialog(Npcs.MASTER, master.name, "Well done, " + s.hero.name + "! " + q.name + " is over: here are "
                    + q.reward + " gold.", new String[] { "Jobs", "Goodbye" }, new int[] { 0, 4 }));
            return;
        }
        Quest q = next(t);
        if (q == null) {
            s.send(Npcs.words(1, "No more jobs for now. The harbor thanks you.", 0, Npcs.MASTER));
            return;
        }
        Store.MonsterType type = type(store, q);
        s.send(Npcs.dialog(Npcs.JOB, 2, master.name, q.name + ": " + type.name + "s are a plague on the nets. Hunt "
                + q.goal + " of them and I pay " + q.reward + " gold.", new String[] { "Accept", "Decline" },
                new int[] { 0, 1 }));
    }

    /** The hero takes the next job: it joins the quest bag. */
    static void take(Session s, Store store) {
        Npcs.Talk t = Npcs.talk(store, s.hero);
        Quest q = next(t);
        if (q == null || !t.quests.isEmpty()) {
            return;
        }
        t.quests.put(q.id, 0);
        s.send(entry(new Msg(Cmd.QUEST_BAG).b(1).b(1), store, q, 0));
        s.send(Npcs.words(0, q.name + " is yours. Hunt " + q.goal + " " + type(store, q).name + "s.", 1, Npcs.MASTER));
    }

    /** A monster the hero felled counts for the running hunts of its type. */
    static void killed(Session s, Store store, Store.MonsterType type) {
        Npcs.Talk t = store.talks.get(s.hero.id);
        if (t == null) {
            return;
        }
        for (Map.Entry<Short, Integer> e : t.quests.entrySet()) {
            Quest q = quest(e.getKey());
            if (q.monsterType == type.id && e.getValue() < q.goal) {
                int now = e.getValue() + 1;
                e.setValue(now);
                s.send(new Msg(Cmd.PROGRESS).s(type.id).b(1).s(now).s(q.goal));
                s.send(entry(new Msg(Cmd.QUEST_BAG).b(1).b(1), store, q, now));
            }
        }
    }

    /** The whole quest bag, when the hero enters the world. */
    static void sendAll(Session s, Store store) {
        Npcs.Talk t = Npcs.talk(store, s.hero);
        Msg m = new Msg(Cmd.QUEST_BAG).b(0).b(0).b(t.quests.size());
        for (Map.Entry<Short, Integer> e : t.quests.entrySet()) {
            entry(m, store, quest(e.getKey()), e.getValue());
        }
        s.send(m.b(0));
    }

    /**
     * A hunt as a quest entry of category 1: short id, byte kind, byte (unused), UTF label, short
     * icon, UTF hint, UTF notes, byte goal count, per goal byte type (1: defeat monsters) and short
     * monster type, short progress, short goal; UTF tooltip, short power (the reward).
     */
    static Msg entry(Msg m, Store store, Quest q, int progress) {
        Store.MonsterType type = type(store, q);
        return m.s(q.id).b(0).b(0).utf(q.name).s(type.imageId)
                .utf(progress >= q.goal ? "Done: see the Harbor Master for your pay." : "The Harbor Master pays "
                        + q.reward + " gold.")
                .utf(type.name + "s hunted: " + Math.min(progress, q.goal) + "/" + q.goal).b(1).b(1).s(type.id)
                .s(progress).s(q.goal).utf("Hunt " + q.goal + " " + type.name + "s").s(q.reward);
    }
}
