/*
 * Holds one inbox notification, together with the static helpers that store, look up and open them
 * in GameState.messageList. receive merges by name and kind: an existing entry is updated in
 * place, and a new one is appended and, for most kinds, passed to Camera.add. open marks the entry
 * read and builds a dialog with command icons chosen by kind. findById searches any group by id.
 */
package game2;

import game2.com.silvershield.onepiece.GameMidlet;
import game2.com.silvershield.onepiece.Group;

public final class Message {
    public int id;
    
    public byte category = 0;
    
    public byte index = -1;
    
    public String name;
    
    public String detail;
    
    public String description;
    
    public boolean unread = false;
    
    public byte kind;
    
    public byte status;
    
    public int xPos;
    
    public int yPos;
    
    public short itemId;
    
    public short cost;
    
    public byte rarity;
    
    public int level;
    
    public short weight;
    
    public short price;
    
    public short duration;
    
    public int count;
    
    public short param;
    
    public int tab;
    
    public int slot;
    
    public boolean hidden = false;
    
    /**
     * Full text of a kind 5 mail, built by receive and shown by open.
     */
    private String text;
    
    public int state = 0;
    
    public int timer;
    
    /**
     * Amount given to receive, shown in the kind 3 gift prompt.
     */
    private int amount;

    public Message(int id) {
        this.id = id;
        // yPos stays -1 until setPosition is called.
        this.yPos = -1;
    }

    public final void setInfo(String name, short itemId, byte category, byte param) {
        this.name = name;
        this.itemId = itemId;
        this.category = category;
        this.param = param;
    }

    public final void setPosition(int tab, int xPos, int yPos) {
        this.tab = tab;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public static void receive(int id, byte kind, String name, String detail, int amount) {
        Message message = findByName(name, kind);
        boolean created = false;
        // An entry is reused only when both its name and its kind match. Otherwise a new one is
        // made with the given id.
        if (message == null) {
            message = new Message(id);
            created = true;
        }
        message.kind = kind;
        message.name = name;
        message.unread = true;
        message.detail = detail;
        message.amount = amount;
        // Status follows kind: 0 gives 1, 1 gives 2, 2 gives 0, 3 gives 3, 4 gives 4, 5 gives 2
        // and 6 gives 5. Any other kind keeps its status, and the new entry is not passed to
        // Camera.
        if (message.kind == 0) {
            message.status = 1;
            if (created) {
                Camera.add(message);
            }
        } else if (message.kind == 1) {
            message.status = 2;
            if (created) {
                Camera.add(message);
            }
        } else if (message.kind == 2) {
            message.status = 0;
            message.unread = false;
            // A kind 2 entry stays read and is not passed to Camera unless the sender differs from
            // Strings.systemName and detail is non-empty. It is still appended to the list when
            // new.
            if (name.compareTo(Strings.systemName) != 0 && detail.length() > 0) {
                if (created) {
                    Camera.add(message);
                }
                message.unread = true;
            }
        } else if (message.kind == 3) {
            message.status = 3;
            if (created) {
                Camera.add(message);
            }
        } else if (message.kind == 4) {
            message.status = 4;
            if (created) {
                Camera.add(message);
            }
        } else if (message.kind == 5) {
            message.status = 2;
            // The dialog text is name followed by detail. Detail becomes the name, cut to its
            // first 15 characters when it is longer than 16. For example, a 20-character name
            // keeps 15. The stored name becomes Strings.mailTitle, so findByName matches a kind 5
            // entry only by that title.
            message.text = new StringBuffer(String.valueOf(name)).append(detail).toString();
            message.detail = name;
            if (message.detail.length() > 16) {
                message.detail = message.detail.substring(0, 16 - 1);
            }
            message.name = Strings.mailTitle;
            if (created) {
                Camera.add(message);
            }
        } else if (message.kind == 6) {
            message.status = 5;
            if (created) {
                Camera.add(message);
            }
        }
        if (created) {
            GameState.messageList.add(message);
        }
        // The screen is refreshed whether the entry is new or updated.
        GameScreen.refresh();
    }

    public static Message findById(int id, Group group) {
        // Returns the first entry in the group with this id, or null when none has it.
        for (int i = 0; i < group.size(); i++) {
            Message message = (Message) group.get(i);
            if (message.id == id) {
                return message;
            }
        }
        return null;
    }

    public final void open() {
        if (this.unread) {
            this.unread = false;
        }
        GameScreen.refresh();
        Group commands = new Group();
        switch (this.kind) {
        case 0:
            commands.add(Game.icons.acceptIcon);
            commands.add(Game.icons.closeIcon);
            Game.showDialog(new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.friendSuffix).toString(),
                    commands, true);
            break;
        case 1:
            commands.add(Game.icons.joinIcon);
            commands.add(Game.icons.closeIcon);
            Game.showDialog(
                    new StringBuffer(String.valueOf(this.name)).append(Strings.inviteSuffix).toString(), commands,
                    true);
            break;
        case 2:
            // Kind 2 does nothing while the messages screen is showing. On wide screens, a sender
            // other than the system gets a chat dialog. Otherwise the messages screen opens
            // directly and remembers the current screen to return to.
            if (Game.screen != Game.messages) {
                if (!Game.compact && this.name.compareTo(Strings.systemName) != 0) {
                    commands.add(Game.icons.chatIcon);
                    commands.add(Game.icons.closeIcon);
                    Game.showDialog(new StringBuffer(String.valueOf(Strings.chatPrefix)).append(" ").append(this.name).toString(),
                            commands, true);
                } else {
                    Game.messages.open(this.name, "", "", (byte) 0, true);
                    Game.messages.setPrevious(Game.screen);
                }
            }
            break;
        case 3:
            commands.add(Icons.giftIcon);
            commands.add(Game.icons.giveIcon);
            commands.add(Game.icons.closeIcon);
            // The gift prompt fills Strings.giftFormat with the sender name and the amount as
            // text.
            String prompt = GameMidlet.format(Strings.giftFormat, new String[] {this.name, new StringBuffer().append(this.amount)
                    .toString()});
            Game.showDialog(prompt, commands, true);
            break;
        case 4:
            commands.add(Game.icons.infoIcon);
            commands.add(Game.icons.closeIcon);
            Game.showDialog(
                    new StringBuffer(String.valueOf(this.name)).append(" ").append(Strings.requestSuffix).toString(), commands,
                    true);
            break;
        case 5:
            commands.add(Game.icons.mailIcon);
            commands.add(Game.icons.closeIcon);
            Game.showDialog(this.text, commands, true);
            break;
        case 6:
            commands.add(Game.icons.noticeIcon);
            commands.add(Game.icons.closeIcon);
            Game.showDialog(new StringBuffer(String.valueOf(this.name)).append(Strings.noticeSuffix).toString(), commands,
                    true);
            break;
        default:
            break;
        }
    }

    public static Message findByName(String name, byte kind) {
        // Returns the first stored message matching both name and kind, or null.
        for (int i = 0; i < GameState.messageList.size(); i++) {
            Message message = (Message) GameState.messageList.get(i);
            if (message.name.compareTo(name) == 0 && message.kind == kind) {
                return message;
            }
        }
        return null;
    }

    public static String kindName(byte kind) {
        // Kind 0 maps to the player label, 1 to the guide label and 2 to the system label. Every
        // other kind maps to otherLabel.
        return (kind == 0 ? Strings.playerLabel
                : (kind == 1 ? Strings.guideLabel : (kind == 2 ? Strings.systemLabel : Strings.otherLabel)));
    }
}
