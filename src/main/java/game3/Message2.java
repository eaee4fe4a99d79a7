package game3;

/**
 * One entry of a clan tab: a chat line or a log line, with who wrote it and when. New entries are
 * unread until the clan screen shows them.
 */
public final class Message2 {
    public short level;
    public String text;
    public String sender;
    public String role;
    /** 0 a member, 1 the player, 2 a clan notice, 3 the system, 5 a rank change, 9 the log. */
    public byte type;
    public byte flag;
    public short senderId;
    public long time;
    public boolean unread;

    public Message2(short level, String text, String sender, String role, byte type, byte flag, short senderId, long time) {
        this.level = level;
        this.text = text;
        this.sender = sender;
        this.role = role;
        this.type = type;
        this.flag = flag;
        this.senderId = senderId;
        this.time = time;
        // Every entry starts unread; the clan screen clears the flag once it shows the entry.
        this.unread = true;
    }
}
