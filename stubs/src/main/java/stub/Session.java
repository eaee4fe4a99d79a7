package stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * One connected client: reads its requests one after the other and answers each with the
 * messages the client's handlers read, built from what the request carried and the Store.
 */
final class Session implements Runnable {
    /** Log every request (the -v option). */
    static boolean verbose;
    private final Socket socket;
    final Store store;
    private final DataOutputStream out;
    private final String who;
    Store.Account account;
    /** The character in the world, or null before one is played. */
    Store.Hero hero;
    /** The npc whose shop this client has open, or null. */
    private Store.Npc shopNpc;
    /** The level was (re)started: the map's actors go out when the client's scene is set up. */
    private boolean sceneDue;
    /** The jobs of the maps of other kinds. */
    final Maps maps;

    Session(Socket socket, Store store) throws IOException {
        this.socket = socket;
        this.store = store;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        this.who = socket.getRemoteSocketAddress().toString();
        this.maps = new Maps(this, store);
    }

    public void run() {
        log("connected");
        synchronized (store) {
            store.sessions.add(this);
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                Msg.In request = Msg.read(in);
                synchronized (store) {
                    handle(request);
                }
            }
        } catch (EOFException e) {
            log("closed");
        } catch (IOException e) {
            log("closed: " + e.getMessage());
        } finally {
            synchronized (store) {
                leaveWorld();
                store.sessions.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Writes one message to this client; a broken connection is left to the reader to notice. */
    void send(Msg m) {
        if (verbose) {
            log("  -> " + m.command + " (" + m.body().length + " bytes)");
        }
        synchronized (out) {
            try {
                out.write(m.frame());
                out.flush();
            } catch (IOException e) {
                log("send failed: " + e.getMessage());
            }
        }
    }

    private void log(String text) {
        System.out.println("[stand-in " + who + "] " + text);
    }

    private void handle(Msg.In r) throws IOException {
        if (verbose) {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < r.body.length && i < 16; i++) {
                hex.append(String.format(" %02x", r.body[i]));
            }
            log("request " + r.command + " (" + r.body.length + " bytes)" + hex);
        }
        DataInputStream d = r.data;
        switch (r.command) {
        case Cmd.LOGIN:
            login(d.readUTF(), d.readUTF());
            return;
        case Cmd.REQUEST_DATA:
            sendTable(d.readByte());
            return;
        case Cmd.SHIP_REQUEST:
            showCharacter(d.readByte(), d.readShort());
            return;
        case Cmd.PICK: {
            short id = d.readShort();
            d.readByte();
            d.readShort();
            pick(id);
            return;
        }
        case Cmd.ACTION:
            if (d.readByte() == 3) {
                enterWorld();
                Mail.deliver(store, this);
            }
            return;
        case Cmd.REQUEST_IMAGE: {
            int id = d.readInt();
            send(Messages.sprite(id, Png.placeholder(id)));
            return;
        }
        case Cmd.NEW_CHARACTER:
            createCharacter(d.readUTF(), d.readByte(), d.readShort(), d.readShort());
            return;
        default:
            break;
        }
        if (hero == null) {
            log("request " + r.command + " before a character is in the world: ignored");
            return;
        }
        respawnMonsters();
        switch (r.command) {
        case Cmd.REQUEST_MAP: {
            Store.Place to = store.place(d.readShort());
            changeMap(to.id, to.startX, to.startY);
            return;
        }
        case Cmd.START:
        case Cmd.REFRESH:
            // the actors once after each start of the level, their positions any other time
            if (sceneDue) {
                sendScene();
            } else {
                sendPositions();
            }
            Mail.started(store, this);
            return;
        case Cmd.MOVE:
        case Cmd.POSITION:
            move(d.readShort(), d.readShort());
            return;
        case Cmd.SYNC:
            if (sceneDue) {
                sendScene();
            }
            wander();
            maps.sync();
            return;
        case Cmd.JOIN:
            maps.join(d.readShort());
            return;
        case Cmd.BATTLE_STATE:
            maps.battleState(d.readByte());
            return;
        case Cmd.LEAVE_LAIR:
            maps.leaveLair(d.readByte());
            return;
        case Cmd.RACE_KEY:
            maps.raceKey(d.readByte(), d.readByte());
            return;
        case Cmd.RACE_RESULT:
            maps.raceResult(d.readByte(), d.readByte());
            return;
        case Cmd.RESPAWN:
            revive();
            return;
        case Cmd.RESUME:
            Loot.option(this, (byte) 1);
            return;
        case Cmd.ITEM_USE:
            Loot.useItem(this, d.readByte(), d.readShort(), d.readByte());
            return;
        case Cmd.TARGET:
            Loot.pickup(this, d.readShort(), d.readByte());
            return;
        case Cmd.SLOT_KEY:
            Loot.slotKey(this, d.readByte());
            return;
        case Cmd.ACTOR_INFO:
            actorInfo(d.readByte(), d.readShort());
            return;
        case Cmd.INSPECT: {
            d.readByte();
            short id = d.readShort();
            Store.Hero h = store.hero(id);
            if (h != null && h.session != null) {
                send(Messages.details(h));
            } else {
                Looks.monster(this, store, hero.mapId, id);
            }
            return;
        }
        case Cmd.REQUEST_SHOP: {
            short npcId = d.readShort();
            if (!Crafting.greet(store, this, npcId) && !Npcs.openDialog(this, store, npcId)) {
                openShop(npcId);
            }
            return;
        }
        case Cmd.REQUEST_DIALOG: {
            short npcId = d.readShort();
            if (!Npcs.openDialog(this, store, npcId)) {
                openDialog(npcId);
            }
            return;
        }
        case Cmd.DIALOG_REPLY: {
            short dialogId = d.readShort();
            byte option = d.readByte();
            if (!Crafting.dialogReply(store, this, dialogId, option) && !Npcs.dialogReply(this, store, dialogId, option)) {
                dialogReply(dialogId, option);
            }
            return;
        }
        case Cmd.MENU_CHOICE: {
            byte type = d.readByte();
            short id = d.readShort();
            byte option = d.readByte();
            if (!Crafting.upgradeChoice(store, this, type, id, option) && !Npcs.menuChoice(this, store, type, id, option)) {
                log("menu choice: no menu of that kind is open");
            }
            return;
        }
        case Cmd.OPTION_CHOICE: {
            byte option = d.readByte();
            if (!Npcs.option(this, store, option)) {
                Loot.option(this, option);
            }
            return;
        }
        case Cmd.SEARCH:
            Npcs.search(this, store, d.readByte(), d.readUTF());
            return;
        case Cmd.CHALLENGE:
            d.readByte();
            Npcs.challenge(this, store, d.readShort());
            return;
        case Cmd.ITEM_COMMAND: {
            byte panel = d.readByte();
            byte action = d.readByte();
            short id = d.readShort();
            byte kind = d.readByte();
            if (action >= 9) {
                if (panel == Trade.PANEL) {
                    Trade.command(store, this, action, id, kind);
                } else {
                    Crafting.command(store, this, panel, action, id, kind);
                }
                return;
            }
            if (!Npcs.itemCommand(this, store, panel, action, id, kind)) {
                itemCommand(action, id, kind, d.readShort());
            }
            return;
        }
        case Cmd.COMBINE:
            Crafting.combine(store, this, d.readByte(), d.readShort(), d.readShort());
            return;
        case Cmd.SKILL:
            skill(d);
            return;
        case Cmd.CHAT:
            chat(d.readByte(), d.readUTF(), d.readUTF());
            return;
        case Cmd.PARTY:
            Party.show(this, store, d.readByte());
            return;
        case Cmd.INVITE:
            d.readByte();
            Party.invite(this, store, d.readShort());
            return;
        case Cmd.CLAN_COMMAND:
            Clan.command(this, store, d.readByte(), d.readUTF(), d.readInt());
            return;
        case Cmd.MESSAGE_REPLY: {
            byte type = d.readByte();
            int uid = d.readInt();
            if (type == 1) {
                Party.reply(this, store, uid, d.readBoolean());
                return;
            }
            boolean yes = d.readBoolean();
            if (type == 3) {
                Mail.reply(store, this, uid, yes);
                return;
            }
            if (type == 4) {
                Trade.reply(store, this, uid, yes);
                return;
            }
            if (!Friends.reply(this, store, type, uid, yes) && !Npcs.messageReply(this, store, type, uid, yes)) {
                log("reply to a message of type " + type + ": no answer");
            }
            return;
        }
        case Cmd.SETTING:
            Values.setting(this, d.readByte(), d.readByte());
            return;
        case Cmd.ACTION_ID: {
            byte type = d.readByte();
            int id = d.readInt();
            if (!Skills.action(this, type) && !Friends.action(this, store, type, id)) {
                log("request 28 type " + type + ": no answer");
            }
            return;
        }
        case Cmd.REQUEST_ID: {
            byte type = d.readByte();
            int id = d.readInt();
            if (type == 0) {
                Trade.request(store, this, id);
            } else if (!Friends.request(this, store, type, id)) {
                log("request 35 type " + type + ": no answer");
            }
            return;
        }
        case Cmd.ADD_FRIEND:
            Friends.add(this, store, d.readUTF());
            return;
        case Cmd.PING:
        case Cmd.STOP:
        case Cmd.FLUSH:
            return; // nothing to answer
        default:
            log("request " + r.command + " (" + r.body.length + " bytes): no answer");
        }
    }

    // ---- login and characters

    private void login(String user, String password) {
        log("login " + user);
        Store.Account a = store.accounts.get(user);
        if (a == null) {
            a = new Store.Account(user, password);
            store.accounts.put(user, a);
            send(Messages.accountCreated(user, password));
        } else if (!a.password.equals(password)) {
            send(Messages.notice("Wrong password for " + user + "."));
            return;
        }
        account = a;
        send(Messages.serverTime(System.currentTimeMillis()));
        send(Messages.versions());
        send(Messages.characterList(a.heroes));
    }

    private void sendTable(byte type) {
        byte[] table = Tables.table(store, type);
        if (table == null) {
            log("no data table " + type);
            return;
        }
        send(Messages.table(type, table));
    }

    private Store.Hero own(int id) {
        if (account == null) {
            return null;
        }
        for (Store.Hero h : account.heroes) {
            if (h.id == id) {
                return h;
            }
        }
        return null;
    }

    /** The character screen asks about one of the account's characters. */
    private void showCharacter(byte type, short id) {
        Store.Hero h = own(id);
        if (h == null) {
            send(Messages.notice("No such character."));
            return;
        }
        send(Messages.notice(h.name + "\nLevel " + h.level + "\n" + store.place(h.mapId).name));
    }

    private void pick(short id) {
        Store.Hero h = own(id);
        if (h != null) {
            account.chosen = h;
        }
    }

    private void createCharacter(String name, byte kind, short head, short body) {
        if (account == null) {
            return;
        }
        name = name.trim();
        if (name.length() < 3 || name.length() > 12) {
            send(Messages.notice("A name has 3 to 12 letters."));
            return;
        }
        if (store.nameTaken(name)) {
            send(Messages.notice("The name " + name + " is taken."));
            return;
        }
        Store.Hero h = store.newHero(name, kind, head, body);
        account.heroes.add(h);
        account.chosen = h;
        log("new character " + name + " (" + h.id + ")");
        send(Messages.characterList(account.heroes));
    }

    // ---- the world

    private void enterWorld() {
        if (account == null || account.heroes.isEmpty()) {
            return;
        }
        Store.Hero h = account.chosen != null ? account.chosen : account.heroes.get(0);
        if (h.session != null && h.session != this) {
            h.session.leaveWorld();
        }
        leaveWorld();
        hero = h;
        h.session = this;
        log(h.name + " enters map " + h.mapId);
        send(Messages.hero(h));
        sendMap();
        send(Messages.money(h));
        send(Messages.gold(h));
        send(Messages.bag(h));
        Crafting.enter(store, this);
        send(Messages.attack(h));
        for (short id : h.selfSkills) {
            send(Skills.entry(Skills.byId(id), h, 0));
        }
        Clan.enter(this, store);
        Values.enter(this);
        Quests.sendAll(this, store);
    }

    /**
     * The map and the start of the level; the client then sets the scene up and asks for the
     * actors (start), which it gets from sendScene.
     */
    private void sendMap() {
        Store.Place p = store.place(hero.mapId);
        maps.arm(p);
        send(Messages.map(p, hero));
        if (maps.startsLevel()) {
            startLevel();
        }
    }

    void startLevel() {
        send(Messages.level(hero));
        sceneDue = true;
        tellView();
    }

    /** The hero goes to another map (an exit it walked onto, or the map it asked for). */
    void changeMap(short mapId, int x, int y) {
        Store.Place to = store.place(mapId);
        tellOthersGone(store.place(hero.mapId), Values.WALK_OFF);
        maps.leave(store.place(hero.mapId), to);
        log(hero.name + " goes to map " + to.id);
        hero.mapId = to.id;
        hero.x = x;
        hero.y = y;
        sendMap();
        Mail.mapChanged(store, this);
    }

    /** Everyone else on the map: the monsters (spawned), the npcs and the other players in view. */
    private void sendScene() {
        sceneDue = false;
        Store.Place p = store.place(hero.mapId);
        send(Messages.wear(hero));
        for (Store.Monster m : p.monsters) {
            if (m.alive()) {
                send(Messages.monster(m));
            }
        }
        Msg others = Messages.actors();
        for (Store.Npc n : p.npcs) {
            Messages.actor(others, 2, n.id, n.x, n.y);
        }
        for (Store.Hero h : store.heroesOn(hero.mapId)) {
            if (hero.sees.contains(h.id)) {
                Messages.actor(others, 0, h.id, h.x, h.y);
            }
        }
        send(others);
        maps.scene(p);
    }

    /** Where everyone on the map stands now (of the other players, those in view). */
    private void sendPositions() {
        Store.Place p = store.place(hero.mapId);
        Msg all = Messages.actors();
        for (Store.Monster m : p.monsters) {
            if (m.alive()) {
                Messages.actor(all, 1, m.id, m.x, m.y);
            }
        }
        for (Store.Npc n : p.npcs) {
            Messages.actor(all, 2, n.id, n.x, n.y);
        }
        for (Store.Hero h : store.heroesOn(hero.mapId)) {
            if (h == hero || hero.sees.contains(h.id)) {
                Messages.actor(all, 0, h.id, h.x, h.y);
            }
        }
        send(all);
    }

    /**
     * Details of an actor the client met on the map. The client names the kind it expects (1 a
     * monster, 2 an npc, 0 a player) but asks with kind 0 for npcs too, so the id decides: the
     * stand-in's heroes, npcs and monsters have ids of their own.
     */
    private void actorInfo(byte kind, short id) {
        Store.Monster m = store.monster(store.place(hero.mapId), id);
        if (m != null) {
            send(Messages.monsterInfo(m));
            return;
        }
        Store.Npc n = store.npc(id);
        if (n != null) {
            send(Messages.npcInfo(n));
            send(Messages.wear(n));
            return;
        }
        Store.Hero h = store.hero(id);
        if (h != null && h.session != null) {
            send(Messages.playerInfo(h));
            send(Messages.wear(h));
            Clan.tellAbout(this, store, h);
        }
    }

    /**
     * The hero walked: the others on the map in whose view it stands see it, and the monsters
     * close by step toward it.
     */
    private void move(short x, short y) {
        if (maps.rideOver(x, y)) {
            return;
        }
        Store.Place p = store.place(hero.mapId);
        if (!p.walkable(x, y)) {
            // off the walkable ground: put the hero back where the server has it
            send(Messages.actor(Messages.actors(), 0, hero.id, hero.x, hero.y));
            return;
        }
        hero.x = x;
        hero.y = y;
        for (Store.Exit e : p.exits) {
            if (Math.abs(e.x - x) < 36 && Math.abs(e.y - y) < 36) {
                changeMap(e.toMap, e.toX, e.toY);
                return;
            }
        }
        tellView();
        Msg chase = Messages.actors();
        boolean any = false;
        for (Store.Monster m : p.monsters) {
            int dx = x - m.x;
            int dy = y - m.y;
            int dist = Math.abs(dx) + Math.abs(dy);
            if (m.alive() && dist < 160 && dist > 40) {
                // up to two tiles closer, stopping short of the hero
                int nx = m.x + Integer.signum(dx) * Math.max(0, Math.min(Math.abs(dx) - 20, 48));
                int ny = m.y + Integer.signum(dy) * Math.min(Math.abs(dy), 24);
                if (p.walkable(nx, ny)) {
                    m.x = nx;
                    m.y = ny;
                    Messages.actor(chase, 1, m.id, m.x, m.y);
                    any = true;
                }
            }
        }
        if (any) {
            tellMap(chase);
        }
    }

    /** Now and then (the client's sync) the monsters that are not chasing anyone roam. */
    private void wander() {
        Store.Place p = store.place(hero.mapId);
        Msg roam = Messages.actors();
        boolean any = false;
        for (Store.Monster m : p.monsters) {
            if (!m.alive() || store.random.nextInt(3) != 0) {
                continue;
            }
            int nx = m.homeX + (store.random.nextInt(5) - 2) * Store.TILE;
            int ny = m.homeY + (store.random.nextInt(3) - 1) * Store.TILE;
            if (p.walkable(nx, ny)) {
                m.x = nx;
                m.y = ny;
                Messages.actor(roam, 1, m.id, m.x, m.y);
                any = true;
            }
        }
        if (any) {
            tellMap(roam);
        }
    }

    /**
     * The hero's attack reached its targets: each monster hit loses hp (the client shows the
     * change), and one that falls gives the hero exp and comes back later under a new id.
     */
    private void skill(DataInputStream d) throws IOException {
        short skillId = d.readShort();
        int count = d.readByte();
        Skills.Skill used;
        if (hero.hp <= 0 || (used = Skills.cast(this, skillId)) == null) {
            return;
        }
        Store.Place p = store.place(hero.mapId);
        for (int i = 0; i < count; i++) {
            short id = d.readShort();
            byte kind = d.readByte();
            if (kind == 0) {
                Skills.onPlayer(store, used, id);
            }
            if (kind != 1) {
                continue;
            }
            Store.Monster m = store.monster(p, id);
            if (m == null || !m.alive()) {
                continue;
            }
            int damage = Store.attack(hero) + store.random.nextInt(6) + Skills.power(hero, used);
            m.hp = Math.max(0, m.hp - damage);
            tellMap(Messages.hp(m.id, 1, m.hp, m.type.maxHp));
            if (m.hp > 0) {
                maps.struck(p, m);
                strikeBack(m);
                continue;
            }
            m.respawnAt = System.currentTimeMillis() + Store.RESPAWN_MS;
            tellMap(Messages.die(hero.id, 0, m.id, 1, hero.level));
            Loot.drop(this, m);
            gainExp(m.type.exp);
            Quests.killed(this, store, m.type);
            maps.struck(p, m);
        }
    }

    /** A monster that survived a hit hits back for a little. */
    private void strikeBack(Store.Monster m) {
        int damage = Math.max(1, 3 + m.type.level * 4 - Store.defense(hero) + store.random.nextInt(3));
        hero.hp = Math.max(0, hero.hp - damage);
        tellMap(Messages.hp(hero.id, 0, hero.hp, hero.maxHp));
        if (hero.hp == 0) {
            tellMap(Messages.die(m.id, 1, hero.id, 0, 0));
            maps.fell(store.place(hero.mapId));
        }
    }

    private void gainExp(int gained) {
        hero.exp += gained;
        hero.money += gained / 2;
        send(Messages.money(hero));
        send(Messages.gold(hero));
        while (hero.exp >= Store.expToLevel(hero.level)) {
            hero.exp -= Store.expToLevel(hero.level);
            hero.level++;
            hero.maxHp += 20;
            hero.maxMp += 10;
            hero.hp = hero.maxHp;
            hero.mp = hero.maxMp;
            send(Messages.channel("System", hero.name + " reached level " + hero.level + "."));
            send(Messages.hp(hero.id, 0, hero.hp, hero.maxHp));
        }
        send(Messages.exp(hero, gained));
    }

    /** Fallen monsters whose time is up stand again at home under a new id. */
    private void respawnMonsters() {
        long now = System.currentTimeMillis();
        for (Store.Place p : store.places.values()) {
            for (Store.Monster m : p.monsters) {
                if (!m.alive() && now >= m.respawnAt) {
                    m.respawnAt = 0;
                    m.id = store.newMonsterId();
                    m.hp = m.type.maxHp;
                    m.x = m.homeX;
                    m.y = m.homeY;
                    for (Store.Hero h : store.heroesOn(p.id)) {
                        if (!h.session.sceneDue) {
                            h.session.send(Messages.monster(m));
                        }
                    }
                }
            }
        }
    }

    /** The fallen hero comes back at the map's start with full hp. */
    void revive() {
        if (hero.hp > 0) {
            return;
        }
        Store.Place p = store.place(hero.mapId);
        hero.hp = hero.maxHp;
        hero.mp = hero.maxMp;
        hero.x = p.startX;
        hero.y = p.startY;
        startLevel();
    }

    // ---- npcs: dialog and shop

    private static final int ANSWER_BUY = 0;
    private static final int ANSWER_ASK = 1;
    private static final int ANSWER_BYE = 2;

    private void openDialog(short npcId) {
        Store.Npc n = store.npc(npcId);
        if (n == null) {
            return;
        }
        send(Messages.dialog(npcId, n.name, n.greeting, new String[] { "Buy", "Ask about the island", "Goodbye" },
                new int[] { ANSWER_BUY, ANSWER_ASK, ANSWER_BYE }));
    }

    /** Answers the button the player chose in an npc dialog (the dialog id is the npc's id). */
    private void dialogReply(short dialogId, byte option) {
        Store.Npc n = store.npc(dialogId);
        if (n == null) {
            return;
        }
        if (option == ANSWER_BUY) {
            openShop(dialogId);
        } else if (option == ANSWER_ASK) {
            Store.Place p = store.place(hero.mapId);
            int alive = 0;
            for (Store.Monster m : p.monsters) {
                if (m.alive()) {
                    alive++;
                }
            }
            send(Messages.dialog(dialogId, n.name, "This is " + p.name + ". " + alive
                    + " creatures roam around here, " + hero.name + ". Mind your hp.", new String[] { "Buy", "Goodbye" },
                    new int[] { ANSWER_BUY, ANSWER_BYE }));
        }
    }

    private void openShop(short npcId) {
        Store.Npc n = store.npc(npcId);
        if (n != null) {
            shopNpc = n;
            send(Messages.shop(n));
        }
    }

    /** Buying a potion from the open shop, using a potion, or showing a shop tab again. */
    private void itemCommand(byte action, short id, byte kind, short amount) {
        Store.Potion potion = kind == Loot.POTION ? store.potion(id) : null;
        if (action == 3) {
            if (shopNpc != null) {
                send(Messages.shop(shopNpc));
            }
        } else if (action == 1 && potion != null && shopNpc != null) {
            int count = Math.max(1, amount);
            if (hero.money < potion.price * count) {
                send(Messages.notice("Not enough gold: " + potion.name + " costs " + potion.price + "."));
                return;
            }
            hero.money -= potion.price * count;
            Integer had = hero.bag.get(id);
            int now = (had == null ? 0 : had) + count;
            hero.bag.put(id, now);
            send(Messages.money(hero));
            send(Messages.gold(hero));
            send(Messages.bagItem(id, now));
            send(Messages.channel("System", "Bought " + count + " " + potion.name + "."));
        } else if (action == 2 && potion != null) {
            Loot.useItem(this, (byte) 0, id, (byte) Loot.POTION);
        }
    }

    // ---- chat

    /**
     * A line the player typed (the client has logged it already): said aloud on the map, the
     * others see it over the hero's head and in their chat; to a named player it is a whisper.
     */
    private void chat(byte channel, String to, String text) {
        text = text.trim();
        if (text.length() == 0) {
            return;
        }
        if (to.length() > 0) {
            for (Session s : store.sessions) {
                if (s.hero != null && s.hero.name.equalsIgnoreCase(to)) {
                    s.send(Messages.channel("Whisper", hero.name + ": " + text));
                    return;
                }
            }
            send(Messages.channel("System", to + " is not online."));
            return;
        }
        if (channel == 2) {
            send(Messages.channel("System", "You are not in a clan."));
            return;
        }
        tellOthers(Messages.say(hero.id, 0, text));
    }

    // ---- others on the map

    void tellMap(Msg m) {
        for (Store.Hero h : store.heroesOn(hero.mapId)) {
            h.session.send(m);
        }
    }

    private void tellOthers(Msg m) {
        for (Store.Hero h : store.heroesOn(hero.mapId)) {
            if (h != hero) {
                h.session.send(m);
            }
        }
    }

    /** The others on the map see this hero leave (how: Values.LOGOUT or WALK_OFF). */
    private void tellOthersGone(Store.Place p, int how) {
        List<Store.Hero> others = new ArrayList<Store.Hero>(store.heroesOn(p.id));
        others.remove(hero);
        for (Store.Hero h : others) {
            h.sees.remove(hero.id);
            h.session.send(Values.leave(hero, how));
        }
        hero.sees.clear();
    }

    /**
     * How far (pixels, each way) a hero's view reaches: the README's 320 x 480 window shows 160
     * to each side of the hero and at least 160 above and below it (the camera keeps the hero two
     * thirds down the screen, BaseScreen.view within the map); a tile less leaves room for the
     * camera's easing. Only an actor in the client's view moves there (Npc.update).
     */
    private static final int VIEW = 160 - Store.TILE;

    private static boolean inView(Store.Hero watcher, Store.Hero h) {
        return Math.abs(h.x - watcher.x) <= VIEW && Math.abs(h.y - watcher.y) <= VIEW;
    }

    /**
     * The hero stands at a new place: each other hero on the map in whose view it stands sees it
     * there, and the other heroes that come into or leave its own view are sent or taken off.
     */
    private void tellView() {
        for (Store.Hero h : store.heroesOn(hero.mapId)) {
            if (h != hero) {
                view(h, hero, true);
                view(hero, h, false);
            }
        }
    }

    /**
     * Whether the watcher's client is shown h: h coming into its view is sent as a new player at
     * its place (and at each new place while it stays, when moved), h leaving it is taken off the
     * watcher's map as a player who leaves (3; LOGOUT takes it off without a walk or an effect).
     */
    private static void view(Store.Hero watcher, Store.Hero h, boolean moved) {
        if (!inView(watcher, h)) {
            if (watcher.sees.remove(h.id)) {
                watcher.session.send(Values.leave(h, Values.LOGOUT));
            }
        } else if (watcher.sees.add(h.id) || moved) {
            watcher.session.send(Messages.actor(Messages.actors(), 0, h.id, h.x, h.y));
        }
    }

    private void leaveWorld() {
        if (hero != null && hero.session == this) {
            Party.leave(store, hero);
            Trade.leave(store, hero);
            tellOthersGone(store.place(hero.mapId), Values.LOGOUT);
            hero.session = null;
        }
        hero = null;
    }
}
