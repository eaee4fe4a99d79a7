package game3;

/**
 * One line of the chat log: its text, who sent it (-1 or 0 for the server), the channel it came
 * on and its style (0 server notice, 1 player chat, 7 a notice shown across the screen).
 */
public final class ChatLine {
    public String text;
    public String channel;
    public int senderId;
    public int style;
    public long time;

    public ChatLine(String text, int senderId, int channel, int style) {
        this.text = text;
        this.senderId = senderId;
        // Channel 0 leaves the channel null. addLine later sets the channel name.
        this.channel = channel == 0 ? null : String.valueOf(channel);
        this.style = style;
        // The line is stamped with the game time when it is made, not when it is shown.
        this.time = Game.time;
    }
}
