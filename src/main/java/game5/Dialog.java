/*
 * An Actor built with type byte 5, whose chat lines are queued as Chat entries. It draws the base
 * actor and then an extra pass, and it loads its image from the dialog layer.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;

public final class Dialog extends Actor
{
    public Dialog(byte index, short actorId, String text)
    {
        super((byte) 5, actorId, actorId, text, (byte) 0);
        style = 2;
        lineCount = 1;
        this.text = text;
    }

    public final void sendChat(String text, byte chatType, byte fadeTime)
    {
        chats.add(new Chat(-1, 0, text, chatType, fadeTime));
    }

    public final void draw(Graphics g, int blocked, int drawX, int drawY)
    {
        super.draw(g, blocked, drawX, drawY);
        drawExtra(g, blocked, drawX, drawY);
    }

    public final Spawn loadImage()
    {
        Spawn spr = null;
        try
        {
            // On any exception the stack trace is printed and null is returned, so callers must
            // allow for a null Spawn.
            spr = Display2.load(imageId, Display2.dialogLayer, (short)6000);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return spr;
    }
}
