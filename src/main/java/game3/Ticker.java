package game3;

/**
 * A line of text the server runs across the top of the map for a number of seconds (BarDraw's
 * primary and secondary lines).
 */
public final class Ticker {
    public String text;
    public byte mode;
    public byte style;
    public byte position;
    // Horizontal scroll of the text, in pixels from the right edge.
    public int scroll;
    private long endTime;

    public Ticker() {
        this.text = "";
    }

    /**
     * Shows the line for this many seconds from now, starting again at the right edge.
     */
    public final void setDuration(final int seconds) {
        // The sum is done in long, so a large count of seconds does not overflow int. For example,
        // 5 seconds at Game.time 1000 gives endTime 6000.
        this.endTime = Game.time + seconds * 1000L;
        this.scroll = 0;
    }

    /**
     * Empties the line, as when a new session starts.
     */
    public final void reset() {
        this.text = "";
        this.scroll = 0;
        this.endTime = 0L;
    }

    public final boolean isActive() {
        // A null or empty text is never active, even before endTime. After reset, endTime 0 also
        // keeps the line inactive.
        return this.text != null && this.text.length() > 0 && Game.time < this.endTime;
    }
}
