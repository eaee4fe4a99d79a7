package stub;

/**
 * Look (request 38) at a monster: the client's details panel (-42) shows what the stand-in knows
 * of it, its name and hit points; a player's details are Messages.details.
 */
final class Looks {
    private Looks() {
    }

    /**
     * -42 handleEntityCreate for a monster alive on the hero's map: UTF name, int maxHp, int maxMp
     * (0), int hp, int mp (0), short attack (what its strike back starts from), short defense (0),
     * short range, short speed, short label (-1 none), byte slot count (0), byte slot type (0),
     * short slot value (0). Nothing for another id.
     */
    static void monster(Session session, Store store, short mapId, short id) {
        Store.Monster m = store.monster(store.place(mapId), id);
        if (m == null || !m.alive()) {
            return;
        }
        session.send(new Msg(Cmd.INSPECT_INFO).utf(m.type.name).i(m.type.maxHp).i(0).i(m.hp).i(0)
                .s(3 + m.type.level * 4).s(0).s(40).s(4).s(-1).b(0).b(0).s(0));
    }
}
