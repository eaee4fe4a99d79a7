/*
 * Counts a number of seconds down against Game.time and draws what remains as text. setSeconds
 * sets the count and the reference time, and tick subtracts elapsed whole seconds by dividing the
 * gap by 1000. The two draw methods format the value with a separator that blinks with Game.tick.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

public final class CountdownTimer
{
    public int seconds = 0;
    private long lastTick = 0L;
    public String label = "";
    public byte style = 0;

    public int minWidth = 0;
    public int maxWidth = 0;

    public final void setSeconds(int paramInt)
    {
        this.seconds = paramInt;
        this.lastTick = Game.time;
    }

    public final void tick()
    {
        if (this.seconds > 0)
        {
            // catch up on whole seconds missed since the last tick
            if (Game.time - this.lastTick > 2000L)
            {
                short i;
                // E.g. a 3500 gap takes off 3 seconds and moves lastTick on by 3000, leaving 500,
                // so the single-step check below does nothing; the count can drop below zero here.
                this.seconds -= (i = (short)(int)((Game.time - this.lastTick) / 1000L));
                this.lastTick += i * 1000;
            }

            if (Game.time - this.lastTick > 1000L)
            {
                this.seconds -= 1;
                this.lastTick += 1000L;
            }
        }
    }

    public final void drawText(Canvas g, Fonts localFont, int x, int y, int paramInt)
    {
        int i = 0;
        // Negative counts are shown as zero.
        if (this.seconds > 0) i = this.seconds;
        localFont.drawString(g, formatTime(i), x, y, 2);
    }

    public final void drawClock(Canvas g, Fonts localFont, int x, int y, int paramInt)
    {
        // An hour or more shows hours and minutes as two padded fields drawn separately; e.g. 3725
        // seconds gives 62 minutes, drawn as "01" and "02".
        if (this.seconds >= 3600)
        {
            String str = "";
            int k = this.seconds / 60;
            int m = k / 60;
            int n = k % 60;

            if (m < 10) str = new StringBuffer().append(str).append("0").append(m).toString();
            else str = new StringBuffer().append(str).append(m).toString();

            localFont.drawString(g, str, x, y, 0);
            int i1 = localFont.stringWidth(str);

            // blinking separator
            if (Game.tick % 25 < 20)
            {
                localFont.drawString(g, ":", x + i1 + 1, y, 0);
            }

            str = "";
            if (n < 10) str = new StringBuffer().append(str).append("0").append(n).toString();
            else str = new StringBuffer().append(str).append(n).toString();
            localFont.drawString(g, str, x + i1 + 4, y, 0);
        }
        else
        {
            localFont.drawString(g, formatTime(this.seconds), x, y, 0);
        }
    }

    private static String formatTime(int paramInt)
    {
        String str = "";
        // Hours are not padded, and the separator is a space for 5 of every 25 ticks; e.g. 3725
        // gives "1:02" or "1 02".
        if (paramInt >= 3600)
        {
            int i;
            str = new StringBuffer().append(str).append(i = paramInt / 60 / 60).toString();

            str = Game.tick % 25 < 20 ? new StringBuffer().append(str).append(":").toString() : new StringBuffer().append(str).append(" ").toString();
            if ((i = paramInt / 60 % 60) < 10) str = new StringBuffer().append(str).append("0").append(i).toString();
            else str = new StringBuffer().append(str).append(i).toString();
        }
        else
        {
            // Below an hour, minutes are padded to two digits: 5 gives "00:05", 75 gives "01:15"
            // and 725 gives "12:05".
            if (paramInt < 60) str = new StringBuffer().append(str).append("00").toString();
            else if (paramInt < 600) str = new StringBuffer().append(str).append("0").append(paramInt / 60).toString();
            else str = new StringBuffer().append(str).append(paramInt / 60).toString();

            if (paramInt % 60 < 10) str = new StringBuffer().append(str).append(":0").append(paramInt % 60).toString();
            else str = new StringBuffer().append(str).append(":").append(paramInt % 60).toString();
        }
        return str;
    }
}
