/*
 * Holds one inbox entry, plus fields that friend and clan member records use. addMessage finds an
 * entry by name and type or creates one, fills it in and sets its state by type; only a new entry
 * raises a notification and is appended to inbox, and every call recounts unread messages.
 * notifyPlayer clears active, stores the entry in Icons2.message and opens the dialog or chat
 * screen for its type with the matching command icons. The find methods scan their list in order
 * and return the first match.
 */
package game3;

import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameMidlet;

public final class Message {
   /** Every message of the player, newest last: the mailbox lists them. */
   public static EntityList inbox;
   public short itemCount;
   public String name;
   public int uid;
   public int originX;
   public int originY;
   public int originZ;
   public int sortIndex;
   public byte rank;
   public String detail;
   public boolean active;
   private int amount;
   public boolean hidden;
   public byte group;
   public byte type;
   public byte state;
   public int slot;
   public int revision;
   public int level;
   private String message;
   public short itemId;
   public short rewardA;
   public short rewardB;
   public short rewardC;
   public byte category;
   public byte flag;
   /** A friend's or member's picture id. */
   public short code;
   /** Clan member: what the member gave the clan, the days since the last login and since
    * joining, and the time of the last login. */
   public int contribution;
   public short lastLogin;
   public short joinDate;
   public short hour;
   public short minute;
   public short second;

   static {
      Static.regClass(121);
      cinitclone();
   }

   public static void cinitclone() {
      inbox = new EntityList();
   }

   /**
    * group and originZ start at -1, and active starts false until addMessage sets it.
    */
   public Message(int uid) {
      this.active = false;
      this.hidden = false;
      this.revision = 0;
      this.category = 0;
      this.group = -1;
      this.uid = uid;
      this.originZ = -1;
   }

   public final void setData(String name, short itemId, byte category, byte itemCount) {
      this.name = name;
      this.itemId = itemId;
      this.category = category;
      // The byte count is sign-extended to short, so a byte above 127 arrives negative.
      this.itemCount = (short)itemCount;
   }

   public final void setOrigin(int originX, int originY, int originZ) {
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
   }

   public static void addMessage(int uid, byte type, String name, String detail, int amount) {
      boolean isNew = false;
      // Entries are unique by name plus type, so a repeat from the same sender and type updates
      // the existing entry, and only the first arrival notifies.
      Message entry = findByNameAndType(name, type);
      if(entry == null) {
         entry = new Message(uid);
         isNew = true;
      }

      entry.type = type;
      entry.name = name;
      entry.active = true;
      entry.detail = detail;
      entry.amount = amount;
      if(entry.type == 0) {
         entry.state = 1;
         if(isNew) {
            BarDraw.addNotification(entry);
         }
      } else if(entry.type == 1) {
         entry.state = 2;
         if(isNew) {
            BarDraw.addNotification(entry);
         }
      } else if(entry.type == 2) {
         // For type 2, active stays false if the sender equals Strings.systemName or the text is
         // empty. Otherwise it is set true again, even on an existing entry.
         entry.state = 0;
         entry.active = false;
         if(name.compareTo(Strings.systemName) != 0 && detail.length() > 0) {
            if(isNew) {
               BarDraw.addNotification(entry);
            }

            entry.active = true;
         }
      } else if(entry.type == 3) {
         entry.state = 3;
         if(isNew) {
            BarDraw.addNotification(entry);
         }
      } else if(entry.type == 4) {
         entry.state = 4;
         if(isNew) {
            BarDraw.addNotification(entry);
         }
      } else if(entry.type == 5) {
         // Keep the full text and show a shortened sender line
         entry.state = 2;
         // The full text is kept as name + detail for the dialog. A name longer than 16 characters
         // is cut to 15, so a 20-character name shows 15. Because the name becomes the notice
         // title, a later type-5 call from the same sender does not match this entry and adds a
         // new one.
         entry.message = (new StringBuffer()).append(name).append(detail).toString();
         entry.detail = name;
         if(entry.detail.length() > 16) {
            entry.detail = entry.detail.substring(0, 15);
         }

         entry.name = Strings.noticeTitle;
         if(isNew) {
            BarDraw.addNotification(entry);
         }
      } else if(entry.type == 6) {
         entry.state = 5;
         if(isNew) {
            BarDraw.addNotification(entry);
         }
      }

      if(isNew) {
         Message.inbox.add(entry);
      }

      // This runs on updates too, because an existing entry may have become active again.
      World.countUnreadMessages();
   }

