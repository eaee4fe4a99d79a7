/*
 * Turns server packets into client state. Each read method pulls fields from the packet stream in
 * a fixed order and writes them into static state held by other classes, such as Dialog.instance,
 * Hud.slots, BattleScreen2, App, Collision and GameScreen, or it opens a window. Most methods
 * first read a type byte that picks a branch, and that branch reads the rest of the payload, so
 * the read order must match the sender's layout field for field. Each method catches its own
 * exceptions, so a short read or an absent object drops the rest of that packet. Map loading has
 * two steps: readMapData can park the packet in pendingPacket and pendingId when tryTeleport
 * returns true, and loadMapDataById does the actual decode.
 */
package game4;

import game4.com.silvershield.onepiece.EntityList;
import game4.com.silvershield.onepiece.Screen;

public final class PacketHandler extends Assets
{
	/**
	 * itemIdA and itemIdB hold the item ids that the dialog-state packet put into HUD slots 0 and
	 * 1.
	 */
	public static short itemCount,itemIdD,itemIdA,itemIdB;
	public static MenuItem currentMenu,buttonB,buttonF;
	/**
	 * slotCount is set by the dialog-state message branch; loadState is reset to 0 at the start of
	 * every map packet.
	 */
	public static byte slotCount,loadState;
	/**
	 * Set to true when a map packet is held back because tryTeleport accepted its map id.
	 */
	public static boolean active;


	
	/**
	 * Handles dialog-state packets: type 0 opens a new dialog, 1 fills a slot from the summons
	 * list, 3 sets the message and slot count, and 2 shows a purchase confirmation with the cost.
	 */
	public final void readDialogState(Packet var_packet)
	{
		try
		{
			byte var_type;
			// Any nonzero type first makes sure Dialog.instance exists, so branches 1, 2 and 3 can
			// write to it; type 0 always replaces it with a fresh dialog.
			if((var_type=var_packet.getStream().readByte())!=0&&Dialog.instance==null)
				Dialog.instance=new Dialog((byte)7);
			if(var_type==0)
			{
				Dialog.instance=new Dialog((byte)7);
				Dialog.instance.show(App.mainScreen);
				
			}
			else if(var_type==1)
			{
				byte var_slot=var_packet.getStream().readByte();
				short var_itemId=var_packet.getStream().readShort();

				Character var_pitem;
				// The item must exist in PlayerUnit.summons under category 3, otherwise the packet
				// changes nothing; the slot gets a copy with count 1 and the found item's grade
				// and kind.
				if((var_pitem=Character.find((byte)3,var_itemId,PlayerUnit.summons))!=null)
				{
					// Only slots 0 and 1 are remembered in itemIdA and itemIdB; other slot numbers
					// still write Hud.slots, and an index outside that array throws and is
					// swallowed by the catch.
					if(var_slot==0)itemIdA=var_itemId;
					else if(var_slot==1)itemIdB=var_itemId;
					Character var_pitem2=new Character((byte)3,var_pitem.id,var_pitem.iconId,(short)1,var_pitem.grade,var_pitem.kind);
					Hud.slots[var_slot]=var_pitem2;
				}
			}
			else if(var_type==3)
			{
				String var_S;
				var_S=var_packet.getStream().readUTF();
				Dialog.instance.message=var_S;
				// The slot count follows the message string in the payload, so these two reads
				// must keep this order.
				slotCount=var_packet.getStream().readByte();
				Dialog.instance.state=1;
			}
			else if(var_type==2)
			{
				Dialog.instance.cost=var_packet.getStream().readShort();
				EntityList var_vtems;
				var_vtems=new EntityList();
				MenuItem var_item;
				var_item=new MenuItem((new StringBuffer(String.valueOf(Dialog.instance.cost))).toString(),4,this);
				var_item.setStyle(Assets.labelFont,1,1,0);
				var_vtems.add(var_item);
				var_vtems.add(new MenuItem(Text.cancel,1,0,this));
				String var_s2;
				// For a cost of 50 the prompt is buyPrompt followed by "50 ", currencyUnit and
				// "?"; the menu holds a label item with the cost and a cancel item.
				var_s2=(new StringBuffer(String.valueOf(Text.buyPrompt))).append(Dialog.instance.cost).append(" ").append(Text.currencyUnit).append("?").toString();
				App.showMenu(var_s2,var_vtems,false);
				return;
			}
		}
		catch(Exception var_e)
		{
			return;
		}

	}






