/*
 * Decodes incoming game packets into client state: scattering dropped items around whoever dropped
 * them, showing hit effects and counting kill-quest progress, attaching status popups, marking
 * deaths, and applying add, change, remove and stat updates to item lists. Every handler reads
 * fields from packet.stream() in a fixed order, so one skipped or extra read shifts every later
 * field. Item-list updates all pass through applyItemPacket, and the three wrappers at the end
 * pick the list and a mode (100, 99 or 110) that decides which extra fields are read. The read
 * helpers build one item each from the stream. Each handler catches its own exceptions instead of
 * passing them on.
 */
package game2;

import game2.com.silvershield.onepiece.Group;

public final class PacketHandler extends Gfx
{
	
	public static ActionButton actionSlot;

	private int pendingCount = 0;

	public static short lastItemId;
	
	//멥에 아이템 스폰
	public static void spawnDrops(Packet packet)
	{
		// The whole drop block is read first: a count, then per item a short id, byte type, short
		// icon, byte grade and UTF name, then user id, user type and owner id. The origin comes
		// from the user entity, or from the owner found with type 0 when the user is unknown.
		try
		{
			Group drops = new Group();
			// The count is a signed byte, so a value above 127 reads as negative and no items are
			// read.
			byte count = packet.stream().readByte();
		    for (int j = 0; j < count; j++)
		    {
		    	short itemId = packet.stream().readShort();
		        byte itemType = packet.stream().readByte();
		        short iconId = packet.stream().readShort();
		        byte grade = packet.stream().readByte();
		        String str = packet.stream().readUTF();
		        Item2 item = new Item2(itemType, itemId, iconId, str, (byte)0);
		        item.grade = grade;
		        drops.add(item);
		    }

			short userId = packet.stream().readShort();
			byte userType = packet.stream().readByte();
			short ownerId = packet.stream().readShort();

			int originX = 0, originY = 0;
			
			Entity2 user = Entity2.find((int) userId, userType);
			if(user != null)
			{
				originX = user.x;
				originY = user.y;
			}
			else
			{
				Entity2 owner = Entity2.findTarget(ownerId, (byte)0);
				if(owner != null)
				{
					originX = owner.x;
					originY = owner.y;
				}
			}

			// 떨어질 위치를 알 수 없으면 표시하지 않는다.
			if(originX == 0 && originY == 0)
				return;

			MapObject o = null;
		    // Three or fewer drops are all placed on the origin point, with no destination to move
		    // toward.
		    if (drops.size() <= 3)
		    {
		        for (int j = 0; j < drops.size(); j++)
		        {
		        	Item2 item = (Item2)drops.get(j);
		            o = new MapObject(item.id, item.type, item.name, originX, originY, item.iconId, item.grade);
		            GameScreen.addObject(o);
		        }
		        return;
		    }
		    
		    // 아이템이 많으면 원을 그리며 점점 바깥으로 흩뿌린다.
		    int dist = 40;		// range
		    int gap = 45;		// draw point gap
		    
		    // Rings grow by index: items 0 to 7 use radius 40 with step 45, items 8 to 19 use
		    // radius 60 with step 30, items 20 to 35 use radius 80 with step 22, and items from 36
		    // use radius 100 with step 15. Each threshold restarts dir from MathUtil.initialAngle
		    // for the new step.
		    int dir = MathUtil.initialAngle(45);
		    for (int j = 0; j < drops.size(); j++)
		    {
		    	if(j == 8)
		    	{
		    		dist = 60;
		    		gap = 30;
		    		dir = MathUtil.initialAngle(30);
		    	}
		    	else if(j == 20)
		    	{
		    		dist = 80;
		    		gap = 22;
		    		dir = MathUtil.initialAngle(22);
		    	}
		    	else if(j == 36)
		    	{
		    		dist = 100;
		    		gap = 15;
		    		dir = MathUtil.initialAngle(15);
		    	}		    	

		    	// 삼각함수 값은 1000배 고정소수점
    			int destX =  originX + MathUtil.cos(MathUtil.normalize(dir)) * dist / 1000;
    			int destY =  originY + MathUtil.sin(MathUtil.normalize(dir)) * dist / 1000;

				Item2 item = (Item2)drops.get(j);
		        // The object starts on the origin and is given destX and destY as a second point.
		        o = new MapObject(item.id, item.type, item.name, originX, originY, item.iconId, item.grade, destX, destY);
				GameScreen.addObject(o);
				
				dir += gap;
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// 아이템 스폰
	
	//유닛 공격
	public static void handleEntityAction2(Packet packet)
	  {
	    try
	    {
	    	// Fields are acter id, acter type and target id. The target is always looked up with
	    	// type 0.
	    	short acterId = packet.stream().readShort();
	    	byte acterType = packet.stream().readByte();
	    	short targetId = packet.stream().readShort();

	    	// Any entity class is accepted as the acter.
	    	Entity2 acter = Entity2.find((int) acterId, acterType);
	    	if ((acter == null) || (acter.isDead())) {
	    		return;
	    	}
	    	
			Entity2 target =  Entity2.findTarget(targetId, (byte)0);
			// When the target is gone, the acter is marked expired, so nothing more is shown for
			// it.
			if ((target == null) || (target.isDead())) {
				acter.expired = true;
				return;
			}
			
			if (target == GameScreen.state) 
			{
				// Sound 8 plays only when the player is the target, and a reset comes first on
				// frame tick 9.
				if(GameScreen.frameTick == 9)
					Constants.reset(false);
					
				Constants.play(8);	// 8 : 데미지
			}
			
			// 변신 skip 상태면 target이 자기 자신인 경우만 보이도록 한다.
			if(!Game.skipEffects || target == GameScreen.state)
			{
				// Picks the hit style. Attack type 4 at level 5 shows plain text; type 3 or 4 with
				// a positive level passes the negated level, so type 3 level 2 gives style -2;
				// anything else uses style 5.
				if(acter.attackType == 4 && acter.attackLevel == 5)
				{
					GameScreen.showText(acter.damageText, target.x, target.y - target.height/2, (byte)10, Gfx.textColor, 0);
				}
				else if( (acter.attackType == 3 || acter.attackType == 4) && acter.attackLevel > 0)
				{
					GameScreen.showHit(acter.damageText, target.x, target.y - target.height/2, (byte)-(acter.attackLevel));
				}
				else
				{
					GameScreen.showHit(acter.damageText, target.x, target.y - target.height/2, (byte)5);
				}
			}

			acter.target = target;
			
			// 임무공격
			if(target == GameScreen.state && acterType == 5)
			{
				// The acter's template id is compared with each quest condition's target id.
				short questKey = acter.templateId;	// 임무 대상 몬스터
				
				boolean mainFound = false;
				Quest2 tempQ = null;
				// Scans in-progress quests (state 1) that have an unfinished type 2 condition for
				// this template and keeps the one with the lowest priority value. Because the test
				// is >=, a tie goes to the later quest. A match with priority 1 ends the scan at
				// once.
				for( int q = 0; q < Unit.incoming.size() && !mainFound; q++)
				{
					Quest2 quest = (Quest2)Unit.incoming.get(q);
					// 진행중인 임무 중 우선순위 값이 작은 임무를 고른다.
					if(quest.state == 1 && (tempQ == null || tempQ.priority >= quest.priority))	
					{
						for(int i =0; i < quest.conditions.size(); i++)
						{
							QuestCondition qpart = (QuestCondition)quest.conditions.get(i);
							// 임무타입 , 몬스터대상이 현재 임무 대상임과 & 잡은 진행정도가 완료가 안되었어야한다. 
							if(qpart.type == 2 && qpart.targetId == questKey && qpart.progress < qpart.required)
							{
								tempQ = quest;
								if(quest.priority == 1)
									mainFound = true;
																
								break;
							}
						}
					}
				}
				if(tempQ == null)
					return;
							
				// Only the first matching condition of the chosen quest gains one, so each such
				// attack packet adds at most one progress step.
				for(int i =0; i < tempQ.conditions.size(); i++)
				{
					QuestCondition qpart = (QuestCondition)tempQ.conditions.get(i);
					// 임무타입 , 몬스터대상이 현재 임무 대상임과 & 잡은 진행정도가 완료가 안되었어야한다. 
					if(qpart.type == 2 && qpart.targetId == questKey && qpart.progress < qpart.required)
					{
						qpart.progress++;
						return;
					}
				}
			}
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	  }	
	
	//유닛 상태
	public static void applyEntityStatus(Packet packet)
	{
	    try
	    {
	    	// Does nothing unless Config.state is 7, and in that case the packet fields are left
	    	// unread.
	    	if(Config.state != 7)
	    		return;
	    	
	    	short acterId = packet.stream().readShort();
	    	byte acterType = packet.stream().readByte();
	        int popupId = packet.stream().readByte();

	    	// A missing entity, a cast failure or a read failure all end here without a trace,
	    	// since the catch below is empty.
	    	MapObject acter = (MapObject)Entity2.find((int) acterId, acterType);
	    	if ((acter == null) || (acter.isDead())) {
	    		return;
	    	}
	    	
	    	Popup temp = null;
	        // Finds the first queued hit popup with the sent id. If none is found, the acter is
	        // expired instead of getting a popup.
	        for (int index = 0; index < GameScreen.hitQueue.size(); index++)
	        {
	          Popup popup = (Popup) GameScreen.hitQueue.get(index);
	          if (popup.id == popupId)
	          {
	            temp = popup;
	            break;
	          }
	        }
	        if (temp != null)
	        {
	          	acter.popup = temp;
	        	return;
	        }else{
	        	acter.expired = true;
	        }
	        
	    }
	    catch (Exception e)
	    {
	    }
	}	
	
	//유닛 죽을때
	public static void handleEntityDeath(Packet packet)
	{
		try
		{
			// Java evaluates arguments from left to right, so the short id is read before the byte
			// type, matching the stream order.
			Entity2 acter = Entity2.find((int) packet.stream().readShort(), packet.stream().readByte());
			// The player's own entity is never put into the dying state here.
			if(acter == GameScreen.state)	//나는 안죽는다.
				return;
			if ((acter == null) || (acter.isDead())) {
				return;
			}
			acter.expired = true;
			// The dying state is marked by expired together with actionState 2.
			acter.actionState = 2;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 아이템 목록 갱신
	private void applyItemPacket(Packet packet, Group itemlist, byte mode)
	{
		try
		{
			// Every packet starts with an action byte and an item-type byte, and the rest depends
			// on the action.
			byte act = packet.stream().readByte();	/** action 타입  0 추가 1 수정 2 제거 3 유닛 속성 6 수치 **/
			byte type = packet.stream().readByte();	/// 아이템 종류
			byte size = 0;
			int i;
			
			// Add replaces every item of this type with a fresh list of size records. Null records
			// are skipped. A type other than 3, 4, 5, 7 or 8 leaves its records unread.
			if(act == 0)	// 추가
			{
				Item2.removeType(type, itemlist);
				size = packet.stream().readByte();	/// 갯수

				
				if(type == 4 || type == 8)	
				{
					for( i = 0; i < size; i++)
					{
						SkillItem itemS = readItemSkill(packet, false, type);
						if(itemS != null)
							itemlist.add(itemS);
					}
				}
				else if(type == 3)	
				{
					for( i = 0; i < size; i++)
					{
						InfoPanel item = readWeaponItem(packet);
						if(item != null)
							itemlist.add(item);
					}
				}
				else if(type == 5)
				{
					for( i = 0; i < size; i++)
					{
						Signboard item = readCraftItem(packet);
						if(item != null)
							itemlist.add(item);
					}
				}
				else if(type == 7)	
				{
					for( i = 0; i < size; i++)
					{
						EquipItem itemE = readEquipItem(packet,false);
						if(itemE != null)
							itemlist.add(itemE);
					}
				}
			}
			else if(act == 1)	/// 변경
			{
				
				// Change reads one record and replaces the item with the same type and id at its
				// existing index, so list order is kept. An unknown id is appended instead.
				if(type == 4 || type == 8)	
				{
					Item2 itemS = readItemSkill(packet, false, type);
					if(itemS == null)
						return;
					
					Item2 lastItem = Item2.find(type, itemS.id, itemlist);
					if(lastItem == null)
					{
						itemlist.add(itemS);
					}else{
						
						int index = itemlist.indexOf(lastItem);
						itemlist.putAt(itemS, index);
					}
					
				}
				else if(type == 3)	
				{
					Item2 item = readWeaponItem(packet);
					if(item == null)
						return;

					Item2 lastItem = Item2.find(type, item.id, itemlist);
					if(lastItem == null)
					{
						itemlist.add(item);
					}else{
						
						int index = itemlist.indexOf(lastItem);
						itemlist.putAt(item, index);
					}
				}
				else if(type == 5)
				{
					Item2 item = readCraftItem(packet);
					if(item == null)
						return;

					Item2 lastItem = Item2.find(type, item.id, itemlist);
					if(lastItem == null)
					{
						itemlist.add(item);
					}else{
						
						int index = itemlist.indexOf(lastItem);
						itemlist.putAt(item, index);
					}
				}
				else if(type == 7)	
				{
					Item2 itemE = readEquipItem(packet,false);
					if(itemE == null)
						return;

					Item2 lastItem = Item2.find(type, itemE.id, itemlist);
					if(lastItem == null)
					{
						itemlist.add(itemE);
					}else{
						int index = itemlist.indexOf(lastItem);
						itemlist.putAt(itemE, index);
					}
				}

				// Only a change sets the dirty flag that leads to the refresh check at the end.
				ItemFlags.dirty = true;
			}
			else if(act == 2)	// 제거
			{
				Item2 item;
				
				// Remove zeroes the amount and sets the removed flag on the found object before
				// taking it out of the list.
				short id = packet.stream().readShort();
				item = Item2.find(type, id, itemlist);
				
				if(item != null)
				{
					item.amount = 0;
					item.removed = true;

					itemlist.remove(item);
				}
				
				// For the player's skills, any slot holding that id is cleared, even when the item
				// was not in the list.
				if((mode == 100)&& type == 4)	// 주인공
				{
					// 슬롯에 걸린 스킬도 비운다
					for(int s = 0;s < Unit.slots.length;s++)
					{
						for(int k = 0;k < Unit.slots[s].length;k++)
						{
							ScreenHolder ss = Unit.slots[s][k];
							if(ss.screen != null && ss.screen.id == id)
								ss.screen = null;
						}
					}
				}
			}
			else if(act == 3)	// 유닛 속성
			{
				// Stat update reads hp as a long and mp as an int. Only mode 100 goes on to read
				// sp, level, aptitude, shield, speed and special. Exp is read for every mode and
				// always written to the player state.
				long h = packet.stream().readLong();
				int m = packet.stream().readInt();
				if(mode == 100)	// 주인공
				{
					short s = packet.stream().readShort();
					// Losses are shown before the new values overwrite the old ones. Example: hp
					// going from 120 to 100 shows "-20". Menu and detail screens use fixed rows at
					// +10, +23 and +36 from the panel base. The field shows the text above the
					// player, and mp or sp losses there also shake the camera. Gains show nothing.
					if(GameScreen.state.hp > h) {
						if(Game.current == Game.menuScreen || Game.current == Game.detailScreen)
							TextRenderer.showText("-" +  (GameScreen.state.hp - h), Panel.baseX - 20, Panel.baseY+10,(byte)10,Gfx.textColor, 0);
						else if(Game.current == Game.fieldScreen)
							GameScreen.showText("-" +  (GameScreen.state.hp - h), GameScreen.state.x, GameScreen.state.y - GameScreen.state.height,(byte)10,Gfx.textColor, 0);
					}
					if(GameScreen.state.mp > m) {
						if(Game.current == Game.menuScreen || Game.current == Game.detailScreen)
							TextRenderer.showText("-" + (GameScreen.state.mp - m), Panel.baseX - 20, Panel.baseY+23,(byte)10,Gfx.textColor, 1);
						else if(Game.current == Game.fieldScreen) {
							GameScreen.showText("-" +  (GameScreen.state.mp - m), GameScreen.state.x, GameScreen.state.y - GameScreen.state.height,(byte)10,Gfx.textColor, 1);
							Camera.shakeTime = 40;
						}
							
					}
					if(Unit.sp > s) {
						if(Game.current == Game.menuScreen || Game.current == Game.detailScreen)
							TextRenderer.showText("-" + (Unit.sp - s), Panel.baseX - 20, Panel.baseY+36,(byte)10,Gfx.textColor, 2);
						else if(Game.current == Game.fieldScreen) {
							GameScreen.showText("-" +  (Unit.sp - s), GameScreen.state.x, GameScreen.state.y - GameScreen.state.height,(byte)10,Gfx.textColor, 2);
							Camera.shakeTime = 40;
						}
					}

					
					GameScreen.state.hp = h;
					GameScreen.state.mp = m;
					Unit.sp = s;
					Unit.level = packet.stream().readShort();
					byte aptitude = packet.stream().readByte();
					Unit.shield = packet.stream().readByte();

					Unit.potential = aptitude;
					
					Unit.speed = packet.stream().readByte();	// 속도
					Unit.special = packet.stream().readByte();
				}
				GameScreen.state.exp = packet.stream().readInt();
					
			}
			else if(act == 6)
			{
				// Mode 100 reads the summon limit. Mode 99 reads the follower stat and copies it
				// into every kind-7 panel on the detail screen. Mode 110 reads nothing.
				if(mode == 100)
				{
					Unit.summonLimit = packet.stream().readShort();
				}
				else if(mode == 99)
				{
					Unit.followerStat = packet.stream().readShort();
					if(Game.current == Game.detailScreen)
					{
						for( i = 0; i < Game.detailScreen.panels.size(); i++)
						{
							Panel panel = (Panel)Game.detailScreen.panels.get(i);
							if(panel.kind == 7)	{
								panel.value = Unit.followerStat;
							}
						}
					}
				}
			}

			
			// Set for every action, including unknown ones.
			TextRenderer.updated = true;	//업데이트 상황
		
			// Clears the full flag once the count drops under the limit. Example: with a limit of
			// 5 and 4 summons, summonsFull becomes false.
			if ((mode == 100) && Unit.summonsFull )
			{
				int count = Unit.summons.size();
				if(count < Unit.summonLimit)
					Unit.summonsFull = false;
			}
			
			// The refresh runs only on the menu or detail screen. Elsewhere the flag stays set, so
			// a later packet that arrives while one of those screens is showing does the refresh.
			if (!ItemFlags.dirty)
				return;
			if((Game.current == Game.menuScreen || Game.current == Game.detailScreen))
			{
				Item2.refresh(itemlist);
				ItemFlags.dirty = false;
			}

			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	// 스킬 아이템 읽기
	private static SkillItem readItemSkill(Packet packet, boolean scan,byte type)
	{
		SkillItem skill = null;
		
		try
		{
			/* 스킬 읽기 */
			short id = packet.stream().readShort();
			// Only id and amount come from the stream; every other value is copied from the
			// template stored under the id's string form. A type other than 4 or 8, or a missing
			// template, throws at construction, and the method returns null.
			short dur = packet.stream().readShort();

			SkillItem base = null;
		   	
    		if(type == 4)
    		{
    			base = (SkillItem) Item2.skillTemplates.get(id+"");
    		}
    		else if(type == 8)	
    		{
    			base = (SkillItem)Item2.extraSkillTemplates.get(id+"");
    		}
    			
    		skill = new SkillItem(type, id, base.iconId, base.name, base.option );
    		
    		int lv = base.level;
    		short curExp = base.exp;
    		short exp = base.maxExp;
    		short atk = base.power;
    		short wmp = base.mpCost;
    		byte  range = base.range;
    		String desc = base.description;
    		
			/* 스킬 내부 스탯값 , 변경가능 값 */
			skill.level = lv;
			skill.exp = curExp;
			skill.amount = dur;
			skill.maxExp = exp;
			skill.power = atk;
			skill.mpCost = wmp;	
			skill.range = range;
			skill.description = desc;

			// Skills sort by range, so range 3 gives order 303.
			skill.displayOrder = (short)(300 + skill.range);
			
			if(skill.enhance > 0)
			{
				// A positive enhance adds a suffix, so enhance 2 gives "name +2".
				skill.displayName = new StringBuffer(String.valueOf(skill.name)).append(" ").append("+").append(skill.enhance).toString();
			}
			else
				skill.displayName = skill.name;

			skill.load(base.image, scan);
			
			// Registered only after loading its image, so a failure before this point leaves it
			// unregistered.
			ScreenHolder.register(skill);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return skill;
	}
	
	// 기본 아이템 읽기
	private static BaseItem readItemBase(Packet packet)
	{
		BaseItem baseitem = null;
		try
		{
			// Field order is logic type, UTF name, quality, use and value.
			byte logicType = packet.stream().readByte();
			String name = packet.stream().readUTF();	// 이름
			byte quality = packet.stream().readByte();
			short use = packet.stream().readShort();
			short value = packet.stream().readShort();
			
			baseitem = new BaseItem(logicType, value, use, name, quality);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return baseitem;
	}
	
	// 간단한 아이템 읽기
	private static ItemSprite readItemBasic(Packet packet)
	{
		ItemSprite baseitem = null;
		try
		{
			byte type = packet.stream().readByte();
			String name = packet.stream().readUTF();	// 이름
			// The two discarded reads keep the stream in step with the record layout.
			packet.stream().readByte();	// 사용하지 않는 값
			short use = packet.stream().readShort();
			packet.stream().readShort();	// 사용하지 않는 값
			
			baseitem = new ItemSprite( type, use, name );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return baseitem;
	}
	
	//  skill 정보			
	private static SkillGroup readSkillGroup(Packet packet)
	{
		SkillGroup group = null;
		try
		{
			byte kind = packet.stream().readByte();
				
			String type = packet.stream().readUTF();
			String name = packet.stream().readUTF();
			short value = packet.stream().readShort();	/// 아이템 값
			// The byte count sets how many skill ids follow, one short each.
			byte max = packet.stream().readByte();	// 스킬 개수
			short[] skills = new short[max];

			for(int s = 0; s < skills.length;s++)
			{
				skills[s] = packet.stream().readShort();
			}

			group = new SkillGroup(kind, value, type, name, skills);
			group.load(group.image, true);
		}
		catch (Exception e )
		{
			e.printStackTrace();
		}
		return group;
	}
	
	// 7 = 장비
	private static EquipItem readEquipItem(Packet packet, boolean scan)
	{
		EquipItem itemE = null;
	    try
	    {
			// The id is a single byte, used as a string key into the equipment templates. Only the
			// count comes from the stream, and the rest is taken from the template.
			byte id = packet.stream().readByte();	
			short count  = packet.stream().readShort();
			EquipItem base = (EquipItem)Item2.equipTemplates.get(id+"");
			
			itemE = new EquipItem((byte)7,
								id,
								base.name, 
								base.category,
								(byte)base.iconId, 
								count,
								base.level, 
								base.exp,base.option );
			
			itemE.load(base.image, scan);
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return itemE;
	}
	
	// 3 = 무기
	private static InfoPanel readWeaponItem(Packet packet)
	{
	  InfoPanel weapon = null;
	    try
	    {
	      // Reads a fixed header, then a block of base function slots, a block of extra slots, the
	      // owner type, and the set types, each block led by its own byte count.
	      short id = packet.stream().readShort();	/// 물리적 id
	      String name = packet.stream().readUTF();	// 이름
	      byte kind = packet.stream().readByte();
	      byte classType = packet.stream().readByte();
	      short loadable = packet.stream().readShort();	/// 탑재값
	      short max = packet.stream().readShort();
	      byte enhanceValue = packet.stream().readByte();	// 강화값
	      byte grade = packet.stream().readByte();
	      byte quality = packet.stream().readByte();
	      byte special = packet.stream().readByte();
	      byte attribute = packet.stream().readByte();
	      packet.stream().readInt();	// 사용하지 않는 값
	      
		  byte size = packet.stream().readByte();	// 기능 개수
		  InventorySlot[] s = new InventorySlot[size];

		  for(int st = 0; st < s.length;st++)
		  {
			  byte sub = packet.stream().readByte();
			  short skill = packet.stream().readShort();
			  
			  s[st] = new InventorySlot(sub, skill);	/** 기능부 **/
		  }
		  
		  // 추가 기능은 기존 기능 뒤에 붙인다
		  size = packet.stream().readByte();	
		  // Extra slots are appended after copies of the base slots and marked with state 4.
		  // Example: 2 base slots and 1 extra give a length of 3, with the extra at index 2.
		  InventorySlot[] s2 = new InventorySlot[s.length+size];
		  
		  for(int st = 0; st < s.length;st++)
			  s2[st] = new InventorySlot(s[st].type, s[st].value);
		  
		  for(int st = 0; st < size;st++)
		  {
			  byte sub = packet.stream().readByte();
			  short skill = packet.stream().readShort();
			  
			  s2[st+s.length] = new InventorySlot(sub, skill);	/** 기능부 **/
			  s2[st+s.length].state = 4;
		  }

	      byte ownerType = packet.stream().readByte();	  //장비 소유자 확인용 
	      size = packet.stream().readByte();	// setTypes
		  short[] setTypes = new short[size];
		  for(int st = 0; st < setTypes.length;st++)
		  {
			  setTypes[st] = packet.stream().readShort();
		  }

	      weapon = new InfoPanel((byte)3, id, loadable, name, quality);
	      weapon.capacity    = max;
	      weapon.kind       	= kind;
	      weapon.grade       	= grade;
	      weapon.classType   	= classType;
	      weapon.enhance     	= enhanceValue;		/// 강화수치
	      
	      if (weapon.enhance > 0)
	      {
 	    	  weapon.displayName = new StringBuffer(String.valueOf(weapon.name)).append(" ").append("+").append(weapon.enhance).toString();
	      }
	      else
				weapon.displayName = weapon.name;
	      
	      weapon.ownerType   = ownerType;


	      weapon.setTypes = setTypes;
	      weapon.special      = special;
	      // A special value of 1 also sets option 1.
	      if(weapon.special == 1)
	    	  weapon.option = 1;
	      weapon.attribute      = attribute;
	      
	      weapon.setSlots(s2);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return weapon;
	  }

	// 5 = 재료 아이템
	private static Signboard readCraftItem(Packet packet)
	{
		Signboard item = null;

		try
		{
			// Field order is id, UTF name and amount. A read failure is swallowed, and whatever
			// was built before it is returned.
			short id  = packet.stream().readShort();	// 물리적 id
			String name = packet.stream().readUTF();	// 이름
			short value  = packet.stream().readShort();
			item = new Signboard((byte)5, id, name);
			item.amount = value;
			item.load(Strings.defaultImage, false);
		}
		catch (Exception e)
		{
		}

		return item;
	}	
	
	// 주인공
	public final void applyPlayerUpdate(Packet packet)
	{
		// Player updates go to Unit.summons under mode 100, which enables the player-only stat
		// fields and the clearing of skill slots.
		applyItemPacket(packet, Unit.summons, (byte)100);
	}
	
	//소환수
	public final void applyNpcUpdate(Packet packet)
	{
		// Mode 99 sends the follower-stat branch of action 6 to Unit.followers.
		applyItemPacket(packet, Unit.followers, (byte)99);
	}	
	
	private void applyMonsterUpdate(Packet packet)
	  {
		// Mode 110 matches no mode-specific branch, so only the shared fields are read.
		applyItemPacket(packet, Unit.pendingOrders, (byte)110);
	  }

}