   public static Message findById(int uid, EntityList list) {
      // Returns null when no uid matches, including for an empty list.
      for(int i = 0; i < list.size(); ++i) {
         Message entry = (Message)list.get(i);
         if(entry.uid == uid) {
            return entry;
         }
      }

      return null;
   }

   public final void notifyPlayer() {
      if(this.active) {
         this.active = false;
      }

      World.countUnreadMessages();
      // Set before any branch, so the command handlers see this entry even when type 2 returns
      // early.
      Icons2.message = this;
      EntityList commands = new EntityList();
      if(this.type == 0) {
         commands.add(Icons2.acceptRequest);
         commands.add(Icons2.decline);
         Game.showDialog((new StringBuffer()).append(this.name).append(" ").append(Strings.requestText).toString(), commands, true);
      } else if(this.type == 1) {
         commands.add(Icons2.acceptInvite);
         commands.add(Icons2.decline);
         Game.showDialog((new StringBuffer()).append(this.name).append(Strings.inviteText).toString(), commands, true);
      } else if(this.type == 2) {
         // When the chat screen is already showing, nothing opens, although active is already
         // cleared.
         if(Game.currentScreen == Game.chatScreen) {
            return;
         }

         // Touch screens and the system sender go straight to the conversation, with the current
         // screen as the return target; all others get a reply prompt.
         if(Game.touchScreen || this.name.compareTo(Strings.systemName) == 0) {
            Game.chatScreen.openConversation(this.name, "", "", (byte)0, true);
            Game.chatScreen.setReturnScreen(Game.currentScreen);
            return;
         }

         commands.add(Icons2.reply);
         commands.add(Icons2.decline);
         Game.showDialog((new StringBuffer()).append(Strings.replyPrompt).append(" ").append(this.name).toString(), commands, true);
         return;
      }

      String text;
      if(this.type == 3) {
         commands.add(Icons2.details);
         commands.add(Icons2.acceptOffer);
         commands.add(Icons2.decline);
         // The amount is turned into text and fills the second slot of the offer format after the
         // name, e.g. name and "500".
         text = GameMidlet.format(Strings.offerFormat, new String[]{this.name, (new StringBuffer()).append(this.amount).toString()});
         Game.showDialog(text, commands, true);
      } else if(this.type == 4) {
         commands.add(Icons2.acceptJoin);
         commands.add(Icons2.decline);
         Game.showDialog((new StringBuffer()).append(this.name).append(" ").append(Strings.joinText).toString(), commands, true);
      } else if(this.type == 5) {
         commands.add(Icons2.readNotice);
         commands.add(Icons2.decline);
         Game.showDialog(this.message, commands, true);
      } else if(this.type == 6) {
         commands.add(Icons2.acceptChallenge);
         commands.add(Icons2.decline);
         Game.showDialog((new StringBuffer()).append(this.name).append(Strings.challengeText).toString(), commands, true);
      }

   }

   public static Message findByNameAndType(String name, byte type) {
      for(int i = 0; i < Message.inbox.size(); ++i) {
         Message entry = (Message)Message.inbox.get(i);
         // A compareTo result of 0 means an exact, case-sensitive match.
         if(entry.name.compareTo(name) == 0 && entry.type == type) {
            return entry;
         }
      }

      return null;
   }

   public static String typeLabel(byte type) {
      // Types 0, 1 and 2 each get their own label; every other type shares labelOther.
      return type == 0?Strings.labelRequest:(type == 1?Strings.labelInvite:(type == 2?Strings.labelMessage:Strings.labelOther));
   }
}