	/**
	 * Keeps BattleScreen2.skills in step with the server: type 0 appends a skill with its full
	 * cooldown and recovery, type 1 sets the remaining times, type 2 sets state 1 with a timer,
	 * and type 3 sets state 3.
	 */
	public static void readTimerList(Packet var_packet)
	{
		try
		{
			byte var_type;
			if((var_type=var_packet.getStream().readByte())==0)
			{
				byte var_skillId=var_packet.getStream().readByte();
				int var_cooldownTime;
				int var_recoveryTime;
				var_cooldownTime=var_packet.getStream().readInt();
				var_recoveryTime=var_packet.getStream().readInt();
				Skill var_Skill;
				var_Skill=new Skill(var_skillId);
				var_Skill.cooldown=var_cooldownTime;
				var_Skill.recovery=var_recoveryTime;
				// The skill is appended without checking for an existing id, so a repeated id
				// gives two entries, and the id searches below only ever reach the first of them.
				BattleScreen2.skills.add(var_Skill);
			}
			else if(var_type==1)
			{
				byte var_mySkill=var_packet.getStream().readByte();
				int var_cooldownTime=var_packet.getStream().readInt();
				int var_recoveryTime=var_packet.getStream().readInt();

				// Only the first skill with a matching id is updated; if no skill matches, the
				// values already read are discarded.
				for(int var_j=0;var_j<BattleScreen2.skills.size();var_j++)
				{
					Skill var_u;
					if((var_u=(Skill)BattleScreen2.skills.get(var_j)).id==var_mySkill)
					{
						var_u.cooldownLeft=var_cooldownTime;
						var_u.recoveryLeft=var_recoveryTime;
						break;
					}
				}
				return;
			}
			else if(var_type==2)
			{
				byte var_skillId=var_packet.getStream().readByte();
				int var_timer=var_packet.getStream().readInt();
				int var_i=0;
				while(var_i<BattleScreen2.skills.size())
				{
					Skill var_u;
					if((var_u=(Skill)BattleScreen2.skills.get(var_i)).id==var_skillId)
					{
						var_u.setState((byte)1);
						var_u.timer=var_timer;
						break;
					}
					var_i++;
				}
				return;
			}
			else if(var_type==3)
			{
				byte var_skillId=var_packet.getStream().readByte();
				int var_i=0;
				while(var_i<BattleScreen2.skills.size())
				{
					Skill var_u;
					if((var_u=(Skill)BattleScreen2.skills.get(var_i)).id==var_skillId)
					{
						var_u.setState((byte)3);
						break;
					}
					var_i++;
				}
			}
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	/**
	 * Type 0 creates or updates a monster keyed by the second short; type 1 flags a unit as
	 * removed.
	 */
	public static void readObjectUpdate(Packet var_packet)
	{
		try
		{
			byte var_type;
			if((var_type=var_packet.getStream().readByte())==0)
			{
				Object var_obj;
				short var_short0=var_packet.getStream().readShort();
				short var_short1=var_packet.getStream().readShort();
				short var_short2=var_packet.getStream().readShort();
				byte var_flag=var_packet.getStream().readByte();
				// The second short is the lookup id; an unknown id adds a new Monster built from
				// all four values, and a known one gets the first short, third short and flag
				// through update.
				if((var_obj=Actor2.findById(var_short1))==null)
				{
					Monster var_element;
					BattleScreen2.addMonster(var_element=new Monster(var_short0,var_short1,var_short2,var_flag));

				}
				else
					((Actor2)var_obj).update(var_short0,var_short2,var_flag);
			}
			else if(var_type==1)
			{
				// The first short is read and ignored so that the next read lands on the unit id.
				var_packet.getStream().readShort();
				Object var_obj;
				if((var_obj=Actor2.findById(var_packet.getStream().readShort()))!=null)
				{
					((Actor2)var_obj).removed=true;
				}
			}

		}
		catch(Exception var_e)
		{

		}
	}

	/**
	 * Reads the choice id, a title and a byte count of option strings, then builds
	 * App.choiceDialog from them.
	 */
	public static void readChoiceList(Packet var_packet)
	{
		try
		{
			short var_choiceId=var_packet.getStream().readShort();
			String var_title=var_packet.getStream().readUTF();
			// A negative count byte makes the array constructor throw, which the catch absorbs, so
			// no dialog is built.
			String[] var_options=new String[var_packet.getStream().readByte()];
			for(int var_i=0;var_i<var_options.length;var_i++)
				var_options[var_i]=var_packet.getStream().readUTF();
			App.choiceDialog=App.createChoice(var_options,var_title,var_choiceId);
		}
		catch(Exception var_e)
		{
			var_e.printStackTrace();
			return;
		}
	}

	/**
	 * Builds and opens a new notice box each time; flag 1 adds one extra line.
	 */
	public static void readNotice(Packet var_packet)
	{
		try
		{
			byte var_flag=var_packet.getStream().readByte();
			Popup.button=new MenuItem(Text.ok,3,App.listener);
			(Popup.box=new MessageBox()).setup(Text.noticeTitle,Text.noticeText,(short)0,Popup.button,Text.noticeHint);
			if(var_flag==1)
				Popup.box.addLine(Text.noticeExtra);
			App.open(Popup.box);
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	/**
	 * Entry point for map packets: it records the map being left, then either defers the packet
	 * for a teleport or decodes it at once.
	 */
	public final void readMapData(Packet var_packet)
	{
		try
		{
			loadState=0;
			// previousMapId is saved before the new id is read, so it names the map being left
			// even when loading is deferred.
			App.map.previousMapId=App.map.mapId;
			short var_idmap=var_packet.getStream().readShort();
			(new StringBuffer("nhan map khong data new =")).append(var_idmap).toString();
			// the packet is kept and handled later
			if(tryTeleport(var_idmap))
			{
				// The stream is now positioned just after the map id, which is where
				// loadMapDataById continues reading when the stored packet is handled later.
				pendingId=var_idmap;
				this.pendingPacket=var_packet;
				active=true;
				return;
			}
			loadMapDataById(var_packet, var_idmap);
		}
		catch(Exception var_e)
		{
			var_e.printStackTrace();
		}

	}

	/**
	 * Decodes the rest of a map packet after its id. It clears the scene and battle state first,
	 * then needs the map's MapInfo in the cache to go on.
	 */
	public final void loadMapDataById(Packet var_packet, short var_idmap2) {
		try
		{
			new StringBuffer("nondata idmap=").append(var_idmap2).toString();
			App.scene.clear();
			BattleScreen2.reset();
			MapInfo var_dataInfo;
			// The cache key is the decimal string of the id, so map 12 is looked up as "12".
			if((var_dataInfo=(MapInfo)MapInfo.cache.get((new StringBuffer()).append(var_idmap2).toString()))==null)
			{
				(new StringBuffer("request idmap=")).append(var_idmap2).toString();
				// When the map is not cached, the cleared scene stays empty, a request is sent,
				// and the rest of the packet is left unread.
				Controller.getInstance().requestMap(var_idmap2);
				return;
			}
			App.map.mapId=var_idmap2;
			ChatState.mapTitle="";
			// The payload order from here is mode, mob list, x, y, hp, maxHp, mp, maxMp, tile
			// flag, map type, width, height, level, then marker data for map type 3.
			App.scene.mode=var_packet.getStream().readByte();
			byte var_mobList=var_packet.getStream().readByte();
			BattleScreen2.player.target=null;

			BattleScreen2.player.x=var_packet.getStream().readShort();
			BattleScreen2.player.y=var_packet.getStream().readShort();
			// The destination is set to the spawn point so the player does not keep walking toward
			// a target on the old map.
			BattleScreen2.player.destX=BattleScreen2.player.x;
			BattleScreen2.player.destY=BattleScreen2.player.y;
			BattleScreen2.player.hp=var_packet.getStream().readInt();
			BattleScreen2.player.maxHp=var_packet.getStream().readInt();
			BattleScreen2.player.mp=var_packet.getStream().readInt();
			BattleScreen2.player.maxMp=var_packet.getStream().readInt();
			byte var_flag=var_packet.getStream().readByte();
			// These two checks still see the previous map's type, because mapType is overwritten
			// just below; leaving a type 3 map hides the player, and leaving a type 4 map
			// reapplies Account.defaults.
			if( Collision.mapType==3 )
				BattleScreen2.player.visible=false;
			else if(Collision.mapType==4)
				Account.apply(Account.defaults);
			Collision.mapType=var_packet.getStream().readByte();
			if(Collision.mapType==1)
				BattleScreen2.idleTimer=60;
			// With flag 1, tiles, tile data and the collision grid items all come from the cached
			// MapInfo; otherwise the map has no tiles, and type 5 calls setupScene(false) instead.
			if(var_flag==1)
			{

				Collision.hasTiles=true;
				App.map.setTiles(var_dataInfo.buffer);
				App.scene.tiles=var_dataInfo.data;
				Collision.grid.clear();
				for(int var_iI=0;var_iI<var_dataInfo.itemList.size();var_iI++)
				{
					Particle var_item=(Particle)var_dataInfo.itemList.get(var_iI);
					Collision.grid.add(var_item);
				}
			}
			else
			{
				Collision.hasTiles=false;
				if( Collision.mapType==5 )setupScene(false);
			}
			GameScreen.phase=var_dataInfo.kind;
			GameScreen.speed=var_dataInfo.count;
			GameScreen.ready=true;
			// The mob-list byte is always read, but it is applied as the screen mode only on tiled
			// maps.
			if(var_flag==1)App.mainScreen.setMode(var_mobList);

			byte var_width=var_packet.getStream().readByte();
			byte var_height=var_packet.getStream().readByte();
			GameScreen.level=var_packet.getStream().readByte();
			// A negative width removes the left joystick; any other value creates an Indicator of
			// that width and height.
			if(var_width<0)
				BattleScreen2.leftJoystick=null;
			else
				BattleScreen2.leftJoystick=new Indicator(var_width,var_height);

			// A type 3 map sends state 0, resets the target mode, then reads a marker count and
			// two bytes per marker (a count of 3 reads 6 bytes) followed by a label string.
			if( Collision.mapType==3 )
			{
				Controller.getInstance().sendState((byte)0);
				PlayerUnit.targetMode=PlayerUnit.defaultMode;
				byte var_i2;
				var_i2=var_packet.getStream().readByte();
		
				Actor2.markers=ArrayUtil.newByteMatrix(var_i2, 2);
				for(byte var_i1=0;var_i1<var_i2;var_i1++)
				{
					for(byte var_col=0;var_col<2;var_col++)
					{
						Actor2.markers[var_i1][var_col]=var_packet.getStream().readByte();
					}
				}
				PlayerUnit.label=var_packet.getStream().readUTF();
		
			}
			// mapTitle is emptied early and set only here, so a failure during the reads above
			// leaves it as an empty string.
			ChatState.mapTitle=var_dataInfo.name;
		
			// A type 4 map puts the player on a mount at the spawn point with action 4,3, and adds
			// a right joystick only outside keypad mode; tiled maps other than type 5 remove the
			// mount and the right joystick.
			if (Collision.mapType == 4)
			{
				BattleScreen2.player.mount = new Actor(BattleScreen2.player.spriteId,
						BattleScreen2.player.x, BattleScreen2.player.y, 0,
						(byte) BattleScreen2.player.direction);
				BattleScreen2.player.setAction(4, 3);
				BattleScreen2.player.actionState = 4;
		
				if (!App.keypadMode)
					BattleScreen2.rightJoystick = new Indicator((byte) 4, (byte) 0);
			}
			else if (Collision.hasTiles)
			{
				if (Collision.mapType != 5)
				{
					BattleScreen2.player.mount = null;
					BattleScreen2.player.setAction(7, 7);
					BattleScreen2.rightJoystick = null;
				}
			}
		}
		catch(Exception var_e)
		{
			var_e.printStackTrace();
			return;
		}
	}

	public static void readChatMode( Packet var_packet)
	{
		try {

			byte var_mode = var_packet.getStream().readByte();
			ChatState.setMode(var_mode);
		} catch (Exception var_e) {
			return;
		}
	}
	
	/**
	 * Flag 0 opens a shop built from a title and a list of entries; flag 1 sets the status byte of
	 * one existing catalog entry.
	 */
	public static void readShopList(Packet var_packet) {
		try {
			ItemCatalog var_vt;
			byte var_flag = var_packet.getStream().readByte();

			if (var_flag == 0) {
				String var_s = var_packet.getStream().readUTF();
				byte var_size = var_packet.getStream().readByte();
				EntityList var_v = new EntityList();
				for (int var_i = 0; var_i < var_size; var_i++)
					var_v.add(new TextLine(var_packet.getStream().readUTF(), var_packet
							.getStream().readUTF(), var_packet.getStream().readInt(),
							var_packet.getStream().readInt(), var_packet.getStream()
									.readShort(), var_packet.getStream().readByte()));

				App.open(var_vt = App.createShop(var_s,	var_v));
			} else if (var_flag == 1) {
				byte var_id = var_packet.getStream().readByte();
				// The index is range-checked against the current catalog, and an out-of-range or
				// missing catalog ends the method quietly.
				if (ItemCatalog.entries == null
						|| var_id < 0
						|| var_id >= ItemCatalog.entries.size())
					return;
				TextLine var_i = (TextLine) ItemCatalog.entries.get(var_id);
				var_i.status = var_packet.getStream().readByte();
			}
		} catch (Exception var_e) {
			var_e.printStackTrace();
			return;
		}
	}

	/**
	 * Reads a byte count of quest entries, each a type byte, a number of strings that depends on
	 * the type, and an action byte.
	 */
	public static void readQuestList(Packet var_packet)
	{
		try
		{
			DialogOption var_element;
			Window var_vt;
			EntityList var_v=new EntityList();
			byte var_size=var_packet.getStream().readByte();
			for(int var_i=0;var_i<var_size;var_i++)
			{
				var_element=new DialogOption();
				var_element.type=var_packet.getStream().readByte();
				// Types 0 and 2 carry two strings and type 1 carries four; any other type reads
				// none and leaves texts unset before its action byte.
				if(var_element.type==0||var_element.type==2)
				{
					var_element.texts=new String[2];
					var_element.texts[0]=var_packet.getStream().readUTF();
					var_element.texts[1]=var_packet.getStream().readUTF();
				}
				else if(var_element.type==1)
				{
					var_element.texts=new String[4];
					var_element.texts[0]=var_packet.getStream().readUTF();
					var_element.texts[1]=var_packet.getStream().readUTF();
					var_element.texts[2]=var_packet.getStream().readUTF();
					var_element.texts[3]=var_packet.getStream().readUTF();
				}

				var_element.action=var_packet.getStream().readByte();
				var_v.add(var_element);
			}
			// One window is opened with the complete list. With zero entries no window opens.
			if(var_size>0)
				App.open(var_vt=App.createQuestWindow(var_v));
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	/**
	 * Reads a rank type, then a byte count of slots, each an item id short, a count byte and a
	 * flag byte, and caches the page.
	 */
	public static void readRankList(Packet var_packet)
	{
		try
		{
			short var_rankType=var_packet.getStream().readShort();
			byte var_size=var_packet.getStream().readByte();
			SlotPage var_vt=new SlotPage(var_size);
			for(byte var_i=0;var_i<var_vt.slots.length;var_i++)
			{
				var_vt.slots[var_i]=new SlotInfo();
				var_vt.slots[var_i].itemId=var_packet.getStream().readShort();
				var_vt.slots[var_i].count=var_packet.getStream().readByte();
				var_vt.slots[var_i].flag=var_packet.getStream().readByte();
			}

			// The page is stored under the decimal string of the rank type and replaces any
			// earlier page for that type.
			SlotCache.table.put((new StringBuffer()).append(var_rankType).toString(),var_vt);
		}
		catch(Exception var_e)
		{
			var_e.printStackTrace();
			return;
		}

	}



	/**
	 * Updates the health of a type 0 unit and maps its state byte to an animation state.
	 */
	public static void readUnitState(Packet var_packet)
	{
		try
		{
			short var_id=var_packet.getStream().readShort();
			Actor2 var_u;
			if((var_u=Actor2.find(var_id,(byte)0))==null)
			{
				return;
			}
			var_u.animState=0;
			var_u.health=var_packet.getStream().readInt();
			byte var_state;
			// State 1 gives animation 6, states 2 and 3 give 1, any other value up to 10 gives 4
			// (this includes 0 and negative values), and values above 10 keep the 0 set above.
			if((var_state=var_packet.getStream().readByte())==1)
				var_u.animState=6;
			else
			if(var_state==2||var_state==3)
				var_u.animState=1;
			else
			if(var_state<=10)
				var_u.animState=4;
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	public static void readDialogMenu(Packet var_packet)
	{
		try
		{
			byte var_type=var_packet.getStream().readByte();
			String var_S=var_packet.getStream().readUTF();
			if(var_type==0)
			{
				EntityList var_vtems;
				(var_vtems=new EntityList()).add(InfoPanel.okItem);
				var_vtems.add(InfoPanel.cancelItem);
				App.showMenu(var_S,var_vtems,true);
				return;
			}
			if(var_type==1)
			{
				EntityList var_vtems=new EntityList();
				byte var_size=var_packet.getStream().readByte();
				for(int var_i=0;var_i<var_size;var_i++)
				{
					byte var_cat=var_packet.getStream().readByte();
					String var_s2=var_packet.getStream().readUTF();
					short var_idIcon=var_packet.getStream().readShort();
					(new StringBuffer("idicon=")).append(var_idIcon).append("  cat=").append(var_cat).toString();
					Character var_element;
					(var_element=new Character(var_cat,(short)var_i,var_idIcon,(short)0,(byte)0,(byte)0)).label=var_s2;
					var_vtems.add(var_element);
				}
				Dialogs var_temsDialog;
				(var_temsDialog=new Dialogs()).setup(var_S,var_vtems,null,true);
				App.push(var_temsDialog);
				return;
			}
		}
		catch(Exception var_e)
		{
			return;
		}
	}
	
	
	public static void readUnitLevel( Packet var_packet)
	{
		try
		{
			short var_id=var_packet.getStream().readShort();
			Actor2 var_u=Actor2.find(var_id,(byte)2);
			// The level byte is read before the null check; if the unit is not found the method
			// still returns without changing anything.
			byte var_level=var_packet.getStream().readByte();
			if(var_u==null) return;
			var_u.level=var_level;
			var_u.onLevelChanged();
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	public static void readUnitTarget( Packet var_packet)
	{
		try
		{
			// The id short and the kind byte are read left to right as arguments to find.
			Actor2 var_u=Actor2.find((int)var_packet.getStream().readShort(), var_packet.getStream().readByte());
			short var_targetId=var_packet.getStream().readShort();
			if(var_u==null)
			{
				return;
			}
			var_u.targetId=var_targetId;
			// targetTime is stamped with the current frame time when the target changes.
			var_u.targetTime=App.frameTime;
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	public static void readUnitStats(Packet var_packet)
	{
		try
		{
			Actor2 var_u;
			if( (var_u=Actor2.find((int)var_packet.getStream().readShort(), var_packet.getStream().readByte()) )==null)
			{
				return;
			}
			// Only stat types 0 and 6 are stored; any other type still consumes its value short.
			byte var_type=var_packet.getStream().readByte();
			short var_value=var_packet.getStream().readShort();
			if(var_type==0)
				var_u.primaryStat=var_value;
			if(var_type==6)
				var_u.secondaryStat=var_value;
		}
		catch(Exception var_e)
		{
			return;
		}
	}

	

	/**
	 * Command 2 builds the shop panel with its tabs, command 3 fills one tab with priced items,
	 * and command 8 pushes a Blob built from a zeroed byte array.
	 */
	public final void readBattleUI(Packet var_packet)
	{
		try
		{
			byte var_cmd;
			if( (var_cmd=var_packet.getStream().readByte())==2)
			{
				int var_j;
				// The panel's top is Screen.height minus half of (panelHeight + 130), using
				// integer division, and it is clamped at 0; for example, height 320 and
				// panelHeight 200 give 320 - 165 = 155.
				if((var_j=Screen.height-(Resources.panelHeight+130)/2)<0)
					var_j=0;
				App.shopPanel=new DialogPanel(var_j,(byte)0);
				EntityList var_tabs=new EntityList();
				var_tabs.add(new MenuOption(Text.tabBuy,null,App.shopPanel,(byte)0));
				App.shopPanel.setTabs(var_tabs);
				var_tabs.add(new MenuOption(Text.tabSell,null,App.shopPanel,(byte)1));
				var_tabs.add(new MenuOption(Text.tabExchange,null,App.shopPanel,(byte)2));
				var_tabs.add(new MenuOption(Text.tabOwn,null,App.shopPanel,(byte)3));
				App.infoPanel=new InfoPanel(Text.itemInfo,PlayerUnit.summons,(byte)5,var_j);
				App.infoPanel.init();
				// The info panel over the summons list becomes the fifth tab, after buy, sell,
				// exchange and own.
				var_tabs.add(App.infoPanel);
				App.shopPanel.selectedTab=0;
				App.shopPanel.show(App.mainScreen);
				App.shopPanel.layout();
				return;
			}
			else if(var_cmd==3)
			{
				// Item lists are ignored until command 2 has created the panel.
				if(App.shopPanel==null) return;
				{
					byte var_type=var_packet.getStream().readByte();
					short var_n=var_packet.getStream().readShort();
					EntityList var_v=new EntityList();
					Character var_element;
					for(int var_i=0;var_i<var_n;var_i++)
					{
						(var_element=readEquipment(var_packet)).price=var_packet.getStream().readInt();
						var_element.setCount(var_packet.getStream().readInt());
						var_element.currencyType=var_packet.getStream().readByte();
						var_v.add(var_element);
					}
					App.shopPanel.setTabItems(var_type,var_v);
				}
			}
			else if(var_cmd==8)
			{
				// The array has as many entries as the count byte says, all zero, and Blob.init
				// receives it with the value 1.
				byte var_n=var_packet.getStream().readByte();
				byte var_i=0;
				byte[] var_A=new byte[var_n];
				while(var_i<var_n)
				{
					var_i++;
					var_A[var_i-1]=(byte)0;
				}
				Blob var_myTiles;
				(var_myTiles=new Blob()).init(var_A,(byte)1);
				App.push(var_myTiles);
			}
		}
		catch(Exception var_e)
		{
			var_e.printStackTrace();
			return;
		}
	}

	/**
	 * Drives the HUD slots, the slot dialog and the item list panel from a type byte.
	 */
	public static void readItemUpdate(Packet var_packet)
	{
		try
		{

			byte var_type=var_packet.getStream().readByte();

			if(var_type==0)
			{
				byte var_slotCount=var_packet.getStream().readByte();
				(Dialog.instance=new Dialog((byte)var_slotCount)).show(App.mainScreen);

			}
			else if(var_type==1)
			{
				byte var_slot=var_packet.getStream().readByte();
				short var_itemId=var_packet.getStream().readShort();
				byte var_category=var_packet.getStream().readByte();
				short var_quantum=var_packet.getStream().readShort();
				Character var_pitem;
				// The grade of the found item is kept only for category 3; every other category is
				// given grade 5.
				if((var_pitem=Character.find(var_category,var_itemId,PlayerUnit.summons))!=null)
				{
					byte var_s=var_pitem.grade;
					if(var_category!=3)var_s=(byte)5;
					Character var_pitem2=new Character(var_category,var_pitem.id,var_pitem.iconId,var_quantum,var_s,var_pitem.kind);
					Hud.slots[var_slot]=var_pitem2;
				}
			}
			else if(var_type==2)
			{
				// Types 2 and 10 both clear every HUD slot.
				for(int var_i=0;var_i<Hud.slots.length;var_i++)Hud.slots[var_i]=null;
			}
			else if(var_type==3)
			{
				String var_notify=var_packet.getStream().readUTF();
				App.showNotice(var_notify);
			}
			else if(var_type==4)
			{
				String var_info=var_packet.getStream().readUTF();
				// Types 4 and 12 expect their dialog or panel to exist already; each one resets it
				// before setting the message and state 1.
				Dialog.instance.reset();
				Dialog.instance.message=var_info;
				Dialog.instance.state=1;
			}
			else if(var_type==8)
			{
				// The item list panel is created once and then reused by later packets.
				if( ItemListPanel.current==null) ItemListPanel.current=new ItemListPanel();

				ItemListPanel.current.show(App.mainScreen);
			}
			else if(var_type==9)
			{
				byte var_slot=var_packet.getStream().readByte();
				short var_itemId=var_packet.getStream().readShort();
				byte var_category=var_packet.getStream().readByte();
				short var_quantum=var_packet.getStream().readShort();

				// Category 104 items come from SkillDef with grade 0 instead of being looked up in
				// the summons list.
				if(var_category==104)
				{
					Character var_pitem= SkillDef.getItem(var_itemId);

					Character var_pitem2=new Character(var_category,var_pitem.id,var_pitem.iconId,var_quantum,(byte)0,var_pitem.kind);
					Hud.slots[var_slot]=var_pitem2;
				}
				else
				{
					Character var_pitem;
					if((var_pitem=Character.find(var_category,var_itemId,PlayerUnit.summons))!=null)
					{
						byte var_s=var_pitem.grade;
						if(var_category!=3)var_s=(byte)5;
						Character var_pitem2=new Character(var_category,var_pitem.id,var_pitem.iconId,var_quantum,var_s,var_pitem.kind);
						Hud.slots[var_slot]=var_pitem2;
					}
				
				}
			}
			else if(var_type==10)
			{
				for(int var_i=0;var_i<Hud.slots.length;var_i++)Hud.slots[var_i]=null;
			}
			else if(var_type==11)
			{
				String var_notify=var_packet.getStream().readUTF();
				App.showNotice(var_notify);
			}
			else if(var_type==12)
			{
				String var_info=var_packet.getStream().readUTF();
				ItemListPanel.current.reset();
				ItemListPanel.current.message=var_info;
				ItemListPanel.current.state=1;
			}

		}
		catch(Exception var_e)
		{
			return;
		}
	}
	

	/**
	 * Holds the deferred map packet and its map id until the teleport finishes.
	 */
	public Packet pendingPacket=null;
	public short pendingId=0;
}
