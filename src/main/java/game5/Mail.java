/*
 * A message record for the inbox, plus static helpers that create or merge incoming messages and
 * find them again. addOrUpdate merges by sender and type into Commander.inbox, sets a priority per
 * type, and shows a HUD notice only for newly created entries. activate later turns an entry into
 * a posted prompt whose commands depend on the type. Types 2 and 5 follow their own rules for the
 * new flag and for what is stored.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import game5.com.silvershield.onepiece.Packet;

public final class Mail
{

    public final void setInfo(String sn, short spt, byte sm, byte cl)
    {
        sender = sn;
        itemId = spt;
        readState = sm;
        category = cl;
    }

    public final void setPosition(int x, int y, int p)
    {
        originX = x;
        originY = y;
        slot = p;
    }

    /**
     * An existing entry with the same sender and type is reused. In that case messageId is
     * ignored, and the body and timestamp overwrite the old ones. World.refresh runs in every
     * case.
     */
    public static void addOrUpdate(int messageId, byte type, String senderName, String messageBody, int expiry)
    {
        boolean isNew = false;
        Mail m = findByName(senderName, type);
        if(m == null)
        {
            isNew = true;
            m = new Mail(messageId);
        }
        m.mailType = type;
        m.sender = senderName;
        // Merged entries are marked new as well; only the type 2 branch may clear this flag.
        m.isNew = true;
        m.body = messageBody;
        m.timestamp = expiry;
        if(m.mailType == 0)
        {
            m.priority = 1;
            if(isNew)
                Hud.show(m);
        } else
        if(m.mailType == 1)
        {
            m.priority = 2;
            if(isNew)
                Hud.show(m);
        } else
        if(m.mailType == 2)
        {
            m.priority = 0;
            m.isNew = false;
            // A type 2 message from the system sender, or one with an empty body, stays not new
            // and never shows a HUD notice.
            if(senderName.compareTo(Strings.systemName) != 0 && messageBody.length() > 0)
            {
                if(isNew)
                    Hud.show(m);
                m.isNew = true;
            }
        } else
        if(m.mailType == 3)
        {
            m.priority = 3;
            if(isNew)
                Hud.show(m);
        } else
        if(m.mailType == 4)
        {
            m.priority = 4;
            if(isNew)
                Hud.show(m);
        } else
        if(m.mailType == 5)
        {
            m.priority = 2;
            // The prompt text is the sender name followed directly by the body. The list body
            // becomes the sender name, cut to its first 15 characters when it is longer than 16: a
            // 20-character name keeps 15, a 16-character name stays whole.
            m.message = new StringBuffer(String.valueOf(senderName)).append(messageBody).toString();
            m.body = senderName;
            if(m.body.length() > 16)
                m.body = m.body.substring(0, 15);
            // Because sender is replaced here, a later findByName with the original name does not
            // match this entry, so each such notice is added as a new entry.
            m.sender = Strings.noticeTitle;
            if(isNew)
                Hud.show(m);
        } else
        if(m.mailType == 6)
        {
            m.priority = 5;
            if(isNew)
                Hud.show(m);
        }
        // Only new entries are appended; merged ones are already in the inbox.
        if(isNew)
            Commander.inbox.add(m);
        World.refresh();
    }

    /**
     * Linear search by uid that returns the first match or null. Every element of the list must be
     * a Mail, or the cast throws.
     */
    public static Mail findById(int id, Packet l)
    {
        for(int i = 0; i < l.size(); i++)
        {
            Mail m = (Mail)l.get(i);
            if(m.uid == id)
                return m;
        }

        return null;
    }

    /**
     * Clears the new flag and refreshes the world, then posts a prompt whose commands depend on
     * mailType. Every prompt ends with a close command.
     */
    public final void activate()
    {
        if(isNew)
            isNew = false;
        World.refresh();
        Packet op = new Packet();
        switch(mailType)
        {
        case 0:
            op.add(Game.commands.accept);
            op.add(Game.commands.close);
            Game.post((new StringBuffer(String.valueOf(sender))).append(" ").append(Strings.requestPrompt).toString(), op, true);
            break;

        case 1:
            op.add(Game.commands.join);
            op.add(Game.commands.close);
            Game.post((new StringBuffer(String.valueOf(sender))).append(Strings.invitePrompt).toString(), op, true);
            break;

        case 3:
            op.add(ItemMenu.inspect);
            op.add(Game.commands.trade);
            op.add(Game.commands.close);
            // The offer prompt fills the format with the sender and the stored timestamp converted
            // to text.
            String msg = GameMidlet.format(Strings.offerFormat, new String[] {
                sender, (new StringBuffer()).append(timestamp).toString()
            });
            Game.post(msg, op, true);
            break;

        case 4:
            op.add(Game.commands.view);
            op.add(Game.commands.close);
            Game.post((new StringBuffer(String.valueOf(sender))).append(" ").append(Strings.challengePrompt).toString(), op, true);
            break;

        case 6:
            op.add(Game.commands.confirm);
            op.add(Game.commands.close);
            Game.post((new StringBuffer(String.valueOf(sender))).append(Strings.groupPrompt).toString(), op, true);
            break;

        case 5:
            op.add(Game.commands.open);
            op.add(Game.commands.close);
            Game.post(message, op, true);
            break;

        case 2:
            // Type 2 does nothing while the chat screen is current. Otherwise, key mode with a
            // non-system sender gets a reply or close prompt. Touch mode, or the system sender,
            // opens the chat screen directly and returns to the screen that was current.
            if(Game.currentScreen != Game.chatScreen)
            {
                if(!Game.touchMode && sender.compareTo(Strings.systemName) != 0)
                {
                    op.add(Game.commands.reply);
                    op.add(Game.commands.close);
                    Game.post((new StringBuffer(String.valueOf(Strings.chatPrompt))).append(" ").append(sender).toString(), op, true);
                    return;
                }
                Game.chatScreen.open(sender, "", "", (byte)0, true);
                Game.chatScreen.setReturnScreen(Game.currentScreen);
                return;
            } else
            {
                return;
            }
        }
    }

    /**
     * Matches both sender and type, so one sender can hold one entry of each type in
     * Commander.inbox.
     */
    public static Mail findByName(String name, byte mailType)
    {
        for(int i = 0; i < Commander.inbox.size(); i++)
        {
            Mail m = (Mail)Commander.inbox.get(i);
            if(m.sender.compareTo(name) == 0 && m.mailType == mailType)
                return m;
        }

        return null;
    }

    /**
     * Types 3 to 6 and any unknown value share the other label.
     */
    public static String typeName(byte t)
    {
        if(t == 0)
            return Strings.requestTypeName;
        if(t == 1)
            return Strings.inviteTypeName;
        if(t == 2)
            return Strings.chatTypeName;
        else
            return Strings.otherTypeName;
    }

    /**
     * Only uid comes from the caller. slot stays -1 until setPosition assigns one.
     */
    public Mail(int messageId)
    {
        isNew = false;
        isSelected = false;
        count = 0;
        readState = 0;
        lastIndex = -1;
        uid = messageId;
        slot = -1;
    }

    public short itemId;
    public short category;
    public String sender;
    public String body;
    public byte mailType;
    public byte priority;
    public byte status;
    public short boxWidth;
    public short boxHeight;
    public short boxFrame;
    public int pageNumber;
    public int visibleRows;
    public int rowHeight;
    /**
     * Set from the expiry argument and shown in the type 3 prompt.
     */
    private int timestamp;
    public int uid;
    public int originX;
    public int originY;
    public int sortOrder;
    public int slot;
    public byte readState;
    public byte lastIndex;
    public boolean isNew;
    public boolean isSelected;
    public int count;
    /**
     * Filled only for type 5, and posted as that prompt's text.
     */
    private String message;
}
