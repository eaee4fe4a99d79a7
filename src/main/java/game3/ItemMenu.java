/*
 * An item type that passes kind 3 to Item and builds the text and commands shown in an item's
 * menu. addLines puts the requirement, level, bind and status lines in front of the lines the
 * caller supplies. Each get…Items method builds a new list of commands from a type code, or from
 * whichever shop, sell or exchange panel is open at that moment.
 */
package game3;

public final class ItemMenu extends Item {
  public ItemMenu(byte type, short x, short y, 
    String desc, byte effPtr) { 
    super((byte)3, x, y, desc, effPtr);
    type = 3;
  }

  public final void addLines(ItemLine[] items) {
    // The requirement line is added only for a positive requirement that Hero.isSameSide rejects,
    // and it is drawn in colour 3.
    if (requirement > 0 && 
    	!Hero.isSameSide(requirement)) {
      addLine(Strings.requirementTexts[requirement], 
        ((byte)3));
    }
    // The level line is colour 4 when the session level meets the requirement, otherwise colour 3.
    // For example, required level 10 with session level 12 gives 4.
    addStyledLine(new StringBuffer(String.valueOf(Strings.levelLabel)).append(
      requiredLevel).toString(), 
      (requiredLevel <= World.session.level) ? (byte)4 : (byte)3, 
      game3.com.silvershield.onepiece.Fonts.plain);
    if (bindState > 0) {
      addLine(Strings.boundNote, (byte)6);
    }
    if (status == 2) {
      addLine(Strings.statusNote, (byte)3);
    }
    // The caller's lines come last, in array order; an empty array adds nothing.
    for (int i = 0; i < items.length; i++) {
      addStyledLine(items[i].text, 
      	items[i].color, 
        items[i].style);
    }
  }

  /**
   * Only codes 0, 1, 2 and 5 add commands; any other code, such as 3 or 4, returns an empty list.
   */
  public final game3.com.silvershield.onepiece.EntityList getMenuItems(byte type) {
    game3.com.silvershield.onepiece.EntityList l = 
      new game3.com.silvershield.onepiece.EntityList();
    if (type == 0) {
      l.add(Icons2.useCommand);
      l.add(Icons2.dropCommand);
    }
    else if (type == 1) {
      l.add(Icons2.equipCommand);
      l.add(Icons2.unequipCommand);
    }
    else if (type == 2) {
      l.add(Icons2.sellCommand);
    }
    else if (type == 5) {
      l.add(Icons2.buyCommand);
    }
    return l;
  }

  /**
   * The type argument is not read: the list holds just the trade command.
   */
  public final game3.com.silvershield.onepiece.EntityList getTradeItems(byte type) {
    game3.com.silvershield.onepiece.EntityList l = new game3.com.silvershield.onepiece.EntityList();
    l.add(Icons.tradeCommand);
    return l;
  }

  public final game3.com.silvershield.onepiece.EntityList getShopItems() {
    game3.com.silvershield.onepiece.EntityList l = new game3.com.silvershield.onepiece.EntityList();
    // Confirm and cancel are offered only while a RoomState instance exists; otherwise the list is
    // empty.
    if (RoomState.instance != null) {
      l.add(RoomState.confirmCommand);
      l.add(RoomState.cancelCommand);
    }
    return l;
  }

  public final game3.com.silvershield.onepiece.EntityList getSellItems() {
    game3.com.silvershield.onepiece.EntityList l = new game3.com.silvershield.onepiece.EntityList();
    // The sell command comes from the open ListPanel, so with no panel the list stays empty.
    if (ListPanel.instance != null) {
      l.add(ListPanel.instance.command);
    }
    return l;
  }

  /**
   * Returns an empty list when no exchange panel is open.
   */
  public final game3.com.silvershield.onepiece.EntityList getPartnerItems() {
    game3.com.silvershield.onepiece.EntityList l = new game3.com.silvershield.onepiece.EntityList();
    if (ChatState.current != null) {
      l.add(ChatState.current.command);
    }
    return l;
  }

  public final Frame createPanel() {
    Frame frame;
    return (frame = ImageBank.load(iconId, 
      ImageBank.imagesFrom3000, (short) 3000));
  }

  public final void draw(game3.com.silvershield.onepiece.Canvas graphics, int x, int y, int state) {
    super.draw(graphics, x, y, state);
  }

  public final void playSound(int id) {
    SoundPlayer.play(id);
  }


}
