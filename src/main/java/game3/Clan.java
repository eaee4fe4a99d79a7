package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * The clan of a player: the hero's own clan with all its data (members, chat log, skills,
 * scores), or another player's clan with its id, level and the player's rank in it.
 */
public final class Clan {
    public short id;
    public String name;
    public short level;
    public byte memberRank;
    public String leader;
    public short memberCount;
    public int funds;
    public int experience;
    public byte emblem;
    public byte emblemColor;
    public int points;
    public String notice;
    // what the hero may do in the clan
    public byte permission;
    public short skillLevel;
    public short skillPoints;
    public short[] skillTimers;
    public byte tier;
    public int weeklyScore;
    public int totalScore;
    // the members (Message) and the clan chat (Message)
    public EntityList members;
    public EntityList chatLog;

    public Clan(short id, String name) {
        this.id = id;
        this.name = name;
        // Leader and notice start empty rather than null.
        this.leader = "";
        this.notice = "";
        // There are always five skill timers.
        this.skillTimers = new short[5];
        this.members = new EntityList();
        this.chatLog = new EntityList();
    }

    public Clan(short id, short level, byte memberRank) {
        // Another player's clan has an empty name and carries only id, level and rank.
        this(id, "");
        this.level = level;
        this.memberRank = memberRank;
    }
}
