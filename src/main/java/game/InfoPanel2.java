/*
 * Supplies the description lines and context commands for an item entry. buildInfo appends
 * requirement, level, binding and status lines before the given stacks. Each get method returns a
 * new command list chosen by context, and select hands the chosen index to ItemAction.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;

public final class InfoPanel2 extends Item
{
	public InfoPanel2(byte category, short left, short top, String label, byte flags)
	{
		// Passes category 3 to the superclass whatever category argument is given.
		super((byte)3, left, top, label, flags);
		this.kind = 3;
	}

	public final void buildInfo(ItemStack[] items)
	{
		if (this.requirement > 0 && !Player.meets(this.requirement))
		{
			this.addLine(Text.requirementTexts[this.requirement], (byte)3);
		}

		// The level line uses color 4 when the hero's level reaches the requirement and 3
		// otherwise; a requirement of 10 with hero level 8 gives 3.
		this.addStyledLine(new StringBuffer(String.valueOf(Text.levelLabel)).append(this.requiredLevel).toString(), this.requiredLevel <= GameScreen.hero.level ? (byte)4 : (byte)3, FontStyle.plain);
		if (this.bound > 0)
		{
			this.addLine(Text.boundLabel, (byte)6);
		}

		if (this.status == 2)
		{
			this.addLine(Text.statusLabel, (byte)3);
		}

		// Stacks are appended last, in array order, each with its own color and style.
		for (int i = 0; i < items.length; i++)
		{
			this.addStyledLine(items[i].text, items[i].color, items[i].style);
		}
	}

	public final EntityList getTargets(byte kind)
	{
		EntityList list = new EntityList();
		if (kind == 0)
		{
			list.addElement(GameState.itemCommands.use);
			list.addElement(GameState.itemCommands.drop);
		}
		else if (kind == 1)
		{
			list.addElement(GameState.itemCommands.equip);
			list.addElement(GameState.itemCommands.remove);
		}
		else if (kind == 2)
		{
			list.addElement(GameState.itemCommands.buy);
		}
		else if (kind == 5)
		{
			list.addElement(GameState.storeCommands.take);
		}

		// Kinds other than 0, 1, 2 and 5 give an empty list.
		return list;
	}

	public final EntityList getItems(byte kind)
	{
		EntityList list;
		(list = new EntityList()).addElement(ShopPanel.buyCommand);
		return list;
	}

	public final EntityList getSkills()
	{
		EntityList list;
		(list = new EntityList()).addElement(Store.sellCommand);
		list.addElement(Store.cancelCommand);
		return list;
	}

	public final EntityList getPartyItems()
	{
		EntityList list = new EntityList();
		// When no scroll screen is open, the list is returned empty rather than holding a null
		// entry.
		if (ScrollScreen.instance != null)
		{
			list.addElement(ScrollScreen.instance.selectCommand);
		}

		return list;
	}

	public final EntityList getPartyMembers()
	{
		EntityList list = new EntityList();
		if (PartyPanel.instance != null)
		{
			list.addElement(PartyPanel.instance.selectCommand);
		}

		return list;
	}

	public final Picture createView()
	{
		Picture picture;
		return picture = ImageCache.get(this.iconId, ImageCache.itemGroup, (short)3000);
	}

	public final void drawAt(Canvas canvas, int x, int y, int z)
	{
		super.drawAt(canvas, x, y, z);
	}

	public final void select(int index)
	{
		// All selection handling is done by ItemAction; this method only forwards the index.
		ItemAction.perform(index);
	}
}
